/*
 * Remote deletions need a profile, and the loop runs on the IO dispatcher. Its two counts are
 * passed back as a Pair, so the follow-up steps after it see the final totals. Those steps are the
 * local refresh, the toast and the callback, and they run only after every entry has been tried.
 */
package kr.renravan.ipdisk.ui

import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/**
 * 선택된 중복 항목을 삭제한다.
 * - 로컬 항목: [File.delete] (디스크에서 물리적 삭제)
 * - NAS/FTP 항목: [FtpService.deleteFile]
 * 로컬 항목이 아니고 profile 이 null 이면 실패로 센다.
 *
 * 삭제는 Dispatchers.IO에서 수행하고, 로컬 항목이 있었다면 [refreshLocal] 로 로컬 목록을 재조회,
 * 결과(성공/실패)를 토스트로 알린 뒤 [onDone] 을 호출한다.
 */
fun AppViewModel.deleteDuplicateEntries(entries: List<DuplicateEntry>, profile: NasProfile?, onDone: (ok: Int, fail: Int) -> Unit) {
    viewModelScope.launch {
        val (ok, fail) = withContext(Dispatchers.IO) {
            var ok = 0; var fail = 0
            for (e in entries) {
                val deleted = when {
                    // A thrown exception is turned into false, so one bad path counts as a failure
                    // instead of aborting the remaining entries.
                    e.isLocal -> try { File(e.path).delete() } catch (ex: Exception) { false }
                    profile != null -> {
                        // Only Outcome.Ok counts as a success.
                        when (FtpService.deleteFile(profile, e.path)) {
                            is Outcome.Ok -> true
                            is Outcome.Fail -> false
                        }
                    }
                    else -> false
                }
                // Each entry adds to exactly one counter, so ok + fail equals entries.size; for
                // example, two local deletions and one remote entry with a null profile give ok=2,
                // fail=1.
                if (deleted) ok++ else fail++
            }
            ok to fail
        }
        // 로컬 항목이 있었다면 로컬 목록을 재조회한다
        if (entries.any { it.isLocal }) refreshLocal()
        // With ok=2 and fail=1 the message reports both counts; when fail is 0 the failure clause
        // is dropped.
        val msg = if (fail > 0) "${ok}개를 삭제했습니다. ${fail}개 실패" else "${ok}개를 삭제했습니다."
        toast(msg)
        onDone(ok, fail)
    }
}
