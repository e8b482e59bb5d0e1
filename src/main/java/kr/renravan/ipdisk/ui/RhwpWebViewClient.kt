/*
 * Serves the HWP viewer's page, script, WebAssembly module and current document from inside the
 * app. It answers requests under one fixed https prefix, so the page sees them all as one origin.
 * Bundled files come from the app's assets. The document bytes come from the view model's
 * rhwpBytes, which must be set before the page requests document.bin.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import java.io.ByteArrayInputStream

// ── RHWP 뷰어 ───────────────
// 번들 자산: rhwp/rhwp_bg.wasm + rhwp/rhwp.js + rhwp/viewer.html.
// JS 측은 https://ipdisk.local/rhwp/{document.bin, rhwp_bg.wasm, rhwp.js, viewer.html} 로 요청하므로
// 동일 출처로 보이게 shouldInterceptRequest 에서 번들 자산/현재 문서 바이트를 직접 서빙한다.

// rhwp 자산/문서를 가로채는 동일 출처 리졸버.
internal class RhwpWebViewClient(private val vm: AppViewModel, private val ctx: Context) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        val prefix = "https://ipdisk.local/rhwp/"
        // Returning null hands every other URL back to the WebView's normal loading.
        if (!url.startsWith(prefix)) return null
        // Query strings are dropped, so "rhwp.js?v=2" still resolves to rhwp.js.
        val name = url.substringAfter(prefix).substringBefore('?')
        // When rhwpBytes is null, the document request also returns null and falls through to
        // normal loading.
        return when (name) {
            "document.bin" -> vm.rhwpBytes?.let { WebResourceResponse("application/octet-stream", null, ByteArrayInputStream(it)) }
            "rhwp_bg.wasm" -> assetResponse(ctx, "rhwp/rhwp_bg.wasm", "application/wasm")
            "rhwp.js" -> assetResponse(ctx, "rhwp/rhwp.js", "application/javascript")
            "viewer.html" -> assetResponse(ctx, "rhwp/viewer.html", "text/html")
            else -> null
        }
    }

    /**
     * A missing or unreadable asset yields null instead of throwing out of the intercept call.
     */
    private fun assetResponse(ctx: Context, path: String, mime: String): WebResourceResponse? = try {
        WebResourceResponse(mime, "UTF-8", ctx.assets.open(path))
    } catch (_: Exception) {
        null
    }
}
