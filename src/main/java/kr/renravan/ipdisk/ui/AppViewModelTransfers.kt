/*
 * Transfers of the view model. In-app transfers (copy, zip, extract, send to another NAS, download
 * to the device) are TransferTask records in vm.transfers, updated through
 * TransferTaskListener and listed by TransferDialog. Uploads of content Uris and downloads
 * of file lists to the device run in data/TransferWorker through WorkManager, which carries on
 * when the app leaves the screen.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem
import kr.renravan.ipdisk.data.TransferKeys
import kr.renravan.ipdisk.data.TransferListener
import kr.renravan.ipdisk.data.TransferWorker
import kr.renravan.ipdisk.data.workerProfileJson

fun AppViewModel.setShowTransfers(show: Boolean) { showTransfers = show }

/** A new running transfer record, listed in TransferDialog. */
fun AppViewModel.newTransfer(name: String, direction: String, total: Long): TransferTask =
    TransferTask(UUID.randomUUID().toString(), name, direction, total).also { transfers.add(it) }

fun AppViewModel.finishTransfer(task: TransferTask, ok: Boolean, error: String? = null) {
    task.status = if (ok) S.transferDone else S.transferFailed
    task.error = if (ok) null else error
    if (ok && task.total > 0) task.bytes = task.total
}

fun AppViewModel.transferListener(task: TransferTask): TransferListener? = TransferTaskListener(task)

/** True while the record has neither finished nor failed. */
val TransferTask.running: Boolean get() = status != S.transferDone && status != S.transferFailed

fun AppViewModel.transferToProfile(source: NasProfile, target: NasProfile, files: List<RemoteHit>, destFolder: String, move: Boolean) {
    viewModelScope.launch {
        TransferToProfileAction(files, this@transferToProfile, target, {}, source, destFolder, move)()
        if (move && currentProfileId == source.id) open(source, path)
    }
}

/** Saves the file into Downloads/ftpDISK on the device, as an in-app transfer. */
fun AppViewModel.downloadToDevice(p: NasProfile, f: RemoteItem) {
    val task = newTransfer(f.name, getApplication<Application>().getString(R.string.s_k_612ca2), f.size)
    downloading = true
    viewModelScope.launch {
        val result = withContext(Dispatchers.IO) { downloadToDeviceResult(f, p, task) }
        downloading = false
        finishTransfer(task, result.isSuccess, result.exceptionOrNull()?.message)
        toast(result.getOrElse { it.message ?: S.transferFailed })
    }
}

private fun AppViewModel.enqueueTransfer(vararg data: Pair<String, Any?>): UUID {
    val request = OneTimeWorkRequestBuilder<TransferWorker>()
        .setInputData(workDataOf(*data))
        .addTag(TransferKeys.TAG)
        .build()
    WorkManager.getInstance(getApplication<Application>()).enqueue(request)
    return request.id
}

/** Waits for the work, reloads the listing when it wrote into the folder shown, then reports. */
private fun AppViewModel.whenTransferEnds(id: UUID, p: NasProfile, folder: String, onDone: (Boolean, String?) -> Unit) {
    viewModelScope.launch {
        val info = WorkManager.getInstance(getApplication<Application>()).getWorkInfoByIdFlow(id).first { it?.state?.isFinished != false }
        val ok = info?.state == WorkInfo.State.SUCCEEDED
        if (ok && currentProfileId == p.id && folder.trimEnd('/') == path.trimEnd('/')) open(p, path)
        onDone(ok, info?.outputData?.getString(TransferKeys.ERROR))
    }
}

/** Downloads each file to Downloads/ftpDISK in the background. */
fun AppViewModel.downloadFiles(p: NasProfile, files: List<RemoteHit>) {
    if (files.isEmpty()) { toast(getApplication<Application>().getString(R.string.s_k_2e7d9f)); return }
    files.forEach { hit ->
        enqueueTransfer(
            TransferKeys.KIND to TransferKeys.KIND_DOWNLOAD, TransferKeys.PROFILE to workerProfileJson(p),
            TransferKeys.REMOTE to joinPath(hit.path, hit.item.name), TransferKeys.NAME to hit.item.name,
        )
    }
    toast("${files.size} ${S.downloadQueued}")
}

/** Uploads the content Uri as name into folder (the current one by default) in the background. */
fun AppViewModel.uploadUri(p: NasProfile, uri: Uri, name: String, folder: String = path, onDone: (Boolean, String?) -> Unit) {
    val id = enqueueTransfer(
        TransferKeys.KIND to TransferKeys.KIND_UPLOAD_URI, TransferKeys.PROFILE to workerProfileJson(p),
        TransferKeys.URI to uri.toString(), TransferKeys.NAME to name, TransferKeys.TARGET to folder,
        TransferKeys.LAST_MODIFIED to (if (preserveDateOnUpload) sourceModified(uri) else null),
    )
    whenTransferEnds(id, p, folder, onDone)
}

/**
 * The source's modification time: a file's own, or the provider's last-modified column where it
 * gives one. TransferWorker passes on a positive one only.
 */
private fun AppViewModel.sourceModified(uri: Uri): Long? =
    if (uri.scheme == "file") uri.path?.let { File(it).lastModified() }
    else runCatching {
        getApplication<Application>().contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_LAST_MODIFIED), null, null, null)
            ?.use { c -> if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null }
    }.getOrNull()

/** Uploads each Uri under its display name into folder in the background. */
fun AppViewModel.uploadMultiple(p: NasProfile, uris: List<Uri>, folder: String) {
    val resolver = getApplication<Application>().contentResolver
    uris.forEach { uri ->
        val name = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: "upload_${System.currentTimeMillis()}"
        uploadUri(p, uri, name, folder) { ok, error -> if (!ok) toast("$name: ${error ?: S.transferFailed}") }
    }
}

/** Cancels the background transfers and the running in-app ones. */
fun AppViewModel.stopBackgroundWork() {
    WorkManager.getInstance(getApplication<Application>()).cancelAllWorkByTag(TransferKeys.TAG)
    transfers.filter { it.running }.forEach { it.cancelled.set(true) }
}
