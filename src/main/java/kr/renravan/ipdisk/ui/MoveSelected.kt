/*
 * Moves each named entry from the current folder into destination by FTP rename, counting
 * successes, then clears selection, reloads and reports the count.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

suspend fun AppViewModel.moveSelected(names: List<String>, p: NasProfile, destination: String, onDone: (Int) -> Unit) {
    var ok = 0
    for (n in names) {
        val from = (if (path.endsWith("/")) path else "$path/") + n
        val to = (if (destination.endsWith("/")) destination else "$destination/") + n
        // Failed renames are skipped without a message; only the final count reflects them.
        if (FtpService.rename(p, from, to) is Outcome.Ok) ok++
    }
    clearSelection()
    open(p, path)
    toast("${ok}개 항목을 이동했습니다.")
    onDone(ok)
}
