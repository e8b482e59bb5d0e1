/*
 * Builds the overflow dropdown for the file screen as one flat list of menu items that only flip
 * caller-owned flags or hand work to helper actions. Each item either sets overflowMenu to false
 * and a show flag to true, or calls a menuItemAction helper with the view model, profile, callback
 * or context plus the MutableState flags it may change. The caller owns every MutableState, reads
 * them to open the matching dialog or sheet, and must put this content inside a DropdownMenu
 * column.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.AddLink
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.ImageSearch
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.NoteAdd
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

// Items of the file screen's overflow dropdown menu.
@Composable internal fun ColumnScope.FileScreenMenuItems(
    vm: AppViewModel,
    profile: NasProfile,
    onLocal: () -> Unit,
    onAudio: () -> Unit, onPlaylist: () -> Unit,
    context: Context,
    overflowMenu: MutableState<Boolean>, isFav: Boolean,
    showFavorites: MutableState<Boolean>, showUpload: MutableState<Boolean>,
    sortMenu: MutableState<Boolean>, showDuplicates: MutableState<Boolean>,
    showCleanup: MutableState<Boolean>, showFolderInfo: MutableState<Boolean>,
    showPathJump: MutableState<Boolean>, showCreateFolder: MutableState<Boolean>,
    showNewTextFile: MutableState<Boolean>, showSettings: MutableState<Boolean>,
) {
    // The click lambda is remembered with vm and profile as keys, so it is rebuilt only when one
    // of them changes and otherwise keeps the same instance across recompositions.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_fb797a)) },
        onClick = remember(vm, profile) { { closeOverflowAndOpenStart(vm, profile, overflowMenu) } },
        leadingIcon = { Icon(Icons.Default.Info, null) }
    )
    // isFav only picks the label and the icon here, and it is read again on every recomposition.
    // It is left out of the remember keys because the click lambda never reads it.
    DropdownMenuItem(
        text = {
            Text(
                if (isFav) AppStrings.get(R.string.s_k_a15fb0)
                else AppStrings.get(R.string.s_k_d0b2df)
            )
        },
        onClick = remember(vm, profile) { { toggleFavoriteFromMenu(vm, profile, overflowMenu) } },
        leadingIcon = {
            Icon(
                if (isFav) Icons.Default.Star else Icons.Default.StarBorder,
                null,
                tint = Color(0xFFFFD54F)
            )
        }
    )
    // remember() has no keys, so this lambda keeps the overflowMenu and showFavorites objects
    // captured on first composition. The caller must keep passing the same state holders, or
    // clicks would write to the old ones.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_6747eb)) },
        onClick = remember() { { overflowMenu.value = false; showFavorites.value = true } },
        leadingIcon = { Icon(Icons.Default.Star, null) }
    )
    // vm.darkTheme is read separately for the label and the icon. Both reflect the theme value at
    // the time of this composition.
    DropdownMenuItem(
        text = {
            Text(
                if (vm.darkTheme) AppStrings.get(R.string.s_k_0df76e)
                else AppStrings.get(R.string.s_k_22deab)
            )
        },
        onClick = remember(vm) { { toggleDarkThemeFromMenu(vm, overflowMenu) } },
        leadingIcon = {
            Icon(
                if (vm.darkTheme) Icons.Default.LightMode else Icons.Default.DarkMode, null
            )
        }
    )
    // Divides the view and preference items above from the file and media actions below.
    HorizontalDivider()
    // File operations
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_762935)) },
        onClick = remember(onLocal) { { runLocalFromMenu(onLocal, overflowMenu) } },
        leadingIcon = { Icon(Icons.Default.FolderOpen, null) }
    )
    // Both writes happen inside one click handler, so the menu closes and the upload flag is set
    // before the caller reads them on the next pass.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_433747)) },
        onClick = remember() { { overflowMenu.value = false; showUpload.value = true } },
        leadingIcon = { Icon(Icons.Default.Upload, null) }
    )
    // Opens a separate sort menu through the caller's sortMenu flag instead of showing sort
    // choices inside this dropdown.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.loc_sort)) },
        onClick = remember() { { overflowMenu.value = false; sortMenu.value = true } },
        leadingIcon = { Icon(Icons.AutoMirrored.Filled.Sort, null) }
    )
    // showDuplicates goes to the helper instead of being set here, so whether that view opens is
    // decided in findDuplicatesFromMenu along with vm and profile.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_610ab2)) },
        onClick = remember(vm, profile) { { findDuplicatesFromMenu(vm, profile, overflowMenu, showDuplicates) } },
        leadingIcon = { Icon(Icons.Default.ContentCopy, null) }
    )
    // Same pattern as the duplicates item: scanCleanupFromMenu receives showCleanup and decides
    // whether to set it.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_c437d8)) },
        onClick = remember(vm, profile) { { scanCleanupFromMenu(vm, profile, overflowMenu, showCleanup) } },
        leadingIcon = { Icon(Icons.Default.CleaningServices, null) }
    )
    // Only the overflow and folder-info flags change here. The folder details are left to whatever
    // the caller shows when showFolderInfo is true.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_00b238)) },
        onClick = remember() { { overflowMenu.value = false; showFolderInfo.value = true } },
        leadingIcon = { Icon(Icons.Default.Analytics, null) }
    )
    // Sets the caller's showPathJump flag. The dialog it opens and what it does with a path are
    // left to the caller.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_c62121)) },
        onClick = remember() { { overflowMenu.value = false; showPathJump.value = true } },
        leadingIcon = { Icon(Icons.Default.AddLink, null) }
    )
    // This is the only item that needs the Android Context, so context is part of its remember
    // keys next to vm.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_027bc7)) },
        onClick = remember(context, vm) { { copyPathFromMenu(context, vm, overflowMenu) } },
        leadingIcon = { Icon(Icons.Default.OpenInNew, null) }
    )
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_e7485a)) },
        onClick = remember() { { overflowMenu.value = false; showCreateFolder.value = true } },
        leadingIcon = { Icon(Icons.Default.CreateNewFolder, null) }
    )
    // Sets the caller's showNewTextFile flag. What the new file is named and where it goes are
    // left to the dialog the caller shows.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_ed9d58)) },
        onClick = remember() { { overflowMenu.value = false; showNewTextFile.value = true } },
        leadingIcon = { Icon(Icons.Default.NoteAdd, null) }
    )
    // Uses vm and profile like the info and favourite items, with no dialog flag passed.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_5cf793)) },
        onClick = remember(vm, profile) { { setStartPathFromMenu(vm, profile, overflowMenu) } },
        leadingIcon = { Icon(Icons.Default.ImageSearch, null) }
    )
    // Keyed on onAudio. Like onLocal and onPlaylist, the navigation callback is passed on together
    // with overflowMenu.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_1535f8)) },
        onClick = remember(onAudio) { { onAudioFromMenu(onAudio, overflowMenu) } },
        leadingIcon = { Icon(Icons.Default.MusicNote, null) }
    )
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_8c9fd0)) },
        onClick = remember(onPlaylist) { { onPlaylistFromMenu(onPlaylist, overflowMenu) } },
        leadingIcon = { Icon(Icons.AutoMirrored.Filled.PlaylistPlay, null) }
    )
    // Keyed on vm alone because no profile or dialog flag is involved.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_838c0c)) },
        onClick = remember(vm) { { showTransfersFromMenu(vm, overflowMenu) } },
        leadingIcon = { Icon(Icons.Default.Speed, null) }
    )
    // The remembered callback only clears overflowMenu. Any work done when the item is clicked
    // belongs to StopBackgroundMenuItem itself.
    StopBackgroundMenuItem(vm, remember() { { overflowMenu.value = false } })
    // The settings item comes last, after the background-stop entry, so it sits at the bottom of
    // the menu.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.s_k_724d08)) },
        onClick = remember() {
            {
                overflowMenu.value = false
                showSettings.value = true
            }
        },
        leadingIcon = { Icon(Icons.Default.Settings, null) }
    )
}
