/*
 * Disposal hook that clears the shared active flag, so late storage check results are no longer
 * published.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref

internal class StorageUsageDisposable(
    private val active: Ref.BooleanRef,
) : DisposableEffectResult {
    override fun dispose() {
        active.element = false
    }
}
