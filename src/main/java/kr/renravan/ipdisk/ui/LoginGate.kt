/*
 * Full-screen NAS login shown over the app until a first login succeeds. Logging in tests the typed
 * server through loginTest, which saves the profile, makes it current and ends the gate; a failed
 * login is reported as a toast and the form stays.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import kr.renravan.ipdisk.R

@Composable
fun LoginGate(vm: AppViewModel) {
    var host by remember { mutableStateOf("") }
    var protocol by remember { mutableStateOf(0) }
    var port by remember { mutableStateOf("") }
    var user by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val testing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val field = Modifier.fillMaxWidth()
            Text(stringResource(R.string.loc_nas_login), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.loc_enter_server_info), color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedTextField(host, { host = it }, field, label = { Text(stringResource(R.string.loc_host_address_hint)) }, singleLine = true)
            ProtocolChips(protocol) { protocol = it }
            OutlinedTextField(
                port, { port = it.filter(Char::isDigit) }, field,
                label = { Text(stringResource(R.string.loc_port_default)) },
                placeholder = { Text(defaultPort(protocol).toString()) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
            )
            OutlinedTextField(user, { user = it }, field, label = { Text(stringResource(R.string.loc_username)) }, singleLine = true)
            OutlinedTextField(
                password, { password = it }, field, label = { Text(stringResource(R.string.loc_password)) },
                visualTransformation = PasswordVisualTransformation(), singleLine = true,
            )
            if (testing.value) CircularProgressIndicator()
            else Button(
                onClick = {
                    testing.value = true
                    val profile = formProfile(UUID.randomUUID().toString(), "", host, port, user, password, protocol)
                    scope.launch { loginTest(profile, vm, testing) }
                },
                enabled = host.isNotBlank(),
                modifier = field,
            ) { Text(stringResource(R.string.loc_nas_login)) }
        }
    }
}
