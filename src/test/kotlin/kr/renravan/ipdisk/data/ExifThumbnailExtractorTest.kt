/*
 * Builds JPEGs by hand and checks ExifThumbnailExtractor. A minimal EXIF block with an embedded
 * thumbnail must yield that exact thumbnail and its orientation. A plain JPEG or one cut off
 * mid-thumbnail must give null, and the JPEG path test goes by extension, ignoring case.
 */
package kr.renravan.ipdisk.data

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ExifThumbnailExtractorTest {
    /**
     * A blank square image of the given side, encoded as JPEG.
     */
    private fun jpeg(size: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    private val thumb = jpeg(8)

    /** A JPEG whose APP1 holds a little-endian TIFF: IFD0 with one tag, IFD1 pointing at [thumb]. */
    private fun exifJpeg(orientation: Int?): ByteArray {
        // Sizes: 8 header bytes, 18 for IFD0 (2-byte count, one 12-byte entry, 4-byte next
        // offset), 30 for IFD1 (count, two entries, next offset), then the thumbnail.
        val tiff = ByteBuffer.allocate(8 + 18 + 30 + thumb.size).order(ByteOrder.LITTLE_ENDIAN)
        // The header offset of 8 places IFD0 right after the header. IFD0's next offset of 26 (8 +
        // 18) points at IFD1, and the thumbnail starts at 56 (26 + 30).
        tiff.put('I'.code.toByte()).put('I'.code.toByte()).putShort(42).putInt(8)
        // IFD0: orientation (SHORT), or an image width tag when there is none.
        tiff.putShort(1).putShort(if (orientation != null) 0x0112 else 0x0100).putShort(3).putInt(1)
            .putShort((orientation ?: 64).toShort()).putShort(0).putInt(26)
        // IFD1: JPEGInterchangeFormat offset and length (LONG).
        tiff.putShort(2).putShort(0x0201).putShort(4).putInt(1).putInt(56)
            .putShort(0x0202).putShort(4).putInt(1).putInt(thumb.size).putInt(0)
        tiff.put(thumb)
        val main = jpeg(32)
        val app1 = "Exif\u0000\u0000".toByteArray(Charsets.ISO_8859_1) + tiff.array()
        // The segment length counts its own two length bytes as well as the payload.
        val len = app1.size + 2
        return byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte(), (len shr 8).toByte(), len.toByte()) +
            app1 + main.copyOfRange(2, main.size)
    }

    @Test
    fun extractsThumbnailAndOrientation() {
        val bytes = exifJpeg(6)
        val (t, orientation) = ExifThumbnailExtractor.extract(bytes)!!
        assertArrayEquals(thumb, t)
        assertEquals(6, orientation)
        // With no orientation tag, the extractor reports 1.
        assertEquals(1, ExifThumbnailExtractor.extract(exifJpeg(null))!!.second)
    }

    @Test
    fun noThumbnailWithoutExifOrWhenCutShort() {
        assertNull(ExifThumbnailExtractor.extract(jpeg(16)))
        val bytes = exifJpeg(6)
        // The cut keeps 6 marker and length bytes, the 6-byte Exif header, the 56 TIFF bytes
        // before the thumbnail and half the thumbnail, so the thumbnail is incomplete.
        assertNull(ExifThumbnailExtractor.extract(bytes.copyOf(6 + 6 + 56 + thumb.size / 2)))
    }

    @Test
    fun jpegPathByExtension() {
        assertTrue(ExifThumbnailExtractor.isJpegPath("/a/B.JPG") && ExifThumbnailExtractor.isJpegPath("x.jpeg"))
        assertFalse(ExifThumbnailExtractor.isJpegPath("x.png"))
    }
}
