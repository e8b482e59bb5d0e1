/*
 * Shows info for the chosen file by setting infoTarget after resetting the MD5 state.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import java.io.File

/** MD5 캐시 리셋 + 파일 정보 대상 설정. */
internal class FileInfoAction(
    private val localMd5: MutableState<String?>,
    private val infoTarget: MutableState<File?>,
) : (File) -> Unit {
    override fun invoke(file: File) {
        // Cleared before the target changes so the previous file's MD5 does not carry over.
        localMd5.value = null
        infoTarget.value = file
    }
}
