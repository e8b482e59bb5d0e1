/*
 * Runs SFTP operations for a NAS profile on the IO dispatcher and turns each result or error into
 * an Outcome. One-off operations go through connected, which opens a fresh session and channel and
 * always disconnects them afterwards. Listing, cache downloads and thumbnail previews go through
 * connectedPooled, which borrows from a small shared pool and hands the connection back when done.
 * The pool is an ArrayDeque guarded by poolLock and keyed by profile details; an entry is dropped
 * when it has been idle too long or is found dead. Host keys are checked against a known_hosts
 * file in knownHostsDir: a host seen for the first time is accepted, and a changed key is refused.
 */
package kr.renravan.ipdisk.data

import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.HostKey
import com.jcraft.jsch.HostKeyRepository
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpProgressMonitor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.ArrayDeque
import java.util.Locale
import java.util.UUID
import java.util.Vector
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.ui.AppStrings

object SftpService {
    /**
     * A pooled entry older than this since its return is discarded on the next borrow; no timer
     * closes it earlier.
     */
    private const val POOL_IDLE_TTL_MS = 30_000L
    /**
     * Together with MAX_POOL_TOTAL, this sets how many connections are kept: two per profile key
     * and four overall, and any extra connection is disconnected when it is returned.
     */
    private const val MAX_POOL_PER_KEY = 2
    private const val MAX_POOL_TOTAL = 4
    /**
     * Every read or change of sftpPool happens under this lock, while disconnects run after
     * leaving it, so a slow network teardown does not block other borrowers.
     */
    private val poolLock = Any()
    private val sftpPool = ArrayDeque<PooledSftp>()

    /**
     * returnedAt is the wall-clock time the connection entered the pool, and both the idle limit
     * and the liveness probe in borrowConnection measure from it.
     */
    private data class PooledSftp(
        val session: Session,
        val channel: ChannelSftp,
        val key: String,
        val returnedAt: Long,
    )

    /**
     * The app's files folder (MainActivity sets it): its known_hosts keeps each server's first key,
     * and a changed one is refused.
     */
    @Volatile var knownHostsDir: File? = null

    /** [jsch] with the known hosts; a host not in them yet is added, so only a changed key fails the check. */
    internal fun withKnownHosts(jsch: JSch): JSch = jsch.apply {
        // createNewFile only creates the file when it is missing, so setKnownHosts has a file to
        // read on first run; when knownHostsDir is null, the repository JSch already has is
        // wrapped instead.
        knownHostsDir?.let { val file = File(it, "known_hosts"); file.createNewFile(); setKnownHosts(file.path) }
        val known = hostKeyRepository
        // Every call is delegated to the original repository except check.
        hostKeyRepository = object : HostKeyRepository by known {
            override fun check(host: String?, key: ByteArray?): Int {
                val r = known.check(host, key)
                // OK and CHANGED results pass through unchanged, so with StrictHostKeyChecking set
                // to yes a mismatched key still fails.
                if (r != HostKeyRepository.NOT_INCLUDED) return r
                // An unknown host is stored and reported as OK, so the first connection to a host
                // succeeds and later ones must match the stored key.
                known.add(HostKey(host, key), null)
                return HostKeyRepository.OK
            }
        }
    }

    /**
     * Changing the id, host, port, trimmed user or password gives a different key, so older pooled
     * connections no longer match and leave the pool through the idle limit; only the password's
     * hashCode appears in the key.
     */
    private fun profileKey(p: NasProfile): String =
        "${p.id}|${p.fullHost}|${p.port}|${p.user.trim()}|${p.password.hashCode()}"

    private fun createSession(p: NasProfile): Session {
        val jsch = withKnownHosts(JSch())
        // A port of zero or less falls back to 22, and the user is trimmed the same way as in
        // profileKey.
        val session = jsch.getSession(p.user.trim(), p.fullHost, p.port.takeIf { it > 0 } ?: 22)
        session.setPassword(p.password)
        session.setConfig("StrictHostKeyChecking", "yes")
        // A timeout of zero or less falls back to 10 seconds, so 10000 ms; a value of 5 gives 5000
        // ms, and connectNew applies the same rule to the channel.
        session.timeout = ((p.timeoutSeconds.takeIf { it > 0 } ?: 10) * 1000)
        return session
    }

    private fun connectNew(p: NasProfile): Pair<Session, ChannelSftp> {
        var session: Session? = null
        var channel: ChannelSftp? = null
        try {
            session = createSession(p)
            session.connect()
            channel = (session.openChannel("sftp") as ChannelSftp).also {
                it.connect((p.timeoutSeconds.takeIf { x -> x > 0 } ?: 10) * 1000)
            }
            return session to channel
        } catch (t: Throwable) {
            runCatching {
                channel?.disconnect()
                session?.disconnect()
            }
            throw t
        }
    }

    /**
     * Errors during disconnect are swallowed, and the channel is closed before its session.
     */
    private fun disconnectQuietly(session: Session?, channel: ChannelSftp?) {
        runCatching {
            channel?.disconnect()
            session?.disconnect()
        }
    }

    /**
     * 풀에서 유효한 SFTP 연결을 빌린다. 없으면 새로 연결한다.
     * @return Triple(session, channel, wasPooled)
     */
    private fun borrowConnection(p: NasProfile): Triple<Session, ChannelSftp, Boolean> {
        // A single locked pass removes every dead or expired entry, whatever its key, and takes
        // the first live entry for this key, which is the one returned earliest because returns
        // are appended at the end.
        val key = profileKey(p)
        val now = System.currentTimeMillis()
        val stale = mutableListOf<PooledSftp>()
        var picked: PooledSftp? = null
        synchronized(poolLock) {
            val it = sftpPool.iterator()
            while (it.hasNext()) {
                val c = it.next()
                val alive = c.session.isConnected && c.channel.isConnected
                // Example: an entry returned at t=0 and seen at t=31000 gives 31000 > 30000, so it
                // is dropped even though it is still connected.
                if (!alive || (now - c.returnedAt) > POOL_IDLE_TTL_MS) {
                    it.remove()
                    stale.add(c)
                    continue
                }
                if (picked == null && c.key == key) {
                    it.remove()
                    picked = c
                }
            }
        }
        for (c in stale) {
            disconnectQuietly(c.session, c.channel)
        }
        picked?.let { c ->
            // 3초 넘게 풀에 있던 연결은 pwd()로 실제로 살아 있는지 확인한다.
            val alive =
                if ((now - c.returnedAt) > 3_000L) {
                    try {
                        c.channel.pwd()
                        true
                    } catch (_: Throwable) {
                        false
                    }
                } else {
                    c.session.isConnected && c.channel.isConnected
                }
            if (alive) return Triple(c.session, c.channel, true)
            // A failed probe closes the entry and falls through to a new connection, whose false
            // flag tells connectedPooled not to retry.
            disconnectQuietly(c.session, c.channel)
        }
        val (session, channel) = connectNew(p)
        return Triple(session, channel, false)
    }

    private fun returnConnection(p: NasProfile, session: Session, channel: ChannelSftp, healthy: Boolean) {
        // Unhealthy or already disconnected connections are closed instead of pooled.
        if (!healthy || !session.isConnected || !channel.isConnected) {
            disconnectQuietly(session, channel)
            return
        }
        val key = profileKey(p)
        var evict: PooledSftp? = null
        synchronized(poolLock) {
            val sameCount = sftpPool.count { it.key == key }
            // Example: with two entries already held for this key, the returned connection is
            // closed even if the total is under four, and the same happens when four entries of
            // other keys exist; pooled entries are never displaced.
            if (sameCount >= MAX_POOL_PER_KEY || sftpPool.size >= MAX_POOL_TOTAL) {
                evict = PooledSftp(session, channel, key, System.currentTimeMillis())
            } else {
                sftpPool.addLast(PooledSftp(session, channel, key, System.currentTimeMillis()))
            }
        }
        evict?.let { disconnectQuietly(it.session, it.channel) }
    }

    /**
     * Opens a new connection on every call, runs block with the channel as receiver, and always
     * disconnects in finally. Coroutine cancellation is rethrown, TransferCancelledException
     * becomes Fail with its message or a string resource, and any other Exception becomes Fail
     * with its message or class name.
     */
    internal fun <T> connected(p: NasProfile, block: ChannelSftp.() -> T): Outcome<T> {
        var session: Session? = null
        var channel: ChannelSftp? = null
        return try {
            val pair = connectNew(p)
            session = pair.first
            channel = pair.second
            Outcome.Ok(block(channel))
        } catch (e: CancellationException) {
            throw e
        } catch (e: TransferCancelledException) {
            Outcome.Fail(e.message ?: AppStrings.get(R.string.s_k_88ea6b))
        } catch (e: Exception) {
            Outcome.Fail("SFTP 연결 오류: ${e.message ?: e.javaClass.simpleName}")
        } finally {
            disconnectQuietly(session, channel)
        }
    }

    /** 풀에 있는 SFTP 연결을 재사용하는 버전. 목록 조회와 다운로드에 사용. */
    internal fun <T> connectedPooled(p: NasProfile, block: ChannelSftp.(ConnectionHealth) -> T): Outcome<T> {
        // The loop runs at most twice: a second pass happens only when the first attempt used a
        // pooled connection and threw an ordinary Exception.
        var attempt = 0
        while (true) {
            attempt++
            var session: Session? = null
            var channel: ChannelSftp? = null
            var wasPooled = false
            val health = ConnectionHealth()
            return try {
                val (s, c, pooled) = borrowConnection(p)
                session = s
                channel = c
                wasPooled = pooled
                // The block may set health.healthy to false, which keeps the connection out of the
                // pool even when the block succeeds.
                Outcome.Ok(block(channel, health))
            } catch (e: CancellationException) {
                health.healthy = false
                throw e
            } catch (e: TransferCancelledException) {
                health.healthy = false
                Outcome.Fail(e.message ?: AppStrings.get(R.string.s_k_88ea6b))
            } catch (e: Exception) {
                health.healthy = false
                // An error thrown by the block itself also triggers the retry, so the block runs
                // again on a fresh connection and any side effects it had are repeated; finally
                // runs before continue, which closes the failed connection because healthy is
                // false.
                if (wasPooled && attempt == 1) {
                    // 풀에서 빌린 연결이 이미 끊겨 있었던 경우 1회 새 연결로 재시도
                    continue
                }
                Outcome.Fail("SFTP 연결 오류: ${e.message ?: e.javaClass.simpleName}")
            } finally {
                // Both values are still null when borrowConnection threw, and then there is
                // nothing to hand back.
                if (session != null && channel != null) {
                    returnConnection(p, session, channel, health.healthy)
                }
            }
        }
    }

    /**
     * A mutable flag shared between connectedPooled and its block, which decides whether the
     * connection goes back to the pool.
     */
    internal class ConnectionHealth(var healthy: Boolean = true)

    suspend fun test(p: NasProfile): Outcome<Unit> = withContext(Dispatchers.IO) {
        /**
         * The empty block means success shows only that connection, authentication, the host key
         * check and the channel open all worked.
         */
        connected(p) { }
    }

    suspend fun list(p: NasProfile, path: String): Outcome<List<RemoteItem>> = withContext(Dispatchers.IO) {
        connectedPooled(p) { _ ->
            val target = path.ifBlank { "/" }
            val vector: Vector<*> = ls(target)
            val items = buildList {
                for (entry in vector) {
                    if (entry !is ChannelSftp.LsEntry) continue
                    val name = entry.filename
                    // Entries that are not LsEntry are skipped, along with the . and .. entries.
                    if (name == "." || name == "..") continue
                    val attrs = entry.attrs
                    val isDir = attrs.isDir
                    val size = if (isDir) 0L else attrs.size
                    // mTime is in seconds, so 60 becomes 60000 ms.
                    val modified = attrs.mTime.toLong() * 1000L
                    add(RemoteItem(name, isDir, size, modified))
                }
            }
            // Directories come first because false sorts before true, then names compare
            // case-insensitively under Locale.ROOT.
            items.sortedWith(compareBy<RemoteItem>({ !it.isDir }, { it.name.lowercase(Locale.ROOT) }))
        }
    }

    suspend fun downloadToCache(p: NasProfile, remotePath: String, localFile: File, listener: TransferListener? = null): Outcome<Unit> = withContext(Dispatchers.IO) {
        connectedPooled(p) { _ ->
            localFile.parentFile?.takeIf { !it.exists() }?.mkdirs()
            FileOutputStream(localFile).use { out ->
                val monitor = object : SftpProgressMonitor {
                    var totalMax = 0L
                    var totalCount = 0L
                    override fun init(op: Int, src: String?, dest: String?, max: Long) { totalMax = max; totalCount = 0L }
                    override fun count(count: Long): Boolean {
                        // Throwing here aborts the get, and the resulting exception marks the
                        // connection unhealthy, so it is closed instead of pooled.
                        if (listener?.isCancelled() == true) throw TransferCancelledException()
                        totalCount += count
                        listener?.onProgress(totalCount, totalMax)
                        return true
                    }
                    override fun end() {}
                }
                get(remotePath, out, monitor)
            }
        }
    }

    /**
     * 썸네일용 프리뷰 획득.
     *
     * - JPEG: 스트림을 최대 128KB까지만 읽어 EXIF 썸네일을 파싱한다. EXIF 썸네일을 찾으면
     *   fullTarget에는 아무것도 저장하지 않는다. 128KB 안에서 파일이 끝나면 읽은 바이트를
     *   그대로 fullTarget에 저장한다. EXIF 썸네일이 없으면 원격 스트림을 계속 읽어
     *   .part→최종 rename으로 전체 파일을 저장한다.
     * - 그 외 포맷: 전체를 fullTarget으로 받아온다.
     *
     * [isCancelled]는 매 읽기 전에 확인하며, true면 [TransferCancelledException]을 던진다.
     * 취소나 오류 시 .part 파일을 지우고 예외를 전파하며, 이때 연결은 풀로 돌아가지 않는다.
     */
    suspend fun downloadThumbnailPreview(
        p: NasProfile,
        remotePath: String,
        fullTarget: File,
        isCancelled: () -> Boolean = { false },
    ): Outcome<ThumbnailSource> = withContext(Dispatchers.IO) {
        // The JPEG decision depends only on the path and is made before connecting.
        val isJpeg = ExifThumbnailExtractor.isJpegPath(remotePath)
        connectedPooled(p) { health ->
            fullTarget.parentFile?.takeIf { !it.exists() }?.mkdirs()
            // A random UUID in the temp name keeps concurrent previews of the same target from
            // sharing one .part file.
            val part = File(fullTarget.parentFile, "${fullTarget.name}.${UUID.randomUUID()}.part")
            // Once part has become fullTarget, the catch block must not delete it.
            var promoted = false
            try {
                val input = get(remotePath)
                if (!isJpeg) {
                    part.outputStream().use { output ->
                        input.use { source ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                if (isCancelled()) throw TransferCancelledException()
                                val read = source.read(buffer)
                                if (read < 0) break
                                if (read > 0) output.write(buffer, 0, read)
                            }
                        }
                    }
                    // The target is deleted first so that renameTo has a free name; if the rename
                    // still fails, the file is copied over and part is removed.
                    if (fullTarget.exists()) fullTarget.delete()
                    if (!part.renameTo(fullTarget)) {
                        part.copyTo(fullTarget, overwrite = true)
                        part.delete()
                    }
                    promoted = true
                    return@connectedPooled ThumbnailSource.FullFile(fullTarget)
                }

                val headerOut = ByteArrayOutputStream(32 * 1024)
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var total = 0
                var endReached = false
                // Example: with an 8192-byte buffer and total at 126976, want is min(8192, 4096) =
                // 4096, so the header stops at exactly 131072 bytes.
                while (total < 128 * 1024) {
                    if (isCancelled()) throw TransferCancelledException()
                    // 128KB 한도를 넘지 않도록 읽을 크기를 제한한다.
                    val want = minOf(buffer.size, 128 * 1024 - total)
                    // A read of zero makes no progress and simply loops; the loop ends only at the
                    // limit or at -1.
                    val r = input.read(buffer, 0, want)
                    if (r < 0) {
                        endReached = true
                        break
                    }
                    if (r > 0) {
                        headerOut.write(buffer, 0, r)
                        total += r
                    }
                }
                val headerBytes = headerOut.toByteArray()

                // 128KB를 채우기 전에 끝났다면 읽은 바이트가 이미 원격의 완전한 JPEG 전체다.
                if (endReached) {
                    runCatching { input.close() }
                    part.writeBytes(headerBytes)
                    if (fullTarget.exists()) fullTarget.delete()
                    if (!part.renameTo(fullTarget)) {
                        part.copyTo(fullTarget, overwrite = true)
                        part.delete()
                    }
                    promoted = true
                    return@connectedPooled ThumbnailSource.FullFile(fullTarget)
                }

                val exif = ExifThumbnailExtractor.extract(headerBytes)
                if (exif == null) {
                    // 헤더에서 EXIF 썸네일을 찾지 못함 — 전체 다운로드로 폴백.
                    part.outputStream().use { output ->
                        output.write(headerBytes)
                        while (true) {
                            if (isCancelled()) throw TransferCancelledException()
                            val read = input.read(buffer)
                            if (read < 0) break
                            if (read > 0) output.write(buffer, 0, read)
                        }
                    }
                    runCatching { input.close() }
                    if (fullTarget.exists()) fullTarget.delete()
                    if (!part.renameTo(fullTarget)) {
                        part.copyTo(fullTarget, overwrite = true)
                        part.delete()
                    }
                    promoted = true
                    ThumbnailSource.FullFile(fullTarget)
                } else {
                    // 스트림을 중간에 닫으므로, 닫기에 실패하면 연결을 풀로 돌려보내지 않는다.
                    runCatching { input.close() }
                        .onFailure { health.healthy = false }
                    runCatching { part.delete() }
                    // In this branch fullTarget is left as it was, and both parts of the pair are
                    // passed through unchanged.
                    ThumbnailSource.ExifBytes(exif.first, exif.second)
                }
            } catch (e: Throwable) {
                // On cancel or error the temp file is removed and the exception rethrown, so
                // connectedPooled marks the connection unhealthy.
                if (!promoted) runCatching { part.delete() }
                throw e
            }
        }
    }

    suspend fun uploadStream(p: NasProfile, inputStream: InputStream, remotePath: String, listener: TransferListener? = null, lastModified: Long? = null): Outcome<Unit> = withContext(Dispatchers.IO) {
        connected(p) {
            // Example: /a/b/c.jpg gives the parent /a/b, so mkdir runs for /a and then /a/b, and
            // errors such as an existing directory are ignored.
            val parent = remotePath.substringBeforeLast('/').ifEmpty { "/" }
            if (parent != "/") {
                var acc = ""
                parent.split('/').forEach {
                    if (it.isBlank()) return@forEach
                    acc += "/$it"
                    runCatching { mkdir(acc) }
                }
            }
            val monitor = object : SftpProgressMonitor {
                var totalMax = 0L
                var totalCount = 0L
                override fun init(op: Int, src: String?, dest: String?, max: Long) { totalMax = max; totalCount = 0L }
                override fun count(count: Long): Boolean {
                    if (listener?.isCancelled() == true) throw TransferCancelledException()
                    totalCount += count
                    listener?.onProgress(totalCount, totalMax)
                    return true
                }
                override fun end() {}
            }
            // OVERWRITE replaces any existing remote file.
            put(inputStream, remotePath, monitor, ChannelSftp.OVERWRITE)
            // Milliseconds are converted to whole seconds, so 1500 becomes 1.
            if (lastModified != null) setMtime(remotePath, (lastModified / 1000).toInt())
        }
    }

    suspend fun makeDirectory(p: NasProfile, path: String): Outcome<Unit> = withContext(Dispatchers.IO) { connected(p) { mkdir(path) } }
    suspend fun deleteFile(p: NasProfile, remotePath: String): Outcome<Unit> = withContext(Dispatchers.IO) {
        connected(p) {
            // A failed stat counts as not a directory, so rm is tried and its error is what gets
            // reported.
            val attrs = runCatching { stat(remotePath) }.getOrNull()
            if (attrs != null && attrs.isDir) {
                rmdir(remotePath)
            } else {
                rm(remotePath)
            }
        }
    }

    /**
     * Inside the block, the two-argument call resolves to the channel's rename, not to this
     * object's three-argument function.
     */
    suspend fun rename(p: NasProfile, oldPath: String, newPath: String): Outcome<Unit> = withContext(Dispatchers.IO) { connected(p) { rename(oldPath, newPath) } }
    /**
     * The whole remote file is read into memory and decoded as UTF-8.
     */
    suspend fun downloadText(p: NasProfile, remotePath: String): Outcome<String> = withContext(Dispatchers.IO) { connected(p) { get(remotePath).bufferedReader(Charsets.UTF_8).use { it.readText() } } }
    /**
     * The text is encoded as UTF-8 and overwrites any existing remote file.
     */
    suspend fun uploadText(p: NasProfile, remotePath: String, text: String): Outcome<Unit> = withContext(Dispatchers.IO) { connected(p) { ByteArrayInputStream(text.toByteArray(Charsets.UTF_8)).use { put(it, remotePath, ChannelSftp.OVERWRITE) } } }
}
