/*
 * Renames entries of the view model's current remote directory one at a time and counts the
 * successes, then calls open on the same profile and path.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun AppViewModel.renameRemoteItems(
    pairs: List<Pair<String, String>>,
    p: NasProfile,
    onDone: (Int) -> Unit
) {
    var ok = 0
    for ((oldName, newName) in pairs) {
        // Unchanged names are skipped without a server call but still count in pairs.size for the
        // summary.
        if (oldName == newName) continue
        // A path of "/music" with "a.mp3" gives "/music/a.mp3"; a path of "/" gives "/a.mp3".
        val oldPath = if (path.endsWith("/")) "$path$oldName" else "$path/$oldName"
        val newPath = if (path.endsWith("/")) "$path$newName" else "$path/$newName"
        val r = FtpService.rename(p, oldPath, newPath)
        when (r) {
            is Outcome.Ok -> {
                ok++
                // Evict cached thumbnails for both the old and the new path.
                invalidateThumbnailCache(oldPath)
                invalidateThumbnailCache(newPath)
            }
            is Outcome.Fail -> toast("'$oldName' 이름 변경 실패: ${r.message}")
        }
    }
    open(p, path)
    toast("$ok / ${pairs.size}개 이름을 변경했습니다.")
    onDone(ok)
}
