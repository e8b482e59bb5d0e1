/*
 * Extracts text from an already downloaded HWPX cache file as a (text, error) pair, catching any
 * Exception.
 */
package kr.renravan.ipdisk.ui

import android.app.Application

import java.io.File

import kr.renravan.ipdisk.R

suspend fun AppViewModel.openHwpxRemoteText(cache: File): Pair<String, String?> = try {
    Pair(extractHwpxText(cache), null)
} catch (e: Exception) {
    // On failure, the text is empty and the error is never blank.
    Pair("", e.message?.takeIf { it.isNotBlank() } ?: getApplication<Application>().getString(R.string.s_hwpx_ac6836))
}
