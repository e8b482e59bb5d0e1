/*
 * Deletes each cleanup entry, local ones from the file system and remote ones over FTP with the
 * given profile, and returns the success and failure counts as a pair.
 */
package kr.renravan.ipdisk.ui

import java.io.File

import kotlin.Pair

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun deleteCleanupEntriesResult(entries: List<CleanupEntry>, p: NasProfile?): Pair<Int, Int> {
    var ok = 0
    var fail = 0
    entries.forEach { entry ->
        val deleted = if (entry.isLocal) {
            try { File(entry.path).delete() } catch (e: Exception) { false }
        } else p?.let {
            when (FtpService.deleteFile(it, entry.path)) {
                is Outcome.Ok -> true
                is Outcome.Fail -> false
            }
        } ?: false
        if (deleted) ok++ else fail++
    }
    return ok to fail
}
