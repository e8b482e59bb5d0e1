/*
 * Runs the deletion on the IO dispatcher, then reloads a listing, shows a toast with the counts
 * and passes them to the caller.
 */
package kr.renravan.ipdisk.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.renravan.ipdisk.data.NasProfile

internal suspend fun AppViewModel.deleteCleanupEntriesTask(entries: List<CleanupEntry>, p: NasProfile?, onDone: (Int, Int) -> Unit) {
        val (ok, fail) = withContext(Dispatchers.IO) { deleteCleanupEntriesResult(entries, p) }
        // Any local entry makes the local listing refresh instead; the remote path reopens only
        // when at least one deletion succeeded.
        if (entries.any { it.isLocal }) refreshLocal()
        else if (p != null && ok > 0) open(p, path)
        toast("${ok}개를 삭제했습니다." + if (fail > 0) " $fail" else "")
        onDone(ok, fail)
    }
