/*
 * Gathers audio and video files under a local folder with a recursive walk, then removes
 * duplicates and sorts the results into a playable list.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import kr.renravan.ipdisk.data.PlayItem

internal fun collectLocalFolderMedia(folder: File): List<PlayItem> {
    val out = mutableListOf<PlayItem>()
    walk(out, folder, 0)
    // Duplicates by key keep their first occurrence. Sorting lowercases names, so "b.mp3" follows
    // "A.mp3".
    return out.distinctBy { it.key }.sortedBy { it.name.lowercase() }
}

// Collects audio and video files, stopping at 1000 items or a depth of 20.
private fun walk(out: MutableList<PlayItem>, dir: File, depth: Int) {
    if (out.size >= 1000 || depth > 20) return
    // An unreadable directory or a null listing becomes an empty list, so the walk simply skips
    // it.
    val kids = try { dir.listFiles()?.toList() ?: emptyList() } catch (_: Exception) { emptyList() }
    for (f in kids) {
        if (f.isDirectory) walk(out, f, depth + 1)
        else if (isAudioFileName(f.name) || isVideoFileName(f.name))
            out.add(PlayItem(f.name, isVideo = isVideoFileName(f.name), localPath = f.absolutePath))
    }
}
