/*
 * Runs one interactive SSH shell for a NAS profile through JSch, with all network work on IO
 * coroutines. connect opens the session and an xterm shell channel, then sends the channel's
 * output as UTF-8 text to onOutput on the main thread until the stream ends or a flag clears.
 * sendCommand writes lines to the stream that connect stored, so nothing is written before connect
 * has set it. connect's finally block calls disconnect, which clears both flags and closes
 * everything, and then calls onClose.
 */
package kr.renravan.ipdisk.data

import com.jcraft.jsch.ChannelShell
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InteractiveSshShellSession(val profile: NasProfile) {
    /**
     * These four fields are filled by connect and released by disconnect; they stay null until
     * connect reaches the steps that set them.
     */
    private var session: Session? = null
    private var channel: ChannelShell? = null
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null
    
    var isConnected = false
        private set
        
    var isReady = false
        private set

    // connect's onError, which also reports a command that could not be written
    private var reportError: ((String) -> Unit)? = null

    fun connect(onOutput: (String) -> Unit, onError: (String) -> Unit, onClose: () -> Unit) {
        reportError = onError
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val jsch = SftpService.withKnownHosts(JSch())
                val user = profile.user.trim()
                val host = profile.fullHost
                // A port of zero or below falls back to 22.
                val port = if (profile.port > 0) profile.port else 22
                
                session = jsch.getSession(user, host, port).apply {
                    setPassword(profile.password)
                    // With strict checking on, an unknown or mismatched host key makes
                    // session.connect throw, and the outer catch reports it.
                    setConfig("StrictHostKeyChecking", "yes")
                    // The timeout is in milliseconds: a timeoutSeconds of 15 gives 15000, and zero
                    // or less gives 10000.
                    timeout = if (profile.timeoutSeconds > 0) (profile.timeoutSeconds * 1000) else 10000
                }
                
                session?.connect()
                val ch = session?.openChannel("shell") as? ChannelShell
                if (ch == null) {
                    withContext(Dispatchers.Main) { onError("대화형 셸 채널을 열 수 없습니다.") }
                    return@launch
                }
                channel = ch
                inputStream = ch.inputStream
                outputStream = ch.outputStream
                
                // Allocate an xterm PTY of 80x24 characters
                ch.setPty(true)
                // The PTY is set before ch.connect so that the request goes out when the channel
                // opens.
                ch.setPtyType("xterm", 80, 24, 640, 480)
                ch.connect(30000)
                
                isConnected = true
                isReady = true
                
                // Output reading loop
                val buffer = CharArray(4096)
                val stream = inputStream?.reader(Charsets.UTF_8) ?: return@launch
                try {
                    // The flags are checked only between reads, so clearing them cannot by itself
                    // interrupt a read that is blocking.
                    while (isConnected && session?.isConnected == true && ch.isConnected) {
                        val read = stream.read(buffer)
                        // A value of -1 means the remote side closed the stream.
                        if (read < 0) break
                        if (read > 0) {
                            val text = String(buffer, 0, read)
                            withContext(Dispatchers.Main) { onOutput(text) }
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { onError("읽기 오류: ${e.message}") }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onError("SSH 연결 오류: ${e.message ?: e.javaClass.simpleName}") }
            } finally {
                // This runs on every exit path, including the early returns, so resources are
                // released before onClose is called.
                disconnect()
                withContext(Dispatchers.Main) { onClose() }
            }
        }
    }
    
    // Waits up to about 3 seconds for the shell to become ready before writing the command.
    fun sendCommand(cmd: String) {
        CoroutineScope(Dispatchers.IO).launch {
            var wait = 0
            // If the shell is still not ready after the wait, the write is tried anyway; a null
            // stream drops the command without a report.
            while (!isReady && wait < 30) {
                delay(100)
                wait++
            }
            try {
                val out = outputStream ?: return@launch
                // CR LF ends the line as an Enter key press would.
                out.write("$cmd\r\n".toByteArray(Charsets.UTF_8))
                out.flush()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { reportError?.invoke("쓰기 오류: ${e.message}") }
            }
        }
    }
    
    fun disconnect() {
        isConnected = false
        isReady = false
        // Exceptions from closing are swallowed, so disconnect can be called both from connect's
        // finally block and by callers without throwing.
        runCatching {
            outputStream?.close()
            channel?.disconnect()
            session?.disconnect()
        }
    }
}
