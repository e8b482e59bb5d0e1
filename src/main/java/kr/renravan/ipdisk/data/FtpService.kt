/*
 * Performs FTP and FTPS file operations for a NAS profile, and hands every call to SftpService
 * when the profile uses SFTP. One-shot actions (test, mkdir, delete, rename, upload) open a fresh
 * login through connected and always close it afterwards. Listing and downloads go through
 * connectedPooled instead, which borrows an idle login from a small shared deque keyed by
 * profileKey. It hands the login back only if the work left it healthy. All blocking network work
 * runs on Dispatchers.IO, and pool access is serialized on poolLock.
 */
package kr.renravan.ipdisk.data

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.ui.AppStrings

import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import org.apache.commons.net.ftp.FTPSClient
import org.apache.commons.net.io.CopyStreamAdapter
import org.apache.commons.net.io.Util

/**
 * 파일 전송 서비스 — 프로토콜에 따라 적절한 서비스로 위임합니다.
 *  • 평문 FTP                 → [FTPClient]
 *  • FTPS (explicit/implicit) → [FTPSClient]
 *  • SFTP                     → [SftpService]
 * 모든 작업은 IO 디스패처에서 블로킹 호출로 실행되며, 전송은 [TransferListener]로 진행률을 보고합니다.
 */
object FtpService {

    /**
     * 풀에 넣을 수 있는 열린 연결과 그 식별자.
     * key는 [profileKey]로 만든 접속 설정(호스트/포트/계정/FTPS 옵션 등)의 조합입니다.
     */
    private data class PooledFtp(val client: FTPClient, val key: String, val returnedAt: Long)

    /**
     * Guards every read and write of ftpPool; network calls such as disconnects are kept outside
     * this lock.
     */
    private val poolLock = Any()
    /** 유휴 상태로 재사용을 기다리는 연결들. 반납된 연결은 맨 뒤에 추가되고, 꺼낼 때는 앞에서부터 찾습니다. */
    private val ftpPool = ArrayDeque<PooledFtp>()

    /** key별 풀에 들어갈 수 있는 연결 상한. */
    private const val MAX_POOL_PER_KEY = 2

    /** 풀 전체 상한. */
    private const val MAX_POOL_TOTAL = 4

    /** 이 시간(ms)보다 오래 풀에서 놀고 있던 연결은 버립니다. */
    private const val POOL_IDLE_TTL_MS = 30_000L

    /** 연결(서버)별 키 — 호스트/포트/계정/FTPS 옵션. 비밀번호 변경도 반영되도록 해시를 포함합니다. */
    private fun profileKey(p: NasProfile): String =
        "${p.id}|${p.fullHost}|${p.port}|${p.user.trim()}|${p.password.hashCode()}|${p.useFtps}|${p.implicitFtps}|${p.verifyCertificate}"

    /**
     * Picks the client type from the profile: FTPSClient with the TLS protocol and the implicit
     * flag when useFtps is set, plain FTPClient otherwise.
     */
    private fun newClient(p: NasProfile): FTPClient {
        val client = when {
            p.useFtps -> FTPSClient("TLS", p.implicitFtps)
            else -> FTPClient()
        }
        // A non-positive timeoutSeconds falls back to 10, so 0 gives a 10000 ms connect timeout
        // and a 20000 ms default socket timeout.
        val timeoutMs = (p.timeoutSeconds.takeIf { it > 0 } ?: 10) * 1000
        client.connectTimeout = timeoutMs
        client.defaultTimeout = timeoutMs + 10_000
        client.controlEncoding = "UTF-8"
        // Endpoint checking is only switched on here; when verifyCertificate is false the client
        // keeps its default setting.
        if (client is FTPSClient && p.verifyCertificate) {
            // 엔드포인트 호스트네임 확인
            client.isEndpointCheckingEnabled = p.verifyCertificate
        }
        return client
    }

    /** 실제 TCP 연결 + 로그인 + 데이터 채널 설정. 호출 측은 [disconnectQuietly]로 정리할 책임이 있습니다. */
    private fun connectAndLogin(p: NasProfile): FTPClient {
        // The login is a full sequence: connect, greeting check, login, FTPS protection, passive
        // binary mode. Any failure closes the socket and rethrows, so callers never receive a
        // half-set-up client.
        val c = newClient(p)
        try {
            // Ports outside 1..65535 are clamped, so 0 becomes 1 and 70000 becomes 65535.
            c.connect(p.fullHost, p.port.coerceIn(1, 65535))
            // The greeting reply must be a 2xx code; anything else aborts before credentials are
            // sent.
            if (!FTPReply.isPositiveCompletion(c.replyCode))
                throw IOException("서버가 연결을 거부했습니다. (코드 ${c.replyCode})")
            if (!c.login(p.user.trim(), p.password)) throw IOException(AppStrings.get(R.string.s_k_082d32))
            // PBSZ and PROT are sent after login and before any data channel opens, so every later
            // transfer on this connection is encrypted.
            if (c is FTPSClient) {
                c.execPBSZ(0)   // FTPS 명령 시퀀스: PBSZ 0 후 PROT 설정
                c.execPROT("P") // 데이터 채널 보호 레벨 (비공개/암호화 전송)
            }
            // Passive mode and binary type are per-connection settings, so pooled connections keep
            // them for every later borrower.
            c.enterLocalPassiveMode()    // 수동(PASV) 모드
            c.setFileType(FTP.BINARY_FILE_TYPE) // 이미지/영상 바이트 보존을 위한 바이너리 전송
            val timeoutMs = (p.timeoutSeconds.takeIf { it > 0 } ?: 10) * 1000
            // The read timeout can only be set on a connected socket, which is why it is applied
            // here and not in newClient; a failure to set it is ignored.
            runCatching { c.soTimeout = timeoutMs + 10_000 }
            return c
        } catch (e: Throwable) {
            // No QUIT is attempted on a failed setup; the socket is simply dropped.
            runCatching { if (c.isConnected) c.disconnect() }
            throw e
        }
    }

    /** 연결 정리. [graceful]면 QUIT로 먼저 로그아웃한 뒤 끊습니다. */
    private fun disconnectQuietly(c: FTPClient, graceful: Boolean) {
        // Every step is wrapped, so this never throws, even on an already broken socket.
        runCatching {
            if (c.isConnected) {
                if (graceful) runCatching { c.logout() }
                c.disconnect()
            }
        }
    }

    /**
     * 풀에서 현재 쓸 만한 연결을 꺼냅니다(없으면 새로 연결). 반납은 [returnClient].
     * @return 꺼낸 연결과, 풀에서 꺼냈는지(true)·새로 접속했는지(false) 구분
     */
    private fun borrowClient(p: NasProfile): Pair<FTPClient, Boolean> {
        // The key must match exactly, so a profile whose password changed never reuses older
        // logins; those age out via the TTL.
        val key = profileKey(p)
        val now = System.currentTimeMillis()
        val stale = ArrayList<FTPClient>()
        // One pass over the whole deque both evicts entries older than 30 s or disconnected and
        // removes the first, oldest, entry with a matching key.
        val found: PooledFtp? = synchronized(poolLock) {
            // 풀 청소(너무 오래 놀았거나 이미 끊어진 연결 수거)와 함께 같은 key의 첫 연결을 꺼냄
            var candidate: PooledFtp? = null
            val it = ftpPool.iterator()
            while (it.hasNext()) {
                val e = it.next()
                if (now - e.returnedAt > POOL_IDLE_TTL_MS || !e.client.isConnected) {
                    it.remove()
                    stale.add(e.client)
                } else if (candidate == null && e.key == key) {
                    it.remove()
                    candidate = e
                }
            }
            candidate
        }
        // Evicted clients are closed after leaving the lock so slow socket teardown does not block
        // other borrowers.
        stale.forEach { disconnectQuietly(it, graceful = false) }
        if (found != null) {
            // 반납된 뒤 1.5초가 넘었으면 NOOP로 아직 살아있는지 한 번 확인합니다.
            val usable = if (now - found.returnedAt > 1_500) {
                runCatching { found.client.sendNoOp() }.getOrDefault(false)
            } else {
                found.client.isConnected
            }
            // The second element is true for a pooled login; connectedPooled uses it to decide
            // whether a retry is allowed.
            if (usable) return found.client to true
            disconnectQuietly(found.client, graceful = false)   // 이미 죽어있음, QUIT 생략
        }
        // This runs when the pool has no match or the match failed its liveness check; connection
        // errors propagate to the caller.
        return connectAndLogin(p) to false
    }

    /**
     * [healthy]이고 연결이 살아 있으면 상한 안에서 풀로 돌려보내고,
     * 그렇지 않으면 연결을 닫습니다.
     */
    private fun returnClient(p: NasProfile, c: FTPClient, healthy: Boolean) {
        // Unhealthy or closed clients are never pooled; they are dropped without QUIT.
        if (!healthy || !c.isConnected) {
            disconnectQuietly(c, graceful = false)
            return
        }
        val key = profileKey(p)
        var overflow: FTPClient? = null
        synchronized(poolLock) {
            val countSameKey = ftpPool.count { it.key == key }
            // Both caps must hold. With two same-key entries already pooled, or four entries in
            // total, the client is closed instead.
            if (countSameKey < MAX_POOL_PER_KEY && ftpPool.size < MAX_POOL_TOTAL) {
                ftpPool.addLast(PooledFtp(c, key, System.currentTimeMillis()))
            } else {
                overflow = c   // 상한 초과 → 풀에 넣지 않고 정리
            }
        }
        // An overflow client is still alive, so it gets a graceful QUIT before the disconnect.
        overflow?.let { disconnectQuietly(it, graceful = true) }
    }

    /**
     * 예외를 [Outcome.Fail] 메시지로 변환 — 연결/전송 공통.
     * [CancellationException]은 여기로 들어오지 않고 호출 측에서 먼저 re-throw함.
     */
    private fun mapFtpException(e: Exception): Outcome.Fail = when (e) {
        is TransferCancelledException -> Outcome.Fail(e.message ?: AppStrings.get(R.string.s_k_88ea6b))
        is UnknownHostException -> Outcome.Fail(AppStrings.get(R.string.s_ftpdisk_62e284))
        is SocketTimeoutException -> Outcome.Fail(AppStrings.get(R.string.s_ftp_912025))
        is ConnectException -> Outcome.Fail(AppStrings.get(R.string.s_ftp_db0fec))
        is SSLException -> Outcome.Fail(AppStrings.get(R.string.s_ftps_3cf7e0))
        else -> Outcome.Fail("연결 오류: ${e.message ?: e.javaClass.simpleName}")
    }

    /**
     * 일회성 연결로 [block]을 실행합니다.
     * 연결 해제는 성공/실패와 무관하게 항상 보장됩니다([TransferCancelledException]은 실패로 매핑).
     */
    private fun <T> connected(p: NasProfile, block: (FTPClient) -> T): Outcome<T> {
        // c is set only after connectAndLogin succeeds, because that method already cleans up its
        // own failed connections.
        var c: FTPClient? = null
        return try {
            val client = connectAndLogin(p)
            c = client
            // Whatever block returns becomes the Ok value, and any exception it throws is mapped
            // to a Fail message.
            Outcome.Ok(block(client))
        } catch (e: CancellationException) {
            throw e   // 구조적 취소는 삼키지 않음
        } catch (e: Exception) {
            mapFtpException(e)
        } finally {
            // Runs on success, failure and cancellation alike, always with a graceful logout.
            c?.let { disconnectQuietly(it, graceful = true) }
        }
    }

    /**
     * 풀 연결을 쓰는 변형(목록·다운로드) — 작업 후 [ConnectionHealth.healthy]가 true로 남은 연결만
     * 풀에 반납해 다음 호출이 재사용하게 함.
     */
    private fun <T> connectedPooled(
        p: NasProfile,
        block: (FTPClient, health: ConnectionHealth) -> T
    ): Outcome<T> {
        // 풀에서 꺼낸 연결은 조용히 죽어 있을 수 있음 — 풀에서 온 연결이 IOException으로
        // 실패하면 딱 한 번만 새로 접속해서 재시도한다.
        var attempt = 0
        // The loop runs at most twice. A retry happens only when a pooled login fails with an
        // IOException on the first attempt, and not for a user cancellation.
        while (true) {
            attempt++
            var c: FTPClient? = null
            // A fresh client or a failed borrow leaves this false, so errors from new logins are
            // mapped immediately.
            var fromPool = false
            val health = ConnectionHealth()
            try {
                val pair = borrowClient(p)
                c = pair.first
                fromPool = pair.second
                return Outcome.Ok(block(pair.first, health))
            } catch (e: CancellationException) {
                health.healthy = false
                throw e   // 구조적 취소는 삼키지 않음
            } catch (e: IOException) {
                health.healthy = false
                // Before the retry, finally hands the failed client to returnClient with healthy
                // false, so it is closed; the second borrowClient may still find another pooled
                // entry.
                if (fromPool && attempt == 1 && e !is TransferCancelledException) continue
                return mapFtpException(e)
            } catch (e: Exception) {
                health.healthy = false
                return mapFtpException(e)
            } finally {
                // Runs after a successful return too, so a block that marks health false, as the
                // EXIF path does, causes the client to be closed and not pooled.
                c?.let { returnClient(p, it, health.healthy) }
            }
        }
    }

    /** 사용자가 요청한 전송 취소를 [TransferCancelledException]로 변환하는 콜백 프로그레스 어댑터(null이면 null). */
    private fun adapter(listener: TransferListener?): CopyStreamAdapter? =
        if (listener == null) null else object : CopyStreamAdapter() {
            // Copy progress arrives here after each buffer. Throwing TransferCancelledException
            // aborts the copy, and the exception flows to the callers' error mapping.
            override fun bytesTransferred(total: Long, size: Int, streamSize: Long) {
                if (listener.isCancelled()) throw TransferCancelledException()
                // Every copy in this object passes -1 as the stream size, so the total reported
                // here is always -1.
                listener.onProgress(total, if (streamSize > 0) streamSize else -1L)
            }
        }

    /** 로그인 가능 여부 확인 — 연결은 graceful QUIT로 종료. */
    suspend fun test(p: NasProfile): Outcome<Unit> {
        // Only login succeeding matters; the empty block returns Unit.
        if (p.useSftp) return SftpService.test(p)
        return withContext(Dispatchers.IO) { connected(p) { /* 로그인만 확인 */ } }
    }

    /**
     * A false reply from MKD is turned into an exception so connected reports it as Fail with the
     * server reply text.
     */
    suspend fun makeDirectory(p: NasProfile, path: String): Outcome<Unit> {
        if (p.useSftp) return SftpService.makeDirectory(p, path)
        return withContext(Dispatchers.IO) {
            connected(p) { c -> if (!c.makeDirectory(path)) throw IOException("폴더 생성 실패 (${c.replyString ?: "알 수 없는 오류"})") }
        }
    }

    /** 파일 또는 (빈 상태의) 폴더를 삭제합니다. */
    suspend fun deleteFile(p: NasProfile, remotePath: String): Outcome<Unit> {
        // DELE is tried first and RMD only if that fails, so one call removes either a file or an
        // empty directory.
        if (p.useSftp) return SftpService.deleteFile(p, remotePath)
        return withContext(Dispatchers.IO) {
            connected(p) { c ->
                val removed = c.deleteFile(remotePath) || c.removeDirectory(remotePath)
                if (!removed) throw IOException("삭제 실패: ${c.replyString}")
            }
        }
    }

    /** 원격 이름 변경 — FTP RNFR/RNTO. */
    suspend fun rename(p: NasProfile, oldPath: String, newPath: String): Outcome<Unit> {
        if (p.useSftp) return SftpService.rename(p, oldPath, newPath)
        return withContext(Dispatchers.IO) {
            connected(p) { c ->
                if (!c.rename(oldPath, newPath)) throw IOException("이름 변경 실패: ${c.replyString}")
            }
        }
    }

    /**
     * 업로드한 원격 파일의 수정 시각을 원본 값으로 되돌린다(FTP MFMT). 서버가 명령을 지원하지
     * 않거나 거부해도 전송 자체는 성공이므로 반환값을 보지 않는다(best-effort).
     */
    private fun restoreModificationTime(c: FTPClient, remotePath: String, time: Long) {
        // MFMT expects UTC digits. For example, time 0 formats as 19700101000000.
        val ts = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(time))
        // Any exception from the MFMT call is swallowed, so the upload result stays Ok.
        runCatching { c.setModificationTime(remotePath, ts) }
    }

    /**
     * 입력 스트림을 원격 경로로 업로드합니다. 입력 스트림은 전송 후 닫힙니다.
     * [lastModified]가 주어지면 업로드 성공 후 원격 파일의 수정 시각을 그 값으로 되돌린다
     * (수신 쪽이 MFMT를 지원하지 않으면 조용히 무시됨).
     */
    suspend fun uploadStream(
        p: NasProfile,
        inputStream: InputStream,
        remotePath: String,
        listener: TransferListener? = null,
        lastModified: Long? = null
    ): Outcome<Unit> {
        if (p.useSftp) return SftpService.uploadStream(p, inputStream, remotePath, listener, lastModified)
        return withContext(Dispatchers.IO) {
            connected(p) { c ->
                inputStream.use { input ->
                    val out = c.storeFileStream(remotePath) ?: throw IOException("업로드 시작 실패 (${c.replyString ?: "알 수 없는 오류"})")
                    // The data stream must be closed before completePendingCommand, otherwise the
                    // server's final transfer reply would never arrive.
                    out.use { Util.copyStream(input, it, 8192, -1L, adapter(listener)) }
                    // The server's final reply decides success; a copy that completes locally can
                    // still fail here.
                    if (!c.completePendingCommand()) throw IOException("업로드 실패 (${c.replyString ?: "알 수 없는 오류"})")
                }
                // This runs only after a confirmed upload, on the same login, before connected
                // closes it.
                if (lastModified != null) restoreModificationTime(c, remotePath, lastModified)
            }
        }
    }

    /** 원격 파일을 로컬 파일로 다운로드합니다(풀 연결 사용). */
    suspend fun downloadToCache(
        p: NasProfile,
        remotePath: String,
        localFile: File,
        listener: TransferListener? = null
    ): Outcome<Unit> {
        // Uses a pooled login, so a dead pooled socket causes one transparent reconnect.
        if (p.useSftp) return SftpService.downloadToCache(p, remotePath, localFile, listener)
        return withContext(Dispatchers.IO) {
            connectedPooled(p) { c, _ ->
                val input = c.retrieveFileStream(remotePath) ?: throw IOException("다운로드 시작 실패 (${c.replyString ?: "알 수 없는 오류"})")
                // Both streams are closed before completePendingCommand, which reads the closing
                // transfer reply.
                localFile.outputStream().use { out -> input.use { Util.copyStream(it, out, 8192, -1L, adapter(listener)) } }
                if (!c.completePendingCommand()) throw IOException("다운로드 실패 (${c.replyString ?: "알 수 없는 오류"})")
            }
        }
    }

    /**
     * 썸네일 원본을 준비합니다. JPEG이면 앞부분(최대 128KiB)만 먼저 읽어 EXIF 썸네일이 있으면
     * [ThumbnailSource.ExifBytes]로 반환하고, 없으면 파일 전체를 받아 [fullTarget]에 저장한 뒤
     * [ThumbnailSource.FullFile]로 반환합니다.
     *
     * 다운로드는 같은 디렉터리의 임시 `.part` 파일에 쓴 뒤 완료되면 [fullTarget]으로 이름을 바꾸므로,
     * [fullTarget]에 부분 파일이 남지 않습니다.
     *
     * @param isCancelled true를 반환하면 전송을 [TransferCancelledException]으로 중단합니다.
     * 실패·취소로 끝난 다운로드의 임시 파일은 삭제됩니다.
     */
    suspend fun downloadThumbnailPreview(
        p: NasProfile,
        remotePath: String,
        fullTarget: File,
        isCancelled: () -> Boolean = { false }
    ): Outcome<ThumbnailSource> {
        if (p.useSftp) return SftpService.downloadThumbnailPreview(p, remotePath, fullTarget, isCancelled)
        // JPEG detection depends on the remote path alone and is evaluated before switching
        // dispatchers.
        val eligibleForExif = ExifThumbnailExtractor.isJpegPath(remotePath)
        return withContext(Dispatchers.IO) {
            connectedPooled(p) { c, health ->
            val tmpName = "${fullTarget.name}.${UUID.randomUUID()}.part"
            val partTarget = File(fullTarget.parentFile, tmpName)
            // This stays false on every early exit, including the EXIF return, so finally removes
            // any partial temp file.
            var finished = false
            // Closed in finally when a cancel or a failed read ends the transfer early.
            var stream: InputStream? = null
            try {
                val input = c.retrieveFileStream(remotePath)?.also { stream = it }
                    ?: throw IOException("다운로드 시작 실패 (${c.replyString ?: "알 수 없는 오류"})")
                // Non-JPEG files skip the head read and stream straight into the temp file, with
                // cancellation checked through the copy adapter.
                if (!eligibleForExif) {
                    val listener = object : TransferListener {
                        override fun isCancelled() = isCancelled.invoke()
                    }
                    partTarget.outputStream().use { out ->
                        input.use { Util.copyStream(it, out, 8192, -1L, adapter(listener)) }
                    }
                    if (!c.completePendingCommand()) throw IOException("다운로드 실패 (${c.replyString ?: "알 수 없는 오류"})")
                    // The old target is removed first because renameTo may refuse to overwrite.
                    // When the rename fails, copy-then-delete gives the same result.
                    if (fullTarget.exists()) fullTarget.delete()
                    // 이름 변경이 실패하면 복사 후 삭제로 대신한다.
                    if (!partTarget.renameTo(fullTarget)) {
                        partTarget.copyTo(fullTarget, overwrite = true)
                        partTarget.delete()
                    }
                    finished = true
                    return@connectedPooled ThumbnailSource.FullFile(fullTarget)
                }
                // JPEG이면 먼저 앞부분만 읽어 EXIF 썸네일을 찾습니다.
                // 찾으면 나머지 전송은 건너뜁니다.
                val headMax = 131072
                // headMax is 128 KiB read in 8 KiB chunks, so a large file needs 16 full reads to
                // fill the head.
                val head = ByteArrayOutputStream(32 * 1024)
                val buffer = ByteArray(8 * 1024)
                var read = 0
                var eof = false
                while (read < headMax) {
                    if (isCancelled()) throw TransferCancelledException()
                    // Each read is capped at the remaining head room, so the head never exceeds
                    // 131072 bytes.
                    val n = input.read(buffer, 0, minOf(buffer.size, headMax - read))
                    if (n < 0) {
                        eof = true
                        break
                    }
                    // A zero-byte read neither advances the count nor ends the loop; only a
                    // negative result marks end of stream.
                    if (n > 0) {
                        head.write(buffer, 0, n)
                        read += n
                    }
                }
                val headBytes = head.toByteArray()
                // For example, a 50000-byte JPEG hits end of stream during the head read, so the
                // head bytes already form the whole file. A file of exactly 131072 bytes does not
                // take this branch; it only sees end of stream in the remainder loop below.
                if (eof) {
                    // 앞부분을 읽는 중에 이미 끝까지 받은 작은 파일입니다.
                    runCatching { input.close() }
                    if (!c.completePendingCommand()) throw IOException("다운로드 실패 (${c.replyString ?: "알 수 없는 오류"})")
                    // The head bytes are written into the temp file and then moved into place, the
                    // same way as the streamed path.
                    partTarget.writeBytes(headBytes)
                    if (fullTarget.exists()) fullTarget.delete()
                    if (!partTarget.renameTo(fullTarget)) {
                        partTarget.copyTo(fullTarget, overwrite = true)
                        partTarget.delete()
                    }
                    finished = true
                    return@connectedPooled ThumbnailSource.FullFile(fullTarget)
                }
                // 추출되면 나머지 무시
                val exifThumb = ExifThumbnailExtractor.extract(headBytes)
                if (exifThumb != null) {
                    // 전송을 중간에 끊었으므로 이 연결은 풀에 반납하지 않는다.
                    health.healthy = false
                    runCatching { input.close() }
                    return@connectedPooled ThumbnailSource.ExifBytes(exifThumb.first, exifThumb.second)
                }
                // 썸네일 없음 → 이미 읽은 앞부분에 이어 나머지를 그대로 저장.
                partTarget.outputStream().use { out ->
                    out.write(headBytes)
                    while (true) {
                        if (isCancelled()) throw TransferCancelledException()
                        val n = input.read(buffer)
                        if (n < 0) break
                        if (n > 0) out.write(buffer, 0, n)
                    }
                }
                runCatching { input.close() }
                // Only after the server confirms the whole transfer is the temp file moved over
                // the target.
                if (!c.completePendingCommand()) throw IOException("다운로드 실패 (${c.replyString ?: "알 수 없는 오류"})")
                if (fullTarget.exists()) fullTarget.delete()
                if (!partTarget.renameTo(fullTarget)) {
                    partTarget.copyTo(fullTarget, overwrite = true)
                    partTarget.delete()
                }
                finished = true
                // This is the lambda's result, so connectedPooled wraps it in Ok.
                ThumbnailSource.FullFile(fullTarget)
            } finally {
                // 완료되지 않았으면 임시 파일 삭제.
                if (!finished) { runCatching { stream?.close() }; runCatching { partTarget.delete() } }
            }
            }
        }
    }

    /** 원격 텍스트 파일 업로드(UTF-8). */
    suspend fun uploadText(p: NasProfile, remotePath: String, text: String): Outcome<Unit> {
        if (p.useSftp) return SftpService.uploadText(p, remotePath, text)
        // Text uploads reuse the stream upload with no listener and no timestamp restore.
        return uploadStream(p, text.byteInputStream(Charsets.UTF_8), remotePath)
    }

    /** 원격 텍스트 파일 다운로드(UTF-8). */
    suspend fun downloadText(p: NasProfile, remotePath: String): Outcome<String> {
        if (p.useSftp) return SftpService.downloadText(p, remotePath)
        return withContext(Dispatchers.IO) {
            // The temp file is deleted in finally whether the download succeeds or fails.
            val temp = File.createTempFile("ftpdisk_text_", ".tmp")
            try {
                // Delegates to downloadToCache, and therefore to the pool. The text is read only
                // on Ok, and a Fail is passed on with its message.
                when (val r = downloadToCache(p, remotePath, temp)) {
                    is Outcome.Fail -> Outcome.Fail(r.message)
                    is Outcome.Ok -> Outcome.Ok(temp.readText(Charsets.UTF_8))
                }
            } finally { temp.delete() }
        }
    }

    /**
     * 연결 상태 추적기 — 작업 중 오류가 나면 false가 되어 연결을 풀에 반납하지 않습니다.
     */
    private class ConnectionHealth(var healthy: Boolean = true)

    /**
    원격 디렉토리를 나열합니다.
     */
    suspend fun list(p: NasProfile, path: String): Outcome<List<RemoteItem>> {
        /**
         * Listing uses a pooled login because browsing repeats this call often.
         */
        if (p.useSftp) return SftpService.list(p, path)
        return withContext(Dispatchers.IO) {
            connectedPooled(p) { c, _ ->
                // commons-net answers a refused listing (such as 450 for a missing folder) with an
                // empty array, so the server's negative reply is what makes it a failure.
                val files = c.listFiles(path)?.takeIf { FTPReply.isPositiveCompletion(c.replyCode) }
                    ?: throw IOException("폴더 목록을 가져오지 못했습니다. (${c.replyString})")
                // The "." and ".." entries are dropped. A missing server timestamp becomes 0 ms,
                // and a failed listing becomes a Fail via the thrown IOException.
                files.filter { it.name != "." && it.name != ".." }
                    .map { f ->
                        // 수정 시각이 없으면 0으로 남김.
                        RemoteItem(f.name, f.isDirectory, f.size, f.timestamp?.timeInMillis ?: 0L)
                    }
            }
        }
    }
}
