/*
 * Reads a downloaded cache file's whole content, returning null when reading fails.
 */
package kr.renravan.ipdisk.ui

import java.io.File

suspend fun readRemoteRhwpBytes(cache: File): ByteArray? =
    runCatching { cache.readBytes() }.getOrNull()
