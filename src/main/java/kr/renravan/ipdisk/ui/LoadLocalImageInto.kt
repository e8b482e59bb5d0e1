/*
 * Decodes through the view model on the IO dispatcher, then calls back in the caller's context.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodes the image at a local path off the main thread; null if decoding fails. */
suspend fun loadLocalImageInto(model: AppViewModel, itemPath: String, onLoaded: (Bitmap?) -> Unit) {
    val bmp = withContext(Dispatchers.IO) {
        // Catching Throwable also turns errors such as OutOfMemoryError into null.
        try { model.decodeBitmapWithOrientation(itemPath) } catch (_: Throwable) { null }
    }
    onLoaded(bmp)
}
