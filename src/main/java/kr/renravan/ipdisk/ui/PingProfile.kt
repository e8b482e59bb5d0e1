/*
 * Wraps a profile connectivity test for the view model, suspending while the test runs and then
 * reporting through onResult, with reason null only on success.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

// ── NAS Connectivity (Ping) Diagnostic ──
// Times a FtpService.test() call and reports the outcome with the elapsed
// milliseconds.

internal suspend fun AppViewModel.pingProfile(p: NasProfile, onResult: (ok: Boolean, ms: Long, reason: String?) -> Unit) {
    val t0 = System.currentTimeMillis()
    val res = FtpService.test(p)
    // The elapsed time covers the whole test call, including a failed attempt.
    val ms = System.currentTimeMillis() - t0
    when (res) {
        is Outcome.Ok -> onResult(true, ms, null)
        is Outcome.Fail -> onResult(false, ms, res.message)
    }
}
