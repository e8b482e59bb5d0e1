/*
 * Packs a view model, profile and remote item into a composable lambda that draws FileItemMenu for
 * that item.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.Composable
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

internal class FileItemMenuLambda(
    private val vm: AppViewModel,
    private val profile: NasProfile,
    private val item: RemoteItem
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        FileItemMenu(vm, profile, item)
    }
}
