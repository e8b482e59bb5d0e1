/*
 * Selected remote items are deleted one at a time over FTP, and each success drops its thumbnail
 * cache. The selection is then cleared, the current path is reopened and the success count is
 * reported.
 */
package kr.renravan.ipdisk.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

fun AppViewModel.deleteSelected(targets: List<String>, profile: NasProfile, onDone: (Int) -> Unit) {
    viewModelScope.launch {
        var ok = 0
        for (it in targets) {
            val full = fullItemPath(it)
            // The same resolved path is used for both the deletion and the cache invalidation.
            when (FtpService.deleteFile(profile, full)) { is Outcome.Ok -> { ok++; invalidateThumbnailCache(full) } is Outcome.Fail -> {} }
        }
        clearSelection()
        // The listing is reloaded only after all deletions finish, so removed items disappear.
        open(profile, path)
        toast("${ok}개 항목을 삭제했습니다.")
        onDone(ok)
    }
}
