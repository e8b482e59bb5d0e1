/*
 * The in-app transfers: the list with cancel and retry (TransferDialog, shown by MainActivity while
 * vm.showTransfers is set), the banner of the running one above the file list, and the menu item
 * that stops background transfers.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private fun TransferTask.fraction(): Float = if (total > 0) (bytes.toFloat() / total).coerceIn(0f, 1f) else 0f

@Composable
fun TransferDialog(vm: AppViewModel) {
    AlertDialog(
        onDismissRequest = { vm.setShowTransfers(false) },
        title = { Text(S.transfersTitle) },
        text = {
            if (vm.transfers.isEmpty()) Text(S.transfersNone)
            else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                items(vm.transfers.size) { i ->
                    val t = vm.transfers[vm.transfers.size - 1 - i]
                    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Text("${t.direction} · ${t.name}", style = MaterialTheme.typography.bodyMedium)
                        LinearProgressIndicator(progress = { t.fraction() }, modifier = Modifier.fillMaxWidth())
                        Text("${t.status} · ${readable(t.bytes)} / ${readable(t.total)}", style = MaterialTheme.typography.labelSmall)
                        t.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }
                        Row {
                            if (t.running) TextButton(onClick = { t.cancelled.set(true) }) { Text(S.cancelTransfer) }
                            val retry = t.retry
                            if (!t.running && t.error != null && retry != null) TextButton(onClick = { vm.transfers.remove(t); retry() }) { Text(S.retryTransfer) }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { vm.setShowTransfers(false) }) { Text(S.close) } },
        dismissButton = { TextButton(onClick = { vm.transfers.removeAll { !it.running } }) { Text(S.clearFinished) } },
    )
}

/** The running in-app transfer, if any; a tap opens the transfer list. */
@Composable
fun ActiveTransferBanner(vm: AppViewModel) {
    val t = vm.transfers.lastOrNull { it.running } ?: return
    Column(Modifier.fillMaxWidth().clickable { vm.setShowTransfers(true) }.padding(horizontal = 12.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${t.direction} · ${t.name} · ${(t.fraction() * 100).toInt()}%", style = MaterialTheme.typography.labelSmall)
        }
        LinearProgressIndicator(progress = { t.fraction() }, modifier = Modifier.fillMaxWidth())
    }
}

@Composable
fun StopBackgroundMenuItem(vm: AppViewModel, onClick: () -> Unit) {
    DropdownMenuItem(text = { Text(S.stopBackground) }, onClick = {
        onClick()
        vm.stopBackgroundWork()
        vm.toast(S.stoppedBackground)
    })
}
