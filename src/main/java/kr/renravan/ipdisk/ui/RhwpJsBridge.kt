/*
 * Passes viewer page callbacks straight to the view model.
 */
package kr.renravan.ipdisk.ui

import android.webkit.JavascriptInterface

// viewer.html → 네이티브 콜백 (ready/page/error).
internal class RhwpJsBridge(private val vm: AppViewModel) {
    @JavascriptInterface fun onReady(total: Int) = vm.onRhwpReady(total)
    @JavascriptInterface fun onPage(page: Int) = vm.onRhwpPage(page)
    @JavascriptInterface fun onError(msg: String) = vm.onRhwpError(msg)
}
