/*
 * Renames one remote item into a destination folder over FTP, picking a free target name first,
 * then reports the result by toast and onDone.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

suspend fun AppViewModel.moveRemoteItem(sourceDir: String, itemName: String, p: NasProfile, destination: String, onDone: (Boolean, String?) -> Unit) {
    val from = (if (sourceDir.endsWith("/")) sourceDir else "$sourceDir/") + itemName
    val base = if (destination.endsWith("/")) destination + itemName else "$destination/$itemName"
    val to = uniqueRemotePath(p, base)
    when (val r = FtpService.rename(p, from, to)) {
        is Outcome.Ok -> {
            toast(getApplication<Application>().getString(R.string.s_k_606bbb))
            // Reloads the listing only when the item came from the folder currently shown;
            // trimming slashes lets "/a/" match "/a".
            if (sourceDir.trimEnd('/') == path.trimEnd('/')) open(p, path)
            onDone(true, null)
        }
        is Outcome.Fail -> {
            toast(r.message)
            onDone(false, r.message)
        }
    }
}
