/*
 * Suspends to load a file's thumbnail, then hands the nullable bitmap to onLoaded.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap

suspend fun AppViewModel.loadLocalThumbnailInto(onLoaded: (Bitmap?) -> Unit, file: java.io.File) {
    val bmp = loadLocalThumbnailSuspend(file)
    onLoaded(bmp)
}
