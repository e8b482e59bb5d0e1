/*
 * Packs a view model, profile and remote item into a composable lambda that draws FileItemMenu for
 * that item.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.Composable
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

// A lambda rather than a class implementing @Composable () -> Unit, which Compose can't call.
internal fun FileItemMenuSlot(
    vm: AppViewModel,
    profile: NasProfile,
    item: RemoteItem
): @Composable () -> Unit = {
    FileItemMenu(vm, profile, item)
}
