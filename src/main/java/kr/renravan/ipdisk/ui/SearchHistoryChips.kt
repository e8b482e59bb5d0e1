/*
 * Provides small file-browser UI pieces. The chip row reads one of two search-history lists from
 * the view model, reports a tapped entry through onPick, and asks the view model to clear that
 * same list. getFileExtensionLabel turns a file name into a short uppercase type label. UiFileIcon
 * sizes a canvas and hands drawing to drawFileIcon along with a remembered text measurer.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Horizontally scrolling row of recent searches for the given kind ("nas" or local), with a clear button.
@Composable
fun SearchHistoryChips(vm: AppViewModel, kind: String, onPick: (String) -> Unit) {
    // Any kind other than "nas" falls back to the local history, so an unknown kind string is
    // treated as local.
    val history = if (kind == "nas") vm.nasSearchHistory else vm.localSearchHistory
    // With no entries nothing is composed, so the row and its clear button disappear rather than
    // showing an empty strip.
    if (history.isEmpty()) return
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.History, null, modifier = Modifier.size(16.dp), tint = Color.Gray)
        // Chips are never shown as selected; a tap only forwards the stored text to onPick.
        history.forEach { h -> FilterChip(selected = false, onClick = { onPick(h) }, label = { Text(h, maxLines = 1, overflow = TextOverflow.Ellipsis) }) }
        // The same kind string goes to clearSearchHistory, so only the list being shown is
        // cleared.
        IconButton(onClick = { vm.clearSearchHistory(kind) }, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Filled.Close, "기록 삭제", modifier = Modifier.size(14.dp), tint = Color.Gray)
        }
    }
}

fun getFileExtensionLabel(name: String): String {
    val lower = name.lowercase()
    // Matching is case-insensitive, and these extensionless names get fixed labels before the
    // extension rule runs.
    when (lower) {
        "dockerfile" -> return "DOCKER"
        "makefile" -> return "MAKE"
        "jenkinsfile" -> return "JENKINS"
    }
    if (lower.startsWith(".env") || lower == "env") return "ENV"
    if (lower == "license" || lower.startsWith("license.")) return "LIC"

    // The extension is everything after the last dot. No dot, a trailing dot or a blank tail gives
    // FILE. For example, "archive.tar.gz" gives "GZ", and "notes.markdown" is cut to "MARKD".
    val ext = name.substringAfterLast('.', "").uppercase()
    return if (ext.isNotBlank()) {
        if (ext.length > 5) ext.take(5) else ext
    } else {
        "FILE"
    }
}

@Composable
fun UiFileIcon(
    name: String,
    isDir: Boolean,
    modifier: Modifier = Modifier,
    iconSize: androidx.compose.ui.unit.Dp = 32.dp,
) {
    // Remembered so the same measurer survives recomposition and is handed to drawFileIcon on
    // every draw.
    val textMeasurer = androidx.compose.ui.text.rememberTextMeasurer()
    androidx.compose.foundation.Canvas(modifier = modifier.size(iconSize)) {
        drawFileIcon(isDir, name, textMeasurer, iconSize.value, this)
    }
}
