/*
 * Downloads a NAS file into a temporary cache file, hashes it, removes the copy and then reports
 * the hash.
 */
package kr.renravan.ipdisk.ui

import android.app.Application

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/** NAS 원격 파일의 MD5 계산 (임시 캐시로 받아 계산 후 삭제). */
suspend fun AppViewModel.checksumRemote(profile: NasProfile, remotePath: String, onDone: (String?) -> Unit) {
    val hash = withContext(Dispatchers.IO) {
        val tmp = File(getApplication<Application>().cacheDir, "checksum_${System.currentTimeMillis()}")
        try {
            if (FtpService.downloadToCache(profile, remotePath, tmp) is Outcome.Ok) md5OfFile(tmp) else null
        } catch (e: Exception) {
            null
        } finally {
            // finally deletes the temp copy on both success and failure, so checksum files don't
            // pile up in the cache.
            tmp.delete()
        }
    }
    onDone(hash)
}
