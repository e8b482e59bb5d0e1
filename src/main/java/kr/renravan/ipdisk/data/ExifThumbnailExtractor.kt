/*
 * Finds the small JPEG thumbnail that cameras embed in a JPEG's EXIF block (IFD1), so a preview
 * can be shown from the first bytes of a file without downloading all of it.
 */
package kr.renravan.ipdisk.data

object ExifThumbnailExtractor {

    fun isJpegPath(path: String): Boolean {
        val n = path.lowercase()
        return n.endsWith(".jpg") || n.endsWith(".jpeg")
    }

    /**
     * Returns the embedded thumbnail's bytes and the image's EXIF orientation (1 when the tag is
     * absent), or null when the bytes hold no complete thumbnail.
     */
    fun extract(bytes: ByteArray): Pair<ByteArray, Int>? {
        if (bytes.size < 4 || u8(bytes, 0) != 0xFF || u8(bytes, 1) != 0xD8) return null
        var pos = 2
        while (pos + 4 <= bytes.size && u8(bytes, pos) == 0xFF) {
            val marker = u8(bytes, pos + 1)
            val length = (u8(bytes, pos + 2) shl 8) or u8(bytes, pos + 3)
            if (marker == 0xDA || marker == 0xD9 || length < 2) return null
            val start = pos + 4
            if (marker == 0xE1 && start + 6 <= bytes.size &&
                String(bytes, start, 6, Charsets.ISO_8859_1) == "Exif\u0000\u0000"
            ) return fromTiff(bytes, start + 6, minOf(bytes.size, pos + 2 + length))
            pos += 2 + length
        }
        return null
    }

    private fun fromTiff(b: ByteArray, tiff: Int, end: Int): Pair<ByteArray, Int>? {
        if (tiff + 8 > end) return null
        val little = u8(b, tiff) == 0x49
        fun u16(at: Int) = if (little) u8(b, at) or (u8(b, at + 1) shl 8) else (u8(b, at) shl 8) or u8(b, at + 1)
        fun u32(at: Int) = if (little) u16(at).toLong() or (u16(at + 2).toLong() shl 16)
            else (u16(at).toLong() shl 16) or u16(at + 2).toLong()
        // Reads an IFD's entries into tag -> value (the value field as a number) and the next IFD offset.
        fun ifd(offset: Long): Pair<Map<Int, Long>, Long>? {
            val at = tiff + offset
            if (offset <= 0 || at + 2 > end) return null
            val count = u16(at.toInt())
            val next = at + 2 + count * 12L
            if (next + 4 > end) return null
            val tags = (0 until count).associate { i ->
                val e = (at + 2 + i * 12).toInt()
                val type = u16(e + 2)
                u16(e) to (if (type == 3) u16(e + 8).toLong() else u32(e + 8))
            }
            return tags to u32(next.toInt())
        }
        val (ifd0, ifd1Offset) = ifd(u32(tiff + 4)) ?: return null
        val orientation = ifd0[0x0112]?.toInt() ?: 1
        val ifd1 = ifd(ifd1Offset)?.first ?: return null
        val offset = ifd1[0x0201] ?: return null
        val length = ifd1[0x0202] ?: return null
        val from = tiff + offset
        if (length <= 0 || from + length > end) return null
        return b.copyOfRange(from.toInt(), (from + length).toInt()) to orientation
    }

    private fun u8(b: ByteArray, at: Int) = b[at].toInt() and 0xFF
}
