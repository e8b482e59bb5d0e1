package kr.renravan.ipdisk.ui

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 텍스트를 로컬 파일에 덮어씁니다. 성공 여부 반환. */
internal suspend fun writeLocalTextOk(file: File, text: String): Boolean = withContext(Dispatchers.IO) {
    try {
        file.writeText(text)
        true
    } catch (_: Exception) {
        false
    }
}
