/*
 * Drives FileScreen through a Compose test rule on a tall Robolectric screen, against a throttled
 * local FTP server filled by fillTree, with a second SFTP server as another NAS. show opens the
 * root and waits for the first listing; until polls while idling the main looper, then waits for
 * Compose to settle. Nodes are found by text, content description and click action, and the
 * unlabeled icon buttons by index. The tests cover navigation and back handling, view, sort,
 * filter, search and editing, background saves and gallery uploads through a test WorkManager, and
 * item menus, a transfer to the other NAS, retry and cancel.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.app.Activity
import android.content.ClipData
import android.provider.MediaStore
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import kr.renravan.ipdisk.data.RemoteItem
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.Base64
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.TestServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The file browser driven through FileScreen against a local FTP server (SFTP as second NAS). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class FileBrowserScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * The rate is 1 shl 20 = 1,048,576, which the cancel test counts on to keep a 3 MB copy
     * running long enough to cancel.
     */
    private val server = TestServers.ftp(rate = 1 shl 20).also { fillTree(it.root) }
    private val root = server.root
    private val app = ApplicationProvider.getApplicationContext<Application>().also { AppStrings.init(it) }
    private val vm = AppViewModel(app)
    private val p = TestServers.profile(server).also { vm.save(it) }
    /**
     * onExit sets this flag, so the test can check that back at the root leaves the screen.
     */
    private var exited = false

    /**
     * Clearing the delegate removes the test WorkManager installed by
     * backgroundTransfersOfTheDevice, so it does not carry into later tests.
     */
    @After fun stop() { server.close(); WorkManagerImpl.setDelegate(null) }

    private fun show(extra: @androidx.compose.runtime.Composable () -> Unit = {}) {
        vm.open(p, "/")
        // The other three callbacks do nothing. extra is composed beside the screen, and one test
        // uses it to show the transfer dialog.
        rule.setContent { FileScreen(vm, p, onExit = { exited = true }, {}, {}, {}); extra() }
        until { !vm.loading && vm.items.isNotEmpty() }
    }

    /** Waits for cond, then for the screen to recompose (the back handler reads the parent folder then). */
    private fun until(cond: () -> Boolean) { rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }; rule.waitForIdle() }
    /**
     * Only nodes with a click action match, so plain labels with the same text are skipped.
     */
    private fun text(t: String): SemanticsNodeInteraction = rule.onNode(hasText(t) and hasClickAction())
    private fun shown(t: String) = rule.onAllNodes(hasText(t)).fetchSemanticsNodes().isNotEmpty()
    /** The icon buttons without a label, in top bar order. */
    private fun bare(i: Int) = rule.onAllNodes(hasContentDescription("") and hasClickAction())[i].performScrollTo().performClick()
    /**
     * Picks the i-th button described as S.info; the rows each have one, in list order.
     */
    private fun itemMenu(i: Int) = rule.onAllNodesWithContentDescription(S.info)[i].performClick()

    @Test fun browseBreadcrumbsBackSelectionAndErrors() {
        show()
        text("docs").performClick()
        // The test waits for the child's name as well as the path, because the path can change
        // before the new list is drawn.
        until { vm.path == "/docs" && shown("a.txt") }
        text("sub").performClick()
        until { vm.path == "/docs/sub" && shown("b.txt") }
        text("docs").performClick() // breadcrumb
        until { vm.path == "/docs" && !vm.loading }
        rule.activity.onBackPressedDispatcher.onBackPressed()
        until { vm.path == "/" && !vm.loading }
        rule.onNode(hasText("same1.bin")).performTouchInput { longClick() }
        // A long press selects same1.bin, and the summary shows one item of 3 bytes.
        rule.onNodeWithText("1 · 3 B").assertExists()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // The first back leaves selection mode without navigating; the second, at the root, calls
        // onExit.
        assertFalse(vm.selectionMode)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(exited)

        // A listing that fails shows its error; Retry lists again with the screen's profile.
        vm.open(p.copy(password = "wrong"), "/", false)
        until { vm.error != null && shown(vm.error!!) }
        text(app.getString(R.string.retry)).performClick()
        until { vm.error == null && !vm.loading && vm.items.isNotEmpty() }
    }

    @Test fun viewSortFilterSearchEditAndOverflow() {
        show()
        rule.onNodeWithContentDescription(app.getString(R.string.s_k_e2deb0)).performClick()
        until { vm.isGridView && shown("same1.bin") }
        text(app.getString(R.string.s_k_4287c4) + " ").performClick()
        // After this tap the files come in ascending size (3, 3 and 4096 bytes), with the folder
        // first.
        assertEquals(listOf("docs", "same1.bin", "same2.bin", "big.bin"), vm.visibleItems().map { it.name })
        text(app.getString(R.string.s_k_48a75a)).performClick()
        // The next option hides files, so only docs remains.
        until { !shown("same1.bin") && shown("docs") }
        text(app.getString(R.string.s_k_d1d0de)).performClick()

        // A hit of the recursive search opens in the editor from its own folder.
        rule.onNode(hasSetTextAction() and hasText("검색")).performTextInput("b.t")
        rule.onNodeWithContentDescription(app.getString(R.string.s_k_2b4713)).performClick()
        until { shown("/docs/sub") }
        text("b.txt").performClick()
        // The editor opens as a text field holding b.txt's content.
        until { rule.onAllNodes(hasSetTextAction() and hasText("beta")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction() and hasText("beta")).performTextReplacement("beta 2")
        text(S.save).performClick()
        until { File(root, "docs/sub/b.txt").readText() == "beta 2" }

        bare(2) // overflow
        text(app.getString(R.string.s_k_d0b2df)).performClick()
        // The overflow action marks the root of this profile as a favorite.
        until { vm.isFavorite(p.id, "/") }
        bare(2) // each item names its own action
        // Collects the labels of every clickable entry in the open overflow popup; distinct shows
        // that no two entries share a label.
        val labels = rule.onAllNodes(hasAnyAncestor(isPopup()) and hasClickAction()).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text] }
        assertEquals(labels, labels.distinct())
        text(app.getString(R.string.s_k_e7485a)).performClick()
        // The new-folder name field is found by its placeholder string.
        rule.onNode(hasSetTextAction() and hasText(app.getString(R.string.s_d4c72a))).performTextInput("made")
        text(app.getString(R.string.create)).performClick()
        until { File(root, "made").isDirectory }

        // Grid cells show image thumbnails.
        vm.query = ""
        File(root, "pics").mkdir()
        File(root, "pics/p.png").writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        vm.open(p, "/pics")
        // A thumbnail is shown as an image node described by the file's name.
        until { rule.onAllNodesWithContentDescription("p.png").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun backgroundTransfersOfTheDevice() {
        // TestWorkManagerImpl with a single-thread executor takes WorkManager's place, so
        // TransferWorker runs inside the test.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, Configuration.Builder().build(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())))
        show()
        // Selected files are saved into the device's Downloads by TransferWorker.
        val saved = ByteArrayOutputStream()
        // The shadow resolver captures what is written to the first Downloads URI, ending in /1,
        // so the worker's output can be measured.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)}/1"), saved)
        rule.onNode(hasText("big.bin")).performTouchInput { longClick() }
        // In selection mode, the third unlabeled button starts the save of the selected file.
        bare(2)
        // 4096 is big.bin's full size.
        until { saved.size() == 4096 }

        // Gallery picks are uploaded into the folder shown; one that cannot be read is reported.
        val pic = File(app.cacheDir, "pic.jpg").apply { writeText("jpeg"); setLastModified(1_704_240_000_000L) }
        bare(2)
        text(app.getString(R.string.s_k_31f0f0)).performClick()
        text(app.getString(R.string.s_7_9270d3)).performClick()
        // The pick holds two URIs; gone.jpg does not exist, so it cannot be read.
        val picked = ClipData.newRawUri("", Uri.fromFile(pic)).apply { addItem(ClipData.Item(Uri.fromFile(File(app.cacheDir, "gone.jpg")))) }
        // The result is delivered to the activity as if the picker it started had returned both
        // items.
        shadowOf(rule.activity).apply { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = picked }) }
        // The failure is reported as a toast that begins with the unreadable file's name followed
        // by ": ".
        until { File(root, "pic.jpg").length() == 4L && shown("pic.jpg") && ShadowToast.getTextOfLatestToast()?.startsWith("gone.jpg: ") == true }
        assertEquals(pic.lastModified(), File(root, "pic.jpg").lastModified()) // the setting keeps the source's date
    }

    @Test fun itemMenuBatchActionsAndTransfers() {
        val other = TestServers.ssh()
        // The second profile is saved so the screen can offer it as the target of a transfer
        // between NAS profiles.
        val q = TestServers.profile(other).copy(name = "other").also { vm.save(it) }
        try {
            // The transfer dialog is composed only while showTransfers is true.
            show { if (vm.showTransfers) TransferDialog(vm) }
            // Rows: docs, big.bin, same1.bin, same2.bin.
            itemMenu(2)
            text(S.rename).performClick()
            rule.onNode(hasSetTextAction() and hasText("same1.bin")).performTextReplacement("renamed.bin")
            // The first clickable node labeled S.rename is clicked, which confirms the new name.
            rule.onAllNodes(hasText(S.rename) and hasClickAction())[0].performClick()
            until { File(root, "renamed.bin").exists() && shown("renamed.bin") }

            itemMenu(1)
            text(S.info).performClick()
            text("${S.infoMd5}: ${S.infoMd5Compute}").performClick()
            // The row at index 1 is big.bin, and its computed hash appears in the info dialog.
            until { shown("MD5: 620f0b67a91f7f74151bc5be745b7110") }
            text(S.close).performClick()
            // Shared after it is downloaded: the other app reads the whole file.
            itemMenu(1)
            text(S.share).performScrollTo().performClick()
            until { shadowOf(rule.activity).peekNextStartedActivity() != null }
            val send = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The shared stream's URI names a file in the cache folder, and that file holds all
            // 4096 bytes.
            assertEquals(4096L, File(app.cacheDir, uri.lastPathSegment!!).length())

            // Sent to the other NAS and removed here.
            itemMenu(3)
            text(S.crossTransfer).performClick()
            // Turning on move-after-send removes the source once it has been sent, as the next
            // wait checks.
            rule.onNode(hasText(S.moveAfterSend)).performClick()
            text(S.send).performClick()
            until { File(other.root, "same2.bin").exists() && !File(root, "same2.bin").exists() }
            assertTrue(q.id != p.id)

            // A copy that fails is listed with its error and retried from the transfer list.
            vm.copyRemoteItem(p, "/", vm.items.first { it.name == "big.bin" }.copy(name = "ghost.bin"), "/docs") { _, _ -> }
            until { vm.transfers.any { it.name == "ghost.bin" && it.error != null } }
            // Creating the file before the retry lets the retried copy succeed.
            File(root, "ghost.bin").writeText("boo")
            vm.setShowTransfers(true)
            text(S.retryTransfer).performClick()
            until { File(root, "docs/ghost.bin").exists() && vm.transfers.none { it.running } }
            // A running copy (the server sends 1 MB/s) is cancelled from the list and leaves nothing.
            File(root, "slow.bin").writeBytes(ByteArray(3 shl 20))
            vm.copyRemoteItem(p, "/", RemoteItem("slow.bin", false, 3L shl 20, 0), "/docs") { _, _ -> }
            until { shown(S.cancelTransfer) }
            text(S.cancelTransfer).performClick()
            // A cancelled copy ends with the failed status, and no partial file is left in docs.
            until { vm.transfers.any { it.name == "slow.bin" && it.status == S.transferFailed } }
            assertFalse(File(root, "docs/slow.bin").exists())

            vm.setShowTransfers(false)
            rule.onNode(hasText("renamed.bin")).performTouchInput { longClick() }
            // Index 8 counts the unlabeled buttons shown in selection mode.
            bare(8) // delete in selection mode
            text(app.getString(R.string.delete)).performClick()
            until { !File(root, "renamed.bin").exists() }
        } finally {
            other.close()
        }
    }
}
