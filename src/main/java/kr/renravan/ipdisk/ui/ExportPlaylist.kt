/*
 * Builds an M3U playlist from the items, ensures a /Playlists folder on the server, uploads the
 * text there, and reports the outcome through a toast and onDone.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem

internal suspend fun AppViewModel.exportPlaylistTo(fileName: String, profile: NasProfile, onDone: (Boolean, String) -> Unit, items: List<PlayItem>) {
    // For example, " mix.m3u" becomes "mix", and a blank name becomes "playlist".
    val name = fileName.trim().removeSuffix(".m3u").ifBlank { "playlist" }
    val sb = StringBuilder("#EXTM3U\n")
    // Each entry uses remotePath, falling back to localPath and then to the item name.
    items.forEach { sb.append("#EXTINF:0,").append(it.name).append('\n').append(it.remotePath ?: it.localPath ?: it.name).append('\n') }
    // The result is not checked, so an already existing folder does not block the upload.
    FtpService.makeDirectory(profile, "/Playlists")
    when (val r = FtpService.uploadText(profile, "/Playlists/$name.m3u", sb.toString())) {
        is Outcome.Ok -> { toast(getApplication<Application>().getString(R.string.s_k_cf7007)); onDone(true, name) }
        is Outcome.Fail -> { toast(r.message); onDone(false, r.message) }
    }
}
