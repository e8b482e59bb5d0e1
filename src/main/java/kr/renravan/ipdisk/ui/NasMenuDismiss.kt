/*
 * Closes the NAS dropdown by clearing the shared menu-target state when called.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import kr.renravan.ipdisk.data.NasProfile

internal class NasMenuDismiss(
    private val menuFor: MutableState<NasProfile?>,
) : () -> Unit {
    override fun invoke() {
        menuFor.value = null
    }
}
