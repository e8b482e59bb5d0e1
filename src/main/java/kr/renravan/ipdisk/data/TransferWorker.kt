/*
 * Runs one FTP transfer as a WorkManager coroutine job: it uploads a content URI to a remote
 * folder, or it downloads a remote file into the public Downloads area. doWork reads the request
 * kind and a JSON server profile from input data, then promotes itself to a foreground
 * notification, then dispatches to upload or download. Every failure becomes a failure result with
 * a Korean message stored under "error". Both paths share a listener that throttles byte progress
 * and reports a WorkManager stop as cancellation. Uploads can first pick a remote name that
 * doesn't clash, and downloads are staged in the cache directory and copied out.
 */
package kr.renravan.ipdisk.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.io.InputStream
import java.util.concurrent.atomic.AtomicLong
import kr.renravan.ipdisk.ui.guessMime

class TransferWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    /**
     * Stays stable for the work id and falls in 2000..11999; masking the sign bit keeps the
     * remainder non-negative, e.g. hash -5 becomes 2147483643, then 3643, then 5643.
     */
    private val notificationId: Int
        get() = id.hashCode().and(0x7fffffff) % 10000 + 2000

    override suspend fun doWork(): Result {
        val kind = inputData.getString(TransferKeys.KIND) ?: return fail("잘못된 전송 요청입니다.")
        val profileJson = inputData.getString(TransferKeys.PROFILE)
        if (profileJson.isNullOrBlank()) return fail("잘못된 전송 요청입니다.")
        val p = runCatching { workerProfileFromJson(profileJson) }.getOrNull()
            ?: return fail("서버 정보를 읽을 수 없습니다.")
        // The name is both the notification text and the file name at the destination.
        val name = inputData.getString(TransferKeys.NAME)?.takeIf { it.isNotBlank() } ?: "ftpDISK"
        // WorkManager may run this in a process that MainActivity has not started.
        SftpService.knownHostsDir = applicationContext.filesDir

        return try {
            // 시작하자마자 전경 서비스로 승격
            setForeground(createForegroundInfo(name))
            when (kind) {
                TransferKeys.KIND_UPLOAD_URI -> upload(p, name)
                TransferKeys.KIND_DOWNLOAD -> download(p, name)
                else -> fail("지원하지 않는 전송 종류입니다.")
            }
        } catch (e: Exception) {
            // Exceptions without a message get the generic text.
            fail(e.message ?: "전송 중 오류가 발생했습니다.")
        }
    }

    private fun listener(): TransferListener {
        // Shared by every onProgress call of this listener; starting at 0 means the first call
        // always reports.
        val last = AtomicLong(0)
        return object : TransferListener {
            // isStopped turns true once WorkManager cancels or stops this work.
            override fun isCancelled(): Boolean = isStopped
            override fun onProgress(bytes: Long, total: Long) {
                val now = System.currentTimeMillis()
                // 진행률 보고는 300ms 간격으로 제한
                if (now - last.get() < 300) return
                last.set(now)
                setProgressAsync(
                    workDataOf(TransferKeys.BYTES to bytes, TransferKeys.PROGRESS_TOTAL to total)
                )
            }
        }
    }

    private suspend fun upload(p: NasProfile, name: String): Result {
        val uriStr = inputData.getString(TransferKeys.URI) ?: return fail("업로드할 파일이 없습니다.")
        val target = inputData.getString(TransferKeys.TARGET) ?: "/"
        val stream: InputStream? = try {
            applicationContext.contentResolver.openInputStream(Uri.parse(uriStr))
        } catch (e: Exception) {
            null
        }
        if (stream == null) return fail("파일을 읽을 수 없습니다.")
        // Target "/docs" with name "a.txt" gives "/docs/a.txt"; target "/" gives "/a.txt".
        val fullPath = (if (target.endsWith("/")) target else "$target/") + name
        // The input stream is closed however the upload ends.
        return stream.use {
            val avoidDuplicate = inputData.getBoolean(TransferKeys.AVOID_DUPLICATE, true)
            val targetPath = if (avoidDuplicate) uniqueRemotePath(p, fullPath) else fullPath
            // Only a positive timestamp is forwarded; the default -1 or 0 becomes null.
            val mtime = inputData.getLong(TransferKeys.LAST_MODIFIED, -1L).takeIf { it > 0L }
            when (FtpService.uploadStream(p, it, targetPath, listener(), mtime)) {
                is Outcome.Ok -> Result.success()
                is Outcome.Fail -> fail("업로드에 실패했습니다.")
            }
        }
    }

    private suspend fun download(p: NasProfile, name: String): Result {
        val remote = inputData.getString(TransferKeys.REMOTE) ?: return fail("다운로드 경로가 없습니다.")
        val subDir = inputData.getString(TransferKeys.SUB_DIR)?.takeIf { it.isNotBlank() } ?: "ftpDISK"
        // The work id in the name keeps concurrent downloads of the same file name apart.
        val tmp = File(applicationContext.cacheDir, "workdl_${id}_$name")
        try {
            when (FtpService.downloadToCache(p, remote, tmp, listener())) {
                is Outcome.Fail -> return fail("다운로드에 실패했습니다.")
                is Outcome.Ok -> {}
            }
            val ok: Boolean
            // MediaStore 저장
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, name)
                    put(MediaStore.Downloads.MIME_TYPE, guessMime(name))
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + subDir)
                    // The pending flag hides the entry from other apps until the copy finishes and
                    // the flag is cleared below.
                    put(MediaStore.Downloads.IS_PENDING, 1)
                }
                val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val resolver = applicationContext.contentResolver
                val uri = resolver.insert(collection, values)
                    ?: return fail("저장 위치를 만들 수 없습니다.")
                ok = try {
                    val out = resolver.openOutputStream(uri)
                        ?: return fail("파일을 저장할 수 없습니다.")
                    out.use { o -> tmp.inputStream().use { i -> i.copyTo(o) } }
                    values.clear()
                    values.put(MediaStore.Downloads.IS_PENDING, 0)
                    // A failed update is ignored and still counts as saved.
                    runCatching { resolver.update(uri, values, null, null) }
                    true
                } catch (e: Exception) {
                    // A failed copy removes the half-written entry so no partial file stays
                    // listed.
                    runCatching { resolver.delete(uri, null, null) }
                    false
                }
            } else {
                @Suppress("DEPRECATION")
                val base = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    subDir
                )
                // exists() is checked first because mkdirs returns false for a folder that is
                // already there.
                if (!base.exists() && !base.mkdirs()) return fail("저장 폴더를 만들 수 없습니다.")
                tmp.copyTo(File(base, name), overwrite = true)
                ok = true
            }
            return if (ok) Result.success() else fail("파일을 저장할 수 없습니다.")
        } finally {
            // Runs on every exit, including the early failure returns inside the try.
            runCatching { if (tmp.exists()) tmp.delete() }
        }
    }

    private fun fail(msg: String): Result = Result.failure(workDataOf(TransferKeys.ERROR to msg))

    private fun createForegroundInfo(name: String): ForegroundInfo {
        val channelId = "ftpdisk_transfer"
        val channel = NotificationChannel(channelId, "파일 전송", NotificationManager.IMPORTANCE_LOW)
        // A failure to register the channel doesn't stop the worker.
        runCatching {
            val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            nm?.createNotificationChannel(channel)
        }
        // The progress bar is indeterminate and the notification is ongoing, so the user can't
        // swipe it away.
        val n = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("ftpDISK")
            .setContentText(name)
            .setOngoing(true)
            .setProgress(100, 0, true)
            .build()
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            // The data-sync foreground type is set from Q on; older versions pass 0.
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        return ForegroundInfo(notificationId, n, type)
    }
}

/**
 * For "/docs/report.pdf" already present, it tries "/docs/report_1.pdf", then "_2", and so on,
 * re-listing the folder each round and returning the first free candidate. After 200 tries it
 * returns the last candidate. A failed listing returns the current path unchecked.
 */
internal suspend fun uniqueRemotePath(p: NasProfile, remotePath: String): String {
    val parent = remotePath.substringBeforeLast('/', "")
    val fileName = remotePath.substringAfterLast('/')
    val base = fileName.substringBeforeLast('.', fileName)
    // "archive" has no dot, so the extension is ""; "a.tar.gz" splits into "a.tar" and ".gz".
    val ext = fileName.substringAfterLast('.', "").takeIf { '.' in fileName }?.let { ".$it" } ?: ""
    var path = remotePath
    for (i in 1..200) {
        // A root-level path such as "/x" has an empty parent, so "/" is listed and candidates
        // become "/x_1".
        val dir = parent.ifBlank { "/" }
        val listed = FtpService.list(p, dir)
        if (listed !is Outcome.Ok) return path
        val names = listed.value.map { it.name }.toHashSet()
        if (fileName !in names) return path
        path = (if (parent.endsWith("/")) parent else "$parent/") + "${base}_$i$ext"
        if (path.substringAfterLast('/') !in names) return path
    }
    return path
}
