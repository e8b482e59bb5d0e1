/*
 * Writes the bitmap to the file at quality 92, returning false only when opening, compressing or
 * closing throws.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap

import java.io.File

internal fun writeImageFile(
    file: File,
    bmp: Bitmap,
    outFormat: Bitmap.CompressFormat
): Boolean {
    return try {
        file.outputStream().use { out ->
            bmp.compress(outFormat, 92, out)
        }
        true
    } catch (_: Throwable) {
        false
    }
}
