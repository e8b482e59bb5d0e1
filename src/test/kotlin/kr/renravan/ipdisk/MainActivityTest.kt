/*
 * Drives the whole app through MainActivity under Robolectric, against a local FTP server seeded
 * with docs/a.txt and docs/sub/b.txt and a local update server. Each test either fills in the
 * login form or seeds prefs directly, launches the activity with an optional intent, and then
 * polls the Compose tree with until and shown. The view model is looked up from whatever activity
 * is current. JUnit builds a new instance per test, so every test gets fresh servers and folders,
 * which stop closes afterwards.
 */
package kr.renravan.ipdisk

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import kr.renravan.ipdisk.data.AppUpdater
import kr.renravan.ipdisk.data.PrefsRepository
import kr.renravan.ipdisk.data.TransferKeys
import kr.renravan.ipdisk.stubs.UpdateServer
import kr.renravan.ipdisk.ui.AppViewModel
import kr.renravan.ipdisk.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The app as one whole through MainActivity: login, routes, share and link intents, update prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the share test (WorkManager) last
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = PrefsRepository(app)
    /**
     * Running.close deletes this root, so the seeded files never leak into the next test.
     */
    private val server = TestServers.ftp().also {
        File(it.root, "docs/sub").mkdirs()
        File(it.root, "docs/a.txt").writeText("alpha")
        File(it.root, "docs/sub/b.txt").writeText("beta")
    }
    private val p = TestServers.profile(server)
    private val update = UpdateServer(TestServers.tempDir("update"))
    /**
     * The installed version code is the baseline: serving it unchanged must give no prompt, and
     * serving one higher must.
     */
    private val installed = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()
    private lateinit var activity: ActivityController<MainActivity>

    /**
     * A getter, not a stored value, so after recreate it resolves the new activity's view model.
     */
    private val vm get() = ViewModelProvider(activity.get())[AppViewModel::class.java]

    @After fun stop() {
        // Only tests that launched have an activity to tear down.
        if (::activity.isInitialized) activity.pause().stop().destroy()
        server.close(); update.close(); update.root.deleteRecursively()
    }

    private fun launch(intent: Intent = Intent()) {
        ShadowEnvironment.addExternalDir(TestServers.tempDir("phone").path)
        // setClass sends VIEW and SEND intents to MainActivity regardless of their action, and
        // setup runs the activity up to resumed.
        activity = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
    }

    /**
     * Seeds the stored profile and the logged-in flag so the app opens past the login form.
     */
    private fun loggedIn() { prefs.saveProfiles(listOf(p)); prefs.saveBoolean("logged_in", true) }

    private fun serveUpdate(versionCode: Int) {
        File(update.root, "update.json").writeText(
            """{"versionCode":$versionCode,"versionName":"9.9","apkUrl":"${update.url("app.apk")}","changelog":"새 기능"}""")
        // Points the app's update check at the freshly written manifest.
        prefs.saveString(AppUpdater.KEY_URL, update.url("update.json"))
    }

    /**
     * Each poll drains the paused main looper so posted UI work runs, giving up after 20 seconds.
     */
    private fun until(cond: () -> Boolean) = rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    /**
     * Counts nodes instead of asserting, so it can serve as a condition inside until and
     * assertFalse.
     */
    private fun shown(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    /**
     * Requiring a click action skips plain labels that show the same text.
     */
    private fun tap(t: String) = rule.onNode(hasText(t) and hasClickAction()).performClick()
    private fun back() = activity.get().onBackPressedDispatcher.onBackPressed()
    private fun s(id: Int) = app.getString(id)

    @Test fun loginOpenFolderAndEveryRoute() {
        serveUpdate(installed) // an equal version gives no prompt
        launch()
        until { shown(s(R.string.loc_enter_server_info)) }
        for ((label, text) in listOf(R.string.loc_host_address_hint to "127.0.0.1", R.string.loc_port_default to "${server.port}",
            R.string.loc_username to TestServers.USER, R.string.loc_password to TestServers.PASSWORD)) {
            rule.onNodeWithText(s(label)).performScrollTo().performTextInput(text)
        }
        rule.onNode(hasText(s(R.string.loc_nas_login)) and hasClickAction()).performScrollTo().performClick()
        val row = "FTP · ${TestServers.USER}@127.0.0.1:${server.port}"
        // All three must hold: the view model is logged in, the profile row is listed, and the
        // login form is gone.
        until { vm.isLoggedIn && shown(row) && !shown(s(R.string.loc_enter_server_info)) }
        assertFalse(shown("새 기능"))
        // Clicks the clickable node inside the profile row, which opens that row's menu.
        val rowMenu = { rule.onNode(hasClickAction() and hasAnyAncestor(hasText(row))).performClick() }

        // list → register/new, register/{id}, ssh/{id}
        rule.onAllNodes(hasClickAction()).onLast().performClick() // the add button (its label is folded away)
        until { shown("접속 테스트") }
        back()
        rowMenu(); tap(s(R.string.loc_menu_edit))
        until { shown("접속 테스트") && shown("127.0.0.1") }
        back()
        rowMenu(); tap(s(R.string.loc_dropdown_ssh_terminal))
        until { shown("${TestServers.USER}@127.0.0.1") }
        back()

        // list → files/{id}: a folder opened; its menu → audio, playlist, local
        until { shown(row) }
        tap(row)
        until { shown("docs") }
        tap("docs")
        until { vm.path == "/docs" && shown("a.txt") }
        // Opens the third clickable node with an empty content description, then taps the given
        // item.
        val menu = { item: Int ->
            rule.onAllNodes(hasContentDescription("") and hasClickAction())[2].performClick()
            tap(s(item))
        }
        // Each route waits for this item's label to vanish, which shows that the menu closed and
        // the screen changed.
        val local = s(R.string.s_k_762935)
        menu(R.string.s_k_1535f8)
        until { shown(s(R.string.media_play_folder)) && !shown(local) }
        back()
        menu(R.string.s_k_8c9fd0)
        until { shown(s(R.string.media_playlists)) && !shown(local) }
        back()
        menu(R.string.s_k_762935)
        // The local screen is recognised by the folder name of the view model's localPath.
        until { shown(File(vm.localPath).name) && !shown(local) }
    }

    @Test fun sharedFileIsUploadedOnceAlsoAfterRecreate() {
        WorkManager.initialize(app, Configuration.Builder().build())
        loggedIn()
        val file = File(app.cacheDir, "shared.txt").apply { writeText("shared") }
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file)
        launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri))
        // Six bytes is the length of "shared", so the upload completed in full.
        until { File(server.root, "shared.txt").length() == 6L }
        activity.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val work = WorkManager.getInstance(app).getWorkInfosByTag(TransferKeys.TAG)
        // single fails if recreating the activity queued a second upload under the tag.
        until { work.get().single().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, work.get().single().state)
        // The queued-files toast alone: the view model reports a failed upload with another.
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())
        // Only the seeded folder and one uploaded file exist, so no duplicate arrived under
        // another name.
        assertEquals(listOf("docs", "shared.txt"), server.root.list()!!.sorted())
    }

    @Test fun linkOpensItsFolderAtLaunchAndAsNewIntent() {
        loggedIn()
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("ipdisk://open?profile=${p.id}&path=/docs")))
        until { vm.path == "/docs" && shown("a.txt") }
        // The second link comes as an https URL through onNewIntent and points one level deeper.
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://ipdisk.co.kr/open?profile=${p.id}&path=/docs/sub")))
        rule.waitForIdle()
        until { vm.path == "/docs/sub" && shown("b.txt") }
    }

    @Test fun newerVersionPromptsWithChangelogAndInstalls() {
        // An arbitrary small payload, compared byte for byte after the download.
        val apk = byteArrayOf(0x50, 0x4B, 3, 4, 42)
        File(update.root, "app.apk").writeBytes(apk)
        serveUpdate(installed + 1)
        launch()
        until { shown("새 기능") }
        tap(s(R.string.s_6b8422))
        until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The install intent views the cached APK through the app's FileProvider.
        assertEquals("content://${app.packageName}.fileprovider/cache/update.apk", intent.data.toString())
        assertArrayEquals(apk, File(app.cacheDir, "update.apk").readBytes())
        // The prompt closes after its button is tapped.
        assertFalse(shown("새 기능"))
    }
}
