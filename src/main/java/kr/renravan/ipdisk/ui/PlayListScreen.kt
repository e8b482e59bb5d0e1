/*
 * Route "playlist": the .m3u playlists in a NAS's /Playlists (listPlaylists; a tap imports one as
 * the queue with ImportPlaylistAction), export of the queue there (exportPlaylistTo), and the
 * queue, favourite and recently played tracks, each played with a tap.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.PlayItem

/**
 * Everything in the NAS part depends on the selected profile: it keys the playlist listing and
 * receives imports and exports. With no profiles at all, only the empty message shows and export
 * stays disabled. The three track sections read the view model's lists directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayListScreen(vm: AppViewModel, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Uses the active profile if there is one, else the first saved one, else null.
    var profile by remember { mutableStateOf<NasProfile?>(vm.activeProfile() ?: vm.profiles.firstOrNull()) }
    var playlists by remember { mutableStateOf<List<String>>(emptyList()) }
    // A counter with no meaning of its own. Bumping it re-runs the listing effect, which refreshes
    // the names after an export.
    var listed by remember { mutableIntStateOf(0) }
    var exportName by remember { mutableStateOf("") }
    // Runs on entry and whenever profile or listed changes. playlists is replaced only from the
    // callback, so the previous profile's names stay until the new listing answers.
    LaunchedEffect(profile, listed) { profile?.let { listPlaylists(it) { names -> playlists = names } } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.media_playlists)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { pad ->
        LazyColumn(Modifier.padding(pad)) {
            item { SectionTitle(stringResource(R.string.media_nas_playlists)) }
            // Chips appear only with two or more profiles; with one, that profile is already the
            // initial selection.
            if (vm.profiles.size > 1) item {
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Selection compares ids, so a chip stays selected even if its profile object
                    // in the list is replaced by a copy with the same id.
                    vm.profiles.forEach { p -> FilterChip(selected = p.id == profile?.id, onClick = { profile = p }, label = { Text(p.name) }) }
                }
            }
            if (playlists.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.media_no_playlists)) }) }
            items(playlists.size) { i ->
                val name = playlists[i]
                ListItem(
                    headlineContent = { Text(name) },
                    leadingContent = { Icon(Icons.AutoMirrored.Filled.QueueMusic, null) },
                    modifier = Modifier.clickable { profile?.let { p -> scope.launch { ImportPlaylistAction(name, p, vm, onDone = {}).invoke() } } },
                )
            }
            item {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The field takes all the width left beside the button.
                    OutlinedTextField(exportName, { exportName = it }, Modifier.weight(1f), singleLine = true,
                        label = { Text(stringResource(R.string.media_playlist_name)) })
                    // Enabled only when a profile is selected and the queue is not empty.
                    Button(
                        onClick = {
                            val p = profile ?: return@Button
                            scope.launch { vm.exportPlaylistTo(exportName, p, { ok, _ -> if (ok) listed++ }, vm.playQueue.toList()) }
                        },
                        enabled = profile != null && vm.playQueue.isNotEmpty(),
                        modifier = Modifier.padding(start = 8.dp),
                    ) { Text(stringResource(R.string.media_export_queue)) }
                }
            }
            // The queue plays by index within the queue. Favourites and recent instead pass a copy
            // of their list, with the tapped index, to playMedia.
            tracks(R.string.media_queue, vm.playQueue) { vm.playFromQueue(it) }
            tracks(R.string.media_favorites, vm.favoriteMedia) { vm.playMedia(vm.favoriteMedia.toList(), it) }
            tracks(R.string.media_recent, vm.recentPlayed) { vm.playMedia(vm.recentPlayed.toList(), it) }
        }
    }
}

/**
 * Primary-coloured small title used for every section header.
 */
@Composable
private fun SectionTitle(text: String) =
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp))

/** A titled list of tracks; a tap plays the track's index. */
private fun LazyListScope.tracks(title: Int, list: List<PlayItem>, onPlay: (Int) -> Unit) {
    // The header is always emitted; an empty list adds one placeholder row instead of tracks.
    item { SectionTitle(stringResource(title)) }
    if (list.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.media_empty)) }) }
    // onPlay gets the row's position in list; for example, the first track gives 0.
    items(list.size) { i ->
        val item = list[i]
        ListItem(
            headlineContent = { Text(item.name) },
            leadingContent = { Icon(if (item.isVideo) Icons.Default.Movie else Icons.Default.MusicNote, null) },
            modifier = Modifier.clickable { onPlay(i) },
        )
    }
}
