/*
 * Lists the NAS /Playlists folder over FTP and passes the sorted playlist names to the callback.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/** Names of .m3u playlists in the NAS /Playlists folder. */
suspend fun listPlaylists(profile: NasProfile, onResult: (List<String>) -> Unit) {
    val names = when (val r = FtpService.list(profile, "/Playlists")) {
        is Outcome.Ok -> r.value.filter { !it.isDir && it.name.endsWith(".m3u", ignoreCase = true) }
            .map { it.name.removeSuffix(".m3u") }.sorted()
        is Outcome.Fail -> emptyList()
    }
    onResult(names)
}
