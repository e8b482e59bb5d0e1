/*
 * Downloads one remote file into the app cache under a timestamped, sanitized name and returns it;
 * on failure it shows a toast on the main thread and returns null.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem

/**
 * 단일 파일을 캐시(open_<ts>_<safe>)로 내려받아 File 반환. null 이면 실패(토스트 표시).
 */
internal suspend fun openRemoteFileLocal(vm: AppViewModel, f: RemoteItem, context: Context, p: NasProfile): File? {
    return try {
        val full = vm.fullItemPath(f.name)
        // Path and wildcard characters become underscores, so "a:b?.txt" becomes "a_b_.txt"; a
        // blank result falls back to a fixed name.
        val safe = f.name.replace(Regex("[/:*?\"<>|]"), "_")
        val target = File(context.cacheDir, "open_${System.currentTimeMillis()}_${safe.ifBlank { "remote_file" }}")
        when (val out = FtpService.downloadToCache(p, full, target)) {
            is Outcome.Ok -> target
            is Outcome.Fail -> { withContext(Dispatchers.Main) { vm.toast("파일 열기 실패: ${out.message}") }; null }
        }
    } catch (e: Throwable) {
        withContext(Dispatchers.Main) { vm.toast("파일 열기 실패: ${e.message}") }
        null
    }
}
