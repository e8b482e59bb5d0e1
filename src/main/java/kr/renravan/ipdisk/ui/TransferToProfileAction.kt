/*
 * Copies or moves remote files between two NAS profiles by downloading each into a uniquely named
 * cache file and then uploading that file to the target folder. Each file gets two transfer
 * records in the view model, one for the download and one for the upload. A failure in either step
 * skips that file and moves on to the next. The number of files that succeeded is shown in a toast
 * and passed to onDone.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import java.io.File
import java.io.FileInputStream
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/**
 * Cross-NAS copy/move: stream each file through the app cache from [source] and re-upload to
 * [target]. Only files are transferred. Enqueues visible transfers, then deletes the originals
 * of the files that succeeded when moving.
 */
internal class TransferToProfileAction(
    private val targets: List<RemoteHit>,
    private val model: AppViewModel,
    private val target: NasProfile,
    private val onDone: (Int) -> Unit,
    private val source: NasProfile,
    private val folder: String,
    private val move: Boolean,
) {
    suspend operator fun invoke() {
        var ok = 0
        targets.forEach { hit ->
            if (hit.item.isDir) return@forEach
            // Joins the parent path and the name without doubling the slash, so "/a/" and "x" give
            // "/a/x", and "/a" and "x" also give "/a/x".
            val from = if (hit.path.endsWith("/")) hit.path + hit.item.name else "${hit.path}/${hit.item.name}"
            // The nanoTime prefix keeps two same-named files from different folders from sharing
            // one cache file.
            val tmp = File(model.getApplication<Application>().cacheDir, "cross_${System.nanoTime()}_${hit.item.name}")
            try {
                val downloadStatus = model.getApplication<Application>().getString(R.string.s_k_612ca2)
                val dl = model.newTransfer(hit.item.name, downloadStatus, hit.item.size)
                dl.status = model.getApplication<Application>().getString(R.string.s_k_8c9f6e)
                val dlOutcome = FtpService.downloadToCache(source, from, tmp, model.transferListener(dl))
                model.finishTransfer(dl, dlOutcome is Outcome.Ok,
                    (dlOutcome as? Outcome.Fail)?.message)
                // When the download fails, no upload is tried, and the finally block still removes
                // any partial temp file.
                if (dlOutcome is Outcome.Fail) return@forEach

                val uploadStatus = model.getApplication<Application>().getString(R.string.s_k_a45c31)
                // The upload size comes from the downloaded copy rather than the size in the
                // listing.
                val ul = model.newTransfer(hit.item.name, uploadStatus, tmp.length())
                ul.status = model.getApplication<Application>().getString(R.string.s_k_8c9f6e)
                val dest = if (folder.endsWith("/")) folder + hit.item.name else "$folder/${hit.item.name}"
                val destPath = model.uniqueRemotePath(target, dest)
                val ulOutcome = FileInputStream(tmp).use { input -> FtpService.uploadStream(target, input, destPath, model.transferListener(ul),
                    hit.item.modified.takeIf { m -> m > 0L }) }
                model.finishTransfer(ul, ulOutcome is Outcome.Ok, (ulOutcome as? Outcome.Fail)?.message)
                // Only an upload that did not fail deletes the source in move mode and increments
                // ok.
                if (ulOutcome !is Outcome.Fail) {
                    if (move) FtpService.deleteFile(source, from)
                    model.invalidateThumbnailCache(from)
                    ok++
                }
            } finally {
                // Runs on every path, including the early returns after a failed download.
                tmp.delete()
            }
        }
        model.toast("${ok} / ${targets.size}개 파일을 ${target.name}에 전달했습니다.")
        onDone(ok)
    }
}
