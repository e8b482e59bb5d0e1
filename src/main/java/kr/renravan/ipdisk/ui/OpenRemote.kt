/*
 * Lists a remote folder, applying the result only while generation equals listGeneration so a
 * stale listing cannot overwrite a newer one.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

suspend fun AppViewModel.openRemote(p: NasProfile, newPath: String, generation: Int, fallbackToRoot: Boolean) {
    when (val r = FtpService.list(p, newPath)) {
        is Outcome.Ok -> if (generation == listGeneration) {
            items.clear(); items.addAll(r.value)
            // The display name is the last path segment, or "/" for root; for example, "/a/b/"
            // gives "b".
            rememberRecentPlace(p.id, newPath, newPath.trimEnd('/').substringAfterLast('/').ifBlank { "/" }, false)
            repo.saveString("last_remote_path_${p.id}", newPath)
        }
        is Outcome.Fail -> if (generation == listGeneration) {
            // On failure, falls back to root when allowed and not already there; otherwise the
            // error is shown with an empty list.
            if (fallbackToRoot && newPath != "/") {
                toast(getApplication<Application>().getString(R.string.s_k_4742cc))
                open(p, "/")
            } else { items.clear(); error = r.message }
        }
    }
    if (generation == listGeneration) loading = false
}
