/*
 * Adds a NAS profile, or edits the one given, with a connection test of the typed values
 * (testConnection, shown through the view model's test fields) before saving. A blank port means
 * the protocol's default port. The protocol chips are shared with the login gate.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.util.UUID
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

// Protocols of the chips: 0 FTP, 1 FTPS (explicit), 2 FTPS implicit, 3 SFTP.
private val PROTOCOLS = listOf("FTP", "FTPS", "FTPS (990)", "SFTP")

/**
 * Order matters: useSftp is checked first, so a profile with both useSftp and useFtps maps to 3,
 * and implicitFtps only counts when useFtps is also set. The result indexes PROTOCOLS and is the
 * same code that formProfile turns back into flags.
 */
internal fun protocolOf(p: NasProfile): Int = when {
    p.useSftp -> 3
    p.useFtps && p.implicitFtps -> 2
    p.useFtps -> 1
    else -> 0
}

/**
 * Codes 0 and 1 share port 21, and any other value, including one outside 0 to 3, also falls back
 * to 21.
 */
internal fun defaultPort(protocol: Int): Int = when (protocol) {
    2 -> 990
    3 -> 22
    else -> 21
}

/** A profile from typed values; a blank or invalid port gives the protocol's default. */
internal fun formProfile(
    id: String, name: String, host: String, port: String, user: String, password: String, protocol: Int,
    verifyCertificate: Boolean = false, autoLogin: Boolean = false, startPath: String = "/", timeout: String = "",
) = NasProfile(
    id = id, name = name.trim().ifEmpty { host.trim() }, host = host.trim(), user = user.trim(), password = password,
    autoLogin = autoLogin, useFtps = protocol == 1 || protocol == 2, useSftp = protocol == 3,
    port = port.toIntOrNull() ?: defaultPort(protocol), implicitFtps = protocol == 2,
    verifyCertificate = verifyCertificate, startPath = startPath.trim().ifEmpty { "/" },
    timeoutSeconds = timeout.toIntOrNull() ?: 10,
)

/** The server fields of the login gate and the register screen: address, protocol, port, user, password. */
@Composable
internal fun ServerFields(
    host: MutableState<String>, protocol: MutableState<Int>, port: MutableState<String>,
    user: MutableState<String>, password: MutableState<String>,
) {
    // One full-width modifier is shared by every field in this group.
    val field = Modifier.fillMaxWidth()
    // The host is stored exactly as typed; trimming happens only in formProfile.
    OutlinedTextField(host.value, { host.value = it }, field, label = { Text(stringResource(R.string.loc_host_address_hint)) }, singleLine = true)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The chip index is the protocol code, so the PROTOCOLS order must stay in step with
        // protocolOf, defaultPort and formProfile.
        PROTOCOLS.forEachIndexed { i, label ->
            FilterChip(selected = protocol.value == i, onClick = { protocol.value = i }, label = { Text(label) })
        }
    }
    // Input is filtered to digits, so the value is empty or numeric. An empty value, or one too
    // long for an Int such as "99999999999", makes toIntOrNull return null and formProfile uses
    // the protocol default. The placeholder shows that default for the current chip.
    OutlinedTextField(
        port.value, { port.value = it.filter(Char::isDigit) }, field,
        label = { Text(stringResource(R.string.loc_port_default)) },
        placeholder = { Text(defaultPort(protocol.value).toString()) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
    )
    // The user name is trimmed when the profile is built, but the password never is.
    OutlinedTextField(user.value, { user.value = it }, field, label = { Text(stringResource(R.string.loc_username)) }, singleLine = true)
    // Masking is visual only; the state still holds the plain password.
    OutlinedTextField(
        password.value, { password.value = it }, field, label = { Text(stringResource(R.string.loc_password)) },
        visualTransformation = PasswordVisualTransformation(), singleLine = true,
    )
}

/**
 * TopAppBar is an experimental Material3 API, so the opt-in is required.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(vm: AppViewModel, existing: NasProfile?, onDone: () -> Unit) {
    // The name and the other form-only fields use delegated vars, while host, protocol, port, user
    // and password stay as MutableState holders because ServerFields writes into them directly.
    // Each remember has no key, so these starting values are read from existing only when the
    // screen enters composition.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    val host = remember { mutableStateOf(existing?.host ?: "") }
    // A new profile starts on code 0, FTP.
    val protocol = remember { mutableStateOf(existing?.let { protocolOf(it) } ?: 0) }
    // An edited profile shows its stored port as digits, for example "21", rather than a blank
    // field.
    val port = remember { mutableStateOf(existing?.port?.toString() ?: "") }
    val user = remember { mutableStateOf(existing?.user ?: "") }
    val password = remember { mutableStateOf(existing?.password ?: "") }
    var startPath by remember { mutableStateOf(existing?.startPath ?: "/") }
    // Kept as text for the field; a blank value becomes 10 seconds again in formProfile.
    var timeout by remember { mutableStateOf((existing?.timeoutSeconds ?: 10).toString()) }
    // Defaults to no certificate check for a new profile.
    var verify by remember { mutableStateOf(existing?.verifyCertificate ?: false) }
    // An edited profile keeps its id, so saving replaces it.
    val id = remember { existing?.id ?: UUID.randomUUID().toString() }
    // Each opening starts with no connection-test result.
    LaunchedEffect(Unit) { vm.testMessage = null }
    // Rebuilt on each call, so test and save both use the values on screen at tap time. autoLogin
    // has no field here and is carried over from existing, or false for a new profile.
    fun profile() = formProfile(id, name, host.value, port.value, user.value, password.value, protocol.value, verify, existing?.autoLogin ?: false, startPath, timeout)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (existing == null) R.string.loc_add else R.string.loc_menu_edit)) },
                navigationIcon = { IconButton(onClick = onDone) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { pad ->
        Column(
            Modifier.padding(pad).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val field = Modifier.fillMaxWidth()
            // A blank name is replaced by the trimmed host in formProfile.
            OutlinedTextField(name, { name = it }, field, label = { Text("이름") }, singleLine = true)
            ServerFields(host, protocol, port, user, password)
            // Trimmed when saved, and a blank value becomes "/".
            OutlinedTextField(startPath, { startPath = it }, field, label = { Text("시작 폴더") }, singleLine = true)
            // Digits only, so formProfile either parses it or falls back to 10.
            OutlinedTextField(
                timeout, { timeout = it.filter(Char::isDigit) }, field,
                label = { Text(stringResource(R.string.loc_connection_timeout)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
            )
            // The checkbox appears only for the two FTPS codes, but verify is still passed to
            // formProfile for every protocol, so a value ticked earlier survives a switch to FTP
            // or SFTP.
            if (protocol.value == 1 || protocol.value == 2) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The semicolon puts the checkbox and its label side by side in the same row.
                    Checkbox(verify, { verify = it }); Text("인증서 확인")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled while a test runs, so only one test is in flight from this button, and
                // also while the host is blank.
                OutlinedButton(onClick = { vm.testConnection(profile()) }, enabled = host.value.isNotBlank() && !vm.testing) {
                    Text("접속 테스트")
                }
                // Saving needs only a non-blank host and does not wait for, or depend on, a
                // connection test; the screen closes right after vm.save is called.
                Button(onClick = { vm.save(profile()); onDone() }, enabled = host.value.isNotBlank()) { Text("저장") }
            }
            // The progress bar replaces the message while testing; afterwards the message uses the
            // primary colour when testOk is true and the error colour otherwise.
            if (vm.testing) LinearProgressIndicator(field)
            else vm.testMessage?.let { Text(it, color = if (vm.testOk) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error) }
        }
    }
}
