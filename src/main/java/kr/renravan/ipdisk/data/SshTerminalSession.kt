/*
 * Runs one shell command on the profile's NAS over an SSH exec channel and returns display text.
 * Each call opens its own session and channel, then polls until the channel closes or a short
 * limit passes. It joins stdout and stderr into one text. SFTP-only servers, empty output and
 * exceptions each get a fixed message instead.
 */
package kr.renravan.ipdisk.data

import com.jcraft.jsch.ChannelExec
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import kotlin.time.Duration.Companion.milliseconds

class SshTerminalSession(val profile: NasProfile) {

    suspend fun executeCommand(command: String): String = withContext(Dispatchers.IO) {
        var session: Session? = null
        var channel: ChannelExec? = null
        try {
            val jsch = SftpService.withKnownHosts(JSch())
            // 연결 설정
            session = jsch.getSession(
                profile.user.trim(),
                profile.fullHost,
                if (profile.port > 0) profile.port else 22
            )
            session.setPassword(profile.password)
            // With "yes", connect() fails for a host key not already known to this JSch instance,
            // and that failure comes back as the SSH error text.
            session.setConfig("StrictHostKeyChecking", "yes")
            
            val timeoutSec = if (profile.timeoutSeconds > 0) profile.timeoutSeconds else 10
            // A timeoutSeconds of zero or less falls back to 10, giving 10 * 1000 = 10000 ms.
            session.setTimeout(timeoutSec * 1000)
            session.connect()

            // 명령 실행 채널 생성
            channel = session.openChannel("exec") as ChannelExec
            channel.setCommand(command)

            val outputStream = ByteArrayOutputStream()
            val errorStream = ByteArrayOutputStream()
            channel.outputStream = outputStream
            channel.setErrStream(errorStream)
            
            channel.connect()

            // 명령 타임아웃 설정
            val startTime = System.currentTimeMillis()
            val trimmedCmd = command.trim()
            // This is a prefix match, so "sudo ls" also counts, while "vim a.txt" does not because
            // the editor names must match exactly.
            val isLikelyInteractive = trimmedCmd.startsWith("su") || 
                    trimmedCmd == "top" || trimmedCmd == "nano" || 
                    trimmedCmd == "vi" || trimmedCmd == "vim"
            
            val timeoutMs = if (isLikelyInteractive) 3000L else 10000L

            // 종료 대기
            while (!channel.isClosed) {
                delay(100.milliseconds)
                if (System.currentTimeMillis() - startTime > timeoutMs) {
                    break
                }
            }

            val exitStatus = channel.exitStatus
            val outputStr = outputStream.toString(Charsets.UTF_8.name())
            val errorStr = errorStream.toString(Charsets.UTF_8.name())

            // 스트림 결합 검사 (SFTP 전용 서버 판별)
            val combinedOutput = "$outputStr\n$errorStr"
            // The SFTP-only refusal can come on either stream, so both are searched together.
            if (combinedOutput.contains("allows sftp connections only", ignoreCase = true)) {
                return@withContext "[알림] 이 NAS 서버는 보안 및 설정상 SFTP 파일 전송만 허용하며, 터미널 명령어 실행은 차단되어 있습니다.\n(서버 응답: This service allows sftp connections only)\n"
            }

            val output = StringBuilder()
            if (outputStr.isNotBlank()) {
                output.append(outputStr)
            }
            if (errorStr.isNotBlank()) {
                if (output.isNotEmpty()) output.append("\n")
                output.append(errorStr)
            }

            // 대화형 명령 또는 완료 여부 별도 메시지
            if (output.isEmpty() && outputStr.isEmpty() && errorStr.isEmpty()) {
                if (isLikelyInteractive || trimmedCmd.startsWith("su")) {
                    output.append("알림: 'su' 등 비밀번호 입력이나 대화형 입력을 요구하는 명령어는 이 터미널에서 지원되지 않습니다.\n")
                } else {
                    if (exitStatus != 0) {
                        output.append("명령 실패 (종료 코드: $exitStatus)\n")
                    } else {
                        output.append("(완료)\n")
                    }
                }
            }

            output.toString()
        } catch (e: Exception) {
            // If the exception has no message, its class name is used and checked for the same
            // refusal.
            val errorMsg = e.message ?: e.javaClass.simpleName
            if (errorMsg.contains("allows sftp connections only", ignoreCase = true)) {
                "[알림] 이 NAS 서버는 SFTP 파일 전송만 허용하도록 설정되어 있어 터미널 명령어 실행이 차단되어 있습니다.\n"
            } else {
                "SSH 오류: $errorMsg\n"
            }
        } finally {
            // runCatching keeps a failing disconnect from replacing the result; the channel closes
            // before its session.
            runCatching {
                channel?.disconnect()
                session?.disconnect()
            }
        }
    }
}
