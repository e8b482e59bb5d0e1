/*
 * The app's start command (README, "Start"): runs MainActivity under Robolectric with a local FTP
 * server (Apache FtpServer, TestServers.ftp) serving a folder made here, and prints the texts of the
 * first screens: the login gate, then, after logging in through it, the NAS's folder listing.
 * Not a test (the name doesn't end in Test): mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package kr.renravan.ipdisk

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import kr.renravan.ipdisk.ui.MainActivity

/**
 * Drives a real MainActivity under Robolectric against a local FTP server and prints the text of
 * each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class Start {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The timeout is longer than the tests' 20 seconds; every poll first drains the main looper.
     */
    private fun until(cond: () -> Boolean) = rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    private fun printScreen(title: String) {
        println("== $title")
        // The unmerged tree lists each text node on its own. A node's text segments are joined
        // with spaces, and an editable field's content is appended after a colon.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
            .map { n -> n.config[SemanticsProperties.Text].joinToString(" ") + (n.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.let { ": $it" } ?: "") }
            .filter { it.isNotBlank() }.forEach { println("  $it") }
    }

    @Test fun start() {
        // The served folder holds two empty folders and one file, so the listing has a known
        // shape.
        val folder = TestServers.tempDir("nas").apply {
            File(this, "docs").mkdirs()
            File(this, "music").mkdirs()
            File(this, "readme.txt").writeText("ipdisk start folder\n")
        }
        // use closes the server when the block ends, and closing also deletes the served folder.
        TestServers.ftp(folder).use { server ->
            println("FTP server on 127.0.0.1:${server.port} serving ${folder.absolutePath} (user ${TestServers.USER}, password ${TestServers.PASSWORD})")
            // The phone's external storage is backed by a temp folder before the activity starts.
            ShadowEnvironment.addExternalDir(TestServers.tempDir("phone").path)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val login = activity.getString(R.string.loc_nas_login)
            // The login button's label marks the point at which the gate has rendered.
            until { rule.onAllNodesWithText(login).fetchSemanticsNodes().isNotEmpty() }
            printScreen("login gate")
            for ((label, text) in listOf(R.string.loc_host_address_hint to "127.0.0.1", R.string.loc_port_default to "${server.port}",
                R.string.loc_username to TestServers.USER, R.string.loc_password to TestServers.PASSWORD)) {
                // Each field is found by its hint text, scrolled into view, then filled.
                rule.onNodeWithText(activity.getString(label)).performScrollTo().performTextInput(text)
            }
            rule.onNode(hasText(login) and hasClickAction()).performScrollTo().performClick()
            // The profile row's text joins protocol, user, host and port.
            val row = "FTP · ${TestServers.USER}@127.0.0.1:${server.port}"
            until { rule.onAllNodesWithText(row).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasText(row) and hasClickAction()).performClick()
            // readme.txt appearing shows that the root listing has loaded.
            until { rule.onAllNodesWithText("readme.txt").fetchSemanticsNodes().isNotEmpty() }
            printScreen("the NAS's folder, after logging in")
        }
    }
}
