/*
 * Uploads one local file to a NAS path and reports progress on a transfer task. Any error while
 * opening or uploading becomes false instead of an exception.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import java.io.FileInputStream
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/** Opens the local file, streams it to the NAS tracking progress on [task], and reports whether the upload succeeded. */
internal class UploadSuccessAction(
        private val child: File,
        private val profile: NasProfile,
        private val target: String,
        private val model: AppViewModel,
        private val task: TransferTask,
) {
    suspend operator fun invoke(): Boolean {
            val input = try {
                FileInputStream(child)
            } catch (_: Exception) {
                // An unreadable or missing file returns false before any upload is attempted.
                return false
            }
            return try {
                // use closes the stream after the upload, and the local modification time is sent
                // only when preserveDateOnUpload is set.
                input.use { FtpService.uploadStream(profile, it, target, model.transferListener(task),
                    if (model.preserveDateOnUpload) child.lastModified() else null) is Outcome.Ok }
            } catch (_: Exception) {
                false
            }
    }
}
