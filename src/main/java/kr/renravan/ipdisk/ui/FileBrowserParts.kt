/*
 * Small pieces the file browser's rows, menus and dialogs reach: the tap and selection handlers of
 * a listed item, opening a remote file by its type, thumbnails of grid cells, search-hit rows,
 * formatting, the favourites bar, the camera checks, and the sync pins and blocklist of folders.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PlayItem
import kr.renravan.ipdisk.data.RemoteItem
import org.json.JSONObject

@Composable
fun FileItemMenuIcon() = Icon(Icons.Default.MoreVert, contentDescription = S.info)

// ── Tapping and selecting a listed item ──

/**
 * Tap on a listed item at full: toggles it while selecting, opens a folder, opens a text file in
 * the screen's editor, and any other file by its type.
 */
internal class FileTapAction(
    private val vm: AppViewModel,
    private val f: RemoteItem,
    private val profile: NasProfile,
    private val isImage: Boolean,
    private val full: String,
    private val context: Context,
    private val tapEditorPath: MutableState<String?>,
    private val tapEditorValue: MutableState<TextFieldValue>,
    private val tapEditorLoading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        when {
            vm.selectionMode -> vm.toggleSelection(f.name)
            f.isDir -> vm.open(profile, full)
            isImage -> vm.openRemotePath(profile, full, context)
            isTextFileName(f.name) -> openTextEditor(vm, profile, tapEditorPath, tapEditorValue, tapEditorLoading, f, full)
            else -> vm.openRemotePath(profile, full, context)
        }
    }
}

internal fun openFileAction(
    vm: AppViewModel, f: RemoteItem, profile: NasProfile, isImage: Boolean, full: String, context: Context,
    tapEditorPath: MutableState<String?>, tapEditorValue: MutableState<TextFieldValue>, tapEditorLoading: MutableState<Boolean>,
): () -> Unit = FileTapAction(vm, f, profile, isImage, full, context, tapEditorPath, tapEditorValue, tapEditorLoading)

internal fun selectItemAction(vm: AppViewModel, f: RemoteItem): () -> Unit = { vm.toggleSelection(f.name) }

/** A long press selects the item (and so starts selection mode) or unselects it. */
internal fun longPressAction(vm: AppViewModel, f: RemoteItem): () -> Unit = selectItemAction(vm, f)

/** The grid cell's menu: FileItemMenu of the item. */
internal fun RemoteGridItemMenu(vm: AppViewModel, profile: NasProfile, f: RemoteItem): @Composable () -> Unit = FileItemMenuSlot(vm, profile, f)

/** Loads the thumbnail of an image cell that has none yet. */
internal suspend fun loadThumbnail(isImage: Boolean, shown: Bitmap?, vm: AppViewModel, profile: NasProfile, path: String, state: MutableState<Bitmap?>) {
    if (isImage && shown == null) loadThumbnailInto(vm, profile, path) { state.value = it }
}

// ── Opening a remote file ──

/** Opens the file in the current folder by its type (menu "Open"). */
fun AppViewModel.openRemoteFile(f: RemoteItem) {
    activeProfile()?.let { openRemotePath(it, fullItemPath(f.name), getApplication()) }
}

/**
 * Images in the image viewer (with the folder's other images to swipe through), PDF, HWPX and HWP
 * in their viewers, audio and video in the player, anything else in another app.
 */
fun AppViewModel.openRemotePath(p: NasProfile, full: String, context: Context) {
    val name = full.substringAfterLast('/')
    when {
        isImageFileName(name) -> openRemoteImage(p, full)
        isPdfFileName(name) -> openPdfRemote(p, full, name)
        isHwpxFileName(name) -> openHwpxRemote(p, full, name)
        isHwpFileName(name) -> openRhwpRemote(p, full, name)
        isMediaFileName(name) -> playMedia(listOf(PlayItem(name, isVideoFileName(name), p.id, full)))
        else -> openFileWithExternalApp(context, this, p, items.firstOrNull { it.name == name } ?: RemoteItem(name, false, -1, 0))
    }
}

/** Shows the image in the viewer; the images of the current folder are its neighbours. */
fun AppViewModel.openRemoteImage(p: NasProfile, full: String) {
    val inFolder = full.substringBeforeLast('/').ifEmpty { "/" }.trimEnd('/') == path.trimEnd('/')
    val images = if (inFolder) visibleItems().filter { !it.isDir && isImageFileName(it.name) }.map { ViewerImage(fullItemPath(it.name), it.name) }
        else listOf(ViewerImage(full, full.substringAfterLast('/')))
    viewerIsLocal = false
    viewerImages = images
    openViewerAt(p, images.indexOfFirst { it.path == full }.coerceAtLeast(0))
}

// ── Search hits ──

/** A folder hit opens that folder, a file hit the folder it was found in. */
internal class RemoteHitClick(private val hit: RemoteHit, private val vm: AppViewModel, private val profile: NasProfile) : () -> Unit {
    override fun invoke() = if (hit.item.isDir) vm.open(profile, joinPath(hit.path, hit.item.name)) else vm.open(profile, hit.path)
}

internal fun RemoteHitHeadline(hit: RemoteHit): @Composable () -> Unit = { Text(hit.item.name) }
internal fun RemoteHitSupporting(hit: RemoteHit): (@Composable () -> Unit)? = { Text(hit.path) }
internal fun RemoteHitTrailing(hit: RemoteHit): (@Composable () -> Unit)? =
    if (hit.item.isDir) ({ Icon(Icons.Default.Folder, null) }) else ({ Text(readable(hit.item.size)) })

// ── Formatting ──

fun formatModified(ms: Long): String =
    if (ms > 0) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(ms)) else ""

fun formatSize(bytes: Long): String = readable(bytes)

fun fmtSize(bytes: Long?): String = if (bytes == null) "-" else readable(bytes)

fun fmtTime(ms: Long): String = formatModified(ms).ifEmpty { "-" }

object MediaStoreHelper {
    /** The folder part of a path: "/a/b.txt" gives "/a", "/b.txt" gives "". */
    fun dirOf(path: String): String = path.substringBeforeLast('/', "")
}

/** Copies a path to the clipboard. */
fun AppViewModel.copyRestorePath(path: String) {
    copyText(application, "path", path)
    toast(path)
}

// ── Favourites bar ──

/** The profile's favourite folders as chips; a tap opens one. */
@Composable
fun ProfileFavoritesQuickBar(vm: AppViewModel, profile: NasProfile) {
    val favorites = vm.favorites.filter { it.profileId == profile.id }
    if (favorites.isEmpty()) return
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        favorites.forEach { fav ->
            AssistChip(onClick = { vm.open(profile, fav.path, false) }, label = { Text(fav.label) }, leadingIcon = { Icon(Icons.Default.Star, null) })
        }
    }
}

// ── Upload choices ──

object UploadGallery {
    fun canTakePhoto(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.packageManager) != null

    fun canRecordVideo(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
            Intent(MediaStore.ACTION_VIDEO_CAPTURE).resolveActivity(context.packageManager) != null
}

// ── Duplicates and clean-up ──

/** Starts the duplicate search (current NAS folder, or the local folder); results in duplicateGroups. */
fun AppViewModel.findDuplicateFiles(local: Boolean, p: NasProfile?) {
    duplicateGroups = null
    viewModelScope.launch { duplicateGroups = withContext(Dispatchers.IO) { FindDuplicateGroups(local, this@findDuplicateFiles, p).collectGroups() } }
}

/** Starts the clean-up scan in the given mode; results in cleanupResult. */
internal fun AppViewModel.scanCleanup(local: Boolean, p: NasProfile?, mode: CleanupMode) {
    cleanupResult = null
    viewModelScope.launch { cleanupResult = withContext(Dispatchers.IO) { scanCleanup(local, this@scanCleanup, p, mode) } }
}

// ── Sync pins and blocklist of folders ──

/** A folder marked for automatic sync. */
data class Pin(val profileId: String, val path: String)

/** Folders can be pinned for sync or blocked from it. */
fun isSyncableTarget(f: RemoteItem): Boolean = f.isDir

private fun AppViewModel.pins(): List<Pin> = repo.loadObjects("sync_pins").map { Pin(it.getString("profileId"), it.getString("path")) }

private fun AppViewModel.savePins(list: List<Pin>) =
    repo.saveObjects("sync_pins", list.map { JSONObject().put("profileId", it.profileId).put("path", it.path) })

/** Whether the folder is there on the server; null when the server can't say. */
suspend fun AppViewModel.cachedFolderExists(p: NasProfile, folderPath: String): Boolean? {
    val parent = folderPath.substringBeforeLast('/').ifEmpty { "/" }
    val listed = FtpService.list(p, parent) as? Outcome.Ok ?: return null
    return listed.value.any { it.isDir && it.name == folderPath.substringAfterLast('/') }
}

fun AppViewModel.findPinned(p: NasProfile, folderPath: String): Pin? = pins().firstOrNull { it.profileId == p.id && it.path == folderPath }

fun AppViewModel.removePin(p: NasProfile, pin: Pin) = savePins(pins().filterNot { it == pin })

/** Pins the folder for automatic sync. */
fun showPinDialog(vm: AppViewModel, p: NasProfile, f: RemoteItem, context: Context) {
    vm.savePins(vm.pins() + Pin(p.id, vm.fullItemPath(f.name)))
    vm.toast(S.pinned)
}

fun AppViewModel.isBlocklisted(p: NasProfile, folderPath: String): Boolean = "${p.id}:$folderPath" in repo.loadStrings("sync_blocklist")

/** Blocks the folder from sync, or unblocks it; true when it is now blocked. */
fun AppViewModel.toggleBlocklist(p: NasProfile, folderPath: String): Boolean {
    val key = "${p.id}:$folderPath"
    val list = repo.loadStrings("sync_blocklist")
    val adding = key !in list
    repo.saveStrings("sync_blocklist", if (adding) list + key else list - key)
    return adding
}

// ── Item menu extras ──

fun showDownloadFailure(vm: AppViewModel, result: Outcome.Fail) = vm.toast(result.message)

fun showException(vm: AppViewModel, e: Throwable) = vm.toast(e.message ?: e.toString())

/** Name, size, date and path of the item. */
fun AppViewModel.fileInfoRemote(f: RemoteItem, p: NasProfile) =
    toast("${f.name} · ${readable(f.size)} · ${fmtTime(f.modified)} · ${fullItemPath(f.name)}")

/** Type, length and picture size of a media file, read from a downloaded copy. */
fun AppViewModel.mediaHeadInfoRemote(f: RemoteItem, p: NasProfile) {
    viewModelScope.launch {
        val file = openRemoteFileLocal(this@mediaHeadInfoRemote, f, application, p) ?: return@launch
        val info = withContext(Dispatchers.IO) {
            val r = android.media.MediaMetadataRetriever()
            try {
                r.setDataSource(file.absolutePath)
                listOfNotNull(
                    r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
                    r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { "${it / 1000}s" },
                    r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.let { w -> "${w}x${r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)}" },
                    r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE)?.let { "$it bps" },
                ).joinToString(" · ")
            } catch (e: Exception) { e.message ?: e.toString() } finally { r.release(); file.delete() }
        }
        toast("${f.name}: $info")
    }
}

/** Reads the file into the editor states of FileItemMenuContent.kt's menu. */
fun AppViewModel.openFileSimpleEditorRemote(f: RemoteItem, p: NasProfile, editorPath: MutableState<String?>, editorValue: MutableState<String>, editorLoading: MutableState<Boolean>) {
    val full = fullItemPath(f.name)
    editorPath.value = full
    editorValue.value = ""
    editorLoading.value = true
    readRemoteText(p, full) { text, error ->
        editorLoading.value = false
        if (text != null) editorValue.value = text else { toast(error ?: ""); editorPath.value = null }
    }
}

/** FTP and SFTP here offer no permission change, which the user is told. */
fun AppViewModel.chmodItemRemote(p: NasProfile, f: RemoteItem) = toast(S.noChmod)
