/*
 * Lists a directory's children on the IO dispatcher, returning an empty list when listFiles gives
 * null or throws.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun listChildFiles(local: File): List<File> = withContext(Dispatchers.IO) {
    try {
        local.listFiles()?.toList().orEmpty()
    } catch (_: Exception) {
        emptyList()
    }
}
