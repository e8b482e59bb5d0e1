/*
 * Access to files on the phone's storage for the local storage screen.
 */
package kr.renravan.ipdisk.data.local

import java.io.File
import java.io.InputStream

object LocalStorageHelper {
    /**
     * Opens the file for a thumbnail decode. token is the modification time the caller listed
     * (as text); a file changed since then, or one that cannot be read, gives null.
     */
    fun openThumbnailInputStream(file: File, token: String): InputStream? {
        if (!file.isFile || (token.isNotEmpty() && token != file.lastModified().toString())) return null
        return try { file.inputStream().buffered() } catch (_: Exception) { null }
    }
}
