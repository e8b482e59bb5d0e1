/*
 * Bitmap helpers for rotating, flipping, recoloring, cropping, resizing and sharing images, with a
 * Compose screen for drawing pen strokes, mosaic brushes and text stamps over an image. The simple
 * transforms each return a new bitmap from a matrix or a color filter. OverlayEditViewer only
 * records DrawAction values, with every coordinate normalized to the 0..1 range of the image as
 * it is shown (ContentScale.Fit inside the view), and hands the list to onApply. applyDrawActions
 * then multiplies those ratios by the bitmap's pixel size, paints them onto a mutable copy, and
 * stores the result in the view model. shareBitmap writes a JPEG into the cache directory and
 * opens the system share chooser for it.
 */
package kr.renravan.ipdisk.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import kr.renravan.ipdisk.R

/**
 * Rotates by angle degrees about the origin and returns a bitmap sized to the rotated bounds. For
 * a 100x50 source at 90 degrees the corners map to x in -50..0 and y in 0..100, so the result is
 * 50x100.
 */
fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
    val w = source.width.toFloat()
    val h = source.height.toFloat()

    // Compute the bounding box of the rotated rectangle
    val m1 = Matrix()
    // m1 exists only to find where the four corners land after rotation; it is not used to draw.
    m1.postRotate(angle)
    val corners = floatArrayOf(
        0f, 0f,
        w, 0f,
        0f, h,
        w, h
    )
    // mapPoints rewrites the array in place as (x, y) pairs, so the loop below reads the rotated
    // corners two values at a time.
    m1.mapPoints(corners)

    // Starting at the extreme float values means the first corner always replaces both bounds.
    var minX = Float.MAX_VALUE
    var maxX = -Float.MAX_VALUE
    var minY = Float.MAX_VALUE
    var maxY = -Float.MAX_VALUE

    var i = 0
    while (i < corners.size) {
        val x = corners[i]
        val y = corners[i + 1]
        minX = min(minX, x)
        maxX = max(maxX, x)
        minY = min(minY, y)
        maxY = max(maxY, y)
        i += 2
    }

    // Translate so that the bounding box starts at (0,0)
    val m2 = Matrix()
    // Same rotation followed by a shift of (-minX, -minY), so the rotated content starts at the
    // origin; in the 90 degree example the shift is (50, 0).
    m2.postRotate(angle)
    m2.postTranslate(-minX, -minY)

    // The final true turns on bilinear filtering, which smooths edges at angles that are not
    // multiples of 90.
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height, m2, true)
}

fun flipBitmapHorizontal(source: Bitmap): Bitmap {
    val m = Matrix()
    // Scaling x by -1 about the center mirrors left to right and keeps the image in its original
    // bounds, so the size is unchanged.
    m.postScale(-1f, 1f, source.width / 2f, source.height / 2f)
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height, m, true)
}

fun flipBitmapVertical(source: Bitmap): Bitmap {
    val m = Matrix()
    // Same as the horizontal flip but negates y, which mirrors top to bottom.
    m.postScale(1f, -1f, source.width / 2f, source.height / 2f)
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height, m, true)
}

fun grayscaleBitmap(source: Bitmap): Bitmap {
    // Bitmap.config can be null for some formats, so ARGB_8888 is the fallback; the result keeps
    // the source size.
    val cfg = source.config ?: Bitmap.Config.ARGB_8888
    val result = Bitmap.createBitmap(source.width, source.height, cfg)
    val c = Canvas(result)
    val paint = android.graphics.Paint()
    // A saturation of 0 makes the color matrix map each pixel to a weighted luminance, and alpha
    // is left as it is.
    val cm = ColorMatrix().apply { setSaturation(0f) }
    paint.colorFilter = ColorMatrixColorFilter(cm)
    c.drawBitmap(source, 0f, 0f, paint)
    return result
}

fun adjustBrightnessBitmap(source: Bitmap, amount: Float): Bitmap {
    val cfg = source.config ?: Bitmap.Config.ARGB_8888
    val result = Bitmap.createBitmap(source.width, source.height, cfg)
    val c = Canvas(result)
    val paint = android.graphics.Paint()
    // amount is added to each RGB channel
    val cm = ColorMatrix(floatArrayOf(
        1f, 0f, 0f, 0f, amount,
        0f, 1f, 0f, 0f, amount,
        0f, 0f, 1f, 0f, amount,
        0f, 0f, 0f, 1f, 0f
    ))
    // Channels are 0..255 and clamped after the matrix, so amount 30 turns 100 into 130 and 240
    // into 255; a negative amount darkens.
    paint.colorFilter = ColorMatrixColorFilter(cm)
    c.drawBitmap(source, 0f, 0f, paint)
    return result

}

/**
 * rect holds fractions of the width and height. For a 200x100 bitmap, left 0.25, top 0.1, right
 * 0.75 and bottom 0.6 give pixels 50..150 by 10..60, a 100x50 crop.
 */
fun cropBitmapCustom(source: Bitmap, rect: Rect): Bitmap {
    // Hardware bitmaps cannot be read pixel by pixel, so a software ARGB_8888 copy is made first;
    // if the copy fails the source is returned uncropped.
    val workSrc = if (source.config == Bitmap.Config.HARDWARE) {
        source.copy(Bitmap.Config.ARGB_8888, false) ?: return source
    } else {
        source
    }
    val w = workSrc.width
    val h = workSrc.height
    // A bitmap that is one pixel wide or tall cannot produce a crop of at least 1x1 from the
    // clamps below, so it is returned as is.
    if (w <= 1 || h <= 1) return workSrc
    // Each edge is clamped to 0..1 and then to a valid pixel index, so values outside the image
    // cannot make createBitmap throw.
    val left = (rect.left.coerceIn(0f, 1f) * w).toInt().coerceIn(0, w - 1)
    val top = (rect.top.coerceIn(0f, 1f) * h).toInt().coerceIn(0, h - 1)
    // Forcing right to at least left + 1 keeps the width positive even when the rect is inverted:
    // on a 200 wide image, left 0.5 and right 0.2 give left 100 and right 101, a one pixel wide
    // crop.
    val right = (rect.right.coerceIn(0f, 1f) * w).toInt().coerceIn(left + 1, w)
    val bottom = (rect.bottom.coerceIn(0f, 1f) * h).toInt().coerceIn(top + 1, h)
    // A full-image rect returns the working bitmap itself, so callers may get back the same object
    // they passed in.
    if (left == 0 && top == 0 && right == w && bottom == h) return workSrc
    return Bitmap.createBitmap(workSrc, left, top, right - left, bottom - top)
}

/**
 * Approximates sharpening with a contrast stretch, not an edge filter. Each channel becomes 1.2
 * times its value minus 10, so 50 stays at 50, 200 becomes 230 and 10 becomes 2, with results
 * clamped to 0..255.
 */
fun sharpenBitmap(source: Bitmap): Bitmap {
    val cfg = source.config ?: Bitmap.Config.ARGB_8888
    val result = Bitmap.createBitmap(source.width, source.height, cfg)
    val c = Canvas(result)
    val paint = android.graphics.Paint()
    // Approximate sharpening: contrast boost (1.2x) with a small negative offset
    val cm = ColorMatrix(floatArrayOf(
        1.2f, 0f, 0f, 0f, -10f,
        0f, 1.2f, 0f, 0f, -10f,
        0f, 0f, 1.2f, 0f, -10f,
        0f, 0f, 0f, 1f, 0f
    ))
    paint.colorFilter = ColorMatrixColorFilter(cm)
    c.drawBitmap(source, 0f, 0f, paint)
    return result
}

// Resize helpers
fun resizeBitmapExact(src: Bitmap, width: Int, height: Int): Bitmap =
    Bitmap.createScaledBitmap(src, width.coerceAtLeast(1), height.coerceAtLeast(1), true)

/**
 * Scales down proportionally so the longer side equals maxSide, and never scales up. A 4000x3000
 * image with maxSide 1024 gets scale 0.256 and becomes 1024x768.
 */
fun resizeBitmapMaxSide(src: Bitmap, maxSide: Int): Bitmap {
    val w = src.width
    val h = src.height
    val longest = max(w, h)
    // If the image already fits, the same bitmap object is returned and no new one is created.
    if (longest <= maxSide) return src
    // The scale is truncated with toInt below, and max(1, ...) keeps each side at least one pixel
    // even for very thin images or a maxSide of zero.
    val scale = maxSide.toFloat() / longest.toFloat()
    val nw = max(1, (w * scale).toInt())
    val nh = max(1, (h * scale).toInt())
    return Bitmap.createScaledBitmap(src, nw, nh, true)
}

/**
 * Where ContentScale.Fit draws a bitmapW x bitmapH image in a viewW x viewH view: scaled to fit
 * whole and centred. A 200x100 image in a 100x400 view takes 0..100 by 175..225.
 */
internal fun fittedImageRect(viewW: Float, viewH: Float, bitmapW: Int, bitmapH: Int): Rect {
    val s = min(viewW / bitmapW, viewH / bitmapH)
    val w = bitmapW * s
    val h = bitmapH * s
    return Rect((viewW - w) / 2f, (viewH - h) / 2f, (viewW + w) / 2f, (viewH + h) / 2f)
}

/**
 * Full-screen editor that shows the bitmap with ContentScale.Fit and records edits as DrawAction
 * values with coordinates as fractions of the shown image's size. Gestures add to actions, the Canvas
 * previews committed and in-progress pen strokes, and the top bar cancels, undoes or passes the
 * list to onApply. The bitmap itself is never changed here.
 */
@Composable
fun OverlayEditViewer(
    bitmap: Bitmap,
    onApply: (List<DrawAction>) -> Unit,
    onCancel: () -> Unit
) {
    // tool picks the gesture branch below: 0 for pen, 1 for mosaic, 2 for text.
    var tool by remember { mutableIntStateOf(0) } // 0 pen,1 mosaic,2 text
    // actions and current are keyed on bitmap, so opening a different image starts with an empty
    // edit list and no stroke in progress.
    var actions by remember(bitmap) { mutableStateOf(emptyList<DrawAction>()) }
    var current: DrawAction? by remember(bitmap) { mutableStateOf(null) }
    var color by remember { mutableStateOf(Color.Red) }
    // Stroke width as a fraction of width, so on an image shown 1080 pixels wide the pen is about
    // 6.5 pixels thick.
    var brush by remember { mutableFloatStateOf(0.006f) }
    // Text height as a fraction of width, so on a bitmap 1000 pixels wide a stamp is drawn at 50
    // pixels.
    var textSize by remember { mutableFloatStateOf(0.05f) }
    // rememberSaveable keeps the typed text across configuration changes; cancelling the dialog
    // does not clear it, so it is shown again the next time the dialog opens.
    var textInput by rememberSaveable { mutableStateOf("") }
    var showTextDialog by remember { mutableStateOf(false) }
    var textCoord by remember { mutableStateOf<Offset?>(null) }

    Surface(modifier = Modifier.fillMaxSize(), color = androidx.compose.ui.graphics.Color.Black) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(tool, color, brush, textSize) {
                        // The pointerInput keys restart this handler whenever the tool, color or
                        // sizes change, so each gesture reads current values; actions and current
                        // are not keys, as a restart would drop the stroke being drawn. Each
                        // gesture clamps the press to the shown image and divides by its size to get
                        // 0..1 coordinates.
                        awaitEachGesture {
                            val down = awaitFirstDown()
                            val fit = fittedImageRect(this.size.width.toFloat(), this.size.height.toFloat(), bitmap.width, bitmap.height)
                            val x = down.position.x.coerceIn(fit.left, fit.right)
                            val y = down.position.y.coerceIn(fit.top, fit.bottom)
                            val nx = (x - fit.left) / fit.width
                            val ny = (y - fit.top) / fit.height
                            // The text tool only remembers the tap position and opens the dialog;
                            // the stamp is added when the dialog is confirmed.
                            if (tool == 2) {
                                // Open dialog for text input at tap location
                                textCoord = Offset(nx, ny)
                                showTextDialog = true
                                // Consumes every event until all pointers lift, so a drag that
                                // starts with the text tool draws nothing.
                                do {
                                    val e = awaitPointerEvent()
                                    e.changes.forEach { c -> c.consume() }
                                } while (!e.changes.all { it.changedToUpIgnoreConsumed() })
                            } else if (tool == 1) {
                                // Mosaic brush: start first stroke
                                current = DrawAction.Mosaic(
                                    MosaicStroke(
                                        0.04f,
                                        mutableListOf(Offset(nx, ny))
                                    )
                                )
                                // Each move event appends one normalized point by building a new
                                // Mosaic from a copied point list, because replacing current is
                                // what triggers a redraw.
                                do {
                                    val e = awaitPointerEvent()
                                    // If an event carries no changes the loop ends early, and the
                                    // stroke collected so far is still committed below.
                                    val ch = e.changes.firstOrNull() ?: break
                                    val px = ch.position.x.coerceIn(fit.left, fit.right)
                                    val py = ch.position.y.coerceIn(fit.top, fit.bottom)
                                    val nxx = (px - fit.left) / fit.width
                                    val nyy = (py - fit.top) / fit.height
                                    val s = current
                                    if (s is DrawAction.Mosaic) {
                                        val pts = s.stroke.points.toMutableList()
                                        pts.add(Offset(nxx, nyy))
                                        current = DrawAction.Mosaic(s.stroke.copy(points = pts))
                                    }
                                    e.changes.forEach { c -> c.consume() }
                                } while (!e.changes.all { it.changedToUpIgnoreConsumed() })
                                // commit mosaic stroke
                                current?.let {
                                    // The mosaic stroke is added to actions only when the finger
                                    // lifts, and current is cleared so a later gesture starts a
                                    // fresh stroke.
                                    actions = actions + it
                                }
                                current = null
                            } else {
                                // Pen
                                current = DrawAction.Pen(
                                    BrushStroke(
                                        color.toArgb(), brush, mutableListOf(
                                            Offset(
                                                nx,
                                                ny
                                            )
                                        )
                                    )
                                )
                                // Pen tracking works the same way as the mosaic loop; the stroke
                                // keeps the color and width chosen when the press began.
                                do {
                                    val e = awaitPointerEvent()
                                    val ch = e.changes.firstOrNull() ?: break
                                    val px = ch.position.x.coerceIn(fit.left, fit.right)
                                    val py = ch.position.y.coerceIn(fit.top, fit.bottom)
                                    val nxx = (px - fit.left) / fit.width
                                    val nyy = (py - fit.top) / fit.height
                                    val s = current
                                    if (s is DrawAction.Pen) {
                                        val pts = s.stroke.points.toMutableList()
                                        pts.add(Offset(nxx, nyy))
                                        current = DrawAction.Pen(s.stroke.copy(points = pts))
                                    }
                                    e.changes.forEach { c -> c.consume() }
                                } while (!e.changes.all { it.changedToUpIgnoreConsumed() })
                                // A tap with no movement commits a one-point stroke, which the
                                // Canvas and applyDrawActions both draw as a dot.
                                current?.let {
                                    actions = actions + it
                                }
                                current = null
                            }
                        }
                    },
                contentScale = ContentScale.Fit
            )
            // Overlay that previews edits by scaling the stored fractions to the image's rect in
            // this Canvas, with pen width taken from the image's shown width alone.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val fit = fittedImageRect(size.width, size.height, bitmap.width, bitmap.height)
                val w = fit.width
                val h = fit.height
                // draw committed actions
                actions.forEach { a ->
                    when (a) {
                        is DrawAction.Pen -> {
                            val s = a.stroke
                            val pts = s.points
                            // Two or more points are drawn as round-capped segments between
                            // neighbors; a single point becomes a circle whose diameter equals the
                            // stroke width.
                            if (pts.size >= 2) {
                                for (i in 0 until pts.size - 1) {
                                    val p1 = Offset(fit.left + pts[i].x * w, fit.top + pts[i].y * h)
                                    val p2 = Offset(fit.left + pts[i + 1].x * w, fit.top + pts[i + 1].y * h)
                                    drawLine(
                                        color = Color(s.argb),
                                        start = p1,
                                        end = p2,
                                        strokeWidth = s.widthRatio * w,
                                        cap = StrokeCap.Round
                                    )
                                }
                            } else if (pts.size == 1) {
                                // Radius is half the stroke width, so the dot matches the
                                // thickness of a line drawn with the same stroke.
                                drawCircle(
                                    color = Color(s.argb),
                                    radius = (s.widthRatio * w) / 2f,
                                    center = Offset(fit.left + pts[0].x * w, fit.top + pts[0].y * h)
                                )
                            }
                        }

                        is DrawAction.Mosaic -> {
                            // skip real-time; mosaic will be applied on bitmap at save
                        }

                        is DrawAction.Text -> {
                            // Preview of text handled after applying to bitmap; skip here
                        }
                    }
                }
                // draw current in-progress stroke (only pen in real-time)
                (current as? DrawAction.Pen)?.let { a ->
                    val s = a.stroke
                    val pts = s.points
                    // The stroke being drawn is shown only after it has two points; a lone first
                    // point appears once it is committed.
                    if (pts.size >= 2) {
                        for (i in 0 until pts.size - 1) {
                            val p1 = Offset(fit.left + pts[i].x * w, fit.top + pts[i].y * h)
                            val p2 = Offset(fit.left + pts[i + 1].x * w, fit.top + pts[i + 1].y * h)
                            drawLine(
                                color = Color(s.argb),
                                start = p1,
                                end = p2,
                                strokeWidth = s.widthRatio * w,
                                cap = StrokeCap.Round
                            )
                        }
                    }
                }
            }
            // Top toolbar: Cancel left, Check right
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.6f))
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left: Cancel + Undo(text)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Cancel calls onCancel without saving anything, so any collected actions are
                    // lost.
                    IconButton(onClick = onCancel, content = { Icon(Icons.Default.Cancel, contentDescription = AppStrings.get(R.string.loc_close), tint = Color.White) })
                    // Undo removes the last action of any kind, whether pen, mosaic or text, and
                    // is disabled when the list is empty.
                    TextButton(onClick = { if (actions.isNotEmpty()) actions = actions.dropLast(1) }, enabled = actions.isNotEmpty()) { Text(AppStrings.get(R.string.loc_undo), color = if (actions.isNotEmpty()) Color.White else Color.Gray) }
                }
                // Right: Check
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Passes the current list without changing it; rendering onto the bitmap is
                    // left to the caller, such as applyDrawActions.
                    Button(onClick = { onApply(actions) }, colors = ButtonDefaults.buttonColors(containerColor = green)) { Icon(Icons.Default.Check, contentDescription = AppStrings.get(R.string.simple_apply)) }
                }
            }
            // Bottom controls: tools and colors
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.7f))
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tool chips only switch the mode, and the mosaic chip ignores the color
                    // palette below.
                    FilterChip(
                        selected = tool == 0,
                        onClick = { tool = 0 },
                        label = { Text(AppStrings.get(R.string.tool_pen)) })
                    FilterChip(
                        selected = tool == 1,
                        onClick = { tool = 1 },
                        label = { Text(AppStrings.get(R.string.tool_mosaic)) })
                    FilterChip(
                        selected = tool == 2,
                        onClick = { tool = 2 },
                        label = { Text(AppStrings.get(R.string.tool_text)) })
                }
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The white ring marks whichever swatch equals the current color; tapping a
                    // swatch affects pen strokes and text added after that.
                    val palette = listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.White, Color.Black)
                    palette.forEach { c ->
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(c, CircleShape)
                                .border(width = 2.dp, color = if (color == c) Color.White else Color.Transparent, shape = CircleShape)
                                .clickable { color = c }
                        )
                    }
                }
            }
            // Text input dialog
            if (showTextDialog) {
                // Dismissing by tapping outside the dialog or pressing Cancel only hides it; just
                // the confirm button can add a stamp.
                AlertDialog(
                    onDismissRequest = { showTextDialog = false },
                    confirmButton = {
                        Button(onClick = {
                            if (textInput.isNotBlank() && textCoord != null) {
                                // The stamp is added only for non-blank text with a tap position
                                // set; the input is cleared and the dialog closed either way.
                                actions = actions + DrawAction.Text(
                                    TextStamp(
                                        argb = color.toArgb(),
                                        sizeRatio = textSize,
                                        text = textInput,
                                        x = textCoord!!.x,
                                        y = textCoord!!.y
                                    )
                                )
                            }
                            textInput = ""
                            showTextDialog = false
                        }) { Text(AppStrings.get(R.string.simple_apply)) }
                    },
                    dismissButton = {
                        TextButton(onClick = { showTextDialog = false }) { Text(AppStrings.get(R.string.action_cancel)) }
                    },
                    title = { Text(AppStrings.get(R.string.tool_text)) },
                    text = {
                        OutlinedTextField(
                            value = textInput,
                            onValueChange = { textInput = it },
                            label = { Text(AppStrings.get(R.string.loc_text_label)) },
                            singleLine = true
                        )
                    }
                )
            }
        }
    }
}

// Apply draw actions onto a copy of the bitmap (pen strokes, text stamps and mosaic blocks).
fun applyDrawActions(vm: AppViewModel, src: Bitmap, actions: List<DrawAction>) {
    // An empty list returns at once, leaving viewerBitmapEdited untouched.
    if (actions.isEmpty()) return
    val w = src.width
    val h = src.height
    // Draws onto a mutable copy so the source is never changed; if copy throws, the source is
    // redrawn onto a new ARGB_8888 bitmap of the same size.
    val out = try { src.copy(src.config ?: Bitmap.Config.ARGB_8888, true) } catch (_: Exception) { val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); Canvas(b).drawBitmap(src, 0f, 0f, null); b }
    val c = Canvas(out)
    // One Paint serves every action; the text branch switches it to FILL and back, so later
    // strokes still draw as outlines.
    val paint = android.graphics.Paint().apply { isAntiAlias = true; style = android.graphics.Paint.Style.STROKE; strokeCap = android.graphics.Paint.Cap.ROUND; strokeJoin = android.graphics.Paint.Join.ROUND }
    // Downscaled copy used as the source of mosaic blocks
    val smallBmp: Bitmap by lazy { Bitmap.createScaledBitmap(src, max(1, w / 8), max(1, h / 8), false) }
    // Actions are painted in list order, so later strokes, stamps and mosaic blocks cover earlier
    // ones.
    actions.forEach { a ->
        when (a) {
            is DrawAction.Pen -> {
                val s = a.stroke
                val pts = s.points
                // A pen stroke with no points is skipped, so it does not stop the actions that
                // follow.
                if (pts.isEmpty()) return@forEach
                paint.color = s.argb
                paint.strokeWidth = s.widthRatio * w
                val path = android.graphics.Path()
                path.moveTo(pts[0].x * w, pts[0].y * h)
                // A one-point path has no length, so a 0.1 pixel segment is added and the ROUND
                // cap turns it into a dot as wide as the stroke.
                if (pts.size == 1) {
                    // ensure visible dot by drawing a tiny line
                    path.lineTo((pts[0].x * w) + 0.1f, pts[0].y * h)
                } else {
                    for (i in 1 until pts.size) {
                        path.lineTo(pts[i].x * w, pts[i].y * h)
                    }
                }
                c.drawPath(path, paint)
            }
            is DrawAction.Text -> {
                val t = a.stamp
                if (t.text.isNotBlank()) {
                    // Text is filled rather than outlined, sized as a fraction of the bitmap
                    // width, and y is its baseline, so the text sits above the tapped point.
                    paint.style = android.graphics.Paint.Style.FILL
                    paint.color = t.argb
                    paint.textSize = t.sizeRatio * w
                    // The black shadow blur radius is 6 percent of the text size, about 3 pixels
                    // for 50 pixel text, which keeps light text readable on bright areas.
                    paint.setShadowLayer((paint.textSize * 0.06f), 0f, 0f, android.graphics.Color.BLACK)
                    c.drawText(t.text, t.x * w, t.y * h, paint)
                    // Shadow and STROKE style are reset here so later pen strokes are not drawn
                    // with a shadow or filled.
                    paint.clearShadowLayer()
                    paint.style = android.graphics.Paint.Style.STROKE
                }
            }
            is DrawAction.Mosaic -> {
                val s = a.stroke
                // Block size is a fraction of bitmap width with an 8 pixel floor. With width 800
                // and a ratio of 0.04 each block is 32 pixels square.
                val brushPx = max(8f, s.blockRatio * w)
                s.points.forEach { p ->
                    val cx = p.x * w
                    // Each recorded point gets its own square centered on it, clipped to the
                    // bitmap edges.
                    val cy = p.y * h
                    val left = (cx - brushPx / 2f).coerceAtLeast(0f)
                    val top = (cy - brushPx / 2f).coerceAtLeast(0f)
                    val right = (cx + brushPx / 2f).coerceAtMost(w.toFloat())
                    val bottom = (cy + brushPx / 2f).coerceAtMost(h.toFloat())
                    // A square that is empty after clipping is skipped, along with its drawBitmap
                    // call.
                    if (right <= left || bottom <= top) return@forEach
                    // Maps the square into smallBmp, which is one eighth of the source size. On an
                    // 800x600 bitmap, a point at (0.5, 0.5) gives the square 384..416 by 284..316,
                    // and in the 100x75 small bitmap that is left 48 and top 35.
                    val sl = ((left) * smallBmp.width / w).toInt().coerceIn(0, smallBmp.width - 1)
                    val st = ((top) * smallBmp.height / h).toInt().coerceIn(0, smallBmp.height - 1)
                    // The +1 and the lower clamps keep the source rect at least one pixel wide; in
                    // that example right and bottom become 53 and 40, so a 5x5 patch is stretched
                    // over 32x32 pixels, which gives the blocky look.
                    val sr = (((right) * smallBmp.width / w).toInt() + 1).coerceIn(sl + 1, smallBmp.width)
                    val sb = (((bottom) * smallBmp.height / h).toInt() + 1).coerceIn(st + 1, smallBmp.height)
                    // A null paint draws without filtering, so each small pixel becomes a
                    // sharp-edged square rather than a blur.
                    c.drawBitmap(smallBmp, android.graphics.Rect(sl, st, sr, sb), RectF(left, top, right, bottom), null)
                }
            }
        }
    }
    // The finished copy goes to the view model; the source bitmap and the action list are left
    // unchanged.
    vm.viewerBitmapEdited = out
}

/**
 * Writes the bitmap as a JPEG at quality 90 into the app cache directory under a timestamped name,
 * turns it into a content Uri through FileProvider, and opens the system share chooser with title
 * as its heading.
 */
fun shareBitmap(context: Context, bitmap: Bitmap, title: String) {
    try {
        // Each call writes a new file, so sharing several times leaves several files in the cache
        // directory.
        val file = File(context.cacheDir, "shared_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
        }
        // FileProvider.getUriForFile throws unless a provider with this authority is declared and
        // covers the cache directory; that error lands in the catch below.
        val authority = context.packageName + ".fileprovider"
        val uri: Uri = FileProvider.getUriForFile(context, authority, file)
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the app the user picks open the content Uri without any storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(share, title))
    } catch (e: Exception) {
        // Any failure in writing, getting the Uri or starting the chooser shows a short toast with
        // the exception message instead of crashing.
        android.widget.Toast.makeText(context, "공유 실패: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
    }
}
