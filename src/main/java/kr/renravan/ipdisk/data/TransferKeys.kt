/*
 * String constants that name the work tag, the kind values and the data keys used to describe a
 * queued transfer and to report its progress or error.
 */
package kr.renravan.ipdisk.data

object TransferKeys {
    const val TAG = "ftpdisk_transfer"
    const val KIND = "kind"
    /**
     * KIND_DOWNLOAD and KIND_UPLOAD_URI are the two values stored under KIND.
     */
    const val KIND_DOWNLOAD = "download"
    const val KIND_UPLOAD_URI = "upload_uri"
    const val PROFILE = "profile"
    const val REMOTE = "remote"
    const val NAME = "name"
    const val SUB_DIR = "sub_dir"
    const val URI = "uri"
    const val TARGET = "target"
    const val AVOID_DUPLICATE = "avoid_duplicate"
    const val LAST_MODIFIED = "last_modified"
    const val BYTES = "bytes"
    const val TOTAL = "total"
    const val ERROR = "error"
    const val PROGRESS_TOTAL = "progress_total"
}
