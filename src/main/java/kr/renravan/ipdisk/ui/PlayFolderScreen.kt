/*
 * Route "audio": gathers the music and video files of a whole NAS (collectNasMedia) or of a folder
 * on the phone (collectLocalFolderMedia, the folder picked by browsing from vm.localPath), sorted by
 * name, and plays them or adds them to the queue. Back leaves the found list first, then the screen.
 */
package kr.renravan.ipdisk.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.PlayItem

/**
 * Shows one of three views, chosen by the when below. A spinner shows while collecting and the
 * found list once media is set. Otherwise a chooser lists every NAS profile, the current phone
 * folder and its subfolders for browsing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayFolderScreen(vm: AppViewModel, onBack: () -> Unit) {
    // Tied to this composition, so a running collection is cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // Starts at vm.localPath and changes only by browsing here; it is not written back to the view
    // model.
    var folder by remember { mutableStateOf(File(vm.localPath)) }
    // null means the chooser is shown. A list, which is never empty, means the found view is
    // shown.
    var media by remember { mutableStateOf<List<PlayItem>?>(null) }
    var collecting by remember { mutableStateOf(false) }
    // Shared by the system back gesture and the top bar arrow. From the found list it returns to
    // the chooser; from the chooser it leaves the screen.
    val back = { if (media != null) media = null else onBack() }
    BackHandler(onBack = back)

    // Runs a finder on the IO dispatcher, then sorts its result with PlayItemNameComparator back
    // on the scope's dispatcher.
    fun collect(find: suspend () -> List<PlayItem>) = scope.launch {
        // While this is true, the when below shows only the spinner, so no second collection can
        // be started from the chooser.
        collecting = true
        val list = withContext(Dispatchers.IO) { find() }.sortedWith(PlayItemNameComparator())
        collecting = false
        // An empty result shows a toast and leaves media null, so the chooser stays on screen.
        if (list.isEmpty()) vm.toast(AppStrings.get(R.string.s_k_c76abf)) else media = list
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.media_play_folder)) },
                navigationIcon = { IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { pad ->
        val list = media
        when {
            collecting -> Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.media_collecting))
                }
            }
            list != null -> Column(Modifier.fillMaxSize().padding(pad)) {
                Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { vm.playMedia(list) }) { Text(stringResource(R.string.media_play_all)) }
                    OutlinedButton(onClick = { vm.addToPlayQueue(list) }) { Text(stringResource(R.string.media_queue_all)) }
                }
                LazyColumn {
                    items(list.size) { i ->
                        val item = list[i]
                        ListItem(
                            headlineContent = { Text(item.name) },
                            supportingContent = { Text(item.remotePath ?: item.localPath ?: "") },
                            leadingContent = { Icon(if (item.isVideo) Icons.Default.Movie else Icons.Default.MusicNote, null) },
                            modifier = Modifier.clickable { vm.playMedia(list, i) },
                        )
                    }
                }
            }
            else -> {
                // Keyed on folder, so browsing relists it. The state is not reset when the key
                // changes, so the previous folder's list stays until the new one arrives.
                val subfolders by produceState(emptyList<File>(), folder) {
                    value = withContext(Dispatchers.IO) {
                        // listFiles returns null for an unreadable folder, which gives an empty
                        // list. Hidden entries and plain files are dropped, and names compare in
                        // lower case, so "audio", "Music" and "zeta" sort in that order.
                        folder.listFiles()?.filter { it.isDirectory && !it.isHidden }?.sortedBy { it.name.lowercase() }.orEmpty()
                    }
                }
                LazyColumn(Modifier.padding(pad)) {
                    // One row per saved profile collects media across that whole NAS.
                    items(vm.profiles.size) { i ->
                        val p = vm.profiles[i]
                        ListItem(
                            headlineContent = { Text(p.name) },
                            supportingContent = { Text(stringResource(R.string.media_whole_nas)) },
                            leadingContent = { Icon(Icons.Default.Storage, null) },
                            modifier = Modifier.clickable { collect { collectNasMedia(p) } },
                        )
                    }
                    item {
                        // The click copies folder into f first, so the collection uses the folder
                        // that was shown when tapped.
                        ListItem(
                            headlineContent = { Text(folder.absolutePath) },
                            supportingContent = { Text(stringResource(R.string.media_collect_here)) },
                            leadingContent = { Icon(Icons.Default.LibraryMusic, null) },
                            modifier = Modifier.clickable { val f = folder; collect { collectLocalFolderMedia(f) } },
                        )
                    }
                    // parentFile is null at the file system root, so no ".." row is offered there.
                    folder.parentFile?.let { up ->
                        item {
                            ListItem(headlineContent = { Text("..") }, leadingContent = { Icon(Icons.Default.Folder, null) },
                                modifier = Modifier.clickable { folder = up })
                        }
                    }
                    // Tapping a subfolder or ".." only changes folder, which relists through
                    // produceState.
                    items(subfolders.size) { i ->
                        val d = subfolders[i]
                        ListItem(headlineContent = { Text(d.name) }, leadingContent = { Icon(Icons.Default.Folder, null) },
                            modifier = Modifier.clickable { folder = d })
                    }
                }
            }
        }
    }
}
