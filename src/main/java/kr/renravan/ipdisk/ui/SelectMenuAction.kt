/*
 * A callback that stores its profile in menuFor when invoked, replacing any earlier value.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import kr.renravan.ipdisk.data.NasProfile

private class SelectMenuAction(
        private val p: NasProfile,
        private val menuFor: MutableState<NasProfile?>,
) : () -> Unit {
    override fun invoke() {
        menuFor.value = p
    }
}
