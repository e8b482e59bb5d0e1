/*
 * Runs SshTerminalScreen against a local SSH server from TestServers. It covers opening from the
 * NAS list menu, a shell that lives only while the screen is shown, a one-shot command after the
 * shell exits, a failed login and host-key checking. open composes the screen while shown is true,
 * send types into the single text field and submits with the IME action, and waitForText and
 * waitForState poll the semantics tree for up to 30 s.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.TestServers
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.SftpService
import kr.renravan.ipdisk.data.SshTerminalSession
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SshTerminalTest {
    @get:Rule val rule = createComposeRule()
    private val server = TestServers.ssh()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After fun stop() = server.close()

    /**
     * Compose state read inside setContent; setting it to false recomposes and drops the screen.
     */
    private var shown by mutableStateOf(true)

    private fun open(password: String = TestServers.PASSWORD) = rule.setContent {
        // Each call builds a fresh AppViewModel and a profile for this server with the given
        // password.
        if (shown) SshTerminalScreen(AppViewModel(app), TestServers.profile(server, password)) {}
    }

    private fun send(cmd: String) {
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput(cmd)
        field.performImeAction()
    }

    /**
     * By default a node whose text only contains the target matches, such as a whole shell output
     * line.
     */
    private fun waitForText(text: String, substring: Boolean = true) = rule.waitUntil(30_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Connection states are matched as whole text so that a shell line containing the same words
     * does not count.
     */
    private fun waitForState(id: Int) = waitForText(app.getString(id), substring = false)

    // Opened from the NAS list's row menu. "가" is written in two parts a second apart, so the
    // shell's output reaches the reader split.
    @Test fun runsCommandInShellFromNasListMenu() {
        val profile = TestServers.profile(server)
        // With the view model marked logged in and the profile saved, AppRoot shows that profile's
        // row.
        val vm = AppViewModel(app).apply { updateLoggedIn(true); save(profile) }
        rule.setContent { AppRoot(vm) }
        // The clickable node inside the row that shows the profile's name opens that row's menu.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasText(profile.name))).performClick()
        rule.onNodeWithText(app.getString(R.string.loc_dropdown_ssh_terminal)).performClick()
        waitForState(R.string.loc_ssh_connected)
        send("printf '\\352'; sleep 1; printf '\\260\\200\\n'")
        // Passes only if the reader joins the two parts into the one character.
        waitForText("가")
    }

    @Test fun closesShellWhenScreenLeaves() {
        open()
        waitForState(R.string.loc_ssh_connected)
        // $$ expands to the shell's process id. The trailing # makes the CR that follows the line
        // part of a comment, since the line goes out with CR LF.
        send("echo $$ > pid #")
        val pidFile = File(server.root, "pid")
        // The redirect can create the file before anything is written, so the test waits for
        // content, not for the file to exist.
        rule.waitUntil(30_000) { pidFile.length() > 0 }
        // The SSH server runs on this machine, so the shell is a local process that ProcessHandle
        // can look up.
        val pid = pidFile.readText().trim().toLong()
        shown = false
        // Passes when the process no longer exists or is no longer alive.
        rule.waitUntil(30_000) { ProcessHandle.of(pid).map { it.isAlive }.orElse(false) == false }
    }

    @Test fun wrongPasswordIsReported() {
        open(password = "wrong")
        // The server's authentication error is shown, and only then does the state turn
        // disconnected.
        waitForText("Auth fail")
        waitForState(R.string.loc_ssh_disconnected)
    }

    @Test fun runsOneShotCommandAfterShellClosed() {
        open()
        waitForState(R.string.loc_ssh_connected)
        send("exit #") // the line goes out with CR LF; no tty here turns the CR into a newline
        waitForState(R.string.loc_ssh_disconnected)
        // With the shell gone, the line runs as a one-shot command. $((6*7)) is expanded remotely,
        // so 42 appears only if the command ran.
        send("echo $((6*7))")
        waitForText("42")
    }

    // The first connection keeps the server's key; a server answering there with another key is
    // refused by SFTP, the one-shot command and the shell.
    @Test fun keepsHostKeyAndRefusesAChangedOne() = runBlocking {
        // known_hosts is kept in the app's files folder.
        SftpService.knownHostsDir = app.filesDir
        val known = File(app.filesDir, "known_hosts")
        // FtpService.list on this SSH profile connects and records the server's host key on first
        // contact.
        assertTrue(FtpService.list(TestServers.profile(server), "/") is Outcome.Ok)
        // The entry starts with the bracketed [host]:port form that known_hosts uses for a
        // non-default port, followed by a space.
        val entry = known.readLines().single { it.startsWith("[127.0.0.1]:${server.port} ") }
        TestServers.ssh().use { other ->
            known.appendText(entry.replace(":${server.port} ", ":${other.port} ") + "\n")
            val p = TestServers.profile(other)
            assertTrue(FtpService.list(p, "/") is Outcome.Fail)
            // The one-shot path reports the mismatch in its returned text rather than failing
            // outright.
            assertTrue(SshTerminalSession(p).executeCommand("echo hi").contains("HostKey has been changed"))
            rule.setContent { SshTerminalScreen(AppViewModel(app), p) {} }
            waitForText("HostKey has been changed")
        }
    }
}
