/*
 * Writes a bitmap as a JPEG into the shared MediaStore images collection and returns its display
 * path, with any thrown failure captured in the Result.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.content.ContentValues

import kr.renravan.ipdisk.R

internal suspend fun saveBitmapToGallery(
    model: AppViewModel,
    name: String,
    bmp: Bitmap
): Result<String> = runCatching {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, name)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ftpDISK")
            // IS_PENDING keeps other apps from seeing the row until the bytes are written.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
    }

    val resolver = model.getApplication<Application>().contentResolver
    // A null insert result becomes an exception, failing the Result.
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: throw IllegalStateException(model.getApplication<Application>().getString(R.string.s_uri_0f16c8))

    // A null stream and a false compress both throw, so the Result fails even though the row was
    // already inserted.
    resolver.openOutputStream(uri)?.use { out ->
        val ok = bmp.compress(Bitmap.CompressFormat.JPEG, 92, out)
        if (!ok) throw IllegalStateException(model.getApplication<Application>().getString(R.string.s_k_107685))
    } ?: throw IllegalStateException(model.getApplication<Application>().getString(R.string.s_k_6d7d01))

    // The pending flag is cleared only after use has closed the stream, which makes the finished
    // image visible.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
    }

    "Pictures/ftpDISK/$name"
}
