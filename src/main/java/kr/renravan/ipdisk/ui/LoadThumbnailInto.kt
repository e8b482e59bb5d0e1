/*
 * Fetches a remote thumbnail through the view model and passes the bitmap, possibly null, to the
 * callback.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import kr.renravan.ipdisk.data.NasProfile

suspend fun loadThumbnailInto(model: AppViewModel, profile: NasProfile, itemPath: String, onLoaded: (Bitmap?) -> Unit) {
    val bmp = model.loadRemoteThumbnail(profile, itemPath)
    onLoaded(bmp)
}
