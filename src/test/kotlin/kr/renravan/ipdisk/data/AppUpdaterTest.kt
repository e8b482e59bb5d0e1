package kr.renravan.ipdisk.data

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import kr.renravan.ipdisk.TestServers
import kr.renravan.ipdisk.stubs.UpdateServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The update check and install against the stand-in update server (stubs/UpdateServer.kt). */
@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val installed = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()
    private val server = UpdateServer(TestServers.tempDir("update"))

    @After fun stop() { server.close(); server.root.deleteRecursively() }

    private fun serve(versionCode: Int): UpdateInfo? {
        File(server.root, "update.json").writeText(
            """{"versionCode":$versionCode,"versionName":"9.9","apkUrl":"${server.url("app.apk")}","changelog":"새 기능"}""")
        PrefsRepository(app).saveString(AppUpdater.KEY_URL, server.url("update.json"))
        return runBlocking { AppUpdater.check(app) }
    }

    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        val info = serve(installed + 1)!!
        assertEquals("새 기능", info.changelog)
        val bytes = byteArrayOf(0x50, 0x4B, 3, 4, 42)
        File(server.root, "app.apk").writeBytes(bytes)
        runBlocking { AppUpdater.downloadAndInstall(app, info.apkUrl).join() }
        assertArrayEquals(bytes, File(app.cacheDir, "update.apk").readBytes())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://${app.packageName}.fileprovider/cache/update.apk", intent.data.toString())
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun olderOrEqualVersionGivesNothing() {
        assertNull(serve(installed))
    }

    @Test
    fun unreachableServerGivesNothing() {
        server.close()
        assertNull(serve(installed + 1))
    }
}
