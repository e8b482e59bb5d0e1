/*
 * SSH terminal for one NAS profile: an interactive shell whose output is appended to a scrolling
 * text area, a command line that sends on Enter, and the connection state under the title. The
 * shell is closed when the screen leaves the composition. Once the shell has closed (or never
 * opened), each command is run on its own over a fresh exec session instead.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.InteractiveSshShellSession
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.SshTerminalSession

// xterm 제어 시퀀스(색상, 커서 이동, 창 제목)와 CR은 출력 영역에 그대로 보이지 않게 뺀다.
private val TERMINAL_CONTROL = Regex("\u001B\\[[0-9;?]*[ -/]*[@-~]|\u001B\\][^\u0007]*\u0007|\r")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SshTerminalScreen(vm: AppViewModel, profile: NasProfile, onBack: () -> Unit) {
    val shell = remember(profile) { InteractiveSshShellSession(profile) }
    // null while connecting, true once the shell has sent output, false after it closed
    var connected by remember(profile) { mutableStateOf<Boolean?>(null) }
    var output by remember(profile) { mutableStateOf("") }
    var command by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val scroll = rememberScrollState()

    DisposableEffect(shell) {
        shell.connect(
            onOutput = { connected = true; output += it.replace(TERMINAL_CONTROL, "") },
            onError = { output += "$it\n" },
            onClose = { connected = false },
        )
        onDispose { shell.disconnect() }
    }
    LaunchedEffect(output) { scroll.scrollTo(scroll.maxValue) }

    fun send() {
        val cmd = command
        command = ""
        if (connected != false) {
            shell.sendCommand(cmd)
        } else if (cmd.isNotBlank()) {
            scope.launch { output += "$ $cmd\n" + SshTerminalSession(profile).executeCommand(cmd) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("${profile.user}@${profile.fullHost}", maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(
                            stringResource(
                                when (connected) {
                                    null -> R.string.loc_ssh_connecting
                                    true -> R.string.loc_ssh_connected
                                    false -> R.string.loc_ssh_disconnected
                                }
                            ),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            Text(
                output,
                Modifier.weight(1f).fillMaxWidth().background(Color.Black)
                    .verticalScroll(scroll).padding(8.dp),
                color = Color.White,
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp
            )
            OutlinedTextField(
                command,
                { command = it },
                Modifier.fillMaxWidth().padding(8.dp),
                placeholder = { Text(stringResource(R.string.loc_ssh_command_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { send() })
            )
        }
    }
}
