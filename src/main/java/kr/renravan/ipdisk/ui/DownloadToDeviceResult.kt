/*
 * Downloads a remote item into a uniquely named cache file, then copies it into a public
 * Downloads/ftpDISK folder and returns the saved path wrapped in a Result. Older Android copies
 * the file directly, while Android 10 and later write through a pending MediaStore entry. Every
 * built path passes through fileInside first.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem

/**
 * Compares canonical paths and throws when the name resolves outside base. For example, "../x"
 * resolves above the base and throws. The appended separator keeps a sibling such as "cache2" from
 * passing the prefix test for "cache".
 */
private fun fileInside(base: File, name: String): File {
    val file = File(base, name)
    val basePath = base.canonicalPath.trimEnd(File.separatorChar) + File.separator
    if (!file.canonicalPath.startsWith(basePath)) throw IllegalStateException(name)
    return file
}

/**
 * runCatching turns any thrown exception, including the ones raised below, into a failed Result.
 */
internal suspend fun AppViewModel.downloadToDeviceResult(item: RemoteItem, profile: NasProfile, task: TransferTask): Result<String> = runCatching {
    val ctx = getApplication<Application>()
    val remotePath = fullItemPath(item.name)
    // The millisecond prefix keeps two downloads of the same name from sharing one cache file.
    val cacheFile = fileInside(ctx.cacheDir, "dl_"+System.currentTimeMillis()+"_"+item.name)
    // The cached copy is removed whether saving succeeds or fails
    try {
        // A Fail outcome is rethrown so that its message becomes the Result's failure.
        when (val out = FtpService.downloadToCache(profile, remotePath, cacheFile, transferListener(task))) { is Outcome.Ok -> Unit; is Outcome.Fail -> throw IllegalStateException(out.message) }
        val savedPath: String
        // Before Android 10 the public Downloads folder is written directly; later versions go through MediaStore
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ftpDISK")
            if (!dir.exists()) dir.mkdirs()
            // Passing overwrite=true replaces an earlier download of the same name.
            val dest = fileInside(dir, item.name); cacheFile.copyTo(dest, true); savedPath = dest.absolutePath
        } else {
            val mime = guessMime(item.name)
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, item.name)
                put(MediaStore.Downloads.MIME_TYPE, mime)
                put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/ftpDISK")
                // IS_PENDING=1 keeps the new entry hidden from other apps until it is cleared
                // after the copy.
                put(MediaStore.Downloads.IS_PENDING, 1)
            }
            val resolver = ctx.contentResolver
            val uri = resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
                ?: throw IllegalStateException(ctx.getString(R.string.s_uri_eef619))
            val os = resolver.openOutputStream(uri) ?: throw IllegalStateException(ctx.getString(R.string.s_k_6d7d01))
            os.use { output -> cacheFile.inputStream().use { input -> input.copyTo(output) } }
            values.clear(); values.put(MediaStore.Downloads.IS_PENDING, 0); resolver.update(uri, values, null, null)
            // This is a display string relative to shared storage, not an absolute filesystem
            // path.
            savedPath = "Downloads/ftpDISK/"+item.name
        }
        savedPath
    } finally { cacheFile.delete() }
}
