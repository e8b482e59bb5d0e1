/*
 * Sorts file names into viewer categories (image, audio, video, PDF, HWP, office, archive, text),
 * builds old-to-new name pairs for batch renaming, and maps names to MIME types. All checks are
 * case-insensitive and look only at the name, never the content. The endsWith checks need the
 * literal dot. The set-based checks take the text after the last dot, so a name with no dot gives
 * an empty extension and matches nothing. Categories can overlap: a .hwpx name passes both HWP
 * checks.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kr.renravan.ipdisk.data.FavoriteFolder
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.NasStatus
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.PrefsRepository
import kr.renravan.ipdisk.data.RemoteItem
import kr.renravan.ipdisk.data.UpdateInfo
import kr.renravan.ipdisk.ui.pingProfile as pingProfileTask
import kr.renravan.ipdisk.ui.checksumRemote as checksumRemoteTask
import kr.renravan.ipdisk.ui.readRemoteText as readRemoteTextTask

/**
 * Set entries are lowercase and have no dot. Each lookup lowercases the extracted extension before
 * testing membership.
 */
private val EXCEL_EXTENSIONS = setOf("xls", "xlx", "xlsx", "xlsm", "xlsb", "ods")
private val WORD_EXTENSIONS = setOf("doc", "docx", "docm", "odt", "rtf")
private val PPT_EXTENSIONS = setOf("ppt", "pptx", "pptm", "pps", "ppsx", "odp")
private val ARCHIVE_EXTENSIONS = setOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "iso")
private val TEXT_EXTENSIONS = setOf(
    "txt", "log", "json", "json5", "xml", "svg", "csv", "tsv", "md", "markdown", "m3u", "m3u8",
    "ini", "conf", "cfg", "config", "properties", "env", "yaml", "yml", "toml",
    "html", "htm", "css", "scss", "less", "js", "jsx", "ts", "tsx", "php", "phtml",
    "py", "java", "kt", "kts", "c", "h", "cpp", "hpp", "cs", "go", "rs", "rb", "pl",
    "sh", "bash", "bat", "cmd", "ps1", "sql", "gradle", "swift", "scala", "lua", "r", "vbs",
    "vue", "svelte", "htaccess", "gitignore", "gitattributes", "editorconfig",
    "srt", "vtt", "ass", "ssa", "lrc", "ics", "vcf",
    "po", "pot", "diff", "patch", "tex", "adb", "asm", "f", "pas", "d", "erl", "ex", "exs", "clj", "hs", "ml", "fs", "dart", "groovy", "mk"
)

internal fun isImageFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") ||
        n.endsWith(".gif") || n.endsWith(".webp") || n.endsWith(".bmp")
}

internal fun isAudioFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".m4a") ||
        n.endsWith(".aac") || n.endsWith(".ogg") || n.endsWith(".flac")
}

internal fun isVideoFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".mp4") || n.endsWith(".m4v") || n.endsWith(".mkv") ||
        n.endsWith(".webm") || n.endsWith(".3gp")
}

/**
 * True for any name that passes either the audio or the video check, e.g. "clip.MKV".
 */
internal fun isMediaFileName(name: String): Boolean = isAudioFileName(name) || isVideoFileName(name)
internal fun isPdfFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".pdf")
}

internal fun isHwpxFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".hwpx")
}

/**
 * Accepts both .hwp and .hwpx, so a .hwpx name passes this check and isHwpxFileName.
 */
internal fun isHwpFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".hwp") || n.endsWith(".hwpx")
}

/**
 * Example: "Report.XLSX" yields "xlsx", which is a member. A bare "xlsx" with no dot yields "" and
 * fails.
 */
internal fun isExcelFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in EXCEL_EXTENSIONS

internal fun isWordFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in WORD_EXTENSIONS

internal fun isPowerPointFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in PPT_EXTENSIONS


internal fun isArchiveFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in ARCHIVE_EXTENSIONS

/**
 * Besides the extension set, it accepts a few extension-less build file names by exact lowercase
 * match, and any name that starts with ".env". So ".env.local" (extension "local") still counts as
 * text.
 */
internal fun isTextFileName(name: String): Boolean {
    val ext = name.substringAfterLast('.', "").lowercase()
    if (ext in TEXT_EXTENSIONS) return true
    val n = name.lowercase()
    return n == "dockerfile" || n == "makefile" || n == "jenkinsfile" || n.startsWith(".env")
}

/**
 * Returns one pair per input, in input order, and the list index drives the sequence number.
 * Duplicate or colliding new names are not filtered.
 */
internal fun buildRenamePairs(names: List<String>, rule: RenameRule): List<Pair<String, String>> =
    names.mapIndexed { i, old ->
        val extIdx = old.lastIndexOf('.')
        // extIdx > 0 keeps a leading-dot name such as ".bashrc" whole as the base. With
        // keepExtension off, the extension stays in the base and find/replace can change it.
        val base = if (rule.keepExtension && extIdx > 0) old.substring(0, extIdx) else old
        val ext = if (rule.keepExtension && extIdx > 0) old.substring(extIdx) else ""
        // Replacement is case-sensitive and is skipped when the find string is empty.
        val b = if (rule.find.isEmpty()) base else base.replace(rule.find, rule.replace, ignoreCase = false)
        // padStart only adds zeros and never truncates. Start 9, index 2, 2 digits gives "11".
        // Start 1, index 0, 3 digits gives "001".
        val num = (rule.numberStart + i).toString().padStart(rule.numberDigits, '0')
        val core = if (rule.useNumber) {
            if (rule.numberAtStart) num + rule.prefix + b + rule.suffix else rule.prefix + b + rule.suffix + num
        } else rule.prefix + b + rule.suffix
        // Only the core is trimmed, before the extension is appended. Example: "photo.jpg" with
        // prefix "a_", number at the end, start 1 and 3 digits gives "a_photo001.jpg".
        old to "${core.trim()}$ext"
    }

/**
 * Maps the lowercase last extension to a MIME string. Unknown or missing extensions fall back to
 * application/octet-stream.
 */
internal fun guessMime(name: String): String {
    val n = name.lowercase().substringAfterLast('.', "")
    return when (n) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "pdf" -> "application/pdf"
        "mp3" -> "audio/mpeg"
        "m4a" -> "audio/mp4"
        "mp4", "m4v" -> "video/mp4"
        "mkv" -> "video/x-matroska"
        "webm" -> "video/webm"
        "txt" -> "text/plain"
        "doc", "docx" -> "application/msword"
        "xls", "xlsx" -> "application/vnd.ms-excel"
        "zip" -> "application/zip"
        "rar" -> "application/zip"
        "7z" -> "application/zip"
        "hwp" -> "application/haansofthwp"
        "gif" -> "image/gif"
        "bmp" -> "image/bmp"
        "webp" -> "image/webp"
        "wav" -> "audio/wav"
        "aac" -> "audio/aac"
        "ogg" -> "audio/ogg"
        "flac" -> "audio/flac"
        "3gp" -> "video/3gpp"
        else -> "application/octet-stream"
    }
}

/**
 * The one view model of the app (MainActivity creates it through ViewModelProvider). Screens read
 * its Compose state directly. Members are grouped by area; longer work lives in the
 * AppViewModelXxx.kt extension files.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    // AndroidViewModel keeps its own application field private; the JVM name avoids a clash with
    // getApplication().
    val application: Application
        @JvmName("app") get() = getApplication()

    val repo = PrefsRepository(app)

    fun toast(message: String) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
        }
    }

    /** A Boolean held as Compose state and stored under key on every change. */
    private fun savedFlag(key: String, default: Boolean) = object : ReadWriteProperty<Any?, Boolean> {
        val state = mutableStateOf(repo.loadBoolean(key, default))
        override fun getValue(thisRef: Any?, property: KProperty<*>) = state.value
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            state.value = value
            repo.saveBoolean(key, value)
        }
    }

    // ── Login gate, intents, update ──
    var isLoggedIn by savedFlag("logged_in", false)
        private set

    fun updateLoggedIn(value: Boolean) { isLoggedIn = value }

    var incomingIntent by mutableStateOf<Intent?>(null)
    var updateInfo by mutableStateOf<UpdateInfo?>(null)

    // The update check runs once when the app starts (the view model is made by MainActivity).
    init { viewModelScope.launch { updateInfo = kr.renravan.ipdisk.data.AppUpdater.check(app) } }

    // ── Settings ──
    var darkTheme by savedFlag("dark_theme", false)
        private set
    var isGridView by savedFlag("grid_view", false)
        private set
    var useDynamicColor by savedFlag("dynamic_color", false)
    var alwaysAskOnRun by savedFlag("always_ask_on_run", false)
    var preserveDateOnUpload by savedFlag("preserve_date", true)
    var offlineMode by savedFlag("offline_mode", false)

    fun updateDarkTheme(value: Boolean) { darkTheme = value }
    fun updateGridView(value: Boolean) { isGridView = value }

    // ── Profiles ──
    val profiles = mutableStateListOf<NasProfile>().apply { addAll(repo.loadProfiles()) }
    val status = mutableStateMapOf<String, NasStatus>()

    private var currentId by mutableStateOf(repo.loadString("current_profile_id"))
    /** The profile being browsed, or the one last logged in; kept across restarts. */
    var currentProfileId: String?
        get() = currentId
        set(value) { currentId = value; repo.saveString("current_profile_id", value ?: "") }

    fun activeProfile(): NasProfile? = profiles.firstOrNull { it.id == currentProfileId }

    fun save(p: NasProfile) {
        val i = profiles.indexOfFirst { it.id == p.id }
        if (i >= 0) profiles[i] = p else profiles.add(p)
        repo.saveProfiles(profiles)
    }

    fun delete(p: NasProfile) {
        profiles.removeAll { it.id == p.id }
        status.remove(p.id)
        repo.saveProfiles(profiles)
    }

    /** Checks every profile against its server and records ONLINE or OFFLINE. */
    fun refreshStatus() {
        profiles.toList().forEach { p ->
            viewModelScope.launch { status[p.id] = if (FtpService.test(p) is Outcome.Ok) NasStatus.ONLINE else NasStatus.OFFLINE }
        }
    }

    fun pingProfile(p: NasProfile, onResult: (ok: Boolean, ms: Long, reason: String?) -> Unit) {
        viewModelScope.launch {
            pingProfileTask(p) { ok, ms, reason ->
                status[p.id] = if (ok) NasStatus.ONLINE else NasStatus.OFFLINE
                onResult(ok, ms, reason)
            }
        }
    }

    // Connection test of RegisterScreen (body in TestConnection.kt)
    var testing by mutableStateOf(false)
    var testOk by mutableStateOf(false)
    var testMessage by mutableStateOf<String?>(null)

    fun testConnection(p: NasProfile) {
        testing = true; testOk = false; testMessage = null
        viewModelScope.launch { kr.renravan.ipdisk.ui.testConnection(p, this@AppViewModel) }
    }

    // ── Remote listing (body in OpenRemote.kt) ──
    var path by mutableStateOf("/")
        private set
    val items = mutableStateListOf<RemoteItem>()
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    /** Raised by each open, so a slower earlier listing never overwrites a newer one. */
    var listGeneration = 0
        private set

    fun open(p: NasProfile, newPath: String, fallbackToRoot: Boolean = true) {
        currentProfileId = p.id
        path = newPath
        error = null
        loading = true
        clearSelection()
        val generation = ++listGeneration
        viewModelScope.launch { openRemote(p, newPath, generation, fallbackToRoot) }
    }

    /** Opens the folder last listed for the profile, else its start folder. */
    fun openProfile(p: NasProfile) = open(p, repo.loadString("last_remote_path_${p.id}") ?: p.startPath)

    fun openStartFolder(p: NasProfile) = open(p, p.startPath)

    fun setStartPath(p: NasProfile, startPath: String) = save((profiles.firstOrNull { it.id == p.id } ?: p).copy(startPath = startPath))

    fun fullItemPath(name: String): String = if (path.endsWith("/")) path + name else "$path/$name"

    /** The folder above the current one, or null at the root. */
    fun parentPath(): String? =
        if (path.trimEnd('/').isEmpty()) null else path.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" }

    var query by mutableStateOf("")
    var fileTypeFilter by mutableStateOf(0)
    var sortBy by mutableStateOf(runCatching { SortBy.valueOf(repo.loadString("sort_by") ?: "") }.getOrDefault(SortBy.NAME))
        private set
    var sortAscending by savedFlag("sort_ascending", true)
        private set

    fun setSort(by: SortBy, ascending: Boolean) {
        sortBy = by; sortAscending = ascending
        repo.saveString("sort_by", by.name)
    }

    /** The listing filtered by the query (name contains it, any case) and sorted, folders first. */
    fun visibleItems(): List<RemoteItem> {
        val q = query.trim()
        val order: Comparator<RemoteItem> = when (sortBy) {
            SortBy.NAME -> if (sortAscending) NameComparator() else NameDescendingComparator()
            SortBy.DATE -> if (sortAscending) ModifiedComparator() else ModifiedDescendingComparator()
            SortBy.SIZE -> if (sortAscending) SizeComparator() else SizeDescendingComparator()
            SortBy.TYPE -> if (sortAscending) ExtensionComparator() else ExtensionDescendingComparator()
        }
        return items.filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }
            .sortedWith(DirectoryFirstComparator().then(order))
    }

    // ── Selection (by name, within the current folder) ──
    val selectedNames = mutableStateListOf<String>()
    var selectionMode by mutableStateOf(false)
        private set

    fun toggleSelectionMode(on: Boolean) {
        selectionMode = on
        if (!on) selectedNames.clear()
    }

    fun toggleSelection(name: String) {
        if (!selectedNames.remove(name)) { selectedNames.add(name); selectionMode = true }
    }

    fun clearSelection() {
        selectedNames.clear()
        selectionMode = false
    }

    fun selectAllVisible() {
        visibleItems().forEach { if (it.name !in selectedNames) selectedNames.add(it.name) }
        selectionMode = true
    }

    fun invertSelectionVisible() {
        visibleItems().forEach { toggleSelection(it.name) }
        selectionMode = true
    }

    // ── File browser (FileScreen; operations in AppViewModelFiles.kt, transfers in AppViewModelTransfers.kt) ──
    var searchRecursive by mutableStateOf(false)
    var searchHits by mutableStateOf<List<RemoteHit>>(emptyList())
    var searching by mutableStateOf(false)
    /** True while downloadToDevice saves a file on the device. */
    var downloading by mutableStateOf(false)
    /** Image thumbnails by full remote path, shared by the grid and the list. */
    val imageThumbnails = mutableStateMapOf<String, android.graphics.Bitmap>()
    /** Measured folder totals by "profile id:path". */
    val folderStatsCache = mutableStateMapOf<String, FolderStats>()
    /** In-app transfers, newest last; TransferDialog lists them while showTransfers is set. */
    val transfers = mutableStateListOf<TransferTask>()
    var showTransfers by mutableStateOf(false)
    /** Groups found by findDuplicateFiles; null while the scan runs. */
    var duplicateGroups by mutableStateOf<List<DuplicateGroup>?>(null)
    /** Entries found by scanCleanup and whether the scan hit its limit; null while it runs. */
    internal var cleanupResult by mutableStateOf<Pair<List<CleanupEntry>, Boolean>?>(null)
    /** The local folder (local storage screens); duplicates and clean-up scan it when local. */
    var localPath by mutableStateOf(android.os.Environment.getExternalStorageDirectory().absolutePath)
    /** Raised by refreshLocal, so a local listing keyed on it reloads. */
    var localRefreshes by mutableStateOf(0)
        private set

    fun refreshLocal() { localRefreshes++ }

    // Callback forms of suspend extensions with the same parameters, for non-suspend callers.
    fun readRemoteText(p: NasProfile, remotePath: String, onResult: (String?, String?) -> Unit) {
        viewModelScope.launch { readRemoteTextTask(p, remotePath, onResult) }
    }

    fun checksumRemote(p: NasProfile, remotePath: String, onDone: (String?) -> Unit) {
        viewModelScope.launch { checksumRemoteTask(p, remotePath, onDone) }
    }

    // ── Local storage (LocalStorageScreen; operations in AppViewModelLocal.kt) ──
    /** Selected local files by absolute path. */
    val selectedLocalPaths = mutableStateListOf<String>()
    var localSelectionMode by mutableStateOf(false)
        private set

    fun enterLocalSelectionMode(on: Boolean) {
        localSelectionMode = on
        if (!on) selectedLocalPaths.clear()
    }

    fun toggleLocalSelected(path: String) {
        if (!selectedLocalPaths.remove(path)) { selectedLocalPaths.add(path); localSelectionMode = true }
    }

    /** Measured local folder totals by absolute path; null while the measuring runs. */
    val localFolderStatsCache = mutableStateMapOf<String, FolderStats?>()

    /** Whether the app may read the phone's shared storage; refreshPhoneAccess checks it again. */
    var phoneAccess by mutableStateOf(false)
        private set

    fun refreshPhoneAccess() {
        phoneAccess = if (android.os.Build.VERSION.SDK_INT >= 30) android.os.Environment.isExternalStorageManager()
        else androidx.core.content.ContextCompat.checkSelfPermission(getApplication(), android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    /** Files uploaded and failed while a local folder is uploaded (uploadLocalFolder). */
    class FolderUploadAcc {
        var ok = 0
        var fail = 0
    }

    // ── Media: queue and playback (MediaPlayerDialog, PlaybackService; operations in AppViewModelMedia.kt) ──
    var playerOpen by mutableStateOf(false)
    /** The play queue and the entry playing; kept across restarts by persistQueue. */
    val playQueue = mutableStateListOf<kr.renravan.ipdisk.data.PlayItem>().apply { addAll(loadPlayItems(repo, "play_queue")) }
    var playIndex by mutableStateOf(repo.loadString("play_index")?.toIntOrNull() ?: 0)
    /** 0 off, 1 the whole queue, 2 one track. */
    var repeatMode by mutableStateOf(0)
    var shuffle by mutableStateOf(false)
    var playbackSpeed by mutableStateOf(1f)
    /** 0 fit, 1 fill, 2 zoom (configurePlayerView). */
    var playerResizeMode by mutableStateOf(0)
    var sleepMinutes by mutableStateOf(0)
    /** Saved positions in ms by PlayItem.key. */
    val playbackPositions = mutableStateMapOf<String, Long>().apply { putAll(loadPlaybackPositions(repo)) }
    val favoriteMedia = mutableStateListOf<kr.renravan.ipdisk.data.PlayItem>().apply { addAll(loadPlayItems(repo, "media_favorites")) }
    /** Tracks played, newest first (rememberPlayed). */
    val recentPlayed = mutableStateListOf<kr.renravan.ipdisk.data.PlayItem>().apply { addAll(loadPlayItems(repo, "media_recent")) }
    val cfg = mutableStateOf(MediaConfig())
    val playerViewModel = PlayerViewModel(this)
    /** Set by the open player: plays a queue index asked for by the media session. */
    var onTrackChanged: ((Int) -> Unit)? = null
    /** True while PlaybackService plays the queue (its broadcasts set and clear it). */
    var backgroundPlaying by mutableStateOf(false)
    /** The background start waiting for the notification permission answer. */
    var pendingBackgroundPlayback: (() -> Unit)? = null
    /** Queue index of each file handed to PlaybackService, or empty when it shuffles them. */
    internal var backgroundQueueIndices: List<Int> = emptyList()

    init { addCloseable(registerPlaybackReceiver()) }

    // ── Viewers (image, PDF, HWPX, HWP; opening and files in AppViewModelViewers.kt) ──
    /** Name of the image shown in the image viewer, or null while it is closed. */
    var viewerTitle by mutableStateOf<String?>(null)
        private set
    /** The images the viewer swipes through (a folder's images) and the one shown. */
    var viewerImages by mutableStateOf<List<ViewerImage>>(emptyList())
    var viewerIndex by mutableStateOf(0)
        private set
    /** True when viewerImages are files on the device, false when they are NAS paths. */
    var viewerIsLocal by mutableStateOf(false)
    /** The shown image with its edits (transforms, crop, drawing), until saved or dropped. */
    var viewerBitmapEdited by mutableStateOf<android.graphics.Bitmap?>(null)

    fun isEdited(): Boolean = viewerBitmapEdited != null

    /** Shows image index of viewerImages; edits of the image shown before are dropped. */
    fun openViewerAt(p: NasProfile?, index: Int) {
        val image = viewerImages.getOrNull(index) ?: return
        viewerIndex = index
        viewerBitmapEdited = null
        viewerTitle = image.name
    }

    fun closeViewer() {
        viewerTitle = null
        viewerBitmapEdited = null
        viewerImages = emptyList()
        viewerIndex = 0
    }

    /** PDF viewer: the file shown (null while it downloads) and the zoom its pages render at. */
    var pdfTitle by mutableStateOf<String?>(null)
    var pdfFile by mutableStateOf<java.io.File?>(null)
    var pdfZoom by mutableStateOf(1f)

    fun closePdf() { pdfTitle = null; pdfFile = null }

    /** HWPX viewer: the document's text, or the error met; both null while it loads. */
    var hwpxTitle by mutableStateOf<String?>(null)
    var hwpxText by mutableStateOf<String?>(null)
    var hwpxError by mutableStateOf<String?>(null)

    fun closeHwpx() { hwpxTitle = null; hwpxText = null; hwpxError = null }

    /** HWP viewer (rhwp in a WebView): the document's bytes, its pages and errors, as viewer.html reports them. */
    var rhwpTitle by mutableStateOf<String?>(null)
    var rhwpBytes by mutableStateOf<ByteArray?>(null)
    var rhwpPageCount by mutableStateOf(0)
    var rhwpPage by mutableStateOf(0)
    var rhwpError by mutableStateOf<String?>(null)

    fun onRhwpReady(total: Int) { rhwpPageCount = total; rhwpPage = 1 }
    fun onRhwpPage(page: Int) { rhwpPage = page }
    fun onRhwpError(msg: String) { rhwpError = msg }

    fun closeRhwp() { rhwpTitle = null; rhwpBytes = null; rhwpPageCount = 0; rhwpPage = 0; rhwpError = null }

    // ── Favourites, recent places, search history (AppViewModelPlaces.kt) ──
    val favorites = mutableStateListOf<FavoriteFolder>().apply { addAll(loadFavorites(repo)) }
    val recentPlaces = mutableStateListOf<RecentPlace>().apply { addAll(loadRecentPlaces(repo)) }
    val nasSearchHistory = mutableStateListOf<String>().apply { addAll(repo.loadStrings("search_nas")) }
    val localSearchHistory = mutableStateListOf<String>().apply { addAll(repo.loadStrings("search_local")) }
}
