/*
 * Extracts a local HWPX file's text as a (text, error) pair, catching any Exception instead of
 * propagating it.
 */
package kr.renravan.ipdisk.ui

import android.app.Application

import java.io.File

import kr.renravan.ipdisk.R

suspend fun AppViewModel.openHwpxLocalText(file: File): Pair<String, String?> = try {
    Pair(extractHwpxText(file), null)
} catch (e: Exception) {
    // A missing or blank exception message falls back to a localized resource string.
    Pair("", e.message?.takeIf { it.isNotBlank() } ?: getApplication<Application>().getString(R.string.s_hwpx_ac6836))
}
