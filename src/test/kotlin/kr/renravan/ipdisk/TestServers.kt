/*
 * Test servers on 127.0.0.1 (a free port each): Apache FtpServer for plain FTP and Apache MINA
 * SSHD for SFTP, exec commands and an interactive /bin/sh, both serving a temp folder to one
 * user with a password. profile() makes a NasProfile pointing at a running server.
 */
package kr.renravan.ipdisk

import java.io.Closeable
import java.io.File
import java.nio.file.Files
import kr.renravan.ipdisk.data.NasProfile
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.TransferRatePermission
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.command.CommandFactory
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory

object TestServers {
    const val USER = "tester"
    const val PASSWORD = "secret"

    /** A started server: its port, the folder it serves and whether it speaks SFTP/SSH. */
    class Running(val port: Int, val root: File, val sftp: Boolean, private val stop: () -> Unit) : Closeable {
        override fun close() {
            stop()
            root.deleteRecursively()
        }
    }

    fun tempDir(prefix: String): File = Files.createTempDirectory(prefix).toFile()

    /** Plain FTP (no TLS) on 127.0.0.1, passive mode, USER/PASSWORD with write access to [root], at most [rate] bytes/s (0: no limit). */
    fun ftp(root: File = tempDir("ftp"), rate: Int = 0): Running {
        val factory = FtpServerFactory()
        val listener = ListenerFactory().apply { serverAddress = "127.0.0.1"; port = 0 }.createListener()
        factory.addListener("default", listener)
        factory.userManager = PropertiesUserManagerFactory().createUserManager().apply {
            save(BaseUser().apply {
                name = USER
                password = PASSWORD
                homeDirectory = root.absolutePath
                authorities = listOf(WritePermission(), TransferRatePermission(rate, rate))
            })
        }
        val server = factory.createServer()
        server.start()
        return Running(listener.port, root, sftp = false) { server.stop() }
    }

    /**
     * SSH on 127.0.0.1 with password auth: the SFTP subsystem serves [root] as "/", and both the
     * shell and exec commands run /bin/sh in [root]. The shell's prompt and errors come on its output,
     * as on a terminal.
     */
    fun ssh(root: File = tempDir("sftp")): Running {
        val sshd = SshServer.setUpDefaultServer()
        sshd.host = "127.0.0.1"
        sshd.port = 0
        sshd.keyPairProvider = SimpleGeneratorHostKeyProvider()
        sshd.passwordAuthenticator = PasswordAuthenticator { u, pw, _ -> u == USER && pw == PASSWORD }
        sshd.subsystemFactories = listOf(SftpSubsystemFactory())
        sshd.fileSystemFactory = VirtualFileSystemFactory(root.toPath())
        val cd = "cd '${root.absolutePath}'"
        // ProcessShellFactory runs its command string through /bin/sh -c (the elements are for show).
        fun sh(line: String) = ProcessShellFactory(line, "/bin/sh", "-c", line)
        sshd.shellFactory = sh("$cd && exec /bin/sh -i 2>&1")
        sshd.commandFactory = CommandFactory { ch, cmd -> sh("$cd && $cmd").createShell(ch) }
        sshd.start()
        return Running(sshd.port, root, sftp = true) { sshd.stop(true) }
    }

    /** A profile logging in to [server] (plain FTP, or SFTP for an SSH server). */
    fun profile(server: Running, password: String = PASSWORD) = NasProfile(
        id = "test-${server.port}", name = "test", host = "127.0.0.1", user = USER, password = password,
        useFtps = false, useSftp = server.sftp, port = server.port, timeoutSeconds = 5,
    )
}
