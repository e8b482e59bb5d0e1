/*
 * Builds a zip archive from selected remote FTP entries and uploads it back to the remote
 * directory held in `path`. Selected directories are expanded into (remote path, entry name)
 * pairs. Each file is then downloaded into `temp`, streamed into the archive and deleted. The
 * finished archive is uploaded with progress reported through a transfer record. `temp` is deleted
 * recursively in every case, and the result pairs a success flag with an error message or null.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun AppViewModel.compressRemoteFilesWork(
    temp: File,
    targets: List<RemoteHit>,
    zipName: String,
    profile: NasProfile,
    shouldRefresh: Ref.BooleanRef,
): Pair<Boolean, String?> {
    return try {
        temp.mkdirs()
        val expanded = mutableListOf<Pair<String, String>>()
        for (target in targets) {
            // Joins without doubling the slash: path "/a/" or "/a" with name "b" both give "/a/b".
            val remotePath = if (target.path.endsWith("/")) target.path + target.item.name else target.path + "/" + target.item.name
            if (target.item.isDir) {
                val children = mutableListOf<Pair<String, String>>()
                collectRemoteZipEntries(profile, remotePath, target.item.name, children, 0)
                expanded += children
            } else {
                expanded += remotePath to target.item.name
            }
        }
        // With nothing to archive, it returns failure before any zip is created or upload
        // attempted.
        if (expanded.isEmpty()) return false to getApplication<Application>().getString(R.string.s_k_238d9b)
        // A blank name gets a timestamped default, and ".zip" is appended unless already present
        // in any case, so "Photos.ZIP" stays and "docs" becomes "docs.zip".
        val archiveName = zipName.trim().ifBlank { "ftpDISK_${System.currentTimeMillis()}" }.let { if (it.endsWith(".zip", true)) it else "$it.zip" }
        val localZip = File(temp, archiveName)
        ZipOutputStream(localZip.outputStream().buffered()).use { zip ->
            expanded.forEach { item ->
                // Each remote file is downloaded to a temporary cache file before being added to the archive.
                val entry = File(temp, "f_${item.first.hashCode()}")
                // A failed download is skipped without error, so the upload still proceeds with
                // fewer entries.
                when (val result = FtpService.downloadToCache(profile, item.first, entry)) {
                    is Outcome.Ok -> {
                        zip.putNextEntry(ZipEntry(safeZipEntry(item.second)))
                        entry.inputStream().use { it.copyTo(zip) }
                        zip.closeEntry()
                        entry.delete()
                    }

                    is Outcome.Fail -> Unit
                }
            }
        }
        // The archive goes into the directory in `path`, joined the same way as above.
        val remoteSource = if (path.endsWith("/")) path + archiveName else "$path/$archiveName"
        val remoteTarget = uniqueRemotePath(profile, remoteSource)
        val transfer = newTransfer(archiveName, getApplication<Application>().getString(R.string.s_k_a45c31), localZip.length())
        transfer.status = getApplication<Application>().getString(R.string.s_k_8c9f6e)
        val uploadResult = localZip.inputStream().use { stream -> FtpService.uploadStream(profile, stream, remoteTarget, transferListener(transfer)) }
        finishTransfer(transfer, uploadResult is Outcome.Ok, if (uploadResult is Outcome.Ok) null else getApplication<Application>().getString(R.string.s_k_86d7fb))
        // The caller is told to refresh only when the upload succeeded.
        shouldRefresh.element = uploadResult is Outcome.Ok
        (uploadResult is Outcome.Ok) to if (uploadResult is Outcome.Ok) null else getApplication<Application>().getString(R.string.s_zip_d7b236)
    } catch (e: Exception) {
        // Any exception becomes a failure carrying its message or a fallback string.
        false to (e.message ?: getApplication<Application>().getString(R.string.s_k_8fe5f0))
    } finally {
        temp.deleteRecursively()
    }
}
