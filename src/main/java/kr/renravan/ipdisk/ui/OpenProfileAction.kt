/*
 * A callback object that passes its stored profile to onOpen each time it is invoked.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.NasProfile

private class OpenProfileAction(
        private val onOpen: (NasProfile) -> Unit,
        private val p: NasProfile,
) : () -> Unit {
    override fun invoke() {
        onOpen(p)
    }
}
