/*
 * Downloads a remote zip into a local temp folder, extracts it there, and uploads every extracted
 * file under the remote destination directory. Each upload is shown as a transfer task and
 * finished as success or failure. The result pairs the number of successful uploads with null, or
 * 0 with an error message when download, extraction or any exception fails. shouldRefresh is set
 * only on the normal path. The finally block deletes the temp folder whatever the outcome.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun AppViewModel.extractRemoteZipResult(
    temp: File,
    p: NasProfile,
    remotePath: String,
    shouldRefresh: Ref.BooleanRef,
    destination: String
): Pair<Int, String?> {
    try {
        var count = 0
        temp.mkdirs()
        val localZip = File(temp, "source.zip")
        when (val dl = FtpService.downloadToCache(p, remotePath, localZip)) {
            is Outcome.Fail -> return 0 to dl.message
            is Outcome.Ok -> Unit
        }
        val extracted = File(temp, "out")
        // A non-null second value from extractZip is taken as an error, so nothing is uploaded.
        extractZip(localZip, extracted).second?.let {
            return 0 to it
        }
        val files = extracted.walkTopDown().filter { it.isFile }
        // Kept for the whole loop and passed to every makeRemoteDirs call.
        val made = mutableSetOf<String>()
        for (file in files) {
            // Example: destination "/a" and relative "b\c.txt" give target "/a/b/c.txt".
            val relative = file.relativeTo(extracted).path.replace('\\', '/')
            val target = buildString {
                append(destination)
                if (!destination.endsWith("/")) append("/")
                append(relative)
            }
            // For "/a/b/c.txt" the parent is "/a/b"; a blank or root parent creates nothing.
            target.substringBeforeLast('/').takeIf { it.isNotBlank() && it != "/" }?.let { parent ->
                makeRemoteDirs(p, parent, made)
            }
            val uniqueTarget = uniqueRemotePath(p, target)
            val task = newTransfer(file.name, getApplication<Application>().getString(R.string.s_k_a45c31), file.length())
            task.status = getApplication<Application>().getString(R.string.s_k_8c9f6e)
            val result = FileInputStream(file).use {
                FtpService.uploadStream(p, it, uniqueTarget, transferListener(task))
            }
            val error = if (result is Outcome.Ok) null else getApplication<Application>().getString(R.string.s_k_86d7fb)
            finishTransfer(task, result is Outcome.Ok, error)
            // A failed upload does not stop the loop; it only goes uncounted.
            if (result is Outcome.Ok) count++
        }
        // Trimming lets "/a/" and "/a" count as the current path.
        shouldRefresh.element = destination.trimEnd('/') == path.trimEnd('/')
        return count to null
    } catch (error: Exception) {
        return 0 to (error.message ?: getApplication<Application>().getString(R.string.s_k_177720))
    } finally {
        temp.deleteRecursively()
    }
}
