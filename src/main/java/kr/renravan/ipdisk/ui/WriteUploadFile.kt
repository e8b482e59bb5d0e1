/*
 * Returns compress's result at quality 92; stream exceptions propagate to the caller.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap

import java.io.File

internal fun writeUploadFile(file: File, bmp: Bitmap, fmt: Bitmap.CompressFormat): Boolean {
    return file.outputStream().use { out ->
        bmp.compress(fmt, 92, out)
    }
}
