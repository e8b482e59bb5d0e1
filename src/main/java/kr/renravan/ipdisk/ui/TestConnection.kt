/*
 * Runs FtpService's connection test for a profile and writes the result into the view model's test
 * state fields.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/** 프로필 접속 테스트의 백그라운드 작업 — 결과를 테스트 상태 필드에 기록  */
internal suspend fun testConnection(profile: NasProfile, model: AppViewModel) {
    when (val r = FtpService.test(profile)) {
        is Outcome.Ok -> {
            model.testOk = true; model.testMessage = model.getApplication<Application>().getString(R.string.s_k_b49196)
        }

        is Outcome.Fail -> model.testMessage = r.message
    }
    // Reset after both branches, so testing ends false on success or failure.
    model.testing = false
}
