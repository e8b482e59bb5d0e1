/*
 * Top-level helpers that connect the file screen's menu items and navigation to AppViewModel, so
 * the composable only passes in the view model, profile and its MutableState flags. The menu
 * helpers all share one overflowMenu state and set it to false first. The dialog-backed actions
 * set their own visibility flag before starting the view model work, so the dialog shows while
 * results load.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

// Callbacks behind the file screen's overflow menu items: each one closes the menu
// and then runs its action.
internal fun closeOverflowAndOpenStart(vm: AppViewModel, profile: NasProfile, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    vm.openStartFolder(profile)
}

internal fun toggleFavoriteFromMenu(vm: AppViewModel, profile: NasProfile, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    // The favorite is toggled for vm.path, the folder shown at click time, not for the profile's
    // start folder.
    vm.toggleFavorite(profile, vm.path)
}

internal fun toggleDarkThemeFromMenu(vm: AppViewModel, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    // Negates the value read at click time, so two quick taps can each read the same value.
    vm.updateDarkTheme(!vm.darkTheme)
}

internal fun runLocalFromMenu(onLocal: () -> Unit, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    onLocal()
}

internal fun findDuplicatesFromMenu(
    vm: AppViewModel,
    profile: NasProfile,
    overflowMenu: MutableState<Boolean>,
    showDuplicates: MutableState<Boolean>
) {
    overflowMenu.value = false
    // The dialog flag is raised before the search starts; the false argument is passed to
    // findDuplicateFiles unchanged.
    showDuplicates.value = true
    vm.findDuplicateFiles(false, profile)
}

internal fun scanCleanupFromMenu(
    vm: AppViewModel,
    profile: NasProfile,
    overflowMenu: MutableState<Boolean>,
    showCleanup: MutableState<Boolean>
) {
    overflowMenu.value = false
    showCleanup.value = true
    // This menu entry always starts the cleanup scan in CleanupMode.LARGE.
    vm.scanCleanup(false, profile, CleanupMode.LARGE)
}

internal fun copyPathFromMenu(context: Context, vm: AppViewModel, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    // Copies the current vm.path text under a label from resources, then confirms with a toast.
    copyText(context, AppStrings.get(R.string.s_k_c18481), vm.path)
    vm.toast(AppStrings.get(R.string.s_k_fb86af))
}

internal fun setStartPathFromMenu(vm: AppViewModel, profile: NasProfile, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    // Stores the folder currently shown, vm.path, as this profile's start path.
    vm.setStartPath(profile, vm.path)
}

internal fun onAudioFromMenu(onAudio: () -> Unit, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    onAudio()
}

internal fun onPlaylistFromMenu(onPlaylist: () -> Unit, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    onPlaylist()
}

internal fun showTransfersFromMenu(vm: AppViewModel, overflowMenu: MutableState<Boolean>) {
    overflowMenu.value = false
    vm.setShowTransfers(true)
}

internal fun openRootFolder(vm: AppViewModel, profile: NasProfile) {
    // Opens "/" for the profile, whatever folder is currently shown.
    vm.open(profile, "/")
}

internal fun openRootFromSlashCrumb(vm: AppViewModel, profile: NasProfile) {
    vm.open(profile, "/")
}

internal fun openTarget(vm: AppViewModel, profile: NasProfile, target: String) {
    // The target string goes to vm.open unchanged, with no trimming or checks here.
    vm.open(profile, target)
}
