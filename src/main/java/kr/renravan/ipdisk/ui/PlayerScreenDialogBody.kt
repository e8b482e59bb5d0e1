/*
 * Helpers here read and write the Compose state holders that a media player dialog keeps, bridge
 * ExoPlayer events into the app's view model, and draw the player content full-screen. Each piece
 * of state has a getter and setter pair, so callers can pass the holder around and still read or
 * replace its value in one place. The listener helper must run inside a DisposableEffect, which
 * ties the listener's lifetime to the composition. The composable entry point places a black
 * full-screen surface and passes every state holder and callback on unchanged.
 */
package kr.renravan.ipdisk.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import kr.renravan.ipdisk.data.PlayItem

/**
 * Getters return the holder's current value and setters replace it. Because these are Compose
 * snapshot states, any composable that read the old value recomposes after a setter runs.
 */
private fun loadingOf(loadingState: MutableState<Boolean>): Boolean = loadingState.value

private fun setLoading(loadingState: MutableState<Boolean>, value: Boolean) {
    loadingState.value = value
}

internal fun errorOf(errorState: MutableState<String?>): String? = errorState.value

private fun setError(errorState: MutableState<String?>, value: String?) {
    errorState.value = value
}

/**
 * The retry count is a plain Int holder with no bounds checked here, so any limit on retries lies
 * with the callers.
 */
private fun retryOf(retryState: MutableIntState): Int = retryState.intValue

private fun setRetry(retryState: MutableIntState, value: Int) {
    retryState.intValue = value
}

private fun showQueueOf(showQueueState: MutableState<Boolean>): Boolean = showQueueState.value

/**
 * Like errorOf and the A-B accessors (used by MediaPlayerDialogHelpers.kt), this one is visible
 * outside the file, so other files in the module can open or close the queue view.
 */
internal fun setShowQueue(showQueueState: MutableState<Boolean>, value: Boolean) {
    showQueueState.value = value
}

private fun queueQueryOf(queueQueryState: MutableState<String>): String = queueQueryState.value

private fun setQueueQuery(queueQueryState: MutableState<String>, value: String) {
    queueQueryState.value = value
}

/**
 * Sleep and clock values are Long holders. No unit or range is enforced, so callers must agree on
 * how the numbers compare.
 */
private fun sleepEndAtOf(sleepEndAtState: MutableLongState): Long = sleepEndAtState.longValue

private fun setSleepEndAt(sleepEndAtState: MutableLongState, value: Long) {
    sleepEndAtState.longValue = value
}

private fun nowMsOf(nowMsState: MutableLongState): Long = nowMsState.longValue

private fun setNowMs(nowMsState: MutableLongState, value: Long) {
    nowMsState.longValue = value
}

internal fun abModeOf(abModeState: MutableIntState): Int = abModeState.intValue

internal fun setAbMode(abModeState: MutableIntState, value: Int) {
    abModeState.intValue = value
}

internal fun abAOf(abAState: MutableLongState): Long = abAState.longValue

internal fun setAbA(abAState: MutableLongState, value: Long) {
    abAState.longValue = value
}

internal fun abBOf(abBState: MutableLongState): Long = abBState.longValue

internal fun setAbB(abBState: MutableLongState, value: Long) {
    abBState.longValue = value
}

private fun resolvedFileOf(resolvedFileState: MutableState<File?>): File? = resolvedFileState.value

private fun setResolvedFile(resolvedFileState: MutableState<File?>, value: File?) {
    resolvedFileState.value = value
}

/**
 * The listener forwards two player callbacks to the view model. Returning the onDispose result
 * lets Compose remove the listener when the effect leaves the composition or restarts with new
 * keys.
 */
internal fun DisposableEffectScope.forwardPlayerEvents(player: ExoPlayer, vm: AppViewModel): DisposableEffectResult {
    val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // Only the ended state triggers work. Buffering, idle and ready changes are ignored
            // here.
            if (state == Player.STATE_ENDED) {
                vm.playerViewModel.onAudioEnded()
                // The view model records the end first, then decides the next control action for
                // the same player instance.
                vm.dispatchTerminalPlaybackControl(player)
            }
        }

        // Every play or pause transition is reported, including pauses caused by buffering or
        // focus loss.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            vm.playerViewModel.onAudioPlayingChanged(isPlaying)
        }
    }
    // Adding the listener again would deliver each event twice, so the effect must run once per
    // key set.
    player.addListener(listener)
    // Detach the listener when the effect leaves the composition
    return onDispose { player.removeListener(listener) }
}

/**
 * Takes the player, view model, current item, contexts, launcher and all state holders, and passes
 * them positionally to MediaPlayerDialogContent. The argument order must match that function's
 * parameters.
 */
@Composable
internal fun PlayerScreenDialogBody(
    player: ExoPlayer,
    vm: AppViewModel,
    item: PlayItem?,
    context: android.content.Context,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    appContext: android.content.Context,
    notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    resolvedFileState: MutableState<File?>,
    sleepEndAtState: MutableLongState,
    showQueueState: MutableState<Boolean>,
    onOpenLocation: (PlayItem) -> Unit,
    nowMsState: MutableLongState,
    retryState: MutableIntState,
    abModeState: MutableIntState,
    abAState: MutableLongState,
    abBState: MutableLongState,
    queueQueryState: MutableState<String>,
) {
    // A black background fills the whole screen behind the player content.
    Surface(Modifier.fillMaxSize(), color = Color.Black) {
        MediaPlayerDialogContent(player, vm, item, context, errorState, loadingState, appContext, notificationLauncher, resolvedFileState, sleepEndAtState, showQueueState, onOpenLocation, nowMsState, retryState, abModeState, abAState, abBState, queueQueryState)
    }
}
