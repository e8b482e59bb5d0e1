/*
 * Tests a profile's login through FtpService; success saves the profile, makes it current and sets
 * logged-in, while failure shows a toast with the message.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun tryLogin(
    profile: NasProfile,
    vm: AppViewModel,
    testing: MutableState<Boolean>,
) {
    val res = FtpService.test(profile)
    // Cleared before branching so that both outcomes end the testing state.
    testing.value = false
    when (res) {
        is Outcome.Ok -> {
            vm.save(profile); vm.currentProfileId = profile.id; vm.updateLoggedIn(true)
        }
        is Outcome.Fail -> vm.toast("로그인 실패: ${res.message}")
    }
}
