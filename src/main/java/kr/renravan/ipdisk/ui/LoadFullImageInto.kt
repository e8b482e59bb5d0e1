/*
 * Produces a full-size bitmap for a remote path, caching the downloaded file in the app cache
 * directory under a name built from the path's hashCode. An existing non-empty cache file is
 * decoded directly. Otherwise offline mode falls back to cached thumbnails, and online mode
 * downloads over FTP into a temp file that replaces the cache file. Any exception yields null.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

suspend fun loadFullImageInto(model: AppViewModel, profile: NasProfile, itemPath: String, onLoaded: (Bitmap?) -> Unit) {
    val bitmap = withContext(Dispatchers.IO) {
        try {
            val cacheFile = File(model.application.cacheDir, "full_${itemPath.hashCode()}.img")
            // An empty file counts as missing, so a zero-length leftover triggers a fresh fetch.
            if (!cacheFile.exists() || cacheFile.length() == 0L) {
                // Offline mode: use a cached thumbnail only, never the network.
                if (model.offlineMode) {
                    // The thumb320 file is preferred, and the plain thumb file is tried when it is
                    // missing or empty.
                    val fallback = File(model.application.cacheDir, "thumb320_${itemPath.hashCode()}.jpg")
                        .takeIf { it.exists() && it.length() > 0L }
                        ?: File(model.application.cacheDir, "thumb_${itemPath.hashCode()}.jpg")
                    return@withContext if (fallback.exists() && fallback.length() > 0L)
                        model.decodeBitmapWithOrientation(fallback.absolutePath) else null
                }
                // Download to a unique temp file, then rename it into place so an existing
                // cache file is not overwritten mid-download.
                val tmp = File(cacheFile.parentFile, "${cacheFile.name}.${System.nanoTime()}.part")
                if (tmp.exists()) tmp.delete()
                when (val r = FtpService.downloadToCache(profile, itemPath, tmp)) {
                    is Outcome.Ok -> {
                        if (cacheFile.exists()) cacheFile.delete()
                        // When renameTo fails, copying then deleting the temp file still leaves
                        // the result in place.
                        if (!tmp.renameTo(cacheFile)) {
                            tmp.copyTo(cacheFile, overwrite = true)
                            tmp.delete()
                        }
                    }
                    is Outcome.Fail -> { runCatching { tmp.delete() }; return@withContext null }
                }
            }
            try {
                model.decodeBitmapWithOrientation(cacheFile.absolutePath)
            } catch (_: Exception) { null }
        } catch (_: Exception) { null }
    }
    onLoaded(bitmap)
}
