/*
 * Walks a remote directory tree depth-first through FtpService listings and collects every entry
 * whose name contains the keyword, ignoring case, as a RemoteHit paired with its parent directory.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun searchRemoteTree(root: String, p: NasProfile, keyword: String): List<RemoteHit> {
    val results = mutableListOf<RemoteHit>()

    suspend fun walk(dir: String, depth: Int) {
        // The root is depth 0, so listings go five levels deep; a failed listing silently skips
        // that branch.
        if (depth > 4) return
        if (results.size >= 300) return

        val items = when (val res = FtpService.list(p, dir)) {
            is Outcome.Ok -> res.value
            is Outcome.Fail -> return
        }

        for (it in items) {
            if (it.name.contains(keyword, ignoreCase = true)) {
                results += RemoteHit(dir, it)
            }
            if (it.isDir) {
                // Joins without doubling the slash when dir is "/".
                val next = if (dir.endsWith("/")) "$dir${it.name}" else "$dir/${it.name}"
                walk(next, depth + 1)
            }
        }
    }

    walk(root, 0)
    return results
}
