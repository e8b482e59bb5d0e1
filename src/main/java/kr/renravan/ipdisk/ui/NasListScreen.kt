/*
 * The start screen: the saved NAS profiles with their status dot and row menu, or, with the history
 * toggle on, the recently visited server folders. The row menu's storage, system info and QR
 * entries set a profile holder here, and the matching dialog shows while it is non-null.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.NasStatus

/**
 * Builds the start screen from vm.profiles and vm.recentPlaces, both read during composition. The
 * row menus and the three dialogs are coordinated through the nullable holders remembered below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NasListScreen(
    vm: AppViewModel,
    onAdd: () -> Unit,
    onEdit: (NasProfile) -> Unit,
    onOpen: (NasProfile) -> Unit,
    onLocal: () -> Unit,
    onAudio: () -> Unit,
    onPlaylist: () -> Unit,
    onSsh: (NasProfile) -> Unit,
) {
    // The profile whose row menu is open. A row's dropdown expands only when this holds its id, so
    // at most one menu is open at a time.
    val menuFor = remember { mutableStateOf<NasProfile?>(null) }
    // Each of these three turns its dialog on at the end of this function while non-null, and each
    // dialog's dismiss sets it back to null.
    val storageProfile = remember { mutableStateOf<NasProfile?>(null) }
    val infoProfile = remember { mutableStateOf<NasProfile?>(null) }
    val qrProfile = remember { mutableStateOf<NasProfile?>(null) }
    // The history toggle starts false, so the profile list shows on entry.
    val showRecentOnly = remember { mutableStateOf(false) }

    // Every profile is checked against its server when the screen shows and when the list changes.
    LaunchedEffect(vm.profiles.toList()) { vm.refreshStatus() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    IconButton(onClick = { showRecentOnly.value = !showRecentOnly.value }) {
                        Icon(Icons.Default.History, null, tint = if (showRecentOnly.value) MaterialTheme.colorScheme.primary else LocalContentColor.current)
                    }
                    IconButton(onClick = onLocal) { Icon(Icons.Default.PhoneAndroid, null) }
                    IconButton(onClick = onAudio) { Icon(Icons.Default.LibraryMusic, null) }
                    IconButton(onClick = onPlaylist) { Icon(Icons.AutoMirrored.Filled.QueueMusic, null) }
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onAdd,
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text(stringResource(R.string.loc_add)) },
            )
        },
    ) { pad ->
        if (showRecentOnly.value) {
            // Server folders whose profile still exists, newest first.
            val recents = vm.recentPlaces.filter { e -> !e.isLocal && vm.profiles.any { it.id == e.profileId } }
            LazyColumn(Modifier.padding(pad)) {
                items(recents.size) { i ->
                    val entry = recents[i]
                    // The filter above kept only entries whose profile id is among vm.profiles, so
                    // first finds the owner whose name is shown.
                    val owner = vm.profiles.first { it.id == entry.profileId }.name
                    // The click action is remembered per entry, so it is built again only when the
                    // entry changes.
                    ListItem(
                        headlineContent = { RecentNameText(entry) },
                        supportingContent = { RecentPathText(owner, entry) },
                        leadingContent = { Icon(Icons.Default.History, null) },
                        modifier = Modifier.clickable(onClick = remember(entry) { OpenRecentAction(entry, vm, onOpen, showRecentOnly) }),
                    )
                }
            }
        } else if (vm.profiles.isEmpty()) {
            // Reached only with the toggle off, since the history branch is tested first. With no
            // profiles and the toggle on, the empty history list shows instead.
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.loc_no_nas_registered))
            }
        } else {
            // One content object, built from the screen's holders and callbacks, serves every row;
            // Item is then called with the row index.
            val content = NasListItemContent(vm.profiles, vm, onOpen, menuFor, onSsh, onEdit, storageProfile, infoProfile, qrProfile)
            LazyColumn(Modifier.padding(pad)) {
                // Rows are keyed by profile id, so a row's state follows its profile when the list
                // is reordered or a profile is removed.
                items(vm.profiles.size, key = { vm.profiles[it].id }) { with(content) { Item(it) } }
            }
        }
    }

    // The dialogs sit outside the Scaffold and are independent of each other, so each shows
    // whenever its own holder is set.
    storageProfile.value?.let { StorageUsageDialog(it) { storageProfile.value = null } }
    infoProfile.value?.let { SystemInfoDialog(it) { infoProfile.value = null } }
    qrProfile.value?.let { ProfileQrDialog(it) { qrProfile.value = null } }
}

/** Protocol name of a profile as shown in the list and dialogs. */
internal fun protocolLabel(p: NasProfile): String = when {
    // Order matters here: useSftp wins over FTPS, and implicitFtps counts only when useFtps is
    // set. For example, useFtps with implicitFtps gives "FTPS (990)", while implicitFtps alone
    // gives "FTP".
    p.useSftp -> "SFTP"
    p.useFtps && p.implicitFtps -> "FTPS (990)"
    p.useFtps -> "FTPS"
    else -> "FTP"
}

// Slots of a profile row (NasListItemContent).
@Composable
internal fun leading(status: NasStatus) = StatusDot(status)

@Composable
internal fun headline(profile: NasProfile) = Text(profile.name)

@Composable
internal fun supporting(profile: NasProfile, status: NasStatus) =
    Text("${protocolLabel(profile)} · ${profile.user}@${profile.fullHost}:${profile.port}")

/**
 * Holds the row's menu button and dropdown. The button only records this profile in menuFor, and
 * the dropdown's items receive the three dialog holders.
 */
@Composable
internal fun trailing(
    profile: NasProfile,
    menuFor: MutableState<NasProfile?>,
    vm: AppViewModel,
    onSsh: (NasProfile) -> Unit,
    onEdit: (NasProfile) -> Unit,
    storageProfile: MutableState<NasProfile?>,
    infoProfile: MutableState<NasProfile?>,
    qrProfile: MutableState<NasProfile?>,
) {
    Box {
        IconButton(onClick = { menuFor.value = profile }) { Icon(Icons.Default.MoreVert, null) }
        // Expansion compares ids rather than objects, so the menu stays open for the same profile.
        // The dismiss handler is remembered per menuFor.
        DropdownMenu(expanded = menuFor.value?.id == profile.id, onDismissRequest = remember(menuFor) { NasMenuDismiss(menuFor) }) {
            with(NasMenuItems(vm, profile, onSsh, onEdit, menuFor, storageProfile, infoProfile, qrProfile)) { Content() }
        }
    }
}

/** Opens a recent server folder: the profile through onOpen, then the folder itself. */
internal fun goRecent(vm: AppViewModel, onOpen: (NasProfile) -> Unit, showRecentOnly: MutableState<Boolean>, entry: RecentPlace) {
    // A recent entry whose profile has been deleted is ignored, and the toggle is left as it is.
    val p = vm.profiles.firstOrNull { it.id == entry.profileId } ?: return
    // The toggle is cleared before navigating, so this screen no longer shows the history list.
    showRecentOnly.value = false
    onOpen(p)
    // onOpen lists the profile's last folder; this later listing supersedes it.
    vm.open(p, entry.path)
}
