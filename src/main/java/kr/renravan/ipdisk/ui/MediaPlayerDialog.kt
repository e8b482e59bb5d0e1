/*
 * Shows a full-screen player dialog for the view model's current queue entry, using one ExoPlayer
 * that is created once and released when the dialog leaves composition. A load effect, keyed on
 * the queue index, the item key and profile, and a retry counter, resolves the entry to a local
 * file, starts playback and seeks to a saved position. Other effects save the position
 * periodically, run a sleep timer and loop an A-B section. All state holders go to
 * PlayerScreenDialogBody, which shares them with these effects.
 */
package kr.renravan.ipdisk.ui

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem

// The MediaPlayerDialog composable sets up playback, sleep timer and A-B repeat state and their effects.
@Composable fun MediaPlayerDialog(vm: AppViewModel, onOpenFolder: (PlayItem) -> Unit = {}) {
    val context = LocalContext.current
    val appContext = context.applicationContext
    // getOrNull yields null when playIndex is outside the queue, and the load effect then passes
    // that null item to resolvePlayFile.
    val item = vm.playQueue.getOrNull(vm.playIndex)
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val retry = remember { mutableIntStateOf(0) }
    val showQueue = remember { mutableStateOf(false) }
    val queueQuery = rememberSaveable { mutableStateOf("") }
    val sleepEndAt = remember { mutableLongStateOf(0L) }
    val nowMs = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val abMode = remember { mutableIntStateOf(0) }       // 0 OFF, 1 A set, 2 repeating
    val abA = remember { mutableLongStateOf(0L) }
    val abB = remember { mutableLongStateOf(0L) }
    val resolvedFile = remember { mutableStateOf<File?>(null) }
    // The stored action is cleared before it runs, so it runs at most once. It runs whether or not
    // permission is granted, and a denial only adds a toast.
    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        val pending = vm.pendingBackgroundPlayback
        vm.pendingBackgroundPlayback = null
        if (granted) {
            pending?.invoke()
        } else {
            vm.toast(AppStrings.get(R.string.media_notification_denied))
            pending?.invoke()
        }
    }
    val player = remember { ExoPlayer.Builder(appContext).build() }
    // Saves the position of the entry then at playIndex and tears down background and session
    // state before release, because reading currentPosition needs a live player.
    DisposableEffect(Unit) { onDispose { vm.savePlaybackPosition(vm.playQueue.getOrNull(vm.playIndex)?.key, player.currentPosition);vm.clearBackgroundPlaying();vm.releaseMediaSession();player.release() } }
    // Re-registers the media session whenever index, queue size, repeat or shuffle change, so
    // onTrackChanged always sends track requests to playAt with this player.
    DisposableEffect(player, vm.playIndex, vm.playQueue.size, vm.repeatMode, vm.shuffle) {
        vm.registerMediaSession(player); vm.onTrackChanged = { idx -> vm.playAt(idx, player) }
        onDispose { vm.unregisterMediaSession(); vm.onTrackChanged = null }
    }
    // Reports the end of a track (which advances the queue) and play/pause changes to the view model.
    DisposableEffect(player) { forwardPlayerEvents(player, vm) }
    BackHandler { vm.closePlayer() }
    // Incrementing retry reruns the load for the same item. Stopping and clearing first keeps the
    // old track from playing while the new file resolves.
    LaunchedEffect(vm.playIndex, item?.key, item?.profileId, retry.intValue) {
        if (vm.backgroundPlaying) { PlaybackService.stop(appContext); vm.clearBackgroundPlaying() }
        player.stop(); player.clearMediaItems(); resolvedFile.value = null; loading.value = true; error.value = null
        when (val r = resolvePlayFile(appContext, vm, item)) {
            is Outcome.Ok -> {
                resolvedFile.value = r.value
                player.setMediaItem(MediaItem.fromUri(Uri.fromFile(r.value)))
                player.setPlaybackParameters(PlaybackParameters(vm.playbackSpeed))
                player.prepare()
                val saved = vm.playbackPositions[item?.key] ?: 0L
                // Saved positions of 1000 ms or less are ignored, so a track saved at 800 ms
                // starts from the beginning.
                if (saved > 1000L) player.seekTo(saved)
                player.playWhenReady = true
                item?.let { vm.rememberPlayed(it) }
                loading.value = false
            }
            is Outcome.Fail -> { error.value = r.message; loading.value = false }
        }
    }
    // Every 5 s, while playing, stores the position. Keying on the item restarts the loop with the
    // new key.
    LaunchedEffect(item?.key) { while (true) { kotlinx.coroutines.delay(5_000); if (player.isPlaying) vm.savePlaybackPosition(item?.key, player.currentPosition) } }
    LaunchedEffect(vm.sleepMinutes) {
        if (vm.sleepMinutes <= 0) return@LaunchedEffect
        // Updates nowMs each second only while a sleep duration is set, so the dialog body has a
        // ticking clock to compare against sleepEndAt.
        while (true) { nowMs.longValue = System.currentTimeMillis(); kotlinx.coroutines.delay(1000) }
    }
    LaunchedEffect(sleepEndAt.longValue) {
        if (sleepEndAt.longValue <= 0L) return@LaunchedEffect
        // Waits out the remaining time; an end 600000 ms ahead delays 600000 ms, and an end
        // already past delays 0. It then pauses, saves, clears the timer and closes.
        kotlinx.coroutines.delay(maxOf(0L, sleepEndAt.longValue - System.currentTimeMillis()))
        player.pause(); vm.savePlaybackPosition(vm.playQueue.getOrNull(vm.playIndex)?.key, player.currentPosition)
        vm.toast(AppStrings.get(R.string.loc_sleep_timer_stopped_3f7a)); vm.updateSleepMinutes(0); sleepEndAt.longValue = 0L; vm.closePlayer()
    }
    // Any A-B loop is cleared when the track changes.
    LaunchedEffect(item?.key) { abMode.intValue = 0; abA.longValue = 0L; abB.longValue = 0L }
    LaunchedEffect(abMode.intValue, abA.longValue, abB.longValue, item?.key) {
        // Polls every 100 ms only in mode 2 with B after A. With A=30000 and B=45000, a reading of
        // 45020 seeks back to 30000, so playback can pass B by up to about one poll interval.
        while (abMode.intValue == 2 && abB.longValue > abA.longValue) {
            kotlinx.coroutines.delay(100)
            if (player.currentPosition >= abB.longValue) player.seekTo(abA.longValue)
        }
    }
    Dialog(
        onDismissRequest = { vm.closePlayer() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        PlayerScreenDialogBody(player, vm, item, context, error, loading, appContext, notificationLauncher, resolvedFile, sleepEndAt, showQueue, onOpenFolder, nowMs, retry, abMode, abA, abB, queueQuery)
    }
}

