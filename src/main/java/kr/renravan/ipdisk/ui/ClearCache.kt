/*
 * Empties the app cache directory, deleting each entry under runCatching so one failure skips only
 * that entry.
 */
package kr.renravan.ipdisk.ui

import android.app.Application

/** 캐시 디렉터리 정리. */
fun AppViewModel.clearCache() {
    getApplication<Application>().cacheDir.listFiles()?.forEach { runCatching { if (it.isDirectory) it.deleteRecursively() else it.delete() } }
}
