/*
 * Walks a profile's FTP tree depth-first from the root and collects audio and video files as play
 * items. It then keeps one item per key and sorts the list by lowercase name.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem

internal suspend fun collectNasMedia(p: NasProfile): List<PlayItem> {
    // Recursively collects audio/video files; stops descending past 5000 items or depth 20.
    suspend fun walk(out: MutableList<PlayItem>, p: NasProfile, dir: String, depth: Int) {
        // Checked only on entry, so one large listing can push the list past 5000.
        if (out.size >= 5000 || depth > 20) return
        // A failed listing skips only this directory; the parent loop carries on with its
        // siblings.
        when (val r = FtpService.list(p, dir)) {
            is Outcome.Ok -> {
                for (item in r.value) {
                    // Avoids a double slash at the root: "/" plus "a.mp3" gives "/a.mp3".
                    val path = if (dir.endsWith("/")) dir + item.name else dir + "/" + item.name
                    if (item.isDir) {
                        walk(out, p, path, depth + 1)
                        continue
                    }
                    if (!isAudioFileName(item.name) && !isVideoFileName(item.name)) continue
                    // A name matching both checks is stored as video.
                    out.add(PlayItem(item.name, isVideoFileName(item.name), p.id, path))
                }
            }
            is Outcome.Fail -> return
        }
    }

    val out = mutableListOf<PlayItem>()
    walk(out, p, "/", 0)
    // distinctBy keeps the first item found for each key.
    return out.distinctBy { it.key }.sortedBy { it.name.lowercase() }
}
