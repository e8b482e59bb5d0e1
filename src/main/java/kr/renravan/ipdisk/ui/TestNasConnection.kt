/*
 * Tests a profile's connection, then clears the testing flag and stores a success or failure
 * message in testResult.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun testNasConnection(profile: NasProfile, testing: MutableState<Boolean>, testResult: MutableState<String?>) {
    val res = FtpService.test(profile)
    // Both state writes happen on Main, so the test itself may run off the main thread.
    withContext(Dispatchers.Main) {
        testing.value = false
        val s = when (res) {
            is Outcome.Ok -> "성공: 서버에 정상적으로 연결되었습니다."
            is Outcome.Fail -> "실패: ${res.message}"
        }
        testResult.value = s
    }
}
