/*
 * Checks the file viewers on files the test writes: images, PDFs, HWPX and HWP documents, opened
 * from the NAS browser (FileScreen over an FTP server) and from LocalStorageScreen. Each viewer is
 * a dialog, so inDialog matches only nodes under a dialog and ignores the file list behind it.
 * until idles the main looper between checks so the view model's coroutines can finish. Results
 * are read back from view-model fields, the server's files and the semantics tree.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.TestServers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The image, PDF, HWPX and HWP viewers on files the test makes, opened as the browser and local storage open them. */
@RunWith(RobolectricTestRunner::class)
class ViewersTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>().also { AppStrings.init(it) }
    private val vm = AppViewModel(app)
    private val server = TestServers.ftp()
    /**
     * Saved at construction, before any test opens a path on it.
     */
    private val p = TestServers.profile(server).also { vm.save(it) }
    /**
     * Folder for the local-storage test, removed after each test.
     */
    private val local = TestServers.tempDir("local")

    @After fun stop() { server.close(); local.deleteRecursively() }

    private fun until(cond: () -> Boolean) = rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    /** Whether a viewer (a dialog) shows a node m matches. */
    private fun inDialog(m: SemanticsMatcher) = rule.onAllNodes(m and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty()

    /**
     * A blank RGB image of w by h pixels, PNG-encoded, so a rotation shows as swapped width and
     * height.
     */
    private fun png(w: Int, h: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * Only a header, a catalog object and the end marker: enough to be copied into the viewer, not
     * to be drawn.
     */
    private val pdf = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n%%EOF\n".toByteArray()

    /** An HWPX whose second section comes first in the zip; its text is "첫째\n둘째\n셋째". */
    private fun hwpx(file: File) {
        // Each paragraph becomes one hp:p with a single run and text node, inside a section
        // element using the HWPML 2011 section and paragraph namespaces.
        fun section(vararg paragraphs: String) = """<hs:sec xmlns:hs="http://www.hancom.co.kr/hwpml/2011/section" xmlns:hp="http://www.hancom.co.kr/hwpml/2011/paragraph">""" +
            paragraphs.joinToString("") { "<hp:p><hp:run><hp:t>$it</hp:t></hp:run></hp:p>" } + "</hs:sec>"
        ZipOutputStream(file.outputStream()).use { zip ->
            listOf("Contents/section1.xml" to section("셋째"), "Contents/section0.xml" to section("첫째", "둘째"), "mimetype" to "x")
                .forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
        }
    }

    @Test fun imageSwipedRotatedDrawnOnAndSavedToNas() {
        File(server.root, "a.png").writeBytes(png(200, 100))
        // b.png's bytes are kept to prove later that saving changed the file.
        val original = png(200, 100).also { File(server.root, "b.png").writeBytes(it) }
        vm.open(p, "/")
        waitFor { !vm.loading && vm.items.size == 2 }
        rule.setContent { FileScreen(vm, p, {}, {}, {}, {}) }
        vm.openRemotePath(p, "/a.png", app)
        // The strip's thumbnail has the same description, so the swipe also waits for the whole image.
        until { vm.viewerTitle == "a.png" && inDialog(hasContentDescription("a.png")) && inDialog(hasContentDescription("편집") and isEnabled()) }

        // Swiping left moves to the next image, b.png.
        rule.onNode(isDialog()).performTouchInput { swipeLeft() }
        // Editing waits for the whole image.
        until { inDialog(hasContentDescription("b.png")) && inDialog(hasContentDescription("편집") and isEnabled()) }
        rule.onNodeWithContentDescription("편집").performClick()
        // Rotating the 200×100 image right gives 100×200.
        rule.onNodeWithText("오른쪽으로 회전").performClick()
        val rotated = vm.viewerBitmapEdited!!
        assertEquals(100 to 200, rotated.width to rotated.height)
        // An edited image is not swiped away.
        rule.onNode(isDialog()).performTouchInput { swipeRight() }
        rule.waitForIdle()
        // The index stays at 1, on b.png.
        assertEquals(1, vm.viewerIndex)

        // A pen dot at the left edge of the shown image, half way down, lands there on the bitmap
        // (the finger lifted a frame after it went down).
        rule.onNodeWithContentDescription("편집").performClick()
        rule.onNodeWithText("그리기").performScrollTo().performClick()
        rule.onNode(isDialog()).performTouchInput {
            // fittedImageRect gives where the 100×200 bitmap is drawn in the dialog, so the touch
            // lands on its left edge at its vertical centre.
            val fit = fittedImageRect(width.toFloat(), height.toFloat(), 100, 200)
            down(Offset(fit.left + 1f, fit.center.y))
        }
        // up is sent in its own performTouchInput so a frame passes between down and up.
        rule.onNode(isDialog()).performTouchInput { up() }
        rule.onNodeWithContentDescription(AppStrings.get(R.string.simple_apply)).performClick()
        val drawn = vm.viewerBitmapEdited!!
        // The Robolectric shadow bitmap records drawing calls in its description text, and the
        // regex picks the first Point(x,y) from it.
        val description = shadowOf(drawn).description
        val (x, y) = Regex("""Point\((-?[\d.]+),(-?[\d.]+)""").find(description)!!.destructured
        // Half of the 200-pixel height is 100, so y within 95 to 105 and x under 3 place the dot
        // at the left edge, half way down.
        assertTrue(description, x.toFloat() < 3f && y.toFloat() in 95f..105f)

        rule.onNodeWithContentDescription("저장").performClick()
        rule.onNodeWithText("NAS에 저장").performClick()
        // Saving has finished once the view model no longer reports edits.
        until { !vm.isEdited() }
        assertFalse(File(server.root, "b.png").readBytes().contentEquals(original))
        // The saved image's thumbnail is cached under its NAS path.
        assertTrue(vm.imageThumbnails["/b.png"] != null)
    }

    /**
     * PdfRenderer's pages can't be drawn under Robolectric (its pdfium processor is native), so this
     * covers the PDF reaching the viewer, its zoom and closing.
     */
    @Test fun pdfFromTheBrowser() {
        File(server.root, "doc.pdf").writeBytes(pdf)
        vm.open(p, "/")
        waitFor { !vm.loading && vm.items.size == 1 }
        rule.setContent { FileScreen(vm, p, {}, {}, {}, {}) }
        vm.openRemotePath(p, "/doc.pdf", app)
        waitFor { vm.pdfFile != null }
        // The viewer's temporary copy holds exactly the bytes on the server.
        assertArrayEquals(pdf, vm.pdfFile!!.readBytes())
        rule.onNodeWithContentDescription(AppStrings.get(R.string.s_k_c803c6)).performClick()
        // One press of this zoom button gives 1.25.
        assertEquals(1.25f, vm.pdfZoom)
        rule.onNodeWithContentDescription(AppStrings.get(R.string.s_k_218e2a)).performClick()
        // The close button clears pdfTitle.
        assertNull(vm.pdfTitle)
        // A download that fails closes the viewer.
        vm.openPdfRemote(p, "/missing.pdf", "missing.pdf")
        waitFor { vm.pdfTitle == null }
    }

    @Test fun hwpxFromTheBrowserShownAsText() {
        hwpx(File(server.root, "doc.hwpx"))
        // Plain text under an .hwpx name, not a zip, to reach the error path.
        File(server.root, "bad.hwpx").writeText("not a zip")
        vm.open(p, "/")
        waitFor { !vm.loading && vm.items.size == 2 }
        rule.setContent { FileScreen(vm, p, {}, {}, {}, {}) }
        vm.openRemotePath(p, "/doc.hwpx", app)
        waitFor { vm.hwpxText != null }
        // Sections come back in section0, section1 order, one paragraph per line.
        assertEquals("첫째\n둘째\n셋째", vm.hwpxText)
        rule.onNode(hasText("첫째\n둘째\n셋째")).assertExists()

        vm.openRemotePath(p, "/bad.hwpx", app)
        waitFor { vm.hwpxError != null }
        // The error message is shown on screen as text.
        rule.onNodeWithText(vm.hwpxError!!).assertExists()
    }

    @Test fun hwpFromTheBrowserServedToTheRhwpPage() {
        // Arbitrary bytes: the HWP viewer is only checked to pass them through, not to parse them.
        val doc = byteArrayOf(1, 2, 3, 4)
        File(server.root, "doc.hwp").writeBytes(doc)
        rule.setContent { FileScreen(vm, p, {}, {}, {}, {}) }
        vm.openRemotePath(p, "/doc.hwp", app)
        until { vm.rhwpBytes != null }
        // The client is asked for URLs directly, the way the WebView would request them.
        val client = RhwpWebViewClient(vm, app)
        val view = WebView(app)
        // A minimal WebResourceRequest where only the URL varies; each request is a GET with no
        // headers that is not for the main frame.
        fun get(name: String) = client.shouldInterceptRequest(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://ipdisk.local/rhwp/$name")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // document.bin serves the bytes loaded from the NAS, unchanged.
        assertArrayEquals(doc, get("document.bin")!!.data.readBytes())
        assertTrue(get("viewer.html")!!.data.reader().readText().contains(RHWP_BRIDGE_NAME))
        // The query string after rhwp.js still gets the script.
        assertTrue(get("rhwp.js?v=1")!!.data.reader().readText().contains("HWP = exports"))
        // Names the client does not serve give null, which leaves WebView to load them itself.
        assertNull(get("other.js"))

        // The page's reports reach the viewer.
        RhwpJsBridge(vm).onReady(3)
        until { inDialog(hasText("doc.hwp  (1 / 3)")) }
    }

    @Test fun viewersOpenFromLocalStorage() {
        File(local, "a.png").writeBytes(png(200, 100))
        File(local, "doc.pdf").writeBytes(pdf)
        hwpx(File(local, "doc.hwpx"))
        File(local, "doc.hwp").writeBytes(byteArrayOf(1, 2, 3, 4))
        vm.openLocalFolder(local)
        rule.setContent { LocalStorageScreen(vm) {} }
        // Waiting for exactly one node with the name waits for the folder listing, and also makes
        // sure no earlier viewer still shows that name before the click.
        fun open(name: String, shows: SemanticsMatcher, close: () -> Unit) {
            until { rule.onAllNodesWithText(name).fetchSemanticsNodes().size == 1 }
            rule.onNodeWithText(name).performClick()
            until { inDialog(shows) }
            close()
        }
        // Each viewer is closed through the view model, so the next file's name is on screen only
        // in the list.
        open("a.png", hasContentDescription("a.png"), vm::closeViewer)
        open("doc.pdf", hasText("doc.pdf"), vm::closePdf)
        open("doc.hwpx", hasText("첫째\n둘째\n셋째"), vm::closeHwpx)
        open("doc.hwp", hasText("doc.hwp"), vm::closeRhwp)
    }
}
