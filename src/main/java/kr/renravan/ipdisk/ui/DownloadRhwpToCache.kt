/*
 * Downloads a remote rhwp file into the cache through FtpService, and returns true only if it is
 * non-empty.
 */
package kr.renravan.ipdisk.ui

import java.io.File

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile

suspend fun downloadRhwpToCache(
    profile: NasProfile,
    remotePath: String,
    cache: File
): Boolean = runCatching {
    FtpService.downloadToCache(profile, remotePath, cache)
    // Any thrown failure becomes false.
    cache.length() > 0L
}.getOrElse { false }
