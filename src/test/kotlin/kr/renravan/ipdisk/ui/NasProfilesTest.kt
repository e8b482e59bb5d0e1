/*
 * Exercises NAS login and profile registration against a local FTP server, which each test
 * instance starts and closes after its test. login fills LoginGate's fields and presses its
 * button. Results that finish on the main thread are seen through waitFor, which idles the paused
 * looper between checks, and a second AppViewModel on the same Application shows what was
 * persisted.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.TestServers
import kr.renravan.ipdisk.data.NasStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NasProfilesTest {
    @get:Rule val rule = createComposeRule()
    private val server = TestServers.ftp()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val vm = AppViewModel(app)

    @After fun stop() = server.close()

    /**
     * Finds a field by its label text from a string resource, scrolls it into view, then types
     * into it.
     */
    private fun input(labelId: Int, text: String) = rule.onNodeWithText(app.getString(labelId)).performScrollTo().performTextInput(text)

    // Continuations on Dispatchers.Main (viewModelScope) wait in the paused main looper.
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    private fun login(password: String) {
        rule.setContent { LoginGate(vm) }
        input(R.string.loc_host_address_hint, "127.0.0.1")
        input(R.string.loc_port_default, server.port.toString())
        input(R.string.loc_username, TestServers.USER)
        input(R.string.loc_password, password)
        // Only the clickable node with the login label is pressed, not other text carrying the
        // same words.
        rule.onNode(hasText(app.getString(R.string.loc_nas_login)) and hasClickAction()).performScrollTo().performClick()
    }

    @Test fun loginGateLogsInAndStaysLoggedIn() {
        login(TestServers.PASSWORD)
        waitFor { vm.isLoggedIn }
        // Exactly one profile is saved, with the test server's port, and it becomes the active
        // one.
        val p = vm.profiles.single()
        assertEquals(server.port, p.port)
        assertEquals(p, vm.activeProfile())
        // A new view model reads the logged-in flag back from storage.
        assertTrue(AppViewModel(app).isLoggedIn)
    }

    @Test fun wrongPasswordIsShownAndGateStays() {
        login("wrong")
        // The failure shows as a toast whose text starts with the failure prefix; no profile is
        // saved and the gate stays.
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("로그인 실패") == true }
        assertFalse(vm.isLoggedIn)
        assertTrue(vm.profiles.isEmpty())
    }

    @Test fun registeredProfileIsTestedListedAfterRestartAndOnline() {
        // While this is null, RegisterScreen is shown. Its done callback sets a new AppViewModel,
        // which swaps in NasListScreen backed by that view model, so the list reflects only stored
        // profiles, as after a restart.
        val listVm = mutableStateOf<AppViewModel?>(null)
        rule.setContent {
            val v = listVm.value
            if (v == null) RegisterScreen(vm, null) { listVm.value = AppViewModel(app) }
            else NasListScreen(v, {}, {}, {}, {}, {}, {}, {})
        }
        rule.onNodeWithText("이름").performTextInput("office")
        input(R.string.loc_host_address_hint, "127.0.0.1")
        input(R.string.loc_port_default, server.port.toString())
        input(R.string.loc_username, TestServers.USER)
        input(R.string.loc_password, TestServers.PASSWORD)
        // The connection test must pass (testOk) before the profile is saved.
        rule.onNodeWithText("접속 테스트").performScrollTo().performClick()
        waitFor { vm.testOk }
        // The text of R.string.s_k_b49196 must be on screen after the passing test.
        rule.onNodeWithText(app.getString(R.string.s_k_b49196)).assertExists()
        rule.onNodeWithText("저장").performScrollTo().performClick()

        rule.onNodeWithText("office").assertExists()
        val listed = listVm.value!!
        // The new view model checks the stored profile on its own and marks it ONLINE.
        waitFor { listed.status[listed.profiles.single().id] == NasStatus.ONLINE }
    }
}
