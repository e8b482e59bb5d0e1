/*
 * Hashes a local file on the IO dispatcher and passes the result to a callback.
 */
package kr.renravan.ipdisk.ui

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 로컬 파일의 MD5 계산. */
suspend fun AppViewModel.checksumLocal(file: File, onDone: (String?) -> Unit) {
    val hash = withContext(Dispatchers.IO) { md5OfFile(file) }
    // onDone runs back in the caller's coroutine context, not on the IO dispatcher.
    onDone(hash)
}
