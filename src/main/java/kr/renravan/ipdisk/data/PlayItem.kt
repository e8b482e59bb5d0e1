/*
 * One track of the play queue: a NAS file (profileId and remotePath) or a local file (localPath).
 */
package kr.renravan.ipdisk.data

data class PlayItem(
    val name: String,
    val isVideo: Boolean,
    val profileId: String? = null,
    val remotePath: String? = null,
    val localPath: String? = null,
) {
    /** Identifies the file across queues, e.g. for saved playback positions. */
    val key: String
        get() = localPath ?: "$profileId:$remotePath"
}
