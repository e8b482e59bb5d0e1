/*
 * Full-screen image viewer and editor over vm.viewerImages, for NAS images (downloaded into the
 * cache by loadFullImageInto, a thumbnail shown first) and device files. Pinch, pan and swipe go
 * through ImageViewerGestureHandler; the strip below lists the folder's images. The edit menu
 * replaces vm.viewerBitmapEdited with a transform of the shown image, crops it (crop mode belongs
 * to the caller, so its Back can leave it) or opens OverlayEditViewer for pen, mosaic and text.
 * The shown image is saved to the gallery, over the device file or back to the NAS, and shared
 * without its GPS tags.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/**
 * Shows the image at vm.viewerIndex in vm.viewerImages across the whole screen. Back leaves
 * drawing first, then crop mode, and only then closes the viewer. Crop mode is held by the caller
 * and changed only through onCropModeChange.
 */
@Composable
fun ImageViewerDialog(vm: AppViewModel, p: NasProfile?, isCropMode: Boolean, onCropModeChange: (Boolean) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val images = vm.viewerImages
    // getOrNull gives null for an empty list or an out-of-range index, and then the dialog
    // composes nothing.
    val image = images.getOrNull(vm.viewerIndex) ?: return
    // The image as decoded; vm.viewerBitmapEdited, when set, is shown in its place.
    var loaded by remember(image.path) { mutableStateOf<Bitmap?>(null) }
    // Because it is keyed on image.path, failed starts as false again for each new image, just
    // like loaded and fullLoaded.
    var failed by remember(image.path) { mutableStateOf(false) }
    // Edits and saving wait for the whole image (not the thumbnail shown before it).
    var fullLoaded by remember(image.path) { mutableStateOf(false) }
    // An edited bitmap takes priority, so the preview, edits and saves all work on the latest
    // edit.
    val shown = vm.viewerBitmapEdited ?: loaded
    var drawing by remember { mutableStateOf(false) }
    var editMenu by remember { mutableStateOf(false) }
    var saveMenu by remember { mutableStateOf(false) }
    var showInfo by remember { mutableStateOf(false) }
    var showResize by remember { mutableStateOf(false) }
    // Keyed on shown, so the crop box goes back to the middle 80% (fractions 0.1 to 0.9) whenever
    // the displayed bitmap changes, for example after a rotate or a crop.
    var cropRect by remember(shown) { mutableStateOf(Rect(0.1f, 0.1f, 0.9f, 0.9f)) }
    // These three Animatables are read by graphicsLayer below and are also handed to the gesture
    // handler. The LaunchedEffect resets them for each image.
    val scaleAnim = remember { Animatable(1f) }
    val offsetXAnim = remember { Animatable(0f) }
    val offsetYAnim = remember { Animatable(0f) }
    // The handler is rebuilt only when p changes, so it keeps the same Animatables across image
    // changes.
    val gestures = remember(p) { ImageViewerGestureHandler(scaleAnim, scope, offsetXAnim, offsetYAnim, vm, context, p) }
    val stripState = rememberLazyListState()
    // The strip's item renderer is rebuilt when the image list or the profile changes.
    val stripItem = remember(images, p) { ImageViewerItemContent(images, vm, p, context) }

    // Runs again on every image change. Zoom and pan are reset before loading, so a new image
    // never opens at the previous image's zoom.
    LaunchedEffect(image.path) {
        snapScale(scaleAnim, 1f)
        resetOffsetX(offsetXAnim)
        resetOffsetY(offsetYAnim)
        when {
            // A device file loads in one step. A null result marks the image as failed, and a
            // bitmap marks it as fully loaded.
            vm.viewerIsLocal -> loadLocalImageInto(vm, image.path) { loaded = it; fullLoaded = it != null; failed = it == null }
            p != null -> {
                // The thumbnail shows while the whole image downloads.
                loadThumbnailInto(vm, p, image.path) { if (loaded == null) loaded = it }
                // The `loaded == null` guard above keeps a late thumbnail from replacing a full
                // image that arrived first. failed is true only when neither load gave a bitmap. A
                // shown thumbnail whose full load failed stays on screen with fullLoaded false, so
                // edit and save stay disabled.
                loadFullImageInto(vm, p, image.path) { if (it != null) { loaded = it; fullLoaded = true }; failed = loaded == null }
            }
            else -> failed = true
        }
    }
    // Runs StripScrollTask again each time the index changes.
    LaunchedEffect(vm.viewerIndex) { StripScrollTask(stripState, vm).run() }

    // Each transform starts from `shown`, so edits stack. For example, rotating right twice gives
    // 180 degrees. Nothing happens when no bitmap has loaded.
    fun edit(transform: (Bitmap) -> Bitmap) {
        editMenu = false
        shown?.let { vm.viewerBitmapEdited = transform(it) }
    }

    Dialog(
        onDismissRequest = {
            when {
                // This order means Back exits the innermost mode first: drawing, then crop, then
                // the viewer.
                drawing -> drawing = false
                isCropMode -> onCropModeChange(false)
                else -> vm.closeViewer()
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // While drawing, OverlayEditViewer replaces the whole viewer. Apply passes the strokes to
        // applyDrawActions using shown as the base image, then returns to the viewer.
        if (drawing && shown != null) {
            OverlayEditViewer(shown, onApply = { actions -> applyDrawActions(vm, shown, actions); drawing = false }, onCancel = { drawing = false })
        } else Surface(Modifier.fillMaxSize(), color = Color.Black) {
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { vm.closeViewer() }) { Icon(Icons.Default.Close, "닫기", tint = Color.White) }
                    // The counter is 1-based, so index 0 of 5 images shows "1/5". viewerTitle
                    // replaces the file name when it is set.
                    Text(
                        "${vm.viewerIndex + 1}/${images.size}  ${vm.viewerTitle ?: image.name}",
                        color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                    )
                    IconButton(onClick = { showInfo = true }) { Icon(Icons.Default.Info, "정보", tint = Color.White) }
                    // An edited bitmap is shared directly. Otherwise the file from viewerImageFile
                    // is shared on the IO dispatcher, but only if it exists. If there is neither,
                    // the tap does nothing.
                    IconButton(onClick = {
                        val edited = vm.viewerBitmapEdited
                        val file = vm.viewerImageFile()
                        if (edited != null) shareBitmap(context, edited, image.name)
                        else if (file != null && file.exists()) scope.launch(Dispatchers.IO) { ShareImageTask(context, file, vm).run() }
                    }) { Icon(Icons.Default.Share, "공유", tint = Color.White) }
                    Box {
                        // Enabled only after the full image has loaded, so edits never start from
                        // the thumbnail.
                        IconButton(onClick = { editMenu = true }, enabled = fullLoaded) { Icon(Icons.Default.Edit, "편집", tint = Color.White) }
                        DropdownMenu(expanded = editMenu, onDismissRequest = { editMenu = false }) {
                            DropdownMenuItem(text = { Text("왼쪽으로 회전") }, onClick = { edit { rotateBitmap(it, -90f) } })
                            DropdownMenuItem(text = { Text("오른쪽으로 회전") }, onClick = { edit { rotateBitmap(it, 90f) } })
                            DropdownMenuItem(text = { Text("좌우 반전") }, onClick = { edit(::flipBitmapHorizontal) })
                            DropdownMenuItem(text = { Text("상하 반전") }, onClick = { edit(::flipBitmapVertical) })
                            DropdownMenuItem(text = { Text("흑백") }, onClick = { edit(::grayscaleBitmap) })
                            DropdownMenuItem(text = { Text("밝게") }, onClick = { edit { adjustBrightnessBitmap(it, 30f) } })
                            DropdownMenuItem(text = { Text("어둡게") }, onClick = { edit { adjustBrightnessBitmap(it, -30f) } })
                            DropdownMenuItem(text = { Text("선명하게") }, onClick = { edit(::sharpenBitmap) })
                            // Resize and crop only open their own UI here. The change is applied
                            // later, from the resize dialog or the crop button.
                            DropdownMenuItem(text = { Text("크기 조정") }, onClick = { editMenu = false; showResize = true })
                            DropdownMenuItem(text = { Text("자르기") }, onClick = { editMenu = false; onCropModeChange(true) })
                            DropdownMenuItem(text = { Text("그리기") }, onClick = { editMenu = false; drawing = true })
                            // "Undo edits" appears only while isEdited is true. Clearing
                            // viewerBitmapEdited makes shown fall back to the loaded bitmap.
                            if (vm.isEdited()) {
                                DropdownMenuItem(text = { Text("편집 취소") }, onClick = { editMenu = false; vm.viewerBitmapEdited = null })
                            }
                        }
                    }
                    Box {
                        IconButton(onClick = { saveMenu = true }, enabled = fullLoaded) { Icon(Icons.Default.Save, "저장", tint = Color.White) }
                        DropdownMenu(expanded = saveMenu, onDismissRequest = { saveMenu = false }) {
                            // Saves `shown`, meaning the edited copy when there is one. It returns
                            // early if nothing has loaded.
                            DropdownMenuItem(text = { Text("갤러리에 저장") }, onClick = {
                                saveMenu = false
                                val bmp = shown ?: return@DropdownMenuItem
                                scope.launch { saveToGallery(vm, image.name, bmp) }
                            })
                            if (vm.viewerIsLocal) {
                                // On success, loaded is set to the written bitmap. saveOverLocal
                                // clears viewerBitmapEdited, so this keeps the saved result on
                                // screen instead of the old decode.
                                DropdownMenuItem(text = { Text("원본에 덮어쓰기") }, onClick = {
                                    saveMenu = false
                                    val bmp = shown ?: return@DropdownMenuItem
                                    scope.launch { if (saveOverLocal(vm, File(image.path), bmp)) loaded = bmp }
                                })
                            } else if (p != null) {
                                // Follows the same pattern as the local save, and is offered only
                                // for images from the NAS profile.
                                DropdownMenuItem(text = { Text("NAS에 저장") }, onClick = {
                                    saveMenu = false
                                    val bmp = shown ?: return@DropdownMenuItem
                                    scope.launch { if (saveToNas(vm, p, image.path, bmp)) loaded = bmp }
                                })
                            }
                        }
                    }
                }
                // weight(1f) gives the image all the height left between the top row and the
                // bottom strip or crop buttons.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    when {
                        // In crop mode the gesture handler is left off, so drags reach CropOverlay
                        // instead of panning the image. The pointerInput is keyed on image.path,
                        // so its gesture detection restarts for each image.
                        shown != null -> Image(
                            bitmap = shown.asImageBitmap(),
                            contentDescription = image.name,
                            contentScale = ContentScale.Fit,
                            modifier = Modifier
                                .fillMaxSize()
                                .then(if (isCropMode) Modifier else Modifier.pointerInput(image.path, gestures))
                                .graphicsLayer {
                                    // Zoom and pan are applied in the draw layer from the
                                    // Animatables, which leaves the bitmap itself unchanged.
                                    scaleX = scaleAnim.value; scaleY = scaleAnim.value
                                    translationX = offsetXAnim.value; translationY = offsetYAnim.value
                                },
                        )
                        // The failure text appears only when there is no bitmap at all. A
                        // thumbnail still takes priority over it.
                        failed -> Text("이미지를 불러올 수 없습니다", color = Color.White)
                        else -> CircularProgressIndicator()
                    }
                    // The overlay is drawn on top of the image in the same Box. Each drag replaces
                    // cropRect.
                    if (isCropMode && shown != null) CropOverlay(shown, cropRect) { cropRect = it }
                }
                if (isCropMode) {
                    Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                        TextButton(onClick = { onCropModeChange(false) }) { Text(AppStrings.get(R.string.action_cancel), color = Color.White) }
                        // Crops `shown` using the fractional box and stores the result as the
                        // edited bitmap, then leaves crop mode.
                        Button(onClick = {
                            shown?.let { vm.viewerBitmapEdited = cropBitmapCustom(it, cropRect) }
                            onCropModeChange(false)
                        }) { Text("자르기") }
                    }
                } else {
                    // The thumbnail strip is hidden during crop mode, and the crop buttons take
                    // its place.
                    LazyRow(
                        state = stripState,
                        contentPadding = PaddingValues(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Items are keyed by path, so each strip item keeps its identity when the
                        // list changes.
                        items(images.size, key = ImageViewerItemKey({ _, img -> img.path }, images), contentType = ImageViewerContentType(images)) { index ->
                            with(stripItem) { Item(index) }
                        }
                    }
                }
            }
        }
        if (showInfo) ImageInfoDialog(vm, image.name, shown) { showInfo = false }
        if (showResize && shown != null) {
            // The default is half the longer side, so a 4000 × 3000 image suggests "2000". This
            // remember sits inside the `if`, so the value starts again each time the dialog opens.
            var side by remember { mutableStateOf((maxOf(shown.width, shown.height) / 2).toString()) }
            // Input is filtered to digits. An empty value or 0 is ignored on Apply, and any other
            // value is passed to resizeBitmapMaxSide through edit.
            AlertDialog(
                onDismissRequest = { showResize = false },
                title = { Text("크기 조정") },
                text = {
                    OutlinedTextField(
                        value = side, onValueChange = { side = it.filter(Char::isDigit) }, singleLine = true,
                        label = { Text("긴 변 (px)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                },
                confirmButton = {
                    TextButton(onClick = {
                        showResize = false
                        side.toIntOrNull()?.takeIf { it > 0 }?.let { max -> edit { resizeBitmapMaxSide(it, max) } }
                    }) { Text(AppStrings.get(R.string.simple_apply)) }
                },
                dismissButton = { TextButton(onClick = { showResize = false }) { Text(AppStrings.get(R.string.action_cancel)) } },
            )
        }
    }
}

/** The shown image's size, EXIF tags and location; a tap on a line copies its value. */
@Composable
private fun ImageInfoDialog(vm: AppViewModel, name: String, shown: Bitmap?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Starts as null and loads once. While it is null, a spinner is shown.
    val exif by produceState<List<Pair<String, String>>?>(null) { value = ViewerExifLoader(vm)() }
    // Stays null until the location loads, or when the image has no location.
    val gps by produceState<Pair<Double, Double>?>(null) { value = loadViewerGps(vm) }
    // The line order is size, then GPS, then the EXIF pairs. The size line reflects the current,
    // possibly edited, bitmap.
    val lines = buildList {
        if (shown != null) add("크기" to "${shown.width} × ${shown.height}")
        // Shows six decimals, for example "37.566500, 126.978000".
        gps?.let { (lat, lon) -> add("GPS" to "%.6f, %.6f".format(lat, lon)) }
        addAll(exif.orEmpty())
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(name, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The spinner appears above whatever lines are already available while the EXIF
                // data is still loading.
                if (exif == null) CircularProgressIndicator()
                // A tap copies only that line's value, using its label.
                lines.forEach { (label, value) ->
                    Text("$label: $value", Modifier.fillMaxWidth().clickable { copyText(context, label, value) }.padding(vertical = 4.dp))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(AppStrings.get(R.string.loc_close)) } },
    )
}

/**
 * The crop box over the shown image (rect in fractions of the image), dimming what it leaves out.
 * A drag starting near an edge or corner moves that edge or corner, inside the box moves the box.
 */
@Composable
private fun CropOverlay(bmp: Bitmap, rect: Rect, onChange: (Rect) -> Unit) {
    // The pointerInput below restarts only when bmp changes. Reading rect through
    // rememberUpdatedState lets a running drag see the newest box without restarting.
    val current by rememberUpdatedState(rect)
    // This is the grab distance around an edge, converted from 24dp to pixels.
    val touch = with(LocalDensity.current) { 24.dp.toPx() }
    Canvas(
        Modifier.fillMaxSize().pointerInput(bmp) {
            // Holds what the current drag grabbed. It is reset when the drag ends.
            var target = CropDrag.None
            detectDragGestures(
                onDragStart = { o ->
                    val fit = fittedImageRect(size.width.toFloat(), size.height.toFloat(), bmp.width, bmp.height)
                    target = cropDragAt(o, fit, current, touch)
                },
                onDragEnd = { target = CropDrag.None },
                onDrag = { change, d ->
                    change.consume()
                    val fit = fittedImageRect(size.width.toFloat(), size.height.toFloat(), bmp.width, bmp.height)
                    onChange(dragCrop(current, target, d.x / fit.width, d.y / fit.height))
                },
            )
        }
    ) {
        // Maps the fractional box to view pixels. With fit.left 0, a width of 1,000 and rect.left
        // 0.1, the box's left edge is at 100.
        val fit = fittedImageRect(size.width, size.height, bmp.width, bmp.height)
        val box = Rect(
            fit.left + current.left * fit.width, fit.top + current.top * fit.height,
            fit.left + current.right * fit.width, fit.top + current.bottom * fit.height,
        )
        val dim = Color.Black.copy(alpha = 0.5f)
        // The top and bottom bands span the full width. The side bands below cover only the box's
        // height, so the four dimmed areas never overlap.
        drawRect(dim, fit.topLeft, Size(fit.width, box.top - fit.top))
        drawRect(dim, Offset(fit.left, box.bottom), Size(fit.width, fit.bottom - box.bottom))
        drawRect(dim, Offset(fit.left, box.top), Size(box.left - fit.left, box.height))
        drawRect(dim, Offset(box.right, box.top), Size(fit.right - box.right, box.height))
        // The box gets a 2dp white outline.
        drawRect(Color.White, box.topLeft, box.size, style = Stroke(2.dp.toPx()))
    }
}

/** What a drag starting at o (view pixels) takes hold of, for the box r over the image at fit. */
private fun cropDragAt(o: Offset, fit: Rect, r: Rect, touch: Float): CropDrag {
    // These convert the box edges from fractions to view pixels so they can be compared with the
    // touch point.
    val l = fit.left + r.left * fit.width
    val t = fit.top + r.top * fit.height
    val rt = fit.left + r.right * fit.width
    val b = fit.top + r.bottom * fit.height
    val nearL = abs(o.x - l) < touch
    val nearR = abs(o.x - rt) < touch
    val nearT = abs(o.y - t) < touch
    val nearB = abs(o.y - b) < touch
    val inX = o.x in l..rt
    val inY = o.y in t..b
    // Corners are checked first, then edges, then the inside. With touch 48 and the box's top-left
    // at (100, 100), a touch at (110, 120) grabs TopLeft. An edge counts only when the point is
    // also within the box's span on the other axis.
    return when {
        nearT && nearL -> CropDrag.TopLeft
        nearT && nearR -> CropDrag.TopRight
        nearB && nearL -> CropDrag.BottomLeft
        nearB && nearR -> CropDrag.BottomRight
        nearL && inY -> CropDrag.Left
        nearR && inY -> CropDrag.Right
        nearT && inX -> CropDrag.Top
        nearB && inX -> CropDrag.Bottom
        inX && inY -> CropDrag.Move
        else -> CropDrag.None
    }
}

/** The box r after a drag of (dx, dy) image fractions on target; it stays inside the image, at least 5 % a side. */
private fun dragCrop(r: Rect, target: CropDrag, dx: Float, dy: Float): Rect {
    // Each side must stay at least 0.05 of the image.
    val min = 0.05f
    return when (target) {
        CropDrag.None -> r
        // The move is clamped so the whole box stays inside 0 to 1. With left at 0.1, a dx of -0.3
        // becomes -0.1.
        CropDrag.Move -> r.translate(dx.coerceIn(-r.left, 1f - r.right), dy.coerceIn(-r.top, 1f - r.bottom))
        // The left edge stays between 0 and right minus 0.05. With right at 0.9, left can go no
        // further than 0.85.
        CropDrag.Left -> r.copy(left = (r.left + dx).coerceIn(0f, r.right - min))
        CropDrag.Right -> r.copy(right = (r.right + dx).coerceIn(r.left + min, 1f))
        CropDrag.Top -> r.copy(top = (r.top + dy).coerceIn(0f, r.bottom - min))
        CropDrag.Bottom -> r.copy(bottom = (r.bottom + dy).coerceIn(r.top + min, 1f))
        // A corner drag is two edge drags in sequence. The Top and Bottom steps use only dy, and
        // the Left and Right steps use only dx.
        CropDrag.TopLeft -> dragCrop(dragCrop(r, CropDrag.Top, dx, dy), CropDrag.Left, dx, dy)
        CropDrag.TopRight -> dragCrop(dragCrop(r, CropDrag.Top, dx, dy), CropDrag.Right, dx, dy)
        CropDrag.BottomLeft -> dragCrop(dragCrop(r, CropDrag.Bottom, dx, dy), CropDrag.Left, dx, dy)
        CropDrag.BottomRight -> dragCrop(dragCrop(r, CropDrag.Bottom, dx, dy), CropDrag.Right, dx, dy)
    }
}

/** PNG and WebP names keep their format; anything else is written as JPEG. */
@Suppress("DEPRECATION")
private fun compressFormatFor(name: String): Bitmap.CompressFormat = when (name.substringAfterLast('.', "").lowercase()) {
    "png" -> Bitmap.CompressFormat.PNG
    "webp" -> Bitmap.CompressFormat.WEBP
    else -> Bitmap.CompressFormat.JPEG
}

/** A new JPEG in Pictures/ftpDISK named after the image; the toast tells where, or why not. */
private suspend fun saveToGallery(vm: AppViewModel, name: String, bmp: Bitmap) {
    // "photo.png" becomes "photo_<millis>.jpg". A name with no dot is used whole.
    val fileName = "${name.substringBeforeLast('.')}_${System.currentTimeMillis()}.jpg"
    // The write happens on IO. The toast shows either the returned text or the failure message.
    val r = withContext(Dispatchers.IO) { saveBitmapToGallery(vm, fileName, bmp) }
    vm.toast(r.getOrElse { "저장 실패: ${it.message}" })
}

/** Writes bmp over the device file and its cached thumbnail; the edits then count as saved. */
private suspend fun saveOverLocal(vm: AppViewModel, file: File, bmp: Bitmap): Boolean {
    // The thumbnail is made only after the file write succeeds, so null means either step failed.
    val thumb = withContext(Dispatchers.IO) {
        if (writeImageFile(file, bmp, compressFormatFor(file.name))) saveLocalThumbnail(vm, bmp, file) else null
    }
    if (thumb == null) {
        vm.toast("저장 실패: ${file.name}")
        return false
    }
    // Device thumbnails are cached under "local:" followed by the absolute path.
    vm.imageThumbnails["local:${file.absolutePath}"] = thumb
    vm.viewerBitmapEdited = null
    vm.toast("저장했습니다: ${file.name}")
    return true
}

/**
 * Uploads bmp over the NAS image at path; the written file then becomes the viewer's cached copy
 * and the source of its thumbnail (cacheFullImageAndThumbnail), and the edits count as saved.
 */
private suspend fun saveToNas(vm: AppViewModel, p: NasProfile, path: String, bmp: Bitmap): Boolean {
    // nanoTime keeps the temporary file name unique within the app's cache folder.
    val tmp = File(vm.application.cacheDir, "nas_save_${System.nanoTime()}.img")
    val r = withContext(Dispatchers.IO) {
        try {
            // The format comes from the remote path's extension. A failed write becomes a Fail and
            // the upload is skipped.
            if (!writeUploadFile(tmp, bmp, compressFormatFor(path))) Outcome.Fail("저장 실패: ${path.substringAfterLast('/')}")
            else tmp.inputStream().use { FtpService.uploadStream(p, it, path) }
        } catch (e: Exception) {
            // Any exception, during writing or upload, becomes a Fail that carries its message.
            Outcome.Fail(e.message ?: e.toString())
        }
    }
    if (r is Outcome.Fail) {
        // The temporary file is deleted only on failure. On success it is handed to
        // cacheFullImageAndThumbnail below.
        tmp.delete()
        vm.toast(r.message)
        return false
    }
    // The old thumbnail cache for the path is dropped before the new thumbnail from the uploaded
    // bitmap is stored.
    vm.invalidateThumbnailCache(path)
    vm.imageThumbnails[path] = withContext(Dispatchers.IO) { vm.cacheFullImageAndThumbnail(path, bmp, tmp) }
    vm.viewerBitmapEdited = null
    vm.toast("NAS에 저장했습니다: ${path.substringAfterLast('/')}")
    return true
}
