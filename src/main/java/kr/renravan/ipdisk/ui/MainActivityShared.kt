/*
 * Colours and helpers that the app root (AppRoot.kt) and the screens share: the theme's
 * green, the camera photo file with its FileProvider Uri, readable byte sizes, and copying text to
 * the clipboard.
 */
package kr.renravan.ipdisk.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

val green = Color(0xFF445033)
val Brown = Color(0xFF795548)

/** 촬영한 사진을 임시 파일로 받기 위한 FileProvider Uri. */
fun cameraPhotoUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(
        context, context.packageName + ".fileprovider", file
    )

/**
 * Always the same path, cache/camera/camera_temp.jpg, so each capture overwrites the last; mkdirs
 * runs first so the folder exists. For cameraPhotoUri, the authority packageName + ".fileprovider"
 * must match a declared FileProvider covering this folder, or getUriForFile throws.
 */
fun cameraPhotoFile(context: Context) =
    File(File(context.cacheDir, "camera").apply { mkdirs() }, "camera_temp.jpg")

/** 바이트 수를 B / KB / MB / GB 단위의 읽기 쉬운 문자열로 변환. 음수는 "-". */
fun readable(bytes: Long): String {
    if (bytes < 0) return "-"
    if (bytes < 1024) return "$bytes B"
    // Units step by 1024, e.g. 1536 bytes gives kb 1.5 and "1.5 KB", while 1023 stays "1023 B";
    // the default locale may print a comma as the decimal separator.
    val kb = bytes / 1024.0
    if (kb < 1024) return String.format(Locale.getDefault(), "%.1f KB", kb)
    val mb = kb / 1024.0
    if (mb < 1024) return String.format(Locale.getDefault(), "%.1f MB", mb)
    // There is no step above GB, so 5 TiB (5 × 1024⁴ bytes) is shown as "5120.00 GB".
    return String.format(Locale.getDefault(), "%.2f GB", mb / 1024.0)
}

// Clipboard helper
fun copyText(context: Context, label: String, text: String) {
    // Replaces the system clipboard's primary clip with a plain-text clip; label is the
    // description attached to the clip, not part of the copied text.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(label, text)
    clipboard.setPrimaryClip(clip)
}
