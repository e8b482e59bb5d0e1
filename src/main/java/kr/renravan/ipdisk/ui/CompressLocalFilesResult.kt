/*
 * Zips local files into the model's local directory. Returns true with null on success, or false
 * with a message on failure.
 */
package kr.renravan.ipdisk.ui

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipOutputStream
import kr.renravan.ipdisk.R

internal fun compressLocalFilesResult(zipName: String, model: AppViewModel, files: List<File>): Pair<Boolean, String?> = try {
    // A blank or whitespace-only name falls back to a name built from the current epoch
    // milliseconds.
    val n = zipName.trim().ifBlank { "ftpDISK_${System.currentTimeMillis()}" }
    // The suffix check ignores case, so "Pics.ZIP" is kept as is while "pics" becomes "pics.zip".
    val fname = if (n.endsWith(".zip", true)) n else "$n.zip"
    val out = File(model.localPath, fname)
    // An existing archive is never overwritten; the call fails with a string resource instead.
    if (out.exists()) false to model.application.getString(R.string.s_zip_e3cbe0)
    else {
        try {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(out))).use { zos ->
                files.forEach { f -> model.addFileToZip(zos, f, model.safeZipEntry(f.name), 0) }
            }
        } catch (e: Exception) {
            // A partial archive would block the next try under the same name.
            out.delete()
            throw e
        }
        true to null
    }
} catch (e: Exception) { false to (e.message ?: model.application.getString(R.string.s_k_8fe5f0)) }
