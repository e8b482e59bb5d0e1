/*
 * The three dialogs of a NAS row menu: storage usage (df -h over SSH), system info (the profile's
 * connection details and a connection test) and the profile's QR code (its address as a URL,
 * without the password).
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlin.jvm.internal.Ref
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

/**
 * Runs the storage check for one profile and shows its output. All three holders are remembered
 * with profile as key, so a different profile starts over with a fresh flag, empty output and the
 * spinner, and both effects restart with it.
 */
@Composable
internal fun StorageUsageDialog(profile: NasProfile, onDismiss: () -> Unit) {
    // This is a plain Kotlin box rather than Compose state, so writing element does not recompose.
    // The same object goes to both effects, so they share one flag.
    val active = remember(profile) { Ref.BooleanRef().apply { element = true } }
    val output = remember(profile) { mutableStateOf("") }
    // Starts true, so the dialog shows the spinner until storageUsageCheck sets it false; output
    // is drawn only after that.
    val loading = remember(profile) { mutableStateOf(true) }
    // The lambda's value is the effect's dispose result. It runs when the dialog leaves
    // composition or the profile key changes, and the check's coroutine below is cancelled on the
    // same events.
    DisposableEffect(profile) { StorageUsageDisposable(active) }
    LaunchedEffect(profile) { storageUsageCheck(profile, active, output, loading) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.loc_close)) } },
        title = { Text(stringResource(R.string.loc_dropdown_storage_info)) },
        text = {
            if (loading.value) CircularProgressIndicator()
            else Text(
                output.value, fontFamily = FontFamily.Monospace,
                modifier = Modifier.verticalScroll(rememberScrollState()).horizontalScroll(rememberScrollState()),
            )
        },
    )
}

/**
 * Shows the profile's stored connection fields at once, next to the outcome of testNasConnection,
 * which runs once per profile key.
 */
@Composable
internal fun SystemInfoDialog(profile: NasProfile, onDismiss: () -> Unit) {
    val testing = remember(profile) { mutableStateOf(true) }
    val testResult = remember(profile) { mutableStateOf<String?>(null) }
    LaunchedEffect(profile) { testNasConnection(profile, testing, testResult) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.loc_close)) } },
        title = { Text(stringResource(R.string.loc_dropdown_system_info)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(profile.name)
                Text("${protocolLabel(profile)} · ${profile.fullHost}:${profile.port}")
                Text("${stringResource(R.string.loc_username)}: ${profile.user}")
                Text("${stringResource(R.string.loc_connection_timeout)}: ${profile.timeoutSeconds}")
                Text(profile.startPath)
                // With testing already false, a null result shows as an empty line.
                if (testing.value) CircularProgressIndicator() else Text(testResult.value ?: "")
            }
        },
    )
}

/** The profile's address as a URL, e.g. "sftp://user@nas.example:22/", without the password. */
internal fun profileQrText(p: NasProfile): String {
    // useSftp is checked first, so a profile with both flags gives "sftp". Implicit FTPS is not
    // told apart here, unlike in protocolLabel.
    val scheme = when {
        p.useSftp -> "sftp"
        p.useFtps -> "ftps"
        else -> "ftp"
    }
    // startPath is appended right after the port with nothing added, so with port 21 and startPath
    // "/music" the text ends ":21/music".
    return "$scheme://${p.user}@${p.fullHost}:${p.port}${p.startPath}"
}

/**
 * Draws a size×size black-on-white QR code of text. UTF-8 is passed so that non-ASCII user names
 * and paths are encoded as UTF-8.
 */
private fun qrBitmap(text: String, size: Int): Bitmap {
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
    // The array is filled row by row: index i is column i % size and row i / size. With size 512,
    // index 513 is the cell at column 1, row 1.
    val pixels = IntArray(size * size) { if (m[it % size, it / size]) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

@Composable
internal fun ProfileQrDialog(profile: NasProfile, onDismiss: () -> Unit) {
    val text = profileQrText(profile)
    // Keyed on the text, so the 512-pixel encode runs again only when the address changes, not on
    // every recomposition.
    val bitmap = remember(text) { qrBitmap(text, 512) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.loc_close)) } },
        title = { Text(profile.name) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(bitmap.asImageBitmap(), null, Modifier.size(240.dp))
                Text(text)
            }
        },
    )
}
