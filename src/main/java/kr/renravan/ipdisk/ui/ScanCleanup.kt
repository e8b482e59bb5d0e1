/*
 * Walks either the local folder at model.localPath or, with a profile, the remote folder
 * model.path through FtpService, gathering empty directories and files into two lists. The mode
 * then picks one list, sorts it and cuts it to a fixed size. The pair's second value is true when
 * children were skipped because the combined count reached the limit.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/** 백그라운드 스캔 (상한 500개) — 빈 폴더·큰 파일·오래된 파일  */
internal suspend fun scanCleanup(
    local: Boolean, model: AppViewModel, profile: NasProfile?, mode: CleanupMode,
): Pair<List<CleanupEntry>, Boolean> {
    val emptyDirs = mutableListOf<CleanupEntry>()
    val files = mutableListOf<CleanupEntry>()
    var limited = false
    val maxItems = 500

    if (local) {
        val root = File(model.localPath)
        fun walk(dir: File, depth: Int) {
            // The root is depth 0, so local folders up to eight levels below it are listed; deeper
            // ones and unreadable ones are skipped silently.
            if (depth > 8) return
            val children = try {
                dir.listFiles()
            } catch (e: Exception) {
                null
            } ?: return
            if (children.isEmpty()) {
                // The start folder itself is never reported as empty.
                if (dir.absolutePath != root.absolutePath) emptyDirs += CleanupEntry(
                    dir.name,
                    dir.absolutePath,
                    0,
                    dir.lastModified(),
                    true,
                    true
                )
                return
            }
            for (c in children) {
                // At 500 entries the loop keeps running only to set limited; no more files are
                // added and no more subfolders are entered.
                if (files.size + emptyDirs.size >= maxItems) {
                    limited = true
                } else if (c.isFile) files += CleanupEntry(
                    c.name,
                    c.absolutePath,
                    c.length(),
                    c.lastModified(),
                    false,
                    true
                )
                else if (c.isDirectory) walk(c, depth + 1)
            }
        }
        walk(root, 0)
    } else if (profile != null) {
        suspend fun walkRemote(dir: String, depth: Int) {
            if (depth > 5) return
            val list = when (val r = FtpService.list(profile, dir)) {
                is Outcome.Ok -> r.value
                is Outcome.Fail -> return
            }
            // Trailing slashes are trimmed so "/a/" matches "/a". Remote empty folders get size 0
            // and time 0.
            if (list.isEmpty() && dir.trimEnd('/') != model.path.trimEnd('/')) {
                emptyDirs += CleanupEntry(
                    dir.trimEnd('/').substringAfterLast('/'),
                    dir,
                    0,
                    0,
                    true,
                    false
                )
                return
            }
            for (it in list) {
                if (files.size + emptyDirs.size >= maxItems) {
                    limited = true
                } else {
                    val nextPath = if (dir.endsWith("/")) dir + it.name else "$dir/${it.name}"
                    if (it.isDir) walkRemote(nextPath, depth + 1) else files += CleanupEntry(
                        it.name,
                        nextPath,
                        it.size,
                        it.modified,
                        false,
                        false
                    )
                }
            }
        }
        walkRemote(model.path, 0)
    }

    val result = when (mode) {
        CleanupMode.EMPTY -> emptyDirs.sortedBy { it.modified }.take(100)
        CleanupMode.LARGE -> files.sortedByDescending { it.size }.take(50)
        // OLD drops entries with time 0, so files with no known time are never listed. EMPTY keeps
        // 100 entries and the others 50; for sizes 5, 900 and 30, LARGE gives 900, 30, 5.
        CleanupMode.OLD -> files.filter { it.modified > 0 }.sortedBy { it.modified }.take(50)
    }
    return result to limited
}
