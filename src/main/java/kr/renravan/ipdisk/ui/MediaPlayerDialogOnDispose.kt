/*
 * Wraps the dispose step of a Compose disposable effect so that leaving composition detaches the
 * listener from the player.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

private class MediaPlayerDialogOnDispose(
    private val player: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
