/*
 * Downloads a remote item over FTP into the app's cache directory and returns the local file, or
 * null after reporting any failure to the user on the main thread.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem

internal suspend fun downloadLocalFile(
    vm: AppViewModel,
    item: RemoteItem,
    context: Context,
    profile: NasProfile,
): File? = withContext(Dispatchers.IO) {
    try {
        val remotePath = vm.fullItemPath(item.name)
        // Replace characters that are not allowed in local file names
        val safeName = item.name.replace(Regex("[/:*?\"<>|]"), "_").ifBlank { "shared_file" }
        // A millisecond timestamp prefix keeps repeated downloads of the same name apart, so
        // "a:b.txt" becomes "share_<millis>_a_b.txt".
        val local = File(context.cacheDir, "share_${System.currentTimeMillis()}_$safeName")
        when (val result = FtpService.downloadToCache(profile, remotePath, local)) {
            is Outcome.Ok -> local
            is Outcome.Fail -> {
                // The UI report switches to the main thread because this block runs on the IO
                // dispatcher.
                withContext(Dispatchers.Main) { showDownloadFailure(vm, result) }
                null
            }
        }
    } catch (e: Throwable) {
        // Thrown errors are reported the same way and also yield null.
        withContext(Dispatchers.Main) { showException(vm, e) }
        null
    }
}
