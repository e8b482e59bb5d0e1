/*
 * Drives the view model's remote file operations, parameterized to run once against an FTP test
 * server and once against an SFTP one, both filled with the same tree. Each test calls view model
 * methods and then polls with waitFor until the server's root folder on disk or the view model
 * state shows the effect. The file also defines waitFor and fillTree, which other test classes in
 * this package use as well.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipFile
import kr.renravan.ipdisk.TestServers
import kr.renravan.ipdisk.data.RemoteItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where the view model's coroutines resume) until cond holds. */
internal fun waitFor(cond: () -> Boolean) {
    // The limit is 20 seconds. A timeout fails through check, which throws IllegalStateException,
    // not an assertion error.
    val end = System.currentTimeMillis() + 20_000
    while (!cond()) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A test tree: docs/a.txt, docs/sub/b.txt, two equal files and a bigger one. */
internal fun fillTree(root: File) {
    File(root, "docs/sub").mkdirs()
    File(root, "docs/a.txt").writeText("alpha")
    File(root, "docs/sub/b.txt").writeText("beta")
    // Equal content makes these two files the only duplicate group in the tree.
    File(root, "same1.bin").writeText("dup")
    File(root, "same2.bin").writeText("dup")
    // 4096 zero bytes make big.bin the largest file by far, which the LARGE cleanup scan relies
    // on; a.txt and b.txt hold 5 + 4 = 9 bytes.
    File(root, "big.bin").writeBytes(ByteArray(4096))
}

/** The browser's remote operations through the view model, on FTP and on SFTP. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class FileBrowserOperationsTest(sftp: Boolean) {
    companion object {
        /**
         * Each array becomes the constructor's sftp argument, and the name template labels the
         * runs sftp=false and sftp=true.
         */
        @JvmStatic @ParameterizedRobolectricTestRunner.Parameters(name = "sftp={0}")
        fun servers() = listOf(arrayOf<Any>(false), arrayOf<Any>(true))
    }

    private val server = if (sftp) TestServers.ssh() else TestServers.ftp()
    /**
     * The tree is written while the test instance is built, so it exists before any test method
     * runs.
     */
    private val root = server.root.also { fillTree(it) }
    private val app = ApplicationProvider.getApplicationContext<Application>().also { AppStrings.init(it) }
    private val vm = AppViewModel(app)
    private val p = TestServers.profile(server)

    @After fun stop() = server.close()

    private fun openAt(path: String) {
        vm.open(p, path)
        waitFor { !vm.loading }
    }

    private fun item(name: String) = vm.items.first { it.name == name }

    @Test fun createRenameCopyMoveDeleteAndEdit() {
        openAt("/")
        vm.createFolder(p, "new")
        // createFolder takes no callback, so the test watches the server's disk.
        waitFor { File(root, "new").isDirectory }
        var created: Boolean? = null
        vm.createRemoteTextFile(p, "/", "memo") { ok, _ -> created = ok }
        waitFor { created == true }
        assertTrue(File(root, "memo.txt").exists())
        File(root, "memo.txt").writeText("kept")
        created = null
        // A second create with the same name leaves memo.txt untouched and writes memo_1.txt
        // instead.
        vm.createRemoteTextFile(p, "/", "memo") { ok, _ -> created = ok }
        waitFor { created == true }
        assertEquals("kept", File(root, "memo.txt").readText())
        assertTrue(File(root, "memo_1.txt").exists())
        vm.renameRemoteItem(p, "memo.txt", "memo2.txt") { _, _ -> }
        waitFor { File(root, "memo2.txt").exists() }
        vm.saveTextFile(p, "/memo2.txt", "edited")
        waitFor { File(root, "memo2.txt").readText() == "edited" }
        // A copy into its own folder, named with a trailing slash, is a "_copy_" of the file.
        vm.copyRemoteItem(p, "/docs/", RemoteItem("a.txt", false, 5, 0), "/docs") { _, _ -> }
        waitFor { File(root, "docs").list()!!.any { it.startsWith("a_copy_") } }
        // The copy also shows up in the transfer list, and the test waits until that entry reports
        // done.
        waitFor { vm.transfers.any { it.name == "a.txt" && it.status == S.transferDone } }
        vm.moveRemoteItem(p, "/", "memo2.txt", "/new") { _, _ -> }
        waitFor { File(root, "new/memo2.txt").exists() }
        openAt("/new")
        vm.deleteRemoteItem(p, item("memo2.txt"), trash = true)
        waitFor { !File(root, "new/memo2.txt").exists() }
        // A delete with trash = true records the item; the test waits until a record lies under
        // /new.
        waitFor { rememberDeletedRecords(vm, p).any { vm.isDescendantDir("/new", it.path) } }
        // A folder that holds files is not deleted.
        openAt("/")
        var deleted: Boolean? = null
        // This overload names the item by name and reports through the callback; docs is not
        // empty, so it reports false and its files stay.
        vm.deleteRemoteItem(p, "docs") { ok, _ -> deleted = ok }
        waitFor { deleted != null }
        assertFalse(deleted!!)
        assertTrue(File(root, "docs/a.txt").exists())
    }

    @Test fun folderCopyZipExtractAndChecksums() {
        openAt("/")
        vm.copyRemoteFolder(p, "docs", "/backup")
        // Waiting for b.txt's full 4 bytes, not just its existence, makes sure the copy has
        // finished writing.
        waitFor { File(root, "backup/docs/sub/b.txt").let { it.exists() && it.length() == 4L } }
        var zipped: Boolean? = null
        // RemoteHit pairs the parent folder "/" with the docs item, and the entries keep their
        // path below that parent, such as docs/sub/b.txt.
        vm.compressRemoteFiles(p, listOf(RemoteHit("/", item("docs"))), "pack") { ok, _ -> zipped = ok }
        waitFor { zipped != null }
        assertTrue(zipped!!)
        ZipFile(File(root, "pack.zip")).use { z -> assertTrue(z.getEntry("docs/sub/b.txt") != null) }
        var extracted: Pair<Int, String?>? = null
        // The nested folders of the destination are created as needed.
        vm.extractRemoteZip(p, "/pack.zip", "/out/x") { n, err -> extracted = n to err }
        waitFor { extracted != null }
        // 2 is the number of files extracted, a.txt and b.txt, and a null error means success.
        assertEquals(2 to null, extracted)
        assertEquals("beta", File(root, "out/x/docs/sub/b.txt").readText())
        extracted = null
        vm.extractRemoteZip(p, "/missing.zip", "/out") { n, err -> extracted = n to err }
        waitFor { extracted != null }
        // A missing archive reports 0 files and a non-null error.
        assertTrue(extracted!!.first == 0 && extracted!!.second != null)

        var md5: String? = "none"
        vm.computeMd5(p, "/docs/a.txt") { md5 = it }
        waitFor { md5 != "none" }
        // The expected hash is computed here as lowercase hex MD5 of "alpha", the content of
        // docs/a.txt.
        assertEquals(MessageDigest.getInstance("MD5").digest("alpha".toByteArray()).joinToString("") { "%02x".format(it) }, md5)
        // A download that fails gives no hash.
        md5 = "none"
        vm.computeMd5(p, "/docs/missing.txt") { md5 = it }
        waitFor { md5 != "none" }
        assertNull(md5)
        var stats: FolderStats? = null
        vm.measureFolder(p, "/docs") { stats = it }
        waitFor { stats != null }
        // The values match docs: two files, one subfolder and 5 + 4 = 9 bytes.
        assertEquals(FolderStats(2, 1, 9, false), stats)
    }

    @Test fun duplicatesCleanupSearchAndBatchActions() {
        openAt("/")
        vm.findDuplicateFiles(false, p)
        waitFor { vm.duplicateGroups != null }
        // The paths are sorted before comparing because the group's order is not fixed.
        assertEquals(listOf("/same1.bin", "/same2.bin"), vm.duplicateGroups!!.single().entries.map { it.path }.sorted())
        vm.scanCleanup(false, p, CleanupMode.LARGE)
        waitFor { vm.cleanupResult != null }
        // big.bin, 4096 bytes, comes first in the LARGE scan.
        assertEquals("/big.bin", vm.cleanupResult!!.first.first().path)
        vm.query = "b.t"
        vm.searchRemote(p, "b.t")
        waitFor { !vm.searching }
        // The search for "b.t" reports one hit, the folder /docs/sub that holds b.txt.
        assertEquals(listOf("/docs/sub"), vm.searchHits.map { it.path })
        vm.query = ""

        vm.toggleSelection("same1.bin")
        // Inverting the visible selection after selecting same1.bin leaves same1.bin out.
        vm.invertSelectionVisible()
        assertFalse("same1.bin" in vm.selectedNames)
        vm.clearSelection()
        // The prefix rule maps same1.bin and same2.bin to x_same1.bin and x_same2.bin.
        vm.renameRemoteItems(p, buildRenamePairs(listOf("same1.bin", "same2.bin"), RenameRule(prefix = "x_")))
        // The test also waits for the refreshed listing, because the next step selects the renamed
        // item by name.
        waitFor { File(root, "x_same2.bin").exists() && vm.items.any { it.name == "x_same1.bin" } && !vm.loading }
        vm.toggleSelection("x_same1.bin")
        vm.moveSelected(p, "/docs")
        waitFor { File(root, "docs/x_same1.bin").exists() && !vm.loading }
        vm.toggleSelection("x_same2.bin")
        vm.deleteSelected(p)
        waitFor { !File(root, "x_same2.bin").exists() }
    }
}
