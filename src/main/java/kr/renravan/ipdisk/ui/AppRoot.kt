/*
 * Builds the app's Compose root: a string-route navigation graph whose profile routes carry a
 * profile id that each destination resolves against vm.profiles. It also emits overlays after the
 * NavHost: the update prompt, the run-time choice dialog, the media player, transfers and the
 * login gate. Screens and overlays share one AppViewModel, and its observable fields (updateInfo,
 * playerOpen, showTransfers, isLoggedIn, incomingIntent) decide which overlays are composed. Share
 * and deep-link intents are consumed once by a LaunchedEffect that clears vm.incomingIntent before
 * acting, then queues uploads or opens a folder and navigates there.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.io.File
import java.util.Locale
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.AppUpdater

@Composable
fun AppRoot(vm: AppViewModel = viewModel()) {
    val nav = rememberNavController()
    // Held with plain remember, so it records only within this composition whether the run-time
    // dialog below was answered or dismissed.
    var askedRun by remember { mutableStateOf(false) }

    NavHost(navController = nav, startDestination = "list") {
        composable("list") {
            NasListScreen(
                vm = vm,
                onAdd = { nav.navigate("register/new") },
                onEdit = { nav.navigate("register/${it.id}") },
                onOpen = {
                    vm.openProfile(it)
                    nav.navigate("files/${it.id}")
                },
                onLocal = { nav.navigate("local") },
                onAudio = { nav.navigate("audio") },
                onPlaylist = { nav.navigate("playlist") },
                onSsh = { nav.navigate("ssh/${it.id}") },
            )
        }
        // The add flow navigates with the literal id "new", which normally matches no profile, so
        // existing is null and RegisterScreen gets no profile to edit.
        composable("register/{id}") { st ->
            val id = st.arguments?.getString("id")
            val existing = vm.profiles.firstOrNull { it.id == id }
            RegisterScreen(vm, existing) { nav.popBackStack() }
        }
        // The profile is looked up on every composition; if it has been removed while this route
        // is on the back stack, an error message with a back button is shown instead of
        // FileScreen.
        composable("files/{id}") { st ->
            val p = vm.profiles.firstOrNull { it.id == st.arguments?.getString("id") }
            if (p != null) {
                FileScreen(vm, p,
                    onExit = { nav.popBackStack() },
                    onLocal = { nav.navigate("local") },
                    onAudio = { nav.navigate("audio") },
                    onPlaylist = { nav.navigate("playlist") })
            } else {
                Column(Modifier.fillMaxSize().padding(24.dp),
                    Arrangement.Center, Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.s_nas_ef4289),
                        color = MaterialTheme.colorScheme.error)
                    Button({ nav.popBackStack() }, Modifier.padding(top = 12.dp)) { Text(stringResource(R.string.s_1f69e9)) }
                }
            }
        }
        // Same lookup and fallback as the files route, but the fallback texts are written inline.
        composable("ssh/{id}") { st ->
            val p = vm.profiles.firstOrNull { it.id == st.arguments?.getString("id") }
            if (p != null) {
                SshTerminalScreen(vm, p) { nav.popBackStack() }
            } else {
                Column(Modifier.fillMaxSize().padding(24.dp),
                    Arrangement.Center, Alignment.CenterHorizontally) {
                    Text("NAS 프로필을 찾을 수 없습니다.",
                        color = MaterialTheme.colorScheme.error)
                    Button({ nav.popBackStack() }, Modifier.padding(top = 12.dp)) { Text("뒤로") }
                }
            }
        }
        composable("local") {
            LocalStorageScreen(vm) { nav.popBackStack() }
        }
        composable("audio") {
            PlayFolderScreen(vm) { nav.popBackStack() }
        }
        composable("playlist") {
            PlayListScreen(vm) { nav.popBackStack() }
        }
    }

    // The dialog exists only while updateInfo is non-null; every exit sets it to null. Confirm
    // clears it before starting the download so the prompt is gone on the next recomposition.
    vm.updateInfo?.let { info ->
        val context = LocalContext.current
        AlertDialog(
            onDismissRequest = { vm.updateInfo = null },
            title = { Text("업데이트 안내 (${info.versionName})") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("새로운 버전(${info.versionName})이 출시되었습니다.")
                    Text(info.changelog, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    Text("지금 업데이트하시겠습니까?")
                }
            },
            confirmButton = {
                Button(onClick = {
                    vm.updateInfo = null
                    AppUpdater.downloadAndInstall(context, info.apkUrl)
                }) { Text(stringResource(R.string.s_6b8422)) }
            },
            dismissButton = {
                TextButton(onClick = { vm.updateInfo = null }) { Text(stringResource(R.string.s_2260a9)) }
            }
        )
    }

    // 실행 시 선택 다이얼로그
    if (vm.alwaysAskOnRun && !askedRun && vm.profiles.isNotEmpty()) {
        // Shown only when the setting asks on every run, the question has not been answered, and
        // at least one profile exists. Each button and dismissal sets askedRun so it never returns
        // in this composition. Confirm with no active profile just closes it.
        AlertDialog(
            onDismissRequest = { askedRun = true },
            title = { Text(stringResource(R.string.s_312086072)) },
            text = { Text(stringResource(R.string.s_382560935)) },
            confirmButton = {
                Button(onClick = {
                    askedRun = true
                    vm.activeProfile()?.let {
                        vm.open(it, "/")
                        // launchSingleTop keeps a second files entry from being pushed when that
                        // destination is already on top.
                        nav.navigate("files/${it.id}") { launchSingleTop = true }
                    }
                }) { Text(stringResource(R.string.s_1776366684)) }
            },
            dismissButton = { TextButton({ askedRun = true }) { Text(stringResource(R.string.s_52620819)) } }
        )
    }

    if (vm.playerOpen) {
        MediaPlayerDialog(
            vm = vm,
            onOpenFolder = { track ->
                vm.closePlayer()
                val lp = track.localPath
                if (lp != null) {
                    // A local track opens its parent folder when that folder still exists;
                    // otherwise a toast is shown, but the local screen is opened either way.
                    val parent = File(track.localPath).parentFile
                    if (parent != null && parent.isDirectory) {
                        vm.openLocalFolder(parent)
                    } else {
                        vm.toast(AppStrings.get(R.string.s_k_d1cf08))
                    }
                    nav.navigate("local") { launchSingleTop = true }
                } else if (track.profileId != null) {
                    val p = vm.profiles.firstOrNull { it.id == track.profileId }
                    if (p == null) {
                        vm.toast(AppStrings.get(R.string.s_nas_5f27bb))
                    } else {
                        // Opens the remote track's folder: "/music/a.mp3" gives "/music", "/a.mp3"
                        // gives "" and then "/", and a null path gives "/". A path with no slash,
                        // such as "a.mp3", is kept whole, because substringBeforeLast returns the
                        // input when the delimiter is missing.
                        val parent = track.remotePath?.substringBeforeLast('/')?.ifEmpty { "/" } ?: "/"
                        vm.open(p, parent)
                        nav.navigate("files/${p.id}") { launchSingleTop = true }
                    }
                } else {
                    vm.toast(AppStrings.get(R.string.s_k_38bcf4))
                }
            },
        )
    }

    if (vm.showTransfers) {
        TransferDialog(vm)
    }

    // 미로그인 시 로그인 게이트 표시
    if (!vm.isLoggedIn) {
        LoginGate(vm)
    }

    // 외부 앱(Share / 딥링크)에서 진입했을 때 처리
    LaunchedEffect(vm.incomingIntent) {
        // The effect is keyed on incomingIntent, so setting it to null restarts the effect once
        // more. That run returns here at once, so each intent is handled only once.
        val intent = vm.incomingIntent ?: return@LaunchedEffect
        vm.incomingIntent = null  // 한 번 처리하면 클리어
        when (intent.action) {
            android.content.Intent.ACTION_SEND,
            android.content.Intent.ACTION_SEND_MULTIPLE -> {
                // 여러 개 목록을 먼저 보고, 없으면 단일 스트림을 사용
                val list = if (Build.VERSION.SDK_INT >= 33)
                    // From API 33 the typed overload is used; older releases fall back to the
                    // deprecated untyped call.
                    intent.getParcelableArrayListExtra(
                        android.content.Intent.EXTRA_STREAM, Uri::class.java)
                else @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra<Uri>(android.content.Intent.EXTRA_STREAM)
                // A single share usually has no stream list, so the list is null and the single
                // EXTRA_STREAM Uri is used; null entries in either case are dropped.
                val uris: List<Uri> = list?.filterNotNull() ?: run {
                    val u = if (Build.VERSION.SDK_INT >= 33)
                        intent.getParcelableExtra(
                            android.content.Intent.EXTRA_STREAM, Uri::class.java)
                    else @Suppress("DEPRECATION")
                        // as? Uri turns a parcelable that is not a Uri into null, which
                        // listOfNotNull then drops.
                        intent.getParcelableExtra<Parcelable>(android.content.Intent.EXTRA_STREAM) as? Uri
                    listOfNotNull(u)
                }
                if (uris.isNotEmpty()) {
                    // 활성 프로필 (없으면 첫 NAS) 에 업로드
                    val target = (vm.activeProfile() ?: vm.profiles.firstOrNull())
                    if (target != null) {
                        // If the target is the profile being browsed, files go into the current
                        // folder; otherwise they go into its root.
                        val path = if (vm.currentProfileId == target.id) vm.path else "/"
                        vm.uploadMultiple(target, uris, path)
                        // The count is the number of Uris queued, not the number uploaded
                        // successfully.
                        vm.toast("${uris.size}개 파일을 업로드합니다.")
                    }
                }
            }
            android.content.Intent.ACTION_VIEW -> {
                // A VIEW intent without data is ignored.
                val uri = intent.data ?: return@LaunchedEffect
                // Any host is accepted under the custom scheme, but https links must have exactly
                // this host and the path "/open".
                if (uri.scheme == "ipdisk" || (uri.scheme == "https" && uri.host == "ipdisk.co.kr" && uri.path == "/open")) {
                    val profileId = uri.getQueryParameter("profile")
                    val path = uri.getQueryParameter("path") ?: "/"
                    // A missing or unknown profile parameter falls back to the active profile, and
                    // a missing path opens "/".
                    val p = vm.profiles.firstOrNull { it.id == profileId } ?: vm.activeProfile()
                    if (p != null) {
                        vm.open(p, path)
                        nav.navigate("files/${p.id}") { launchSingleTop = true }
                        vm.toast(AppStrings.get(R.string.s_k_316c68))
                    } else {
                        vm.toast(AppStrings.get(R.string.s_nas_04646c))
                    }
                }
            }
        }
    }
}
