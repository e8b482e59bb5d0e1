/*
 * Shrinks the bitmap through scaleDownToMax with limit 320, saves it into the cache directory and
 * returns it.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.graphics.Bitmap

import java.io.File

internal fun saveLocalThumbnail(model: AppViewModel, bmp: Bitmap, dst: File): Bitmap {
    val thumbFile = File(
        model.getApplication<Application>().cacheDir,
        "lthumb320_${dst.absolutePath.hashCode()}.jpg"
    )
    val t = model.scaleDownToMax(bmp, 320, false)
    model.saveThumbnailToDisk(thumbFile, t)
    return t
}
