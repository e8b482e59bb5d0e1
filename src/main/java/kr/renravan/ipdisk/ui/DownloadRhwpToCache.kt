/*
 * Downloads a remote rhwp file into the cache through FtpService, and returns true only if the
 * download succeeds and the file is non-empty.
 */
package kr.renravan.ipdisk.ui

import java.io.File

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

suspend fun downloadRhwpToCache(
    profile: NasProfile,
    remotePath: String,
    cache: File
): Boolean = runCatching {
    // A failed download or any thrown failure becomes false.
    FtpService.downloadToCache(profile, remotePath, cache) is Outcome.Ok && cache.length() > 0L
}.getOrElse { false }
