/*
 * Copies one remote file by downloading it to a local cache file and uploading that, returning
 * true only when both transfers succeed.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import java.io.FileInputStream

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem

internal suspend fun copyRemoteItemOk(
    profile: NasProfile,
    from: String,
    cache: File,
    model: AppViewModel,
    task: TransferTask,
    to: String,
    item: RemoteItem
): Boolean = try {
    when (FtpService.downloadToCache(profile, from, cache, model.transferListener(task))) {
        is Outcome.Fail -> false
        is Outcome.Ok -> {
            // Resets the task's byte count so upload progress starts from zero instead of
            // continuing the download total.
            task.bytes = 0
            FileInputStream(cache).use { input ->
                FtpService.uploadStream(
                    profile, input, to, model.transferListener(task),
                    if (model.preserveDateOnUpload) item.modified else null
                ) is Outcome.Ok
            }
        }
    }
} catch (e: Exception) {
    // Any failure during download or upload counts as an unsuccessful copy.
    false
} finally {
    // Runs after success, failure or exception, so the cache file is removed after every attempt.
    cache.delete()
}
