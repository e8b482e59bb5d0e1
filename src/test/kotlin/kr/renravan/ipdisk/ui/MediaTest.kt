/*
 * Drives the app's media features under Robolectric: the play queue kept by AppViewModel, the
 * player dialog, the background PlaybackService, and the screens that build a queue from a phone
 * folder, a whole NAS or an M3U playlist. Every test works on the one view model vm. A second
 * AppViewModel built on the same Application stands for an app restart, so its queue, index and
 * positions show what vm persisted. Local tracks are tiny real WAV files under dir, which clean
 * deletes after each test, and NAS cases run against throwaway FTP servers from TestServers.
 */
package kr.renravan.ipdisk.ui

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.TestServers
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The play queue, the player dialog, PlaybackService, PlayFolderScreen and PlayListScreen. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h900dp") // room for the player's whole top bar
class MediaTest {
    // Effects resume on the main thread as in the app (with the rule's default dispatcher they may go
    // on on the IO thread, where the player may not be used).
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    /**
     * AppStrings.init runs inside this initialiser, so it has happened before vm below is
     * constructed.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>().also { AppStrings.init(it) }
    /**
     * The view model under test; checks of persisted state build a fresh AppViewModel(app) instead
     * of reading this one.
     */
    private val vm = AppViewModel(app)
    /**
     * Scratch folder for the WAV files and folders that PlayFolderScreen scans; clean removes it
     * after each test.
     */
    private val dir = TestServers.tempDir("media")

    @After fun clean() { dir.deleteRecursively() }

    /** A 0.1 s silent WAV (8 kHz, 8 bit, mono). */
    private fun wav(f: File): File {
        // 800 unsigned 8-bit samples at 8000 samples per second last 0.1 s.
        val n = 800
        // Little-endian encoder: byte i holds bits 8i to 8i+7 of v, so le(8000, 4) gives 0x40,
        // 0x1F, 0, 0.
        fun le(v: Int, bytes: Int) = ByteArray(bytes) { (v shr (8 * it)).toByte() }
        // Callers pass paths such as sub/B.mp3, whose folder may not exist yet.
        f.parentFile!!.mkdirs()
        // Header fields in order are: RIFF size 36 + n, which is the 4-byte WAVE tag, the 24-byte
        // fmt chunk and the 8-byte data header plus the samples; fmt size 16; PCM format 1; one
        // channel; 8000 Hz; byte rate 8000 (1 channel × 1 byte × 8000); block align 1; 8 bits per
        // sample; then the data size n. Every sample is 0x80, the midpoint of unsigned 8-bit PCM,
        // so the clip is silent.
        f.writeBytes("RIFF".toByteArray() + le(36 + n, 4) + "WAVEfmt ".toByteArray() + le(16, 4) + le(1, 2) + le(1, 2) +
            le(8000, 4) + le(8000, 4) + le(1, 2) + le(8, 2) + "data".toByteArray() + le(n, 4) + ByteArray(n) { 0x80.toByte() })
        return f
    }

    /**
     * The name sets the extension and the video flag, but the bytes are always the WAV, so a.mp3
     * and c.mp4 are both playable from the phone.
     */
    private fun local(name: String) = PlayItem(name, isVideoFileName(name), localPath = wav(File(dir, name)).absolutePath)

    /** Waits for cond, running the main looper (the view model's coroutines) meanwhile. */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    /** A clickable node (not a text field) with the text is shown. */
    private fun exists(text: String) = rule.onAllNodes(hasText(text) and hasClickAction() and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each step pairs a view-model call with dispatchTerminalPlaybackControl on a bare ExoPlayer,
     * and then checks where playIndex lands in the queue a, b, c, which starts at 0.
     */
    @Test fun queuePlaysAdvancesAtTrackEndReordersAndClears() {
        val (a, b, c) = listOf(local("a.mp3"), local("b.mp3"), local("c.mp4"))
        vm.playMedia(listOf(a, b, c))
        assertTrue(vm.playerOpen)
        val player = ExoPlayer.Builder(app).build()
        // A track's end plays the next one; at the queue's end it stops unless the queue repeats.
        vm.playerViewModel.onAudioEnded(); vm.dispatchTerminalPlaybackControl(player)
        // Ending track 0 of three moves playback to 1.
        assertEquals(1, vm.playIndex)
        // playAt(2) jumps to the last track, and ending it leaves the index at 2 because the queue
        // does not repeat yet.
        vm.playAt(2); vm.dispatchTerminalPlaybackControl(player)
        assertEquals(2, vm.playIndex)
        // After cycleRepeat, ending the last track wraps playback to 0.
        vm.cycleRepeat(); vm.dispatchTerminalPlaybackControl(player)
        assertEquals(0, vm.playIndex)
        player.release()
        // Moving and removing keep the track playing; the queue survives a restart.
        vm.moveInPlayQueue(0, 2)
        assertEquals(listOf(b, c, a), vm.playQueue.toList())
        assertEquals(2, vm.playIndex)
        // Removing b, which sits ahead of the playing track, shifts playIndex from 2 to 1, so it
        // still points at a.
        vm.removeFromPlayQueue(0)
        assertEquals(1, vm.playIndex)
        // A new view model reads the queue c, a and the index 1 back from storage.
        AppViewModel(app).let { assertEquals(listOf(c, a), it.playQueue.toList()); assertEquals(1, it.playIndex) }
        vm.clearQueue()
        // clearQueue also empties the persisted queue.
        assertTrue(AppViewModel(app).playQueue.isEmpty())
    }

    /**
     * Positions are stored per PlayItem key and persisted. A track that ends has its position
     * reset to 0, so the next play starts from the beginning.
     */
    @Test fun positionIsKeptAndAFinishedTrackStartsOver() {
        val a = local("a.mp3")
        vm.playMedia(listOf(a))
        vm.savePlaybackPosition(a.key, 42_000L)
        assertEquals(42_000L, AppViewModel(app).playbackPositions[a.key])
        vm.playerViewModel.onAudioEnded()
        assertEquals(0L, AppViewModel(app).playbackPositions[a.key])
    }

    @Test fun playerDialogResizesReordersAndHandsTheQueueToPlaybackService() {
        // Granted so that PlaybackService can post the media notification counted near the end.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        vm.repeatMode = 2 // a track that ends starts again, so the index moves only by the steps below
        // The third item names a profile id that no saved profile has, so it cannot be resolved to
        // a file. It stays in the queue but is left out of the paths handed to the service.
        vm.playMedia(listOf(local("a.mp3"), local("b.mp3"), PlayItem("gone.mp3", false, "no-such-nas", "/gone.mp3")))
        rule.setContent { if (vm.playerOpen) MediaPlayerDialog(vm) }
        rule.mainClock.advanceTimeBy(100) // the dialog window shows on a later frame
        // The resize button reaches the PlayerView.
        rule.onNodeWithContentDescription(app.getString(R.string.s_k_cea830)).performClick()
        rule.waitForIdle()
        // Depth-first search of a view tree for the first PlayerView. The resize mode is a
        // property of that view, not of any semantics node.
        fun View.playerView(): PlayerView? = this as? PlayerView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }
        // ShadowDialog.getLatestDialog gives the player dialog, whose decor view holds the
        // PlayerView.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, ShadowDialog.getLatestDialog().window!!.decorView.playerView()!!.resizeMode)
        // The queue sheet moves the track playing down; a tap on a row plays it.
        rule.onNodeWithContentDescription(app.getString(R.string.s_k_613ee2)).performClick()
        rule.waitForIdle()
        // The first matching control is on the row of the playing a.mp3. Pressing it moves a down
        // one place, giving b, a, gone, and playIndex follows to 1.
        rule.onAllNodesWithContentDescription(app.getString(R.string.s_k_6afff5))[0].performClick()
        assertEquals(listOf("b.mp3", "a.mp3", "gone.mp3"), vm.playQueue.map { it.name })
        assertEquals(1, vm.playIndex)
        // Requiring a click action hits the row itself rather than another node showing the same
        // name.
        rule.onNode(hasText("b.mp3") and hasClickAction()).performClick()
        assertEquals(0, vm.playIndex)
        // Once the track is ready, the background button starts the service with the playable files.
        val background = app.getString(R.string.s_k_8e962d)
        // The background button appears only once the track is ready, so the test polls the
        // semantics tree for it.
        waitFor { rule.onAllNodesWithContentDescription(background).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(background).performClick()
        waitFor { shadowOf(app).peekNextStartedService() != null }
        // nextStartedService takes the intent that peekNextStartedService only looked at.
        val intent = shadowOf(app).nextStartedService
        assertEquals(PlaybackService.ACTION_PLAY_QUEUE, intent.action)
        // Only the two local files come through as paths; gone.mp3 is dropped.
        assertEquals(listOf("b.mp3", "a.mp3"), intent.getStringArrayListExtra(PlaybackService.EXTRA_PATHS)!!.map { File(it).name })
        assertEquals(0, intent.getIntExtra(PlaybackService.EXTRA_INDEX, -1))
        // Repeat mode 2, set at the start, travels with the queue.
        assertEquals(2, intent.getIntExtra(PlaybackService.EXTRA_REPEAT, -1))
        // Handing playback to the service closes the player dialog.
        assertFalse(vm.playerOpen)
        // The service plays them and its broadcasts reach the view model.
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling the main looper lets the service's broadcast reach vm.
        assertTrue(vm.backgroundPlaying)
        // Playing, the service is in the foreground with its media notification.
        waitFor { shadowOf(service.get()).lastForegroundNotification != null }
        assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.size)
        // ACTION_STOP is sent straight to the running service; once the looper idles,
        // backgroundPlaying is off.
        service.get().onStartCommand(android.content.Intent(PlaybackService.ACTION_STOP), 0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.backgroundPlaying)
    }

    /**
     * The local folder holds a video at the top, an audio file one folder down and a text file.
     * The FTP root holds an audio file at the top, one two folders down and a text file. Only
     * media files are expected, with nested folders searched.
     */
    @Test fun playFolderScreenCollectsMediaOfAPhoneFolderAndOfAWholeNas() {
        wav(File(dir, "sub/B.mp3")); wav(File(dir, "a.mp4")); File(dir, "notes.txt").writeText("x")
        TestServers.ftp().use { server ->
            wav(File(server.root, "music/x/z.flac")); wav(File(server.root, "y.wav")); File(server.root, "doc.txt").writeText("x")
            val p = TestServers.profile(server)
            vm.save(p)
            vm.localPath = dir.absolutePath
            rule.setContent { PlayFolderScreen(vm) {} }
            val playAll = app.getString(R.string.media_play_all)
            rule.onNodeWithText(app.getString(R.string.media_collect_here)).performClick()
            waitFor { exists(playAll) }
            rule.onNodeWithText(playAll).performClick()
            // a.mp4 comes before B.mp3, only the video is flagged, and notes.txt is absent.
            assertEquals(listOf("a.mp4" to true, "B.mp3" to false), vm.playQueue.map { it.name to it.isVideo })
            // The nested file is queued by its absolute path on the phone.
            assertEquals(File(dir, "sub/B.mp3").absolutePath, vm.playQueue[1].localPath)
            assertTrue(vm.playerOpen)
            // Back returns to the sources; the NAS row gathers the whole NAS into the queue.
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText(p.name).performClick()
            waitFor { exists(app.getString(R.string.media_queue_all)) }
            rule.onNodeWithText(app.getString(R.string.media_queue_all)).performClick()
            // NAS items are appended after the two local ones: y.wav at the root precedes
            // music/x/z.flac, and doc.txt is skipped.
            assertEquals(listOf("/y.wav", "/music/x/z.flac"), vm.playQueue.drop(2).map { it.remotePath })
        }
    }

    @Test fun playListScreenExportsTheQueueAndImportsItBack() {
        TestServers.ftp().use { server ->
            val p = TestServers.profile(server)
            vm.save(p)
            val items = listOf(PlayItem("s1.mp3", false, p.id, "/music/s1.mp3"), PlayItem("v.mp4", true, p.id, "/v.mp4"))
            vm.playQueue.addAll(items)
            rule.setContent { PlayListScreen(vm) {} }
            // The screen's only text field takes the playlist name.
            rule.onNode(hasSetTextAction()).performTextInput("mix")
            rule.onNodeWithText(app.getString(R.string.media_export_queue)).performClick()
            // Waits for a clickable "mix" entry, which appears once the export has finished;
            // exists leaves out the text field that also shows "mix".
            waitFor { exists("mix") }
            // The file lands in a Playlists folder on the NAS and begins with the standard M3U
            // header.
            assertTrue(File(server.root, "Playlists/mix.m3u").readText().startsWith("#EXTM3U"))
            vm.clearQueue()
            // Tapping the listed playlist imports it into the emptied queue.
            rule.onNode(hasText("mix") and hasClickAction() and !hasSetTextAction()).performClick()
            waitFor { vm.playQueue.size == 2 }
            // The imported items equal the exported ones in order, and the imported queue is
            // persisted too.
            assertEquals(items, vm.playQueue.toList())
            assertEquals(items, AppViewModel(app).playQueue.toList())
        }
    }

    /**
     * Two servers each hold /a.mp3 with different text. Resolving the same path under each profile
     * must give that server's own bytes; anything that fetched or kept files by path alone would
     * read "one" twice.
     */
    @Test fun nasFilesAtOnePathOnTwoServersPlayTheirOwnCopies() = runBlocking {
        TestServers.ftp().use { one -> TestServers.ftp().use { two ->
            File(one.root, "a.mp3").writeText("one"); File(two.root, "a.mp3").writeText("two")
            val played = listOf(one, two).map { server ->
                val p = TestServers.profile(server).also { vm.save(it) }
                (resolvePlayFile(app, vm, PlayItem("a.mp3", false, p.id, "/a.mp3")) as Outcome.Ok).value.readText()
            }
            assertEquals(listOf("one", "two"), played)
        } }
    }
}
