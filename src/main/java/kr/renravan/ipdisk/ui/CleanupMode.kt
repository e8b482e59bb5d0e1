/*
 * Three cleanup modes, each carrying a string resource for its label.
 */
package kr.renravan.ipdisk.ui

import androidx.annotation.StringRes
import kr.renravan.ipdisk.R

internal enum class CleanupMode(@StringRes val labelRes: Int) {
    LARGE(R.string.s_k_447eff),
    OLD(R.string.s_k_aa2e14),
    EMPTY(R.string.s_k_718025)
}
