/*
 * Recursively lists a remote FTP folder and collects each file as a pair of its full remote path
 * and a copy of the item renamed to its path relative to the source; a folder whose listing fails
 * is skipped.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem

internal suspend fun listRemoteFolderFiles(source: String, profile: NasProfile): List<Pair<String, RemoteItem>> {
    val out = ArrayList<Pair<String, RemoteItem>>()

    suspend fun walk(dir: String, relative: String) {
        // Stop descending once 500 files have been collected.
        if (out.size >= 500) return
        val listing = FtpService.list(profile, dir) as? Outcome.Ok ?: return
        for (item in listing.value) {
            // Avoids a doubled slash when dir already ends in one, so "/" plus "a.txt" gives
            // "/a.txt".
            val path = if (dir.endsWith("/")) "$dir${item.name}" else "$dir/${item.name}"
            val rel = if (relative.isEmpty()) item.name else "$relative/${item.name}"
            if (item.isDir) {
                walk(path, rel)
            } else {
                out.add(path to item.copy(name = rel))
            }
        }
    }

    walk(source, "")
    return out
}
