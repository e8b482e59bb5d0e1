/*
 * Local files and directories are removed on the IO dispatcher, and the cached thumbnail of each
 * successful deletion is dropped. Thumbnail caches are then invalidated, the local listing is
 * reloaded and the counts are reported.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun AppViewModel.deleteLocalFiles(files: List<File>, onDone: (deleted: Int, failed: Int) -> Unit) {
    viewModelScope.launch {
        val (deleted, failed) = withContext(Dispatchers.IO) {
            var ok = 0; var fail = 0
            for (f in files) {
                // A partially removed directory tree returns false and is counted as a failure.
                val r = try { if (f.isDirectory) f.deleteRecursively() else f.delete() } catch (e: Exception) { false }
                if (r) {
                    ok++
                    // 캐시된 로컬 썸네일도 제거
                    val cacheDir = getApplication<Application>().cacheDir
                    // The cache name is keyed by the absolute path's hash, and runCatching keeps a
                    // cache error from changing the counts.
                    runCatching { File(cacheDir, "lthumb320_${f.absolutePath.hashCode()}.jpg").delete() }
                } else fail++
            }
            ok to fail
        }
        // 삭제된 각 파일의 썸네일 캐시도 함께 정리
        for (f in files) invalidateLocalThumbnailCache(f)
        refreshLocal()
        onDone(deleted, failed)
    }
}
