/*
 * Downloads a remote HWPX file into the cache through FtpService and reports success as a Boolean.
 */
package kr.renravan.ipdisk.ui

import java.io.File

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile

suspend fun downloadHwpxToCache(
    profile: NasProfile,
    remotePath: String,
    cache: File
): Boolean = runCatching {
    FtpService.downloadToCache(profile, remotePath, cache)
    // A missing or empty file counts as failure, since length() returns 0 for both.
    cache.length() > 0L
}.getOrElse { false }
