/*
 * Loads a local file's text and hands it to onResult as (text, null) or (null, a localized
 * message).
 */
package kr.renravan.ipdisk.ui

import java.io.File

import android.app.Application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.renravan.ipdisk.R

// Reads the file on the IO dispatcher; a read failure is reported as an error message.
internal suspend fun AppViewModel.readLocalText(file: File, onResult: (String?, String?) -> Unit) {
    val result = withContext(Dispatchers.IO) {
        // readText decodes as UTF-8, and any exception becomes null; an empty file yields "" and
        // still counts as success.
        try { file.readText() } catch (_: Exception) { null }
    }
    if (result != null) onResult(result, null)
    else onResult(null, getApplication<Application>().getString(R.string.s_k_2c7d19))
}
