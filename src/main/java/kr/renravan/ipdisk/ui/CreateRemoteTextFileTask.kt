/*
 * Creates an empty remote text file by uploading an empty string to a free path in the given
 * folder. On success it shows a toast, reloads the folder on screen and calls onDone(true, null).
 * On failure it passes the failure message to onDone.
 */
package kr.renravan.ipdisk.ui

import android.app.Application

import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

internal suspend fun AppViewModel.createRemoteTextFileTask(name: String, folder: String, p: NasProfile, onDone: (Boolean, String?) -> Unit) {
        // A blank or whitespace-only name falls back to a name from string resources.
        val base = name.trim().ifBlank { getApplication<Application>().getString(R.string.s_txt_f2ffcc) }
        // Only the last path segment is checked for a dot: "notes" becomes "notes.txt",
        // "a.b/notes" becomes "a.b/notes.txt", and "log.md" stays as it is.
        val finalName = if (base.substringAfterLast('/').contains('.')) base else "$base.txt"
        // A name already in the folder gets a free one ("memo_1.txt"), so no file is emptied.
        val remotePath = uniqueRemotePath(p, (if (folder.endsWith("/")) folder else "$folder/") + finalName)
        when (val result = FtpService.uploadText(p, remotePath, "")) {
            is Outcome.Ok -> {
                toast(getApplication<Application>().getString(R.string.s_k_7a4e20))
                // Reopens the view model's current path, which need not be the folder written to.
                open(p, path)
                onDone(true, null)
            }
            is Outcome.Fail -> onDone(false, result.message)
        }
    }
