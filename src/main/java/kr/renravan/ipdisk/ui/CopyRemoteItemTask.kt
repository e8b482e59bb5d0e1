/*
 * Copies one remote item to a destination folder on the same NAS as a tracked transfer. First it
 * builds the source path and picks a target name, with a timestamped copy name when source and
 * destination are the same folder, and passes the target through uniqueRemotePath. Next it
 * registers a transfer task whose retry starts the whole copy again, and runs copyRemoteFile on
 * the IO dispatcher with a fresh cache file. Last it finishes the task, shows a toast, reloads the
 * listing if it is affected and reports to onDone.
 */
package kr.renravan.ipdisk.ui

import android.app.Application

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

internal suspend fun AppViewModel.copyRemoteItemTask(sourceDir: String, item: RemoteItem, destination: String, p: NasProfile, onDone: (Boolean, String?) -> Unit) {
        // Joins with exactly one slash, so both "/a" and "/a/" with "x.jpg" give "/a/x.jpg".
        val from = (if (sourceDir.endsWith("/")) sourceDir else "$sourceDir/") + item.name
        // Trailing slashes are trimmed, so "/a/" and "/a" count as the same folder.
        val sameFolder = sourceDir.trimEnd('/') == destination.trimEnd('/')
        // Splits at the last dot: "report.tar.gz" gives base "report.tar" and ext "gz", while
        // "README" gives base "README" and ext "".
        val base = item.name.substringBeforeLast('.', item.name)
        val ext = item.name.substringAfterLast('.', "")
        // A copy into its own folder would land on its source name, so it becomes for example
        // "photo_copy_<millis>.jpg". A name without an extension gets no trailing dot.
        val newName = if (sameFolder) {
            "${base}_copy_${System.currentTimeMillis()}${if (ext.isNotBlank()) ".$ext" else ""}"
        } else item.name
        val to = uniqueRemotePath(p, (if (destination.endsWith("/")) destination else "$destination/") + newName)
        val task = newTransfer(item.name, getApplication<Application>().getString(R.string.s_k_6acf7a), item.size).also { transfer ->
            transfer.status = getApplication<Application>().getString(R.string.s_k_a3da45)
            // Retry calls copyRemoteItem with the original arguments, so the name and the cache
            // file are chosen again.
            transfer.retry = { copyRemoteItem(p, sourceDir, item, destination, onDone) }
        }
        // The millisecond prefix keeps cache files apart when copies of the same name run close
        // together.
        val cache = File(getApplication<Application>().cacheDir, "copy_${System.currentTimeMillis()}_${item.name}")
        val ok = withContext(Dispatchers.IO) { copyRemoteFile(p, from, cache, task, to, item) }
        finishTransfer(task, ok, if (ok) null else getApplication<Application>().getString(R.string.s_k_7c6c9d))
        if (ok) {
            toast(newName)
            // Reloads the folder on screen (path) only when the copy landed in it.
            if (sameFolder || destination.trimEnd('/') == path.trimEnd('/')) open(p, path)
            onDone(true, newName)
        } else {
            toast(item.name)
            onDone(false, getApplication<Application>().getString(R.string.s_k_7c6c9d))
        }
    }
