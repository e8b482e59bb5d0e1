/*
 * Drives LocalStorageScreen and the view model's local-file operations on a temporary folder
 * filled by fillTree and deleted after each test. UI tests open a folder with openLocalFolder,
 * compose the screen and wait for text to appear, while non-UI tests poll the shared waitFor. The
 * tests cover the storage-permission notice, switched through the shadowed AppOpsManager, then
 * sorting, search, selection and delete, the editor, rename, MD5 info, thumbnails and the viewer,
 * folder statistics, duplicates, cleanup, zip and extract, and uploads to FTP that keep file
 * dates.
 */
package kr.renravan.ipdisk.ui

import android.app.AppOpsManager
import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.zip.ZipFile
import kr.renravan.ipdisk.TestServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The local storage screen and its operations, on a folder tree the test makes (fillTree). */
@RunWith(RobolectricTestRunner::class)
class LocalStorageTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>().also { AppStrings.init(it) }
    private val vm = AppViewModel(app)
    private val root = TestServers.tempDir("local").also { fillTree(it) }

    @After fun clean() { root.deleteRecursively() }

    private fun show(dir: File) {
        // The folder is opened before setContent, so the first composition already lists it.
        vm.openLocalFolder(dir)
        rule.setContent { LocalStorageScreen(vm) {} }
    }

    /**
     * Waits up to 10 seconds for at least one node showing the text.
     */
    private fun waitText(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Only a button inside a dialog matches, so a screen button with the same label is not
     * clicked.
     */
    private fun confirm(label: String) = rule.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    /**
     * Vertical position in the root, used to compare the order of rows on screen.
     */
    private fun y(name: String) = rule.onNodeWithText(name).fetchSemanticsNode().positionInRoot.y

    @Test fun browseSortSearchSelectAndDelete() {
        // The size sort is set before the screen is shown; with the flag false, larger files come
        // first.
        vm.setSort(SortBy.SIZE, false)
        show(root)
        waitText("big.bin")
        // Storage access is checked again when asked (on every resume).
        ShadowEnvironment.addExternalDir(root.path)
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        val notice = "휴대폰 저장소에 접근하려면 권한이 필요합니다."
        // With the manage-external-storage operation ignored, refreshPhoneAccess shows the notice;
        // allowing it again makes the notice disappear.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        vm.refreshPhoneAccess()
        rule.onNodeWithText(notice).assertExists()
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        vm.refreshPhoneAccess()
        rule.onNodeWithText(notice).assertDoesNotExist()
        // Folders first, then the biggest file.
        assertTrue(y("docs") < y("big.bin") && y("big.bin") < y("same1.bin"))
        rule.onNodeWithText("docs").performClick()
        waitText("a.txt")
        rule.onNodeWithContentDescription("뒤로").performClick()
        // Back returns the view model to the root's absolute path.
        assertEquals(root.absolutePath, vm.localPath)

        rule.onNodeWithContentDescription("검색").performClick()
        rule.onNodeWithText("검색").performTextInput("same")
        // The IME action submits the search, which puts "same" at the head of the history and
        // filters out big.bin.
        rule.onNodeWithText("same").performImeAction()
        assertEquals("same", vm.localSearchHistory.first())
        rule.onNodeWithText("big.bin").assertDoesNotExist()

        // A long press starts selecting; a tap then adds; the selection is deleted after confirming.
        rule.onNodeWithText("same1.bin").performTouchInput { longClick() }
        rule.onNodeWithText("same2.bin").performClick()
        // A long press on one file and a tap on another leave two paths selected.
        assertEquals(2, vm.selectedLocalPaths.size)
        rule.onNodeWithText(S.deleteAction).performClick()
        confirm(S.delete)
        // The test also waits for selection mode to end after the delete.
        waitFor { !File(root, "same1.bin").exists() && !File(root, "same2.bin").exists() && !vm.localSelectionMode }
    }

    @Test fun editRenameInfoGridAndOpenImage() {
        show(File(root, "docs/sub"))
        waitText("b.txt")
        rule.onNodeWithText("b.txt").performClick()
        waitText("beta")
        rule.onNodeWithText("beta").performTextReplacement("gamma")
        rule.onNodeWithText(S.save).performClick()
        // Saving writes the edited text to the file on disk.
        rule.waitUntil(10_000) { File(root, "docs/sub/b.txt").readText() == "gamma" }

        rule.onNodeWithContentDescription(S.info).performClick()
        rule.onNodeWithText(S.rename).performClick()
        rule.onNodeWithText(S.namePrompt).performTextReplacement("c.txt")
        confirm(S.rename)
        waitText("c.txt")

        rule.onNodeWithContentDescription(S.info).performClick()
        rule.onNodeWithText(S.info).performClick()
        rule.onNodeWithText(S.infoMd5Compute).performClick()
        // The expected hash comes from md5OfFile on the renamed file, so the dialog must match the
        // view model's own computation.
        waitText("MD5: ${vm.md5OfFile(File(root, "docs/sub/c.txt"))}")
        rule.onNodeWithText(S.close).performClick()

        // The grid decodes an image's thumbnail into the shared cache.
        val pic = File(root, "docs/sub/pic.png")
        // A 400 by 200 bitmap compressed as PNG gives the grid a real image to decode.
        pic.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        vm.updateGridView(true)
        // The grid view is turned on and the folder refreshed so the new image is listed.
        vm.refreshLocal()
        waitText("pic.png")
        // Thumbnails are keyed by "local:" followed by the absolute path.
        rule.waitUntil(10_000) { vm.imageThumbnails.containsKey("local:${pic.absolutePath}") }
        // A tap opens the image in the viewer, among its folder's images.
        rule.onNodeWithText("pic.png").performClick()
        // The viewer opens in local mode, titled with the file name, and lists the folder's only
        // image.
        assertTrue(vm.viewerIsLocal && vm.viewerTitle == "pic.png" && vm.viewerImages.single().path == pic.absolutePath)
    }

    @Test fun statsDuplicatesCleanupZipAndExtract() {
        vm.openLocalFolder(root)
        waitFor { vm.localFolderStats(File(root, "docs")) != null }
        // The same numbers as the remote test: two files, one subfolder and 9 bytes in docs.
        assertEquals(FolderStats(2, 1, 9, false), vm.localFolderStats(File(root, "docs")))

        vm.findDuplicateFiles(true, null)
        waitFor { vm.duplicateGroups != null }
        // Names are compared as a set because the group's order is not fixed.
        assertEquals(setOf("same1.bin", "same2.bin"), vm.duplicateGroups!!.single().entries.map { it.name }.toSet())
        vm.scanCleanup(true, null, CleanupMode.LARGE)
        waitFor { vm.cleanupResult != null }
        assertEquals("big.bin", vm.cleanupResult!!.first.first().name)

        var zipped: Pair<Boolean, String?>? = null
        vm.compressLocalFiles(listOf(File(root, "docs"), File(root, "big.bin")), "pack") { ok, msg -> zipped = ok to msg }
        waitFor { zipped != null }
        assertEquals(true to null, zipped)
        // Both inputs become entries, and the folder keeps its nested paths.
        ZipFile(File(root, "pack.zip")).use { z -> assertTrue(z.getEntry("docs/sub/b.txt") != null && z.getEntry("big.bin") != null) }
        // An existing archive is not overwritten.
        zipped = null
        // The name pack.zip points to the archive made above, so the call fails with a message.
        vm.compressLocalFiles(listOf(File(root, "big.bin")), "pack.zip") { ok, msg -> zipped = ok to msg }
        waitFor { zipped != null }
        assertTrue(!zipped!!.first && zipped!!.second != null)

        var extracted: Pair<Int, String?>? = null
        vm.extractLocalZip(File(root, "pack.zip")) { n, err -> extracted = n to err }
        waitFor { extracted != null }
        // 3 counts a.txt, b.txt and big.bin, extracted into a folder named pack beside the
        // archive.
        assertEquals(3 to null, extracted)
        assertEquals("beta", File(root, "pack/docs/sub/b.txt").readText())
    }

    @Test fun filesAndFolderUploadedToFtpKeepDates() {
        val server = TestServers.ftp()
        vm.preserveDateOnUpload = true
        try {
            val p = TestServers.profile(server)
            val stamp = 1_600_000_000_000L
            // Every file and folder under root gets the same modification time, so each upload's
            // date can be checked against it.
            root.walk().forEach { it.setLastModified(stamp) }
            var done: Int? = null
            vm.uploadLocalFiles(p, listOf(File(root, "docs"), File(root, "big.bin")), "/") { done = it }
            waitFor { done != null }
            assertEquals("beta", File(server.root, "docs/sub/b.txt").readText())
            assertEquals(4096, File(server.root, "big.bin").length())
            // With preserveDateOnUpload on, the file on the server keeps the source's modification
            // time.
            assertEquals(stamp, File(server.root, "docs/a.txt").lastModified())
            // A second upload of the folder goes beside the first, under a new name.
            done = null
            vm.uploadLocalFiles(p, listOf(File(root, "docs")), "/") { done = it }
            waitFor { done != null }
            // 2 counts the files in docs, a.txt and b.txt.
            assertEquals(2, done)
            // The existing docs folder is left as it is, and the second copy goes into docs_1.
            assertEquals("alpha", File(server.root, "docs_1/a.txt").readText())
            // No transfer entry has an error.
            assertTrue(vm.transfers.none { it.error != null })
        } finally {
            server.close()
        }
    }
}
