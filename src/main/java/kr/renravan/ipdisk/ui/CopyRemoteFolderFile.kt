/*
 * Copies a remote file to another remote path by downloading it to a local cache file and then
 * uploading that cache, returning success as a Boolean.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem

/**
 * The cache file is deleted in finally whatever happens, and any exception yields false.
 */
internal suspend fun copyRemoteFolderFile(p: NasProfile, remote: String, cache: File, model: AppViewModel, task: TransferTask, target: String, item: RemoteItem): Boolean = try {
    // A failed download returns false without attempting the upload.
    when (FtpService.downloadToCache(p, remote, cache, model.transferListener(task))) {
        is Outcome.Fail -> false
        is Outcome.Ok -> cache.inputStream().use { input ->
            val o = FtpService.uploadStream(p, input, target, model.transferListener(task), if (model.preserveDateOnUpload) item.modified else null)
            o is Outcome.Ok
        }
    }
} catch (_: Exception) { false } finally { cache.delete() }
