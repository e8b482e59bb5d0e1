/*
 * Either embedded EXIF thumbnail bytes with their orientation, or the whole file.
 */
package kr.renravan.ipdisk.data

import java.io.File

sealed class ThumbnailSource {
    class ExifBytes(val bytes: ByteArray, val orientation: Int) : ThumbnailSource()
    class FullFile(val file: File) : ThumbnailSource()
}
