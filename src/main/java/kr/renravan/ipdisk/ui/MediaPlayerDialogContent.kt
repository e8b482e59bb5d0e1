/*
 * Draws the whole player screen as layers in one Box. At the bottom sits a media3 PlayerView bound
 * to the shared ExoPlayer. Above it come an audio title card, a top toolbar, a status card,
 * loading and error messages, skip buttons, an A-B loop button, a resize button and a searchable
 * queue sheet. Almost all state is hoisted: the caller passes the holders, and this composable
 * reads or writes them through property delegates, so each change reaches the caller. Playback
 * actions go through AppViewModel; only speed changes are also pushed straight into the player.
 */
package kr.renravan.ipdisk.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.PlayItem

// Main overlay of the media player dialog: video view, top bar, playback info,
// transport controls, A-B loop and the play queue.
// A-B 반복: 0=없음, 1=A만 지정, 2=A-B 구간 반복
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
internal fun MediaPlayerDialogContent(
    player: ExoPlayer,
    vm: AppViewModel,
    item: PlayItem?,
    context: Context,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    appContext: Context,
    notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    resolvedFileState: MutableState<*>,
    sleepEndAtState: MutableLongState,
    showQueueState: MutableState<Boolean>,
    onOpenLocation: (PlayItem) -> Unit,
    nowMsState: MutableLongState,
    retryState: MutableIntState,
    abModeState: MutableIntState,
    abAState: MutableLongState,
    abBState: MutableLongState,
    queueQueryState: MutableState<String>
) {
    // error and loading are read-only delegates that the caller drives. The var delegates below
    // write straight into the passed holders, so showQueue = true sets showQueueState.value, and
    // the caller sees the change.
    val error by errorState
    val loading by loadingState
    var sleepEndAt by sleepEndAtState
    var showQueue by showQueueState
    // nowMs is only read, and only for the sleep countdown, so the remaining time shown refreshes
    // only as often as the caller updates nowMsState.
    val nowMs by nowMsState
    // retry is only ever incremented here and its value is never read, so each change of the
    // number is the signal to the caller.
    var retry by retryState
    // abMode is 0 (no loop), 1 (only A set) or 2 (A and B set). abA and abB are player positions
    // in milliseconds. Once the button below has reached mode 2, abA is never greater than abB.
    var abMode by abModeState
    var abA by abAState
    var abB by abBState
    // The query lives in the caller's holder, so closing and reopening the queue sheet keeps the
    // filter. Only the field's clear button empties it.
    var queueQuery by queueQueryState

    // Later children of a Box draw over earlier ones, so the order below sets the stacking: video
    // first, queue sheet last and on top.
    Box(modifier = Modifier.fillMaxSize()) {
                    // The factory runs once, when the view is created. The update block runs on
                    // every recomposition, so per-frame work there is kept to an identity check.
                    AndroidView(
                        factory = { ctx ->
                            PlayerView(ctx).apply {
                                // The built-in media3 controller stays on and hides after 4000 ms
                                // without touches. The buffering spinner appears only while the
                                // player is buffering with playWhenReady set.
                                useController = true
                                // FIT scales video to fit inside the view without cropping. The
                                // update block then applies vm.playerResizeMode.
                                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                                controllerShowTimeoutMs = 4000
                                setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { view ->
                            if (view.player !== player) {
                                // Reassigning the same player on every recomposition would detach
                                // and reattach it to the view, so assignment happens only when the
                                // instance differs.
                                view.player = player
                            }
                            // Reads vm.playerResizeMode, so the resize button re-runs this block.
                            configurePlayerView(player, vm, errorState, view)
                        },
                    )
                // 오디오 파일일 때 음표 아이콘과 제목 표시
                if (item != null && !item.isVideo && error == null && !loading) {
                    // This card shares the centre with the loading and error columns, so it is
                    // suppressed while either is showing, as well as for video items.
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            Icons.Default.MusicNote,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = Color.White.copy(alpha = 0.85f),
                        )
                        Text(
                            text = item.name,
                            color = Color.White,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
                // 상단 툴바: 닫기, PIP, 북마크, 배속, 슬립, 셔플, 반복, 큐
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .background(Color.Black.copy(alpha = 0.55f))
                        .windowInsetsPadding(WindowInsets.statusBars)
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Closing is left entirely to the view model; no local state is reset here.
                    IconButton(onClick = { vm.closePlayer() }) {
                        Icon(Icons.Default.Close, contentDescription = context.getString(R.string.s_k_218e2a), tint = Color.White)
                    }
                    Spacer(Modifier.weight(1f))
                    // Only whether the holder's value is null matters. Its type is erased to *,
                    // and it only decides whether the picture-in-picture button appears.
                    if (resolvedFileState.value != null) {
                        // remember keeps one lambda until one of the five keys changes.
                        // vm.cfg.value is read at click time, so the current notifyNextPrev
                        // setting is used.
                        val enterPip: () -> Unit = remember(vm, appContext, context, player, notificationLauncher) {
                            {
                                // An audio track goes on in PlaybackService instead (read at click
                                // time, as the lambda outlives the item).
                                if (vm.playQueue.getOrNull(vm.playIndex)?.isVideo == false) {
                                    requestBackgroundPlayback(context, vm, notificationLauncher, player, appContext)
                                } else {
                                // On API 33 and above, notifications need a runtime grant. launch
                                // only starts the request and does not wait for it, so the steps
                                // below run whatever the user answers.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                    ContextCompat.checkSelfPermission(
                                        appContext,
                                        Manifest.permission.POST_NOTIFICATIONS
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                }
                                // The session and KoreanCcExperiment are started before
                                // enterVideoBackground is called, so both already exist when the
                                // screen leaves the foreground.
                                MediaSession.ensure(appContext, player, vm.cfg.value.notifyNextPrev)
                                KoreanCcExperiment.start(appContext, player)
                                // when stops at the first true branch. The foreground check is
                                // reached only when enterVideoBackground returned true, so at most
                                // one toast appears.
                                when {
                                    !enterVideoBackground(context, vm) -> context.toastShort(R.string.msg_pip_failed)
                                    vm.isAppForeground -> context.toastShort(R.string.msg_playing_video_in_background)
                                }
                                }
                            }
                        }
                        IconButton(onClick = enterPip) {
                            Icon(Icons.Default.PictureInPicture, contentDescription = context.getString(R.string.s_k_8e962d), tint = Color.White)
                        }
                    }
                    if (item != null) {
                        // The click lambda is remembered per vm and item, so a new item gets a
                        // lambda that toggles that item.
                        val toggleFav = remember(vm, item) { { vm.toggleFavoriteMedia(item) } }
                        IconButton(onClick = toggleFav) {
                            // isFavoriteMedia is queried twice per composition: once for the icon
                            // and once for the gold tint.
                            Icon(
                                if (vm.isFavoriteMedia(item)) Icons.Default.Star else Icons.Default.StarBorder,
                                contentDescription = context.getString(R.string.s_k_9abbc7),
                                tint = if (vm.isFavoriteMedia(item)) Color(0xFFFFD54F) else Color.White
                            )
                        }
                    }
                    // cyclePlaybackSpeed returns the new speed, and it is applied at once through
                    // PlaybackParameters with only speed given. The toast formats that same value.
                    IconButton(onClick = {
                        val newSpeed = vm.cyclePlaybackSpeed()
                        player.playbackParameters = PlaybackParameters(newSpeed)
                        vm.toast(AppStrings.get(R.string.loc_playback_speed_5d9e, newSpeed))
                    }) {
                        // The tint uses an exact float comparison, so only a speed of exactly 1.0f
                        // counts as normal and shows the dim icon.
                        Icon(Icons.Default.Speed, contentDescription = context.getString(R.string.s_k_b8b0e4), tint = if (vm.playbackSpeed != 1.0f) Color(0xFFFFD54F) else Color.White.copy(alpha = 0.7f))
                    }
                    // The cycle is 0 → 15 → 30 → 60 → 0 minutes. Any other stored value falls to
                    // else and resets the timer to 0.
                    IconButton(onClick = {
                        val next = when (vm.sleepMinutes) { 0 -> 15; 15 -> 30; 30 -> 60; else -> 0 }
                        vm.updateSleepMinutes(next)
                        sleepEndAt = if (next > 0) System.currentTimeMillis() + next * 60_000L else 0L
                        if (next > 0) vm.toast(AppStrings.get(R.string.loc_sleep_stop_after_a4b6, next))
                    }) {
                        Icon(Icons.Default.Timer, contentDescription = context.getString(R.string.s_k_59c082), tint = if (vm.sleepMinutes > 0) Color(0xFFFFD54F) else Color.White.copy(alpha = 0.7f))
                    }
                    // Shuffle state is owned by the view model. The icon turns gold while it is
                    // on.
                    IconButton(onClick = { vm.toggleShuffle() }) {
                        Icon(Icons.Default.Shuffle, contentDescription = context.getString(R.string.s_k_0f6813), tint = if (vm.shuffle) Color(0xFFFFD54F) else Color.White.copy(alpha = 0.7f))
                    }
                    // repeatMode 2 shows the repeat-one icon. Any value above 0 turns the icon
                    // gold.
                    IconButton(onClick = { vm.cycleRepeat() }) {
                        Icon(
                            if (vm.repeatMode == 2) Icons.Default.RepeatOne else Icons.Default.Repeat,
                            contentDescription = context.getString(R.string.s_k_e80a93),
                            tint = if (vm.repeatMode > 0) Color(0xFFFFD54F) else Color.White.copy(alpha = 0.7f)
                        )
                    }
                    // This only opens the sheet; the previous query stays in place.
                    IconButton(onClick = { showQueue = true }) {
                        Icon(Icons.AutoMirrored.Filled.QueueMusic, contentDescription = context.getString(R.string.s_k_613ee2), tint = Color.White)
                    }
                }
                // 재생 정보: 우하단 (제목, 큐 위치, 배속, 반복, 셔플, 슬립 남은 시간)
                if (item != null) {
                    // The card sits 132 dp above the bottom, which clears the 76 dp-high row of
                    // skip, A-B and resize controls.
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 12.dp, bottom = 132.dp)
                            .background(Color.Black.copy(alpha = 0.6f))
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        Text(
                            item.name,
                            color = Color.White,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // playIndex is zero-based, so index 0 in a five-item queue shows "1 /
                            // 5".
                            if (vm.playQueue.isNotEmpty()) {
                                Text(
                                    "${vm.playIndex + 1} / ${vm.playQueue.size}",
                                    color = QueueBrown,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // The speed is shown with Float.toString, so 1.5f becomes "1.5x".
                            if (vm.playbackSpeed != 1.0f) {
                                Text(
                                    "${vm.playbackSpeed}x",
                                    color = Color.White.copy(alpha = 0.75f),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // The wording depends on whether repeatMode is 2 or another positive
                            // value.
                            if (vm.repeatMode > 0) {
                                Text(
                                    if (vm.repeatMode == 2) context.getString(R.string.s_k_145d92) else context.getString(R.string.s_k_987d3f),
                                    color = Color.White.copy(alpha = 0.75f),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            if (vm.shuffle) {
                                Text(
                                    context.getString(R.string.s_k_0f6813),
                                    color = Color.White.copy(alpha = 0.75f),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            if (sleepEndAt > 0L) {
                                // Clamping keeps the countdown at zero instead of negative. For
                                // example, a deadline of 1,000,000 with nowMs at 1,060,000 shows
                                // 0, not −60,000.
                                val remaining = maxOf(0L, sleepEndAt - nowMs)
                                Text(
                                    AppStrings.get(R.string.loc_sleep_remaining_1e83, formatClipTime(remaining)),
                                    color = QueueBrown,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                        // The item is handed to the caller's callback; nothing is closed or
                        // changed here.
                        TextButton(
                            onClick = { onOpenLocation(item) },
                            modifier = Modifier.height(28.dp)
                        ) {
                            Text(context.getString(R.string.s_k_1a872c), color = QueueBrown, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                    // 로딩/에러 메시지
                    if (loading) {
                        // Centred like the audio card, which is hidden while loading so the two do
                        // not overlap.
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            CircularProgressIndicator(color = Color.White)
                            Text(context.getString(R.string.s_nas_ca27e5), color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    if (error != null) {
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // error is a delegated property, so Kotlin cannot smart-cast it after
                            // the null check; the !! is needed to get a String.
                            Text(error!!, color = Color.White)
                            // Bumping the counter is the whole retry action. The caller watches
                            // retryState and reloads.
                            Button(onClick = { retry += 1 }) { Text(context.getString(R.string.s_k_09c041)) }
                        }
                    }
                    // 이전/다음 트랙 컨트롤
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 76.dp),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // previousTrackIndex receives the current index. A null result means there
                        // is no previous track, and the tap does nothing.
                        IconButton(onClick = {
                            vm.previousTrackIndex(vm.playIndex)?.let { vm.playAt(it) }
                        }) {
                            Icon(
                                Icons.Default.SkipPrevious,
                                contentDescription = context.getString(R.string.s_k_cb1dc9),
                                modifier = Modifier.size(36.dp),
                                tint = Color.White
                            )
                        }
                        // Same pattern as the previous button: a null from nextTrackIndex leaves
                        // playback unchanged.
                        IconButton(onClick = {
                            vm.nextTrackIndex(vm.playIndex)?.let { vm.playAt(it) }
                        }) {
                            Icon(
                                Icons.Default.SkipNext,
                                contentDescription = context.getString(R.string.s_k_fe6879),
                                modifier = Modifier.size(36.dp),
                                tint = Color.White
                            )
                        }
                    }
                    // A-B 반복 컨트롤: 좌측 하단
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 12.dp, bottom = 76.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The button turns gold only in mode 2, when both points are set.
                        Button(
                            onClick = {
                                // 3단계 토글: 0→1(A만)→2(A-B 반복)→0
                                when (abMode) {
                                    0 -> {
                                        // currentPosition is read at the moment of the press, in
                                        // milliseconds.
                                        val pos = player.currentPosition
                                        abMode = 1
                                        abA = pos
                                        // B is cleared while only A is set, so no stale end point
                                        // from an earlier loop survives.
                                        abB = 0L
                                        vm.toast(AppStrings.get(R.string.loc_ab_a_set_a019, formatClipTime(pos)))
                                    }
                                    1 -> {
                                        val pos = player.currentPosition
                                        val a = abA
                                        // Whichever press is earlier becomes A. For example, A at
                                        // 90,000 and a second press at 30,000 give abA = 30,000
                                        // and abB = 90,000. A press exactly at A yields abA ==
                                        // abB.
                                        if (pos <= a) {
                                            // B 가 A 보다 앞이면 자동 교체
                                            abB = a
                                            abA = pos
                                            vm.toast(AppStrings.get(R.string.loc_ab_b_a_set_013d, formatClipTime(a), formatClipTime(pos)))
                                        } else {
                                            abB = pos
                                            vm.toast(AppStrings.get(R.string.loc_ab_a_b_repeat_c62c, formatClipTime(a), formatClipTime(pos)))
                                        }
                                        abMode = 2
                                    }
                                    else -> {
                                        // A third press clears both points and the mode, so the
                                        // next press starts over at A.
                                        abMode = 0
                                        abA = 0L
                                        abB = 0L
                                        vm.toast(context.getString(R.string.s_k_653929))
                                    }
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (abMode == 2) Color(0xFFFFD54F) else Color.Black.copy(alpha = 0.6f),
                                contentColor = if (abMode == 2) Color.Black else Color.White
                            )
                        ) {
                            // The label follows the same three modes as the toggle.
                            Text(
                                text = when (abMode) {
                                    0 -> context.getString(R.string.s_ab)
                                    1 -> context.getString(R.string.s_ab_a_2f5a47)
                                    else -> context.getString(R.string.s_ab_c2bd53)
                                },
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                        // Mode 1 shows only A; mode 2 adds the arrow and B.
                        if (abMode >= 1) {
                            Text(
                                text = "A ${formatClipTime(abA)}" + if (abMode == 2) "  →  B ${formatClipTime(abB)}" else "",
                                color = Color.White,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // 화면 비율 전환 버튼: 우측 하단
                    IconButton(
                        onClick = {
                            val mode = vm.cyclePlayerResizeMode()
                            vm.toast(
                                when (mode) {
                                    // The toast is chosen from the mode returned by
                                    // cyclePlayerResizeMode: 1, 2, or any other value.
                                    1 -> AppStrings.get(R.string.loc_resize_fill_2b95)
                                    2 -> context.getString(R.string.s_k_e3baf0)
                                    else -> context.getString(R.string.s_k_965e68)
                                }
                            )
                        },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 12.dp, bottom = 76.dp)
                    ) {
                        Icon(
                            Icons.Default.AspectRatio,
                            contentDescription = context.getString(R.string.s_k_cea830),
                            modifier = Modifier.size(28.dp),
                            tint = Color.White
                        )
                    }
                    // 큐 다이얼로그
                    if (showQueue) {
                        // Original indices are paired up before filtering, so playAt and
                        // highlighting still use real queue positions. For example, for [a.mp3,
                        // b.mp4, c.mp3] with the query "mp3", the pairs are (0,a) and (2,c), and
                        // tapping c calls playAt(2).
                        val indexedQueue = vm.playQueue.mapIndexed { index, queuedFile -> index to queuedFile }
                        // A blank query keeps every entry. Otherwise matching is a
                        // case-insensitive substring test on the name.
                        val filteredQueue = indexedQueue.filter { (_, queuedFile) ->
                            queueQuery.isBlank() ||
                                queuedFile.name.contains(queueQuery, ignoreCase = true)
                        }
                        // The sheet covers the bottom 70% of the screen. Being the last child, it
                        // draws over every control below it.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .fillMaxHeight(0.70f)
                                .background(Color(0xFF202020))
                        ) {
                            Column(modifier = Modifier.fillMaxSize()) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The title counts the whole queue, not the filtered entries.
                                    Text(
                                        AppStrings.get(R.string.loc_queue_title_e018, vm.playQueue.size),
                                        color = Color.White,
                                        style = MaterialTheme.typography.titleMedium,
                                        modifier = Modifier.weight(1f)
                                    )
                                    // Remembered on vm alone; the lambda writes through the
                                    // showQueue delegate into the caller's holder, so it keeps
                                    // working across recompositions.
                                    val clearAndClose = remember(vm) {
                                        { vm.clearQueue(); showQueue = false }
                                    }
                                    IconButton(onClick = clearAndClose) {
                                        Icon(Icons.Default.Delete, contentDescription = context.getString(R.string.s_k_8ae12b), tint = Color.White)
                                    }
                                    // Closing only hides the sheet; the queue and query are kept.
                                    IconButton(onClick = { showQueue = false }) {
                                        Icon(Icons.Default.Close, contentDescription = context.getString(R.string.s_k_218e2a), tint = Color.White)
                                    }
                                }
                                // Each keystroke writes into the hoisted query, and the list above
                                // is refiltered on the next composition.
                                OutlinedTextField(
                                    value = queueQuery,
                                    onValueChange = { queueQuery = it },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 8.dp),
                                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.White),
                                    placeholder = { Text(context.getString(R.string.s_k_1ceaba), color = Color.White.copy(alpha = 0.5f)) },
                                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = Color.White.copy(alpha = 0.7f)) },
                                    trailingIcon = if (queueQuery.isNotBlank()) {
                                        {
                                            // The clear button exists only while the query has
                                            // non-blank text.
                                            IconButton(onClick = { queueQuery = "" }) {
                                                Icon(Icons.Default.Close, contentDescription = context.getString(R.string.s_k_8d2048), tint = Color.White.copy(alpha = 0.7f))
                                            }
                                        }
                                    } else null,
                                    singleLine = true,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = Color.White,
                                        unfocusedTextColor = Color.White,
                                        cursorColor = QueueBrown,
                                        focusedBorderColor = QueueBrown,
                                        unfocusedBorderColor = Color.White.copy(alpha = 0.3f)
                                    )
                                )
                                // The message appears only when a query hides every entry. An
                                // empty queue shows just an empty list.
                                if (filteredQueue.isEmpty() && vm.playQueue.isNotEmpty()) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(context.getString(R.string.s_k_d58008), color = Color.White.copy(alpha = 0.6f))
                                    }
                                }
                                LazyColumn(modifier = Modifier.fillMaxSize()) {
                                    // Each row keeps its real queue position, so playing, moving and
                                    // removing work on the queue even while it is filtered.
                                    items(
                                        filteredQueue.size,
                                        key = MediaPlayerDialogItemKey({ _, entry -> (entry as Pair<*, *>).first!! }, filteredQueue),
                                        contentType = MediaPlayerDialogItemType(filteredQueue),
                                    ) { index -> MediaPlayerDialogItemContent(filteredQueue, index, vm, showQueueState, context) }
                                }
                            }
                        }
                    }
                }
}

/**
 * One accent colour shared by the queue position, sleep countdown, location button, current-row
 * highlight and search-field border.
 */
internal val QueueBrown = Color(0xFFD7B49E)
