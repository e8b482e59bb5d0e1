/*
 * Uploads one local file to remotePath on the IO dispatcher and reports progress through the
 * model's listener for task. It returns true only when uploadStream returns Outcome.Ok, and any
 * exception yields false.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun uploadLocalFileOk(
    file: File,
    profile: NasProfile,
    remotePath: String,
    model: AppViewModel,
    task: TransferTask,
): Boolean = withContext(Dispatchers.IO) {
    try {
        // use closes the stream even when uploadStream throws.
        file.inputStream().use { stream ->
            val onProgress = model.transferListener(task)
            // File.lastModified is sent only when preserveDateOnUpload is set; otherwise null is
            // passed.
            val mtimeMillis = if (model.preserveDateOnUpload) file.lastModified() else null
            FtpService.uploadStream(
                profile,
                stream,
                remotePath,
                onProgress,
                mtimeMillis,
            ) is Outcome.Ok
        }
    } catch (_: Exception) {
        false
    }
}
