/*
 * Reads a named playlist from the server's /Playlists folder and replaces the shared play queue
 * with its entries. On failure the queue is left untouched and onDone receives an empty list.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem

/** 서버의 .m3u를 받아 현재 재생 큐로 불러온다. */
internal class ImportPlaylistAction(
    private val fileName: String,
    private val profile: NasProfile,
    private val viewModel: AppViewModel,
    private val onDone: (List<PlayItem>) -> Unit,
) {
    suspend operator fun invoke() {
        // Stripping the suffix and adding it back makes "mix" and "mix.m3u" both resolve to
        // /Playlists/mix.m3u.
        val name = fileName.removeSuffix(".m3u")
        val p = "/Playlists/$name.m3u"
        when (val r = FtpService.downloadText(profile, p)) {
            is Outcome.Fail -> {
                viewModel.toast(r.message)
                onDone(emptyList())
            }
            is Outcome.Ok -> {
                // Each non-blank line that does not start with # becomes an item built from the
                // text after its last slash and from the full line.
                val items = r.value.lineSequence()
                    .map { it.trim() }
                    .filter { it.isNotEmpty() && !it.startsWith("#") }
                    .map { line ->
                        PlayItem(
                            line.substringAfterLast('/'),
                            isVideoFileName(line),
                            profile.id,
                            line,
                        )
                    }
                    .toList()
                viewModel.playQueue.clear()
                viewModel.playQueue.addAll(items)
                // Playback restarts at the first entry before the queue is saved.
                viewModel.playIndex = 0
                viewModel.persistQueue()
                viewModel.toast("${items.size}곡을 불러왔습니다.")
                onDone(items)
            }
        }
    }
}
