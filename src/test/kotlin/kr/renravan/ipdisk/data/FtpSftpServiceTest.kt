/*
 * Runs the same FtpService jobs twice, once against plain FTP and once against SFTP chosen through
 * the profile's useSftp flag. Both servers are started once per class, so files persist across
 * tests and each test uses its own paths. Results are checked both through Outcome and directly in
 * the served folder, and each job's failure case must come back as Fail rather than throw.
 */
package kr.renravan.ipdisk.data

import java.io.File
import kotlinx.coroutines.runBlocking
import kr.renravan.ipdisk.TestServers
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.Parameterized

/** FtpService's jobs against a local FTP server, and through its dispatch against a local SFTP server. */
@RunWith(Parameterized::class)
class FtpSftpServiceTest(private val sftp: Boolean) {
    companion object {
        /**
         * Each test runs once per value, and the value is shown in the run's name.
         */
        @JvmStatic @Parameterized.Parameters(name = "sftp={0}")
        fun protocols() = listOf(false, true)

        /**
         * Shared by both parameter runs, since the parameter only chooses which server the profile
         * targets.
         */
        private lateinit var ftp: TestServers.Running
        private lateinit var ssh: TestServers.Running

        @JvmStatic @BeforeClass
        fun start() {
            ftp = TestServers.ftp()
            ssh = TestServers.ssh()
        }

        @JvmStatic @AfterClass
        fun stop() {
            ftp.close()
            ssh.close()
        }
    }

    private val server get() = if (sftp) ssh else ftp
    private val p get() = TestServers.profile(server)
    private fun file(path: String) = File(server.root, path)

    /**
     * Fails with the Outcome printed, so the Fail's message shows up in the report.
     */
    private fun <T> ok(o: Outcome<T>): T {
        assertTrue("expected Ok: $o", o is Outcome.Ok)
        return (o as Outcome.Ok).value
    }

    @Test
    fun listShowsFoldersAndFilesAndFailsOnMissingFolder() = runBlocking {
        file("list/sub").mkdirs()
        file("list/a.txt").writeText("abc")
        val items = ok(FtpService.list(p, "/list")).associateBy { it.name }
        assertEquals(setOf("sub", "a.txt"), items.keys)
        assertTrue(items.getValue("sub").isDir)
        val a = items.getValue("a.txt")
        // The listing must carry a size and a modification time for files.
        assertTrue(!a.isDir && a.size == 3L && a.modified > 0)
        val missing = FtpService.list(p, "/no-such-folder")
        assertTrue("$missing", missing is Outcome.Fail)
    }

    @Test
    fun makeDirectoryCreatesOnceThenFails() = runBlocking {
        ok(FtpService.makeDirectory(p, "/made"))
        assertTrue(file("made").isDirectory)
        // A second create of the same folder must fail rather than pass silently.
        assertTrue(FtpService.makeDirectory(p, "/made") is Outcome.Fail)
    }

    @Test
    fun uploadThenDownloadKeepsBytesAndDate() = runBlocking {
        // A non-constant byte pattern, so a shifted or truncated copy would not compare equal.
        val bytes = ByteArray(50_000) { (it * 31).toByte() }
        var reported = 0L
        val listener = object : TransferListener {
            override fun onProgress(bytes: Long, total: Long) { reported = bytes }
        }
        ok(FtpService.uploadStream(p, bytes.inputStream(), "/up.bin", listener, lastModified = 1_500_000_000_000L))
        assertArrayEquals(bytes, file("up.bin").readBytes())
        // The given lastModified must end up as the server file's timestamp.
        assertEquals(1_500_000_000_000L, file("up.bin").lastModified())
        // The last progress report must equal the full size.
        assertEquals(bytes.size.toLong(), reported)
        val local = File.createTempFile("down", ".bin").apply { deleteOnExit() }
        ok(FtpService.downloadToCache(p, "/up.bin", local))
        assertArrayEquals(bytes, local.readBytes())
        assertTrue(FtpService.downloadToCache(p, "/missing.bin", local) is Outcome.Fail)
    }

    @Test
    fun renameMovesFile() = runBlocking {
        file("old.txt").writeText("x")
        ok(FtpService.rename(p, "/old.txt", "/new.txt"))
        assertFalse(file("old.txt").exists())
        assertEquals("x", file("new.txt").readText())
    }

    @Test
    fun deleteRemovesFileAndEmptyFolderAndFailsOnMissing() = runBlocking {
        file("del.txt").writeText("x")
        file("delDir").mkdirs()
        ok(FtpService.deleteFile(p, "/del.txt"))
        // The same call removes an empty folder as well as a file.
        ok(FtpService.deleteFile(p, "/delDir"))
        assertFalse(file("del.txt").exists() || file("delDir").exists())
        assertTrue(FtpService.deleteFile(p, "/del.txt") is Outcome.Fail)
    }

    @Test
    fun textRoundTrip() = runBlocking {
        // Korean text and a non-ASCII symbol check that the text encoding survives both
        // directions.
        val text = "첫 줄\nsecond line ✓"
        ok(FtpService.uploadText(p, "/note.txt", text))
        assertEquals(text, file("note.txt").readText())
        assertEquals(text, ok(FtpService.downloadText(p, "/note.txt")))
    }

    @Test
    fun wrongPasswordFails() = runBlocking {
        ok(FtpService.test(p))
        // A wrong password must fail both the plain test and a real job such as list.
        assertTrue(FtpService.test(TestServers.profile(server, password = "wrong")) is Outcome.Fail)
        assertTrue(FtpService.list(TestServers.profile(server, password = "wrong"), "/") is Outcome.Fail)
    }
}
