/*
 * Downloads a remote file's text through FtpService and maps the outcome to onResult as (text,
 * null) or (null, failure message).
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun AppViewModel.readRemoteText(p: NasProfile, remotePath: String, onResult: (String?, String?) -> Unit) {
    when (val res = FtpService.downloadText(p, remotePath)) {
        is Outcome.Ok -> onResult(res.value, null)
        is Outcome.Fail -> onResult(null, res.message)
    }
}
