/*
 * Downloads a remote HWPX file into the cache through FtpService and reports success as a Boolean.
 */
package kr.renravan.ipdisk.ui

import java.io.File

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

suspend fun downloadHwpxToCache(
    profile: NasProfile,
    remotePath: String,
    cache: File
): Boolean = runCatching {
    // A failed download counts as failure, and so does a missing or empty file, since length()
    // returns 0 for both.
    FtpService.downloadToCache(profile, remotePath, cache) is Outcome.Ok && cache.length() > 0L
}.getOrElse { false }
