/*
 * Mutable counters start at zero and false and are updated in place as totals accumulate.
 */
package kr.renravan.ipdisk.ui

/** 폴더 통계 누산기 — 파일·폴더 개수, 합계 바이트, 잘림 여부 */
class FolderStatAcc {
    var files = 0
    var folders = 0
    var bytes = 0L
    var truncated = false
}
