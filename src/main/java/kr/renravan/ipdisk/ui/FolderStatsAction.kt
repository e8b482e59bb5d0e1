/*
 * Counts files and their total bytes under a remote folder on the IO dispatcher, then reports both
 * through onResult. countFolder creates one FolderTally, and the recursive walk updates that
 * shared tally in place.
 */
package kr.renravan.ipdisk.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/** 폴더 트리를 순회해 총 파일 수와 누적 크기를 구한다. 파일 수가 2000개에 이르면 더 내려가지 않는다. 목록을 구하지 못한 폴더는 건너뛴다. */
internal class FolderStatsAction(
    private val onResult: (count: Int, size: Long) -> Unit,
    private val folderPath: String,
    private val profile: NasProfile,
) {
    suspend operator fun invoke() {
        val stats = withContext(Dispatchers.IO) { countFolder(profile, folderPath) }
        onResult(stats.first, stats.second)
    }
}

private class FolderTally {
    var count = 0
    var size = 0L
}

private suspend fun countFolder(profile: NasProfile, folderPath: String): Pair<Int, Long> {
    val tally = FolderTally()
    walkFolder(tally, profile, folderPath)
    return tally.count to tally.size
}

private suspend fun walkFolder(tally: FolderTally, profile: NasProfile, dir: String) {
    // The cap is checked only when a folder is entered, so one large listing can still push the
    // count past 2000.
    if (tally.count >= 2000) return
    val r = FtpService.list(profile, dir)
    if (r !is Outcome.Ok) return
    r.value.forEach {
        // Avoids a doubled slash when joining, so "/" plus "a" gives "/a".
        if (it.isDir) walkFolder(tally, profile, if (dir.endsWith("/")) dir + it.name else "$dir/${it.name}")
        else {
            tally.count += 1
            tally.size += it.size
        }
    }
}
