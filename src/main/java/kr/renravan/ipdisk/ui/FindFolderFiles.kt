/*
 * Walks a NAS folder tree depth-first, collecting each file together with its parent directory
 * into one shared list.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/**
 * 폴더 하위 전체를 재귀 탐색해 파일들을 모아 반환합니다.
 * - 500개 이상 모이면 더 이상 하위 폴더를 탐색하지 않습니다.
 */
suspend fun findFolderFiles(folderPath: String, profile: NasProfile): List<RemoteHit> {
    val acc = mutableListOf<RemoteHit>()

    suspend fun collectInto(p: NasProfile, dir: String) {
        // The cap is checked only when entering a directory, so one large listing can push acc
        // past 500.
        if (acc.size >= 500) return
        when (val rr = FtpService.list(p, dir)) {
            is Outcome.Ok -> {
                for (item in rr.value) {
                    val childPath =
                        if (dir.endsWith("/")) dir + item.name else dir + "/" + item.name
                    // A file records its parent dir, not childPath.
                    if (item.isDir) collectInto(p, childPath) else acc.add(RemoteHit(dir, item))
                }
            }
            is Outcome.Fail -> {} // 개별 폴더 오류는 건너뜀
        }
    }

    collectInto(profile, folderPath)
    return acc
}
