/*
 * Finds groups of identical files under either a local folder or a remote FTP folder, chosen by
 * the local flag. collectGroups walks the tree to gather at most 400 non-empty files, then buckets
 * them by size. It hashes only files whose size is shared, using the view model's md5OfFile;
 * remote files are downloaded to the cache first. Entries with equal hashes form a group, and
 * files that fail to hash are dropped.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal class FindDuplicateGroups(
    private val local: Boolean,
    private val model: AppViewModel,
    private val profile: NasProfile?,
) {
    suspend fun collectGroups(): List<DuplicateGroup> {
        val candidates = mutableListOf<DuplicateEntry>()
        val maxFiles = 400
        if (local) {
            walk(candidates, maxFiles, File(model.localPath), 0)
        } else {
            // Remote mode without a profile returns an empty list instead of walking.
            val p = profile ?: return emptyList()
            walkRemote(candidates, maxFiles, p, model.path, 0)
        }

        // Only files of equal size can be duplicates; hash those to confirm.
        val bySize = candidates.groupBy { it.size }
        val groups = mutableListOf<DuplicateGroup>()
        for ((sz, same) in bySize) {
            // A size held by one file cannot be duplicated, so it is never hashed: with sizes 10,
            // 10 and 20, only the two 10-byte files get hashed.
            if (same.size < 2) continue
            val hashGroups = same.mapNotNull { e ->
                val h = hashOf(e)
                if (h == null) null else h to e
            }.groupBy({ it.first }, { it.second })
            for ((_, members) in hashGroups) {
                if (members.size > 1) groups.add(DuplicateGroup(sz, members))
            }
        }
        return groups.sortedByDescending { it.size }
    }

    /** Remote files are downloaded to a temporary cache file, hashed and then deleted. */
    private suspend fun hashOf(e: DuplicateEntry): String? {
        if (e.isLocal) return model.md5OfFile(File(e.path))
        val p = profile ?: return null
        // The timestamp plus a random suffix keeps concurrent downloads from sharing one cache
        // name.
        val tmp = File(model.getApplication<Application>().cacheDir, "dup_${System.currentTimeMillis()}_${(0..999999).random()}")
        return try {
            if (FtpService.downloadToCache(p, e.path, tmp) is Outcome.Ok) model.md5OfFile(tmp) else null
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            null
        } finally {
            // Runs on success and on failure, so no temporary copy is left behind.
            tmp.delete()
        }
    }

    private fun walk(out: MutableList<DuplicateEntry>, maxFiles: Int, dir: File, depth: Int) {
        // Depth is capped at 8 here and 5 remotely; the count check here and in the loop keeps the
        // list at or below maxFiles.
        if (depth > 8 || out.size >= maxFiles) return
        val children = try {
            dir.listFiles()
        } catch (ex: Exception) {
            null
        } ?: return
        for (f in children) {
            if (out.size >= maxFiles) return
            if (f.isFile && f.length() > 0) {
                out.add(DuplicateEntry(f.name, f.absolutePath, f.length(), true))
            } else if (f.isDirectory) {
                walk(out, maxFiles, f, depth + 1)
            }
        }
    }

    private suspend fun walkRemote(out: MutableList<DuplicateEntry>, maxFiles: Int, profile: NasProfile, dir: String, depth: Int) {
        if (depth > 5 || out.size >= maxFiles) return
        val items = when (val res = FtpService.list(profile, dir)) {
            is Outcome.Ok -> res.value
            is Outcome.Fail -> return
        }
        for (item in items) {
            if (out.size >= maxFiles) return
            // Joins without doubling the slash: "/a/" or "/a" plus "b" both give "/a/b".
            val path = if (dir.endsWith("/")) dir + item.name else "$dir/${item.name}"
            if (item.isDir) {
                walkRemote(out, maxFiles, profile, path, depth + 1)
            } else if (item.size > 0) {
                out.add(DuplicateEntry(item.name, path, item.size, false))
            }
        }
    }
}
