/*
 * Bundles a recent-place entry with the view model, open callback and showRecentOnly flag into a
 * no-argument callback that hands them all to goRecent.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import kr.renravan.ipdisk.data.NasProfile

internal class OpenRecentAction(
        private val entry: RecentPlace,
        private val vm: AppViewModel,
        private val onOpen: (NasProfile) -> Unit,
        private val showRecentOnly: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        goRecent(vm,onOpen,showRecentOnly,entry)
    }
}
