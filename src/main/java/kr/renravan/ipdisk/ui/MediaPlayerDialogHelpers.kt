/*
 * Runs an A-B repeat control, formats clip times, sets up the video view, starts background
 * playback and finds the local file to play. The A-B state lives in Compose state objects owned by
 * the caller, and this code reads and writes them only through the abModeOf and setAb helpers.
 * Mode 0 means no points are set, 1 means A is set and 2 means both are set, so each press moves
 * the mode 0→1→2→0. resolvePlayFile runs on the IO dispatcher and wraps a local file or a cached
 * NAS copy in an Outcome.
 */
package kr.renravan.ipdisk.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem

// Helpers that configure the media player view, handle the A-B repeat button,
// format clip times and resolve a play item to a local file.
// Members used here that are declared in PlayerScreenDialogBody.kt:
// internal fun errorOf(error: MutableState<String?>): String?
// internal fun abModeOf(mode: MutableIntState): Int
// internal fun setAbMode(mode: MutableIntState, value: Int)
// internal fun abAOf(point: MutableLongState): Long
// internal fun setAbA(point: MutableLongState, value: Long)
// internal fun abBOf(point: MutableLongState): Long
// internal fun setAbB(point: MutableLongState, value: Long)
@Composable // Compose UI builder annotation
private fun RowScope.abModeLabel(context: Context, abMode: MutableIntState) {
	// A-B 버튼의 라벨을 표시한다

	// 현재 단계에 맞는 라벨을 고른다
	val label = when (abModeOf(abMode)) {
		// Mode 0 shows fixed text, while mode 1 and any other value use string resources.
		0 -> "A-B"
		1 -> context.getString(R.string.s_a_b11c8f)
		else -> context.getString(R.string.s_a_b_c15007)
	}
	// 텍스트를 표시한다
	Text(label, style = MaterialTheme.typography.labelSmall)
}

/**
 * Integer division drops the milliseconds, negative values clamp to zero and minutes never roll
 * into hours, so 125000 gives "2:05" and 3600000 gives "60:00".
 */
internal fun formatClipTime(ms: Long): String {
	// 밀리초를 분:초 형식으로 바꾼다

	// 수치를 다룬다
	val total = (ms / 1000L).coerceAtLeast(0L)
	// 반환값을 반환한다
	return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}

private fun handleAbClick(
	// A-B 사이를 처리한다
	player: ExoPlayer,
	vm: AppViewModel,
	context: Context,
	abMode: MutableIntState,
	abA: MutableLongState,
	abB: MutableLongState,
) {
	// 현재 A-B 단계에 따라 처리한다
	when (abModeOf(abMode)) {
		// From mode 0, the player's current position becomes A and the mode moves to 1, leaving B
		// unchanged.
		0 -> {
			// A 지점을 설정한다
			setAbA(abA, player.currentPosition)
			setAbMode(abMode, 1)
			// 메시지를 표시한다
			vm.toast(AppStrings.get(R.string.loc_a_point_set_6f02, formatClipTime(abAOf(abA))))
		}
		1 -> {
			// B 위치가 A 지점보다 뒤인지 확인한다
			val pos = player.currentPosition
			// B must be strictly after A. An equal or earlier position only shows a message and
			// keeps mode 1, so the user can seek and press again.
			if (pos <= abAOf(abA)) {
				// 메시지를 표시한다
				vm.toast(context.getString(R.string.s_b_a_6ac426))
			}
			else {
				// B 지점을 설정한다
				setAbB(abB, pos)
				// Mode 2 holds both points. The next press falls to the else branch and resets the
				// mode to 0 without clearing the stored positions.
				setAbMode(abMode, 2)
				// 메시지를 표시한다
				vm.toast(AppStrings.get(R.string.loc_ab_repeat_c7d4, formatClipTime(abAOf(abA)), formatClipTime(abBOf(abB))))
			}
		}
		else -> {
			// 반복 설정을 해제한다
			setAbMode(abMode, 0)
			// 메시지를 표시한다
			vm.toast(context.getString(R.string.s_a_b_99f251))
		}
	}
}

/**
 * The player is attached only while errorOf reports no error, so a failed item leaves the view
 * without a player.
 */
internal fun configurePlayerView(
	// 표시자 설정을 구성한다
	exoPlayer: ExoPlayer,
	vm: AppViewModel,
	errorState: MutableState<String?>,
	view: PlayerView,
) {
	// 플레이어를 구성한다

	// 표시 대상을 지정한다
	view.player = if (errorOf(errorState) == null) exoPlayer else null
	// 영상을 표시하는 방식을 지정한다
	view.resizeMode = when (vm.playerResizeMode) {
		// A playerResizeMode of 1 fills and 2 zooms, and every other value, including 0, fits.
		1 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
		2 -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
		else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
	}
}

internal fun requestBackgroundPlayback(
	context: android.content.Context,
	vm: AppViewModel,
	notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
	player: ExoPlayer,
	appContext: android.content.Context,
) {
	// 권한을 확인한 뒤 백그라운드 재생을 시작한다
	val startBackground: () -> Unit = {
		// 백그라운드 재생 시작을 시작한다
		launchBackground(vm, context, player, appContext)
	}
	// Below Android 13, or with the permission already granted, playback starts at once. Otherwise
	// the start action is kept in pendingBackgroundPlayback while the permission request runs.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
		ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
		// 상태를 갱신한다
		vm.pendingBackgroundPlayback = startBackground
		// launcher를 실행한다
		notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
	}
	else {
		// 시작을 처리한다
		startBackground()
	}
}

/**
 * The job runs in viewModelScope, so it belongs to the view model rather than to the calling
 * composable.
 */
private fun launchBackground(vm: AppViewModel, context: android.content.Context, player: ExoPlayer, appContext: android.content.Context) {
	// 백그라운드 서비스를 시작한다
	vm.viewModelScope.launch {
		// 작업을 시작한다
		startBackgroundJob(vm, context, player, appContext)
	}
}

/**
 * 플레이어에 실제로 넣을 로컬 파일을 IO 디스패처에서 준비한다.
 * 캐시가 없는 NAS 파일은 캐시로 내려받는다. 실패면 사유를 담는다
 */
suspend fun resolvePlayFile(context: Context, vm: AppViewModel, item: PlayItem?): Outcome<File> = withContext(Dispatchers.IO) {
	// 대상 없음을 조기 반환한다
	if (item == null) return@withContext Outcome.Fail(context.getString(R.string.s_k_a66e8d))
	// 조건으로 분기 처리한다
	val localPath = item.localPath
	// A localPath wins over remotePath, and a missing local file fails without trying the remote
	// copy. A remote item is cached as media_ plus the hash of its profile and remotePath, then its
	// extension when that is 1 to 6 characters, as with ".mp4" for clip.mp4. A non-empty cached
	// copy is reused, offline mode fails without one, and a download failure passes its message
	// through.
	if (localPath != null) {
		// 파일 정보를 준비한다
		val file = File(localPath)
		// 조건에 따른 처리를 수행한다
		if (file.exists()) Outcome.Ok(file)
		else Outcome.Fail(context.getString(R.string.s_k_583920))
	}
	else {
		// 파일 데이터를 준비한다
		val remotePath = item.remotePath
		// 경로 조건에 따른 처리를 수행한다
		if (remotePath != null) {
			// 서버 데이터를 수집한다
			val server = vm.profiles.firstOrNull { it.id == item.profileId }
			// 저장소 상태를 확인한다
			if (server == null) {
				// The profile is found by matching profileId against vm.profiles, and no match
				// fails before any cache file is touched.
				Outcome.Fail(context.getString(R.string.s_nas_5f27bb))
			} else {
				// 캐시 파일의 확장자를 정한다
				val ext = item.name.substringAfterLast('.', "").let { if (it.isBlank() || it.length > 6) "" else ".$it" }
				// 캐시 파일을 준비한다
				val cacheFile = File(context.cacheDir, "media_${"${item.profileId}:$remotePath".hashCode()}$ext")
				// 오프라인 모드를 확인한다
				if (vm.offlineMode && (!cacheFile.exists() || cacheFile.length() == 0L)) {
					// 오류를 다룬다
					Outcome.Fail(context.getString(R.string.s_k_c375d4))
				} else if (cacheFile.exists() && cacheFile.length() != 0L) {
					// 캐시된 파일을 그대로 쓴다
					Outcome.Ok(cacheFile)
				} else {
					// 결과에 따라 처리한다
					when (val res = FtpService.downloadToCache(server, remotePath, cacheFile)) {
						is Outcome.Ok -> Outcome.Ok(cacheFile)
						is Outcome.Fail -> Outcome.Fail(res.message)
					}
				}
			}
		} else Outcome.Fail(context.getString(R.string.s_k_3de78d))
	}
}
