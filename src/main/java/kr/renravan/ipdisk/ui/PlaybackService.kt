/*
 * Plays local audio files in a foreground media session service that is driven by start intents
 * from the companion helpers. The play and queue actions reset a single ExoPlayer, then apply
 * speed, repeat, shuffle and a sleep timer, and announce the start. A stop request or the sleep
 * timer announces the end and stops the service. The player listener reports the current queue
 * position on every item change. All broadcasts are restricted to this app's package, and the
 * player and session live from onCreate until onDestroy.
 */
package kr.renravan.ipdisk.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import java.io.File

/**
 * 음악 재생 전용 백그라운드 서비스. ExoPlayer를 보유하고, UI가 백그라운드로
 * 가도 재생이 끊기지 않도록 포그라운드 서비스 + MediaSession(시스템 미디어
 * 컨트롤/알림/잠금화면)으로 돌린다. 재생 시작/종료와 큐 위치 변경은
 * 앱 패키지로 한정한 브로드캐스트로 UI에 알린다.
 */
class PlaybackService : MediaSessionService() {

    /**
     * Non-null only between onCreate and onDestroy, so every use goes through a safe call.
     */
    private var player: ExoPlayer? = null
    private var session: MediaSession? = null
    // 수면 타이머(분 단위 예약 후 재생 정지)용 핸들러와 작업.
    private val sleepHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the pending sleep task so it can be removed later. It is null when no timer is armed.
     */
    private var sleepRunnable: Runnable? = null
    /** The caller's queue position of each file played in order; empty for one file or a shuffle. */
    private var queuePositions: List<Int> = emptyList()

    override fun onCreate() {
        super.onCreate()
        // 알림/미디어 컨트롤을 탭하면 앱의 시작 Activity를 연다.
        val openAppIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val openAppPending = openAppIntent?.let {
            PendingIntent.getActivity(
                this, 0, it,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
        val p = ExoPlayer.Builder(this).build()
        val sessionBuilder = MediaSession.Builder(this, p).setId("ipdisk_playback")
        if (openAppPending != null) sessionBuilder.setSessionActivity(openAppPending)
        // Added to the service, the session gets media3's notification, which puts the service in
        // the foreground while it plays.
        session = sessionBuilder.build().also { addSession(it) }
        // playerListener is a property initialised at construction, so it already exists here even
        // though it is declared further down.
        p.addListener(playerListener)
        player = p
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo) = session

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A null intent leaves playback untouched and keeps the service sticky.
        intent ?: return START_STICKY
        when (intent.action) {
            ACTION_PLAY -> {
                val path = intent.getStringExtra(EXTRA_PATH)
                // A missing path or file stops the service with START_NOT_STICKY, so the system
                // does not restart it.
                if (path.isNullOrBlank()) { stopSelf(); return START_NOT_STICKY }
                val file = File(path)
                if (!file.exists()) { stopSelf(); return START_NOT_STICKY }
                queuePositions = emptyList()
                player?.apply {
                    // stop and clearMediaItems drop any previous track or queue, and a single file
                    // never repeats.
                    stop(); clearMediaItems(); repeatMode = Player.REPEAT_MODE_OFF
                    // Speed is clamped, so 4.0 becomes 3.0 and 0.25 becomes 0.5.
                    playbackParameters = PlaybackParameters(
                        intent.getFloatExtra(EXTRA_SPEED, 1f).coerceIn(0.5f, 3f)
                    )
                    setMediaItem(mediaItem(file)); prepare(); playWhenReady = true
                }
                // The timer is always re-armed, so a value of 0 cancels a timer left over from
                // earlier playback.
                scheduleSleep(intent.getIntExtra(EXTRA_SLEEP_MINUTES, 0))
                sendBroadcast(Intent(ACTION_PLAYBACK_STARTED).setPackage(packageName))
            }
            ACTION_PLAY_QUEUE -> {
                // Missing files are removed, and the index counts the files kept before it. With
                // [a, b, c], a missing and index 1, the list becomes [b, c] and the index 0, which is b.
                val requested = intent.getStringArrayListExtra(EXTRA_PATHS)?.map { File(it) }.orEmpty()
                val kept = requested.indices.filter { requested[it].exists() }
                val paths = kept.map { requested[it] }
                if (paths.isEmpty()) { stopSelf(); return START_NOT_STICKY }
                // The list is known to be non-empty here, so coercing into its indices is valid.
                // For example, a missing last file falls back to the last one kept.
                val requestedIndex = intent.getIntExtra(EXTRA_INDEX, 0)
                val startIndex = kept.count { it < requestedIndex }.coerceIn(paths.indices)
                val repeat = intent.getIntExtra(EXTRA_REPEAT, 0) // 0=off,1=all,2=one
                val shuffle = intent.getBooleanExtra(EXTRA_SHUFFLE, false)

                // 셔플이면 시작 파일을 맨 앞으로 두고 나머지를 섞는다.
                val ordered = if (shuffle && paths.size > 1) {
                    val first = paths[startIndex]
                    listOf(first) + paths.filterIndexed { i, _ -> i != startIndex }.shuffled()
                } else paths
                val startAt = if (shuffle) 0 else startIndex
                queuePositions = if (shuffle) emptyList() else kept

                player?.apply {
                    stop(); clearMediaItems()
                    // Any repeat value other than 1 or 2 means no repeat.
                    repeatMode = when (repeat) {
                        1 -> Player.REPEAT_MODE_ALL
                        2 -> Player.REPEAT_MODE_ONE
                        else -> Player.REPEAT_MODE_OFF
                    }
                    playbackParameters = PlaybackParameters(
                        intent.getFloatExtra(EXTRA_SPEED, 1f).coerceIn(0.5f, 3f)
                    )
                    setMediaItems(ordered.map { mediaItem(it) })
                    prepare()
                    // The seek picks the starting item in the ordered list at position 0.
                    seekTo(startAt, 0L)
                    playWhenReady = true
                }
                scheduleSleep(intent.getIntExtra(EXTRA_SLEEP_MINUTES, 0))
                sendBroadcast(Intent(ACTION_PLAYBACK_STARTED).setPackage(packageName))
            }
            ACTION_STOP -> {
                // The timer is cancelled first so it cannot fire again. stopSelf then leads to
                // onDestroy, which releases the player.
                cancelSleep()
                sendBroadcast(Intent(ACTION_PLAYBACK_ENDED).setPackage(packageName))
                player?.stop()
                stopSelf()
                return START_NOT_STICKY
            }
        }
        // Unknown actions also keep the service sticky without changing playback.
        return START_STICKY
    }

    override fun onDestroy() {
        // The timer is cancelled and the listener removed before release, so neither runs against
        // a released player.
        cancelSleep()
        player?.removeListener(playerListener)
        session?.release()
        player?.release()
        session = null
        player = null
        super.onDestroy()
    }

    private fun cancelSleep() {
        sleepRunnable?.let { sleepHandler.removeCallbacks(it) }
        sleepRunnable = null
    }

    /**
     * 분 단위 예약이 걸려 있으면 그 시간 후 재생을 멈추고 서비스를 내린다(수면 타이머).
     * 0 이하이면 예약하지 않는다.
     */
    private fun scheduleSleep(minutes: Int) {
        cancelSleep()
        if (minutes <= 0) return
        val task = Runnable {
            // The field is cleared first, so a later cancelSleep has nothing to remove.
            sleepRunnable = null
            player?.pause()
            sendBroadcast(Intent(ACTION_PLAYBACK_ENDED).setPackage(packageName))
            stopSelf()
        }
        sleepRunnable = task
        // Multiplying by a Long avoids Int overflow, so 30 minutes gives 1,800,000 ms. The task
        // runs on the main looper.
        sleepHandler.postDelayed(task, minutes * 60_000L)
    }

    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Unshuffled, the index is the caller's queue position; shuffled, it refers to the
            // ordered list.
            player?.let {
                sendBroadcast(
                    Intent(ACTION_QUEUE_INDEX)
                        .setPackage(packageName)
                        .putExtra(EXTRA_QUEUE_INDEX, queuePositions.getOrElse(it.currentMediaItemIndex) { _ -> it.currentMediaItemIndex })
                )
            }
        }
    }

    /**
     * For "song.mp3", the title is "song" and the display title is "song.mp3".
     */
    private fun mediaItem(file: File): MediaItem =
        MediaItem.Builder()
            .setUri(Uri.fromFile(file))
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(file.nameWithoutExtension)
                    .setDisplayTitle(file.name)
                    .build()
            )
            .build()

    companion object {
        const val ACTION_PLAY = "kr.renravan.ipdisk.action.PLAY"
        const val ACTION_PLAY_QUEUE = "kr.renravan.ipdisk.action.PLAY_QUEUE"
        const val ACTION_STOP = "kr.renravan.ipdisk.action.STOP"
        const val ACTION_PLAYBACK_STARTED = "kr.renravan.ipdisk.action.PLAYBACK_STARTED"
        const val ACTION_PLAYBACK_ENDED = "kr.renravan.ipdisk.action.PLAYBACK_ENDED"
        const val ACTION_QUEUE_INDEX = "kr.renravan.ipdisk.action.QUEUE_INDEX"
        const val EXTRA_PATH = "path"
        const val EXTRA_PATHS = "paths"
        const val EXTRA_INDEX = "index"
        const val EXTRA_QUEUE_INDEX = "queue_index"
        const val EXTRA_REPEAT = "repeat"
        const val EXTRA_SHUFFLE = "shuffle"
        const val EXTRA_SPEED = "speed"
        const val EXTRA_SLEEP_MINUTES = "sleep_minutes" // 0이면 비활성

        // Starts the service in the foreground and plays a single file without repeat.
        fun play(context: Context, file: File, speed: Float = 1f, sleepMinutes: Int = 0) {
            val intent = Intent(context, PlaybackService::class.java).apply {
                action = ACTION_PLAY
                putExtra(EXTRA_PATH, file.absolutePath)
                putExtra(EXTRA_SPEED, speed)
                putExtra(EXTRA_SLEEP_MINUTES, sleepMinutes)
            }
            context.startForegroundService(intent)
        }

        fun playQueue(
            context: Context,
            files: List<File>,
            index: Int,
            repeatMode: Int = 0,
            shuffle: Boolean = false,
            speed: Float = 1f,
            sleepMinutes: Int = 0,
        ) {
            val intent = Intent(context, PlaybackService::class.java).apply {
                action = ACTION_PLAY_QUEUE
                // Absolute paths let the service open the files without depending on any base
                // directory.
                putStringArrayListExtra(EXTRA_PATHS, ArrayList(files.map { it.absolutePath }))
                putExtra(EXTRA_INDEX, index)
                putExtra(EXTRA_REPEAT, repeatMode)
                putExtra(EXTRA_SHUFFLE, shuffle)
                putExtra(EXTRA_SPEED, speed)
                putExtra(EXTRA_SLEEP_MINUTES, sleepMinutes)
            }
            context.startForegroundService(intent)
        }

        // Sends the stop action through startService rather than startForegroundService.
        fun stop(context: Context) {
            val intent = Intent(context, PlaybackService::class.java).apply { action = ACTION_STOP }
            context.startService(intent)
        }
    }
}
