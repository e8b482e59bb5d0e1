/*
 * Produces the bitmap for a single PDF page using the view model's pdfZoom; the renderer stays
 * with the caller, and use closes the opened page before returning.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer

import kotlin.math.min

// Renders one PDF page into a new bitmap sized from the viewport width and
// the current zoom, with the total pixel count capped at about 12 MP.
// Returns null if the page cannot be opened or rendered.
internal fun renderPdfBitmap(
    renderer: PdfRenderer,
    targetPage: Int,
    viewportWidthPx: Int,
    model: AppViewModel
): Bitmap? {
    return try {
        renderer.openPage(targetPage).use { page ->
            val zoom = model.pdfZoom
            // For example, a 1080 px viewport at zoom 1 on a page 612 wide gives 1080 / 612 ≈
            // 1.76.
            val zoomFactor = ((viewportWidthPx.toFloat() * zoom) / page.width).coerceIn(0.25f, 8f)
            // ~12 MP cap on the rendered bitmap.
            val areaForScale = page.width.toFloat() * page.height.toFloat()
            val pixelBudget = 12_000_000f
            // For a 612 × 792 page, sqrt(12,000,000 / 484,704) ≈ 4.98, so zoom 4 (factor 7.06) is
            // cut to about 3045 × 3940 pixels.
            val sAreaMax = kotlin.math.sqrt(pixelBudget / areaForScale)
            // The 0.25 floor is applied after the cap and takes precedence over it.
            val scale = min(zoomFactor, sAreaMax).coerceAtLeast(0.25f)
            // Both dimensions use the same scale factor, preserving the aspect ratio.
            val targetW = (page.width * scale).toInt().coerceAtLeast(1)
            val targetH = (page.height * scale).toInt().coerceAtLeast(1)
            val bmp = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888).apply {
                // White background for areas the page render leaves untouched.
                eraseColor(android.graphics.Color.WHITE)
            }
            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            bmp
        }
    } catch (e: Exception) {
        null
    }
}
