/*
 * The file browser's remote operations on the view model: the callback forms the screens call,
 * each launching its work in viewModelScope through FtpService (which hands SFTP profiles to
 * SftpService), and the small helpers those bodies share (unique remote names, nested folders,
 * MD5, thumbnail cache, zip entries).
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewModelScope
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem
import kr.renravan.ipdisk.ui.checksumRemote as checksumRemoteTask
import org.json.JSONObject

/** "/a" + "b" and "/a/" + "b" both give "/a/b". */
fun joinPath(dir: String, name: String): String = if (dir.endsWith("/")) dir + name else "$dir/$name"

private fun AppViewModel.str(id: Int): String = getApplication<Application>().getString(id)

// ── Search ──

/** Recursive search under the current folder; hits land in searchHits. */
fun AppViewModel.searchRemote(p: NasProfile, q: String) {
    searching = true
    val root = path
    viewModelScope.launch {
        val hits = withContext(Dispatchers.IO) { searchRemoteTree(root, p, q) }
        if (q == query) searchHits = hits
        searching = false
    }
}

// ── New folder, new text file ──

fun AppViewModel.createFolder(p: NasProfile, name: String, onDone: ((Boolean, String?) -> Unit)? = null) {
    val folder = path
    viewModelScope.launch {
        when (val r = FtpService.makeDirectory(p, joinPath(folder, name))) {
            is Outcome.Ok -> { open(p, path); onDone?.invoke(true, null) }
            is Outcome.Fail -> { toast(r.message); onDone?.invoke(false, r.message) }
        }
    }
}

fun AppViewModel.createRemoteTextFile(p: NasProfile, folder: String, name: String, onDone: (Boolean, String?) -> Unit) {
    viewModelScope.launch { createRemoteTextFileTask(name, folder, p, onDone) }
}

fun AppViewModel.createTextFile(p: NasProfile, name: String) =
    createRemoteTextFile(p, path, name) { ok, msg -> if (!ok) toast(msg ?: str(R.string.s_k_657ea1)) }

// ── Rename, delete, move, copy ──

fun AppViewModel.renameRemoteItem(p: NasProfile, f: RemoteItem, newName: String) = renameRemoteItem(p, f.name, newName) { _, _ -> }

fun AppViewModel.renameRemoteItem(p: NasProfile, oldName: String, newName: String, onDone: (Boolean, String?) -> Unit) {
    val from = fullItemPath(oldName)
    val to = fullItemPath(newName)
    viewModelScope.launch {
        when (val r = FtpService.rename(p, from, to)) {
            is Outcome.Ok -> { invalidateThumbnailCache(from); open(p, path); onDone(true, null) }
            is Outcome.Fail -> { toast(r.message); onDone(false, r.message) }
        }
    }
}

fun AppViewModel.renameRemoteItems(p: NasProfile, pairs: List<Pair<String, String>>) {
    viewModelScope.launch { renameRemoteItems(pairs, p) { clearSelection() } }
}

/** One deleted item, kept so a folder's info can list what was deleted under it. */
data class DeletedRecord(val profileId: String, val path: String, val size: Long, val deletedAt: Long)

private fun AppViewModel.loadDeletedRecords(): List<DeletedRecord> = repo.loadObjects("deleted_records").map {
    DeletedRecord(it.getString("profileId"), it.getString("path"), it.getLong("size"), it.getLong("deletedAt"))
}

/** Deleted items of the profile, newest last. */
fun rememberDeletedRecords(vm: AppViewModel, p: NasProfile): List<DeletedRecord> =
    vm.loadDeletedRecords().filter { it.profileId == p.id }

/** True when child lies below parent ("/a" holds "/a/b" and "/a/b/c", not "/ab"). */
fun AppViewModel.isDescendantDir(parent: String, child: String): Boolean =
    child.startsWith(parent.trimEnd('/') + "/")

/** Deletes the item; with trash set, the deletion is recorded for the folder info. */
fun AppViewModel.deleteRemoteItem(p: NasProfile, f: RemoteItem, trash: Boolean) {
    val full = fullItemPath(f.name)
    deleteRemoteItem(p, f.name) { ok, _ -> if (ok && trash) recordDeleted(DeletedRecord(p.id, full, f.size, System.currentTimeMillis())) }
}

/** Keeps the newest 200 records. */
private fun AppViewModel.recordDeleted(record: DeletedRecord) =
    repo.saveObjects("deleted_records", (loadDeletedRecords() + record).takeLast(200).map {
        JSONObject().put("profileId", it.profileId).put("path", it.path).put("size", it.size).put("deletedAt", it.deletedAt)
    })

fun AppViewModel.deleteRemoteItem(p: NasProfile, name: String, onDone: (Boolean, String?) -> Unit) {
    val full = fullItemPath(name)
    viewModelScope.launch {
        when (val r = FtpService.deleteFile(p, full)) {
            is Outcome.Ok -> { invalidateThumbnailCache(full); open(p, path); onDone(true, null) }
            is Outcome.Fail -> { toast(r.message); onDone(false, r.message) }
        }
    }
}

fun AppViewModel.deleteSelected(p: NasProfile) = deleteSelected(selectedNames.toList(), p) {}

fun AppViewModel.moveRemoteItem(p: NasProfile, f: RemoteItem, destination: String) = moveRemoteItem(p, path, f.name, destination) { _, _ -> }

fun AppViewModel.moveRemoteItem(p: NasProfile, sourceDir: String, itemName: String, destination: String, onDone: (Boolean, String?) -> Unit) {
    viewModelScope.launch { moveRemoteItem(sourceDir, itemName, p, destination, onDone) }
}

fun AppViewModel.moveSelected(p: NasProfile, destination: String) {
    val names = selectedNames.toList()
    viewModelScope.launch { moveSelected(names, p, destination) {} }
}

fun AppViewModel.copyRemoteItem(p: NasProfile, f: RemoteItem, destination: String) = copyRemoteItem(p, path, f, destination) { _, _ -> }

fun AppViewModel.copyRemoteItem(p: NasProfile, sourceDir: String, item: RemoteItem, destination: String, onDone: (Boolean, String?) -> Unit) {
    viewModelScope.launch { copyRemoteItemTask(sourceDir, item, destination, p, onDone) }
}

/** Download to the cache, then upload to the target: true when both went through. */
internal suspend fun AppViewModel.copyRemoteFile(p: NasProfile, from: String, cache: File, task: TransferTask, to: String, item: RemoteItem): Boolean =
    copyRemoteItemOk(p, from, cache, this, task, to, item)

fun AppViewModel.copyFolderTo(p: NasProfile, f: RemoteItem, destination: String) = copyRemoteFolder(p, f.name, destination)

/** Copies the folder under the current path, with its files and sub-folders, into destination. */
fun AppViewModel.copyRemoteFolder(p: NasProfile, folderName: String, destination: String) {
    val source = fullItemPath(folderName)
    viewModelScope.launch {
        val files = withContext(Dispatchers.IO) { listRemoteFolderFiles(source, p) }
        val root = uniqueRemotePath(p, joinPath(destination, folderName))
        val made = mutableSetOf<String>()
        makeRemoteDirs(p, root, made)
        var ok = 0
        for ((remote, item) in files) {
            val target = joinPath(root, item.name)
            makeRemoteDirs(p, target.substringBeforeLast('/'), made)
            val task = newTransfer(item.name.substringAfterLast('/'), str(R.string.s_k_6acf7a), item.size)
            val cache = File(getApplication<Application>().cacheDir, "copy_${System.currentTimeMillis()}_${item.name.substringAfterLast('/')}")
            val done = withContext(Dispatchers.IO) { copyRemoteFolderFile(p, remote, cache, this@copyRemoteFolder, task, target, item) }
            finishTransfer(task, done, if (done) null else str(R.string.s_k_7c6c9d))
            if (done) ok++
        }
        toast("$ok / ${files.size}")
        if (destination.trimEnd('/') == path.trimEnd('/')) open(p, path)
    }
}

/**
 * Creates dir and any missing parent folders; folders that already exist are left alone. Folders in
 * made (shared by the calls of one copy) were handled before and are not listed again.
 */
internal suspend fun makeRemoteDirs(p: NasProfile, dir: String, made: MutableSet<String> = mutableSetOf()) {
    var acc = ""
    for (segment in dir.split('/').filter { it.isNotEmpty() }) {
        acc = "$acc/$segment"
        if (!made.add(acc)) continue
        val parent = acc.substringBeforeLast('/').ifEmpty { "/" }
        val listed = FtpService.list(p, parent)
        if (listed is Outcome.Ok && listed.value.none { it.name == segment && it.isDir }) FtpService.makeDirectory(p, acc)
    }
}

/** The path itself when free, else name_1.ext, name_2.ext … in the same folder (as TransferWorker does). */
suspend fun AppViewModel.uniqueRemotePath(p: NasProfile, remotePath: String): String =
    kr.renravan.ipdisk.data.uniqueRemotePath(p, remotePath)

// ── Folder lists, totals ──

fun AppViewModel.collectFolderFiles(p: NasProfile, folderPath: String, onResult: (List<RemoteHit>) -> Unit) {
    viewModelScope.launch { collectFolderFiles(folderPath, p, onResult) }
}

/** Cached totals of a folder, or null when it has not been measured. */
fun AppViewModel.folderStats(p: NasProfile, folderPath: String): FolderStats? = folderStatsCache["${p.id}:$folderPath"]

/** File count and bytes of the whole folder tree (up to 2000 files). */
fun AppViewModel.folderStats(p: NasProfile, folderPath: String, onResult: (Int, Long) -> Unit) {
    viewModelScope.launch { FolderStatsAction(onResult, folderPath, p)() }
}

fun AppViewModel.clearFolderStats(p: NasProfile, folderPath: String) {
    folderStatsCache.remove("${p.id}:$folderPath")
}

fun AppViewModel.measureFolder(p: NasProfile, folderPath: String, onResult: (FolderStats) -> Unit) = measureFolder(p, folderPath, false, onResult)

/** Measures the tree (cached unless force) and caches the totals. */
fun AppViewModel.measureFolder(p: NasProfile, folderPath: String, force: Boolean, onResult: (FolderStats) -> Unit) {
    if (!force) folderStats(p, folderPath)?.let { onResult(it); return }
    viewModelScope.launch {
        val acc = FolderStatAcc()
        withContext(Dispatchers.IO) { measureFolderWalk(p, folderPath, acc) }
        val stats = FolderStats(acc.files, acc.folders, acc.bytes, acc.truncated)
        folderStatsCache["${p.id}:$folderPath"] = stats
        onResult(stats)
    }
}

/** Adds the files, folders and bytes below path to acc; stops at depth 8 or 5000 entries. */
internal suspend fun walkFolderStats(profile: NasProfile?, path: String, depth: Int, acc: FolderStatAcc) {
    if (profile == null) return
    if (depth > 8 || acc.files + acc.folders >= 5000) { acc.truncated = true; return }
    val listed = FtpService.list(profile, path) as? Outcome.Ok ?: return
    for (item in listed.value) {
        if (item.isDir) { acc.folders++; walkFolderStats(profile, joinPath(path, item.name), depth + 1, acc) }
        else { acc.files++; acc.bytes += item.size }
    }
}

// ── MD5 ──

fun AppViewModel.md5OfFile(file: File): String? = try {
    val md = MessageDigest.getInstance("MD5")
    file.inputStream().use { input ->
        val buf = ByteArray(64 * 1024)
        while (true) { val n = input.read(buf); if (n < 0) break; md.update(buf, 0, n) }
    }
    md.digest().joinToString("") { "%02x".format(it) }
} catch (e: Exception) { null }

fun AppViewModel.computeMd5(p: NasProfile, remotePath: String, onResult: (String?) -> Unit) = checksumRemote(p, remotePath, onResult)

/** Compares the hash with the text on the clipboard and says whether they match. */
fun AppViewModel.checkMd5Match(md5: String, context: Context) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
    val clip = cm.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()?.trim()
    toast(if (clip != null && clip.equals(md5, ignoreCase = true)) S.md5Same else S.md5Differs)
}

/** MD5 of one file, shown and put on the clipboard. */
fun AppViewModel.calcMd5Remote(p: NasProfile, f: RemoteItem) = checksumRemote(p, fullItemPath(f.name)) { md5 ->
    if (md5 == null) toast(str(R.string.s_k_86db2e))
    else { copyText(getApplication(), "MD5", md5); toast("MD5 ${f.name}: $md5") }
}

/** MD5 of every file in the folder tree, as "hash  path" lines on the clipboard. */
fun AppViewModel.batchMd5Folder(p: NasProfile, f: RemoteItem) = collectFolderFiles(p, fullItemPath(f.name)) { files ->
    viewModelScope.launch {
        val lines = files.map { hit ->
            val full = joinPath(hit.path, hit.item.name)
            var md5: String? = null
            checksumRemoteTask(p, full) { md5 = it }
            "${md5 ?: "-"}  $full"
        }
        copyText(getApplication(), "MD5", lines.joinToString("\n"))
        toast("MD5 ${lines.size}")
    }
}

// ── Archives ──

fun AppViewModel.compressRemoteFiles(p: NasProfile, targets: List<RemoteHit>, zipName: String, onDone: (Boolean, String?) -> Unit) {
    viewModelScope.launch {
        val refresh = Ref.BooleanRef()
        val temp = File(getApplication<Application>().cacheDir, "zip_${System.currentTimeMillis()}")
        val (ok, msg) = withContext(Dispatchers.IO) { compressRemoteFilesWork(temp, targets, zipName, p, refresh) }
        if (refresh.element) open(p, path)
        onDone(ok, msg)
    }
}

fun AppViewModel.compressSelectedToZip(p: NasProfile, name: String) =
    compressRemoteFiles(p, items.filter { it.name in selectedNames }.map { RemoteHit(path, it) }, name) { ok, msg ->
        if (ok) clearSelection() else toast(msg ?: str(R.string.s_k_425859))
    }

/** Adds every file under remotePath as (remote path, "entryPrefix/relative name"). */
internal suspend fun collectRemoteZipEntries(p: NasProfile, remotePath: String, entryPrefix: String, out: MutableList<Pair<String, String>>, depth: Int) {
    if (depth > 16) return
    val listed = FtpService.list(p, remotePath) as? Outcome.Ok ?: return
    for (item in listed.value) {
        val child = joinPath(remotePath, item.name)
        if (item.isDir) collectRemoteZipEntries(p, child, "$entryPrefix/${item.name}", out, depth + 1)
        else out += child to "$entryPrefix/${item.name}"
    }
}

/** An entry name without leading slashes or ".." segments. */
fun AppViewModel.safeZipEntry(name: String): String =
    name.replace('\\', '/').split('/').filter { it.isNotEmpty() && it != "." && it != ".." }.joinToString("/").ifEmpty { "file" }

/** Unpacks zip into dest: (files written, null) or (0, error). Entries leaving dest are skipped. */
fun AppViewModel.extractZip(zip: File, dest: File): Pair<Int, String?> = try {
    var count = 0
    ZipInputStream(zip.inputStream().buffered()).use { zin ->
        while (true) {
            val entry = zin.nextEntry ?: break
            val out = File(dest, safeZipEntry(entry.name))
            if (entry.isDirectory) out.mkdirs()
            else { out.parentFile?.mkdirs(); out.outputStream().use { zin.copyTo(it) }; count++ }
        }
    }
    count to null
} catch (e: Exception) { 0 to (e.message ?: e.toString()) }

fun AppViewModel.extractRemoteZip(p: NasProfile, remotePath: String, destination: String, onDone: (Int, String?) -> Unit) {
    viewModelScope.launch {
        val refresh = Ref.BooleanRef()
        val temp = File(getApplication<Application>().cacheDir, "extract_${System.currentTimeMillis()}")
        val (count, error) = withContext(Dispatchers.IO) { extractRemoteZipResult(temp, p, remotePath, refresh, destination) }
        if (refresh.element) open(p, path)
        onDone(count, error)
    }
}

fun AppViewModel.extractArchive(p: NasProfile, remotePath: String, destination: String) =
    extractRemoteZip(p, remotePath, destination) { count, error -> toast(error ?: "$count ${S.extracted}") }

/** Extracts the zip into a folder named after it, beside it. */
fun AppViewModel.extractFileRemote(context: Context, p: NasProfile, f: RemoteItem) =
    extractArchive(p, fullItemPath(f.name), fullItemPath(f.name.substringBeforeLast('.', f.name + "_")))

/** A JAR is a zip: the archive is copied beside itself under the name with ".jar". */
fun AppViewModel.buildJarRemote(paths: List<String>, name: String) {
    val p = activeProfile() ?: return
    val from = paths.firstOrNull() ?: return
    val item = items.firstOrNull { it.name == name } ?: RemoteItem(name, false, -1, 0)
    viewModelScope.launch {
        val to = uniqueRemotePath(p, joinPath(from.substringBeforeLast('/').ifEmpty { "/" }, name.substringBeforeLast('.', name) + ".jar"))
        val task = newTransfer(to.substringAfterLast('/'), str(R.string.s_k_6acf7a), item.size)
        val cache = File(getApplication<Application>().cacheDir, "copy_${System.currentTimeMillis()}_$name")
        val ok = withContext(Dispatchers.IO) { copyRemoteFile(p, from, cache, task, to, item) }
        finishTransfer(task, ok, if (ok) null else str(R.string.s_k_7c6c9d))
        toast(if (ok) to.substringAfterLast('/') else str(R.string.s_k_7c6c9d))
        if (ok) open(p, path)
    }
}

// ── Text files ──

fun isRemoteTextEditable(vm: AppViewModel, f: RemoteItem): Boolean = isTextFileName(f.name)

fun AppViewModel.openTextFileForEdit(p: NasProfile, f: RemoteItem, onResult: (String?) -> Unit) =
    readRemoteText(p, fullItemPath(f.name)) { text, _ -> onResult(text) }

/** Uploads the text over the file; the listing is reloaded when the file is in it. */
fun AppViewModel.saveTextFile(p: NasProfile, remotePath: String, text: String, onDone: ((Boolean, String?) -> Unit)? = null) {
    viewModelScope.launch {
        when (val r = FtpService.uploadText(p, remotePath, text)) {
            is Outcome.Ok -> {
                toast(S.saved)
                if (remotePath.substringBeforeLast('/').ifEmpty { "/" }.trimEnd('/') == path.trimEnd('/')) open(p, path)
                onDone?.invoke(true, null)
            }
            is Outcome.Fail -> { toast(r.message); onDone?.invoke(false, r.message) }
        }
    }
}

/** done gets 1 and null on success, 0 and the error otherwise. */
fun AppViewModel.writeRemoteText(p: NasProfile, remotePath: String, text: String, done: (Int, String?) -> Unit) =
    saveTextFile(p, remotePath, text) { ok, msg -> done(if (ok) 1 else 0, msg) }

/** done gets (null, null) on success, (error, null) otherwise. */
@JvmName("writeRemoteTextError")
fun AppViewModel.writeRemoteText(p: NasProfile, remotePath: String, text: String, done: (String?, String?) -> Unit) =
    saveTextFile(p, remotePath, text) { ok, msg -> done(if (ok) null else msg, null) }

// ── Thumbnails ──

/** Forgets the thumbnail and cached image of a remote path (renamed, moved or deleted). */
fun AppViewModel.invalidateThumbnailCache(remotePath: String) {
    imageThumbnails.remove(remotePath)
    val cache = getApplication<Application>().cacheDir
    val key = remotePath.hashCode()
    listOf("full_$key.img", "thumb320_$key.jpg", "thumb_$key.jpg").forEach { File(cache, it).delete() }
}
