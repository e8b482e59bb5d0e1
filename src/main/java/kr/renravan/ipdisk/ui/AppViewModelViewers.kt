/*
 * The viewers' work on the view model: opening a NAS or device file in the image, PDF, HWPX and HWP
 * viewers (the dialogs show whatever these set), decoding images upright by their EXIF orientation,
 * thumbnails kept in the app cache (thumb320_/thumb_ for NAS paths, lthumb320_ for device files,
 * each named by the path's hashCode), the shown image's EXIF and location, an HWPX document's text,
 * and the copy without GPS that an image is shared as.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.util.Xml
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome
import kr.renravan.ipdisk.data.RemoteItem
import kr.renravan.ipdisk.data.ThumbnailSource
import org.xmlpull.v1.XmlPullParser

private val AppViewModel.cacheDir: File get() = getApplication<Application>().cacheDir

// ── Opening a document ──

/** Downloads the PDF into the cache and shows it; a failed download closes the viewer with a toast. */
fun AppViewModel.openPdfRemote(p: NasProfile, path: String, name: String) {
    pdfTitle = name; pdfFile = null; pdfZoom = 1f
    viewModelScope.launch {
        val cache = File(cacheDir, "pdf_${path.hashCode()}.pdf").apply { delete() }
        val ok = downloadPdfToCache(p, path, cache)
        // Another document opened meanwhile keeps the viewer.
        if (pdfTitle != name) return@launch
        if (ok) pdfFile = cache else { closePdf(); toast("'$name' 다운로드 실패") }
    }
}

fun AppViewModel.openPdfLocal(file: File) {
    pdfTitle = file.name; pdfZoom = 1f; pdfFile = file
}

fun AppViewModel.viewAsPdf(p: NasProfile, f: RemoteItem) = openPdfRemote(p, fullItemPath(f.name), f.name)

/** Downloads the HWPX into the cache and extracts its text for the HWPX viewer. */
fun AppViewModel.openHwpxRemote(p: NasProfile, path: String, name: String) {
    hwpxTitle = name; hwpxText = null; hwpxError = null
    viewModelScope.launch {
        val cache = File(cacheDir, "hwpx_${path.hashCode()}.hwpx").apply { delete() }
        val (text, err) = if (downloadHwpxToCache(p, path, cache)) withContext(Dispatchers.IO) { openHwpxRemoteText(cache) }
            else Pair("", "'$name' 다운로드 실패")
        if (hwpxTitle == name) { hwpxText = text; hwpxError = err }
    }
}

fun AppViewModel.openHwpxLocal(file: File) {
    hwpxTitle = file.name; hwpxText = null; hwpxError = null
    viewModelScope.launch {
        val (text, err) = withContext(Dispatchers.IO) { openHwpxLocalText(file) }
        if (hwpxTitle == file.name) { hwpxText = text; hwpxError = err }
    }
}

/** The HWPX item's text (its menu item "PDF로 열기" has no PDF to open: an HWPX holds none). */
fun AppViewModel.viewAsHwpx(p: NasProfile, f: RemoteItem) = openHwpxRemote(p, fullItemPath(f.name), f.name)

/** Downloads the HWP document for the rhwp viewer, which loads rhwpBytes as document.bin. */
fun AppViewModel.openRhwpRemote(p: NasProfile, path: String, name: String) {
    closeRhwp()
    rhwpTitle = name
    viewModelScope.launch {
        val cache = File(cacheDir, "rhwp_${path.hashCode()}.bin").apply { delete() }
        val bytes = if (downloadRhwpToCache(p, path, cache)) withContext(Dispatchers.IO) { readRemoteRhwpBytes(cache) } else null
        if (rhwpTitle != name) return@launch
        if (bytes != null) rhwpBytes = bytes else rhwpError = "'$name' 다운로드 실패"
    }
}

fun AppViewModel.openRhwpLocal(file: File) {
    closeRhwp()
    rhwpTitle = file.name
    viewModelScope.launch {
        val bytes = withContext(Dispatchers.IO) { readLocalRhwpBytes(file) }
        if (rhwpTitle != file.name) return@launch
        if (bytes != null) rhwpBytes = bytes else rhwpError = "'${file.name}' 읽기 실패"
    }
}

fun AppViewModel.viewAsHwp(p: NasProfile, f: RemoteItem) = openRhwpRemote(p, fullItemPath(f.name), f.name)

/** The text of an HWPX document: the paragraphs of its Contents/section*.xml entries, a line each. */
fun AppViewModel.extractHwpxText(file: File): String = ZipFile(file).use { zip ->
    val sections = zip.entries().toList()
        .filter { it.name.startsWith("Contents/section") && it.name.endsWith(".xml") }
        .sortedWith(HwpxEntryComparator())
    // No message: the callers then show their own.
    if (sections.isEmpty()) throw IOException()
    val sb = StringBuilder()
    sections.forEach { e -> zip.getInputStream(e).use { appendHwpxText(it, sb) } }
    sb.toString().trimEnd()
}

/** Appends the text runs (hp:t) of a section, a line per paragraph (hp:p, table cells' too). */
private fun appendHwpxText(input: InputStream, sb: StringBuilder) {
    val parser = Xml.newPullParser()
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
    parser.setInput(input, "UTF-8")
    var inRun = false
    while (true) {
        when (parser.next()) {
            XmlPullParser.END_DOCUMENT -> return
            XmlPullParser.START_TAG -> when (parser.name) {
                "t" -> inRun = true
                "tab" -> if (inRun) sb.append('\t')
                "lineBreak" -> if (inRun) sb.append('\n')
            }
            XmlPullParser.TEXT -> if (inRun) sb.append(parser.text)
            XmlPullParser.END_TAG -> when (parser.name) {
                "t" -> inRun = false
                "p" -> if (sb.isNotEmpty() && sb.last() != '\n') sb.append('\n')
            }
        }
    }
}

// ── Images and thumbnails ──

/**
 * Decodes an image file turned upright by its EXIF orientation, sampled down by powers of two
 * while its longer side exceeds maxSide; null when it cannot be decoded.
 */
fun AppViewModel.decodeBitmapWithOrientation(path: String, maxSide: Int = 4096): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
    val bmp = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
    val orientation = runCatching { ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }
        .getOrDefault(ExifInterface.ORIENTATION_NORMAL)
    return orientBitmap(bmp, orientation)
}

/** The bitmap as an EXIF orientation (1..8) says it is to be shown. */
private fun orientBitmap(bmp: Bitmap, orientation: Int): Bitmap = when (orientation) {
    ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bmp, 90f)
    ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bmp, 180f)
    ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bmp, 270f)
    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> flipBitmapHorizontal(bmp)
    ExifInterface.ORIENTATION_FLIP_VERTICAL -> flipBitmapVertical(bmp)
    ExifInterface.ORIENTATION_TRANSPOSE -> flipBitmapHorizontal(rotateBitmap(bmp, 90f))
    ExifInterface.ORIENTATION_TRANSVERSE -> flipBitmapHorizontal(rotateBitmap(bmp, 270f))
    else -> bmp
}

/** The bitmap scaled so its longer side is at most max; the source is recycled when asked and replaced. */
fun AppViewModel.scaleDownToMax(bmp: Bitmap, max: Int, recycleSource: Boolean): Bitmap {
    val out = resizeBitmapMaxSide(bmp, max)
    if (recycleSource && out !== bmp) bmp.recycle()
    return out
}

fun AppViewModel.saveThumbnailToDisk(file: File, bmp: Bitmap) {
    runCatching { file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 85, it) } }
}

/**
 * A NAS image's thumbnail: from memory, from the cache, or fetched (a JPEG's EXIF thumbnail when it
 * has one, else the whole file, kept as the viewer's full_ copy). Offline, only the cache is used.
 */
suspend fun AppViewModel.loadRemoteThumbnail(p: NasProfile, path: String): Bitmap? {
    imageThumbnails[path]?.let { return it }
    val key = path.hashCode()
    val bmp = withContext(Dispatchers.IO) {
        try {
            val cached = listOf("thumb320_$key.jpg", "thumb_$key.jpg").map { File(cacheDir, it) }.firstOrNull { it.length() > 0L }
            when {
                cached != null -> BitmapFactory.decodeFile(cached.path)
                offlineMode -> null
                else -> when (val r = FtpService.downloadThumbnailPreview(p, path, File(cacheDir, "thumbsrc_$key.img"))) {
                    is Outcome.Fail -> null
                    is Outcome.Ok -> when (val s = r.value) {
                        is ThumbnailSource.ExifBytes -> BitmapFactory.decodeByteArray(s.bytes, 0, s.bytes.size)
                            ?.let { orientBitmap(it, s.orientation) }
                            ?.also { saveThumbnailToDisk(File(cacheDir, "thumb_$key.jpg"), it) }
                        is ThumbnailSource.FullFile -> decodeBitmapWithOrientation(s.file.path, 640)?.let { cacheFullImageAndThumbnail(path, it, s.file) }
                    }
                }
            }
        } catch (_: Throwable) { null }
    }
    if (bmp != null) imageThumbnails[path] = bmp
    return bmp
}

/** A device image's thumbnail (at most 320 px), kept under "local:<path>" and as lthumb320_ in the cache. */
suspend fun AppViewModel.loadLocalThumbnailSuspend(file: File): Bitmap? {
    val key = "local:${file.absolutePath}"
    imageThumbnails[key]?.let { return it }
    val bmp = withContext(Dispatchers.IO) {
        try {
            val thumbFile = File(cacheDir, "lthumb320_${file.absolutePath.hashCode()}.jpg")
            if (thumbFile.length() > 0L && thumbFile.lastModified() >= file.lastModified()) BitmapFactory.decodeFile(thumbFile.path)
            else decodeBitmapWithOrientation(file.absolutePath, 640)
                ?.let { scaleDownToMax(it, 320, true) }
                ?.also { saveThumbnailToDisk(thumbFile, it) }
        } catch (_: Throwable) { null }
    }
    if (bmp != null) imageThumbnails[key] = bmp
    return bmp
}

// ── The shown image's file, EXIF and location ──

/** The file of the shown image: the device file, or the NAS image's copy the viewer downloaded. */
internal fun AppViewModel.viewerImageFile(): File? {
    val image = viewerImages.getOrNull(viewerIndex) ?: return null
    return if (viewerIsLocal) File(image.path) else File(cacheDir, "full_${image.path.hashCode()}.img")
}

private val exifTags = listOf(
    ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
    ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_F_NUMBER,
    ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH,
    ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_SOFTWARE,
)

/** The shown image's EXIF tags that have a value, as (tag, value). */
suspend fun AppViewModel.viewerExif(): List<Pair<String, String>> = withContext(Dispatchers.IO) {
    val file = viewerImageFile()?.takeIf { it.length() > 0L } ?: return@withContext emptyList()
    val exif = runCatching { ExifInterface(file.path) }.getOrNull() ?: return@withContext emptyList()
    exifTags.mapNotNull { tag -> exif.getAttribute(tag)?.takeIf { it.isNotBlank() }?.let { tag to it } }
}

/** Latitude and longitude the shown image was taken at, or null. */
suspend fun AppViewModel.viewerGps(): Pair<Double, Double>? = withContext(Dispatchers.IO) {
    val file = viewerImageFile()?.takeIf { it.length() > 0L } ?: return@withContext null
    val latLong = FloatArray(2)
    val found = runCatching { ExifInterface(file.path).getLatLong(latLong) }.getOrDefault(false)
    if (found) latLong[0].toDouble() to latLong[1].toDouble() else null
}

private val gpsTags = listOf(
    ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
    ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
    ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD,
)

/** A copy of the image named name in the cache, its GPS tags removed; null when that fails. */
internal fun stripGpsCopy(context: Context, file: File, name: String): File? = try {
    val copy = file.copyTo(File(context.cacheDir, "share_${System.currentTimeMillis()}_$name"), overwrite = true)
    // Formats without EXIF (or that ExifInterface can't read) have no location to remove.
    val exif = runCatching { ExifInterface(copy.path) }.getOrNull()
    if (exif != null && exif.getLatLong(FloatArray(2))) {
        gpsTags.forEach { exif.setAttribute(it, null) }
        exif.saveAttributes()
    }
    copy
} catch (_: Exception) {
    null
}

/** Offers a file of the cache to other apps (share chooser titled title). */
internal fun shareLocalFile(context: Context, file: File, title: String) {
    try {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = guessMime(file.name)
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        android.widget.Toast.makeText(context, "공유 실패: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
    }
}
