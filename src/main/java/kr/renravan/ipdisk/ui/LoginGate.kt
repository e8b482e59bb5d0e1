/*
 * Full-screen NAS login shown over the app until a first login succeeds. Logging in tests the typed
 * server through tryLogin, which saves the profile, makes it current and ends the gate; a failed
 * login is reported as a toast and the form stays.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import kr.renravan.ipdisk.R

@Composable
fun LoginGate(vm: AppViewModel) {
    // Held with remember, not rememberSaveable, so typed values survive recomposition but are lost
    // if the activity is recreated, such as on rotation.
    val host = remember { mutableStateOf("") }
    // An index that ServerFields edits and formProfile receives; the form starts at 0.
    val protocol = remember { mutableStateOf(0) }
    // Kept as raw text; formProfile gets the string as typed, including an empty one.
    val port = remember { mutableStateOf("") }
    val user = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // While true, a spinner replaces the button so a second press can't start another login;
    // tryLogin receives this holder, and the button returns only when something sets it back to
    // false.
    val testing = remember { mutableStateOf(false) }
    // Coroutines launched here are cancelled when the gate leaves composition, so a pending login
    // stops once the gate is gone.
    val scope = rememberCoroutineScope()

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the login button uses this modifier.
            val field = Modifier.fillMaxWidth()
            Text(stringResource(R.string.loc_nas_login), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.loc_enter_server_info), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // ServerFields gets the holders themselves, so its edits land in this gate's state.
            ServerFields(host, protocol, port, user, password)
            // The button stays disabled while the host is blank, and each press builds a profile
            // with a fresh random UUID as its id.
            if (testing.value) CircularProgressIndicator()
            else Button(
                onClick = {
                    testing.value = true
                    val profile = formProfile(UUID.randomUUID().toString(), "", host.value, port.value, user.value, password.value, protocol.value)
                    scope.launch { tryLogin(profile, vm, testing) }
                },
                enabled = host.value.isNotBlank(),
                modifier = field,
            ) { Text(stringResource(R.string.loc_nas_login)) }
        }
    }
}
