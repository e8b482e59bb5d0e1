/*
 * The view model's media work: the play queue (play, enqueue, move, remove, clear, next and
 * previous under repeat and shuffle), the player's settings, saved positions, favourite and recent
 * tracks, the in-app player's media session, and background playback in PlaybackService, whose
 * broadcasts come back here. The queue, positions, favourites and recent tracks are kept in the
 * preferences as JSON.
 */
package kr.renravan.ipdisk.ui

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.media3.exoplayer.ExoPlayer
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem
import kr.renravan.ipdisk.data.PrefsRepository
import org.json.JSONObject

/** Player options; notifyNextPrev offers next and previous in the system media controls. */
data class MediaConfig(val notifyNextPrev: Boolean = true)

/** Receives the in-app player's events (the listener in PlayerScreenDialogBody.kt). */
class PlayerViewModel(private val vm: AppViewModel) {
    /** A finished track starts from the beginning next time. */
    fun onAudioEnded() {
        vm.playQueue.getOrNull(vm.playIndex)?.let { vm.savePlaybackPosition(it.key, 0L) }
    }

    fun onAudioPlayingChanged(playing: Boolean) {}
}

internal fun loadPlayItems(repo: PrefsRepository, key: String): List<PlayItem> = repo.loadObjects(key).map {
    PlayItem(
        it.getString("name"), it.optBoolean("isVideo"),
        it.optString("profileId").ifEmpty { null }, it.optString("remotePath").ifEmpty { null }, it.optString("localPath").ifEmpty { null },
    )
}

private fun savePlayItems(repo: PrefsRepository, key: String, items: List<PlayItem>) = repo.saveObjects(key, items.map {
    JSONObject().put("name", it.name).put("isVideo", it.isVideo)
        .put("profileId", it.profileId ?: "").put("remotePath", it.remotePath ?: "").put("localPath", it.localPath ?: "")
})

internal fun loadPlaybackPositions(repo: PrefsRepository): Map<String, Long> {
    val o = JSONObject(repo.loadString("playback_positions") ?: "{}")
    return o.keys().asSequence().associateWith { o.getLong(it) }
}

// ── Queue ──

/** Replaces the queue with items and opens the player at startIndex. */
fun AppViewModel.playMedia(items: List<PlayItem>, startIndex: Int = 0) {
    if (items.isEmpty()) { toast(AppStrings.get(R.string.s_k_c76abf)); return }
    playQueue.clear()
    playQueue.addAll(items)
    playIndex = startIndex.coerceIn(items.indices)
    persistQueue()
    playerOpen = true
}

fun AppViewModel.addToPlayQueue(items: List<PlayItem>) {
    playQueue.addAll(items)
    persistQueue()
    toast(AppStrings.get(R.string.media_added_to_queue, items.size))
}

/** The media files among a NAS folder's files (collectFolderFiles), by name. */
private fun folderMedia(p: NasProfile, files: List<RemoteHit>): List<PlayItem> =
    files.filter { !it.item.isDir && isMediaFileName(it.item.name) }
        .map { PlayItem(it.item.name, isVideoFileName(it.item.name), p.id, joinPath(it.path, it.item.name)) }
        .sortedWith(PlayItemNameComparator())

fun AppViewModel.playNasFolder(p: NasProfile, dirPath: String, files: List<RemoteHit>) = playMedia(folderMedia(p, files))

fun AppViewModel.addNasFolderToQueue(p: NasProfile, dirPath: String, files: List<RemoteHit>) {
    val items = folderMedia(p, files)
    if (items.isEmpty()) toast(AppStrings.get(R.string.s_k_c76abf)) else addToPlayQueue(items)
}

/** Closes the player; a sleep timer ends with it. */
fun AppViewModel.closePlayer() {
    playerOpen = false
    sleepMinutes = 0
}

/** Moves playback to a queue index; with the player, the position left is saved first. */
fun AppViewModel.playAt(index: Int, player: ExoPlayer? = null) {
    if (index !in playQueue.indices) return
    player?.let { savePlaybackPosition(playQueue.getOrNull(playIndex)?.key, it.currentPosition) }
    playIndex = index
    persistQueue()
}

/** Plays a queue entry, opening the player if it is closed. */
fun AppViewModel.playFromQueue(index: Int) {
    playAt(index)
    playerOpen = true
}

/** The index after current: a random other one when shuffling, the first again when repeating all. */
fun AppViewModel.nextTrackIndex(current: Int): Int? = when {
    playQueue.isEmpty() -> null
    shuffle && playQueue.size > 1 -> playQueue.indices.filter { it != current }.random()
    current + 1 < playQueue.size -> current + 1
    repeatMode == 1 -> 0
    else -> null
}

fun AppViewModel.previousTrackIndex(current: Int): Int? = when {
    playQueue.isEmpty() -> null
    current > 0 -> minOf(current - 1, playQueue.lastIndex)
    repeatMode == 1 -> playQueue.lastIndex
    else -> null
}

/** What follows a track's end: the same track again (repeat one), the next one, or nothing. */
fun AppViewModel.dispatchTerminalPlaybackControl(player: ExoPlayer) {
    when (val next = if (repeatMode == 2) playIndex else nextTrackIndex(playIndex)) {
        null -> Unit
        playIndex -> { player.seekTo(0L); player.play() }
        else -> playAt(next)
    }
}

/** Moves an entry; the entry playing stays the one playing. */
fun AppViewModel.moveInPlayQueue(from: Int, to: Int) {
    if (from !in playQueue.indices || to !in playQueue.indices || from == to) return
    playQueue.add(to, playQueue.removeAt(from))
    playIndex = when (playIndex) {
        from -> to
        in (from + 1)..to -> playIndex - 1
        in to until from -> playIndex + 1
        else -> playIndex
    }
    persistQueue()
}

/** Removes an entry; removing the one playing plays the entry that takes its place. */
fun AppViewModel.removeFromPlayQueue(index: Int) {
    if (index !in playQueue.indices) return
    playQueue.removeAt(index)
    if (index < playIndex || playIndex > playQueue.lastIndex) playIndex = (playIndex - 1).coerceAtLeast(0)
    persistQueue()
}

fun AppViewModel.clearQueue() {
    playQueue.clear()
    playIndex = 0
    persistQueue()
}

fun AppViewModel.persistQueue() {
    savePlayItems(repo, "play_queue", playQueue)
    repo.saveString("play_index", playIndex.toString())
}

// ── Player settings ──

fun AppViewModel.cycleRepeat() { repeatMode = (repeatMode + 1) % 3 }

fun AppViewModel.toggleShuffle() { shuffle = !shuffle }

private val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/** The next speed of 0.5 … 2 (after 2, 0.5), which it returns. */
fun AppViewModel.cyclePlaybackSpeed(): Float {
    playbackSpeed = SPEEDS.firstOrNull { it > playbackSpeed } ?: SPEEDS.first()
    return playbackSpeed
}

fun AppViewModel.cyclePlayerResizeMode(): Int {
    playerResizeMode = (playerResizeMode + 1) % 3
    return playerResizeMode
}

fun AppViewModel.updateSleepMinutes(minutes: Int) { sleepMinutes = minutes }

// ── Positions, favourites, recent tracks ──

fun AppViewModel.savePlaybackPosition(key: String?, posMs: Long) {
    if (key == null) return
    playbackPositions[key] = posMs
    repo.saveString("playback_positions", JSONObject(playbackPositions.toMap()).toString())
}

fun AppViewModel.isFavoriteMedia(item: PlayItem): Boolean = favoriteMedia.any { it.key == item.key }

fun AppViewModel.toggleFavoriteMedia(item: PlayItem) {
    if (!favoriteMedia.removeAll { it.key == item.key }) favoriteMedia.add(0, item)
    savePlayItems(repo, "media_favorites", favoriteMedia)
}

/** Puts the track first among the recent ones (at most 50). */
fun AppViewModel.rememberPlayed(item: PlayItem) {
    recentPlayed.removeAll { it.key == item.key }
    recentPlayed.add(0, item)
    while (recentPlayed.size > 50) recentPlayed.removeAt(recentPlayed.lastIndex)
    savePlayItems(repo, "media_recent", recentPlayed)
}

// ── Media session (MediaSession.kt) ──

/** Serves the player in the media session; its next and previous go to onTrackChanged. */
fun AppViewModel.registerMediaSession(player: ExoPlayer) {
    MediaSession.ensure(application, player, cfg.value.notifyNextPrev)
    MediaSession.onSkip = { step -> (if (step > 0) nextTrackIndex(playIndex) else previousTrackIndex(playIndex))?.let { onTrackChanged?.invoke(it) } }
}

fun AppViewModel.unregisterMediaSession() { MediaSession.onSkip = null }

fun AppViewModel.releaseMediaSession() = MediaSession.release()

// ── Background playback (PlaybackService) ──

/** Whether the app's process is in the foreground. */
val AppViewModel.isAppForeground: Boolean
    get() = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }.importance ==
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND

fun AppViewModel.clearBackgroundPlaying() { backgroundPlaying = false }

/**
 * Hands the queue to PlaybackService: the player dialog closes (saving the position), the entries
 * are resolved to files (NAS tracks downloaded to the cache) and the service plays them from the
 * current one. Entries that can't be resolved are left out.
 */
internal suspend fun startBackgroundJob(vm: AppViewModel, context: Context, player: ExoPlayer, appContext: Context) {
    val speed = vm.playbackSpeed
    val sleep = vm.sleepMinutes
    player.pause()
    vm.closePlayer()
    val files = vm.playQueue.toList().mapIndexedNotNull { i, item ->
        (resolvePlayFile(appContext, vm, item) as? Outcome.Ok)?.let { i to it.value }
    }
    val start = files.indexOfFirst { it.first == vm.playIndex }.coerceAtLeast(0)
    if (files.isEmpty()) { vm.toast(context.getString(R.string.s_k_c76abf)); return }
    vm.backgroundQueueIndices = if (vm.shuffle) emptyList() else files.map { it.first }
    if (files.size == 1) PlaybackService.play(appContext, files[0].second, speed, sleep)
    else PlaybackService.playQueue(appContext, files.map { it.second }, start, vm.repeatMode, vm.shuffle, speed, sleep)
    vm.toast(context.getString(R.string.media_background_started))
}

/** Follows PlaybackService's broadcasts until the returned closeable unregisters the receiver. */
internal fun AppViewModel.registerPlaybackReceiver(): AutoCloseable {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                PlaybackService.ACTION_PLAYBACK_STARTED -> backgroundPlaying = true
                PlaybackService.ACTION_PLAYBACK_ENDED -> backgroundPlaying = false
                PlaybackService.ACTION_QUEUE_INDEX -> backgroundQueueIndices
                    .getOrNull(intent.getIntExtra(PlaybackService.EXTRA_QUEUE_INDEX, -1))
                    ?.let { playIndex = it; persistQueue() }
            }
        }
    }
    val filter = IntentFilter().apply {
        addAction(PlaybackService.ACTION_PLAYBACK_STARTED)
        addAction(PlaybackService.ACTION_PLAYBACK_ENDED)
        addAction(PlaybackService.ACTION_QUEUE_INDEX)
    }
    ContextCompat.registerReceiver(application, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    return AutoCloseable { application.unregisterReceiver(receiver) }
}
