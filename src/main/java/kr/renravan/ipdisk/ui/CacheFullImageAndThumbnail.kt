/*
 * Moves a downloaded image file into the app cache under a name derived from the remote path's
 * hash, then scales the bitmap to a maximum of 320 and saves that thumbnail there.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.graphics.Bitmap
import java.io.File

internal fun AppViewModel.cacheFullImageAndThumbnail(remotePath: String, bmp: Bitmap, rawFile: File): Bitmap {
    val cacheDir = getApplication<Application>().cacheDir
    val key = remotePath.hashCode()
    val fullFile = File(cacheDir, "full_$key.img")
    // Any failure while moving is swallowed, so a thumbnail is still produced and returned.
    runCatching {
        if (fullFile.exists()) fullFile.delete()
        // renameTo can fail, for example across filesystems, so copy and delete instead.
        if (!rawFile.renameTo(fullFile)) {
            rawFile.copyTo(fullFile, overwrite = true)
            rawFile.delete()
        }
    }
    val thumb320 = scaleDownToMax(bmp, 320, false)
    saveThumbnailToDisk(File(cacheDir, "thumb320_$key.jpg"), thumb320)
    return thumb320
}
