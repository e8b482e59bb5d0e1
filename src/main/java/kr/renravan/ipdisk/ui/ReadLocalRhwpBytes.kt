/*
 * Reads a local file's whole content, returning null instead of throwing when reading fails.
 */
package kr.renravan.ipdisk.ui

import java.io.File

suspend fun readLocalRhwpBytes(file: File): ByteArray? =
    runCatching { file.readBytes() }.getOrNull()
