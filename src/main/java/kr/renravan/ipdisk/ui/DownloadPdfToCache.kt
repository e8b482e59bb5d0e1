/*
 * Downloads a remote PDF into the cache through FtpService and reports success as a Boolean.
 */
package kr.renravan.ipdisk.ui

import java.io.File

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

suspend fun downloadPdfToCache(
    profile: NasProfile,
    remotePath: String,
    cache: File
): Boolean = runCatching {
    // A failed download, any thrown failure or a zero-length result yields false.
    FtpService.downloadToCache(profile, remotePath, cache) is Outcome.Ok && cache.length() > 0L
}.getOrElse { false }
