/*
 * Full-screen viewers for documents the view model opened: a PDF (vm.pdfFile) rendered a page at a
 * time with PdfRenderer at vm.pdfZoom, with page moves and printing; an HWPX document's text
 * (vm.hwpxText); and an HWP document drawn by the bundled rhwp page in a WebView, which
 * RhwpWebViewClient serves from the app's assets with vm.rhwpBytes as document.bin, and which
 * reports its pages and errors through RhwpJsBridge. Icons and labels come from
 * DocumentViewerIcons.kt.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.File
import java.io.FileOutputStream

/** The page RhwpWebViewClient serves from assets/rhwp, and the name viewer.html calls the app by. */
internal const val RHWP_VIEWER_URL = "https://ipdisk.local/rhwp/viewer.html"
/**
 * The name RhwpJsBridge is registered under in RhwpViewerDialog; changing it cuts the page off
 * from the bridge.
 */
internal const val RHWP_BRIDGE_NAME = "RhwpBridge"

/**
 * Background of the top bar and of the PDF page bar, so both match.
 */
private val barColor = Color(0xFF202124)

/**
 * Close button first, then the title, which takes all remaining width through weight(1f) and ends
 * in an ellipsis, then the caller's actions at the far end.
 */
@Composable
private fun ViewerTopBar(title: String, close: @Composable () -> Unit, onClose: () -> Unit, actions: @Composable () -> Unit = {}) {
    Row(Modifier.fillMaxWidth().background(barColor).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onClose, content = close)
        Text(title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        actions()
    }
}

/** A message in place of the document, with a button that closes the viewer. */
@Composable
private fun ViewerError(message: String, onDismiss: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = Color.White, modifier = Modifier.padding(16.dp))
        TextButton(onClick = onDismiss, content = closeButtonText)
    }
}

/**
 * Shows vm.pdfFile one page at a time. The renderer is built once per file, and the page index
 * resets to 0 for each new renderer. The body shows a spinner while the file is null and an error
 * when the file cannot be opened or has no pages; otherwise it shows the page bitmap. The zoom
 * lives in vm.pdfZoom, so it outlasts the dialog.
 */
@Composable
fun PdfViewerDialog(vm: AppViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val title = vm.pdfTitle ?: ""
    val file = vm.pdfFile
    // runCatching turns a file that PdfRenderer rejects into null, which is then shown as the open
    // error.
    val renderer = remember(file) {
        file?.let { runCatching { PdfRenderer(ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)) }.getOrNull() }
    }
    // Closes the previous renderer when the file changes or when the dialog leaves composition.
    DisposableEffect(renderer) { onDispose { renderer?.close() } }
    val pageCount = renderer?.pageCount ?: 0
    // Keyed on the renderer, so opening another file starts at the first page.
    var page by remember(renderer) { mutableIntStateOf(0) }
    // Turning off the platform default width lets the dialog fill the screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Color(0xFF525659)) {
            Column(Modifier.fillMaxSize()) {
                ViewerTopBar(title, pdfCloseIcon, onDismiss) {
                    // Print stays disabled until the renderer reports at least one page.
                    IconButton(onClick = { file?.let { printPdf(context, it, title, vm) } }, enabled = pageCount > 0, content = pdfPrintIcon)
                }
                BoxWithConstraints(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The available width in pixels; it is a key of the bitmap memo below, so a
                    // resize renders again.
                    val widthPx = constraints.maxWidth
                    when {
                        file == null -> CircularProgressIndicator()
                        renderer == null || pageCount == 0 -> ViewerError("PDF를 열 수 없습니다: $title", onDismiss)
                        else -> {
                            // Memoized on renderer, page, zoom and width, so other recompositions
                            // do not render the page again. Any change of those four renders a new
                            // bitmap. If renderPdfBitmap returns null, the area stays empty.
                            val bmp = remember(renderer, page, vm.pdfZoom, widthPx) { renderPdfBitmap(renderer, page, widthPx, vm) }
                            if (bmp != null) {
                                // The bitmap's pixel size is turned into dp, so the image fills
                                // exactly its own pixels. A page wider or taller than the view
                                // then scrolls in both directions.
                                val density = LocalDensity.current
                                Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).horizontalScroll(rememberScrollState())) {
                                    Image(
                                        bitmap = bmp.asImageBitmap(),
                                        contentDescription = "${page + 1} / $pageCount",
                                        modifier = with(density) { Modifier.size(bmp.width.toDp(), bmp.height.toDp()) },
                                    )
                                }
                            }
                        }
                    }
                }
                Row(Modifier.fillMaxWidth().background(barColor).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The two buttons keep page within 0..pageCount-1; with pageCount 0 both are
                    // disabled.
                    IconButton(onClick = { page-- }, enabled = page > 0, content = pdfPreviousPageIcon)
                    Text(if (pageCount > 0) "${page + 1} / $pageCount" else "", color = Color.White)
                    IconButton(onClick = { page++ }, enabled = page < pageCount - 1, content = pdfNextPageIcon)
                    Box(Modifier.weight(1f))
                    // Each step divides or multiplies by 1.25 within 0.5..4. Zooming out goes 1.0,
                    // 0.8, 0.64, 0.512, then 0.5 clamped; zooming in goes 1.0, 1.25, 1.5625 and
                    // stops at 4.
                    IconButton(onClick = { vm.pdfZoom = (vm.pdfZoom / 1.25f).coerceAtLeast(0.5f) }, content = pdfZoomOutIcon)
                    // The percentage is truncated: 1.5625 shows as 156%.
                    Text("${(vm.pdfZoom * 100).toInt()}%", color = Color.White)
                    IconButton(onClick = { vm.pdfZoom = (vm.pdfZoom * 1.25f).coerceAtMost(4f) }, content = pdfZoomInIcon)
                }
            }
        }
    }
}

/** Hands the PDF file as it is to the system's print dialog. */
private fun printPdf(context: Context, file: File, title: String, vm: AppViewModel) {
    try {
        // A failure to get the print service or to start the job becomes a toast instead of a
        // crash.
        val manager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        manager.print(title, PdfPrintAdapter(file, title), null)
    } catch (e: Exception) {
        vm.toast("인쇄 실패: ${e.message}")
    }
}

/**
 * Passes the PDF's bytes through to the print framework as they are. The layout reports no page
 * count, so the framework reads it from the written file.
 */
private class PdfPrintAdapter(private val file: File, private val title: String) : PrintDocumentAdapter() {
    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback, extras: Bundle?,
    ) {
        // A cancelled layout must be reported through onLayoutCancelled, not finished.
        if (cancellationSignal?.isCanceled == true) return callback.onLayoutCancelled()
        // true marks the layout as changed, so the framework goes on to call onWrite.
        callback.onLayoutFinished(PrintDocumentInfo.Builder(title).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true)
    }

    override fun onWrite(
        pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback,
    ) {
        try {
            // The whole file is written whatever pages were requested, which is why ALL_PAGES is
            // reported.
            file.inputStream().use { input -> FileOutputStream(destination.fileDescriptor).use { input.copyTo(it) } }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // The message passed on may be null when the exception has none.
            callback.onWriteFailed(e.message)
        }
    }
}

@Composable
fun HwpxViewerDialog(vm: AppViewModel, onDismiss: () -> Unit) {
    // The error is checked before the text, so an error wins even if some text is present. Neither
    // one set means it is still loading.
    val text = vm.hwpxText
    val error = vm.hwpxError
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Color(0xFF525659)) {
            Column(Modifier.fillMaxSize()) {
                ViewerTopBar(vm.hwpxTitle ?: "", hwpxCloseIcon, onDismiss)
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    when {
                        error != null -> ViewerError(error, onDismiss)
                        text == null -> CircularProgressIndicator()
                        else -> Surface(Modifier.fillMaxSize().padding(8.dp), color = Color.White) {
                            // Lets the user select and copy the extracted text.
                            SelectionContainer {
                                Text(text, color = Color.Black, modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hosts a WebView for the HWP document once vm.rhwpBytes is present. The title gains a page
 * counter and Print is enabled once the page reports a page count through the bridge. Until then a
 * spinner is drawn over the WebView.
 */
@Composable
fun RhwpViewerDialog(vm: AppViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val title = vm.rhwpTitle ?: ""
    val bytes = vm.rhwpBytes
    val error = vm.rhwpError
    // Holds the live WebView so the print button can reach it. It is set in factory and cleared in
    // onRelease.
    var webView by remember { mutableStateOf<WebView?>(null) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Color(0xFF525659)) {
            Column(Modifier.fillMaxSize()) {
                // For example "  (3 / 12)"; it stays empty until a page count arrives.
                val pages = if (vm.rhwpPageCount > 0) "  (${vm.rhwpPage} / ${vm.rhwpPageCount})" else ""
                ViewerTopBar(title + pages, rhwpCloseIcon, onDismiss) {
                    IconButton(onClick = { webView?.let { printWebView(context, it, title, vm) } }, enabled = vm.rhwpPageCount > 0, content = rhwpPrintIcon)
                }
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    when {
                        error != null -> ViewerError(error, onDismiss)
                        bytes == null -> CircularProgressIndicator()
                        else -> {
                            // factory runs once per AndroidView instance, so the client, the
                            // bridge and the first load are set up only once.
                            AndroidView(
                                factory = { ctx ->
                                    WebView(ctx).apply {
                                        @Suppress("SetJavaScriptEnabled")
                                        settings.javaScriptEnabled = true
                                        webViewClient = RhwpWebViewClient(vm, ctx)
                                        // Added before loadUrl, because an interface added to a
                                        // WebView only shows up to pages loaded after the call.
                                        addJavascriptInterface(RhwpJsBridge(vm), RHWP_BRIDGE_NAME)
                                        loadUrl(RHWP_VIEWER_URL)
                                        webView = this
                                    }
                                },
                                onRelease = { it.destroy(); webView = null },
                                modifier = Modifier.fillMaxSize(),
                            )
                            // Until the page reports the document's pages.
                            if (vm.rhwpPageCount == 0) CircularProgressIndicator()
                        }
                    }
                }
            }
        }
    }
}

/** Prints the pages the WebView shows. */
private fun printWebView(context: Context, webView: WebView, title: String, vm: AppViewModel) {
    try {
        val manager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The WebView's own adapter lays out and prints what the page has rendered.
        manager.print(title, webView.createPrintDocumentAdapter(title), null)
    } catch (e: Exception) {
        vm.toast("인쇄 실패: ${e.message}")
    }
}
