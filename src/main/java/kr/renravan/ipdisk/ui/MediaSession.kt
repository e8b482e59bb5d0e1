/*
 * What the player dialog uses to go on in the background: the in-app player's media session (system
 * media controls, with next and previous routed to the queue), the Korean captions experiment,
 * picture-in-picture for video, and a short toast of a string resource.
 */
package kr.renravan.ipdisk.ui

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player

/** The media session of the in-app player (PlaybackService has its own). */
object MediaSession {
    private var session: androidx.media3.session.MediaSession? = null
    private var sessionPlayer: Player? = null

    /** Called with 1 (next) or -1 (previous) when the media controls skip. */
    var onSkip: ((Int) -> Unit)? = null

    /** Starts the session for the player unless it runs already; notifyNextPrev adds next and previous. */
    fun ensure(context: Context, player: Player, notifyNextPrev: Boolean) {
        if (sessionPlayer === player && session != null) return
        release()
        // The player holds one track, so skipping is the queue's (onSkip).
        val served = if (!notifyNextPrev) player else object : ForwardingPlayer(player) {
            override fun getAvailableCommands(): Player.Commands = super.getAvailableCommands().buildUpon()
                .addAll(Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_PREVIOUS).build()
            override fun isCommandAvailable(command: Int) =
                command == Player.COMMAND_SEEK_TO_NEXT || command == Player.COMMAND_SEEK_TO_PREVIOUS || super.isCommandAvailable(command)
            override fun seekToNext() { onSkip?.invoke(1) }
            override fun seekToPrevious() { onSkip?.invoke(-1) }
        }
        session = androidx.media3.session.MediaSession.Builder(context, served).setId("ipdisk_player").build()
        sessionPlayer = player
    }

    fun release() {
        session?.release()
        session = null
        sessionPlayer = null
    }
}

/** Experiment: Korean captions (closed captions) are chosen when the media has them. */
object KoreanCcExperiment {
    fun start(context: Context, player: Player) {
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setPreferredTextLanguage("ko").build()
    }
}

/** Puts the activity showing the player into picture-in-picture; false where that is not possible. */
internal fun enterVideoBackground(context: Context, vm: AppViewModel): Boolean {
    var c = context
    while (c !is Activity && c is ContextWrapper) c = c.baseContext
    val activity = c as? Activity ?: return false
    if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) return false
    return runCatching { activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build()) }.getOrDefault(false)
}

internal fun Context.toastShort(@StringRes id: Int) = Toast.makeText(this, id, Toast.LENGTH_SHORT).show()
