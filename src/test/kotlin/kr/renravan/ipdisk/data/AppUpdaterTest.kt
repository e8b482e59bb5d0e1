/*
 * Runs AppUpdater.check against the local update server and asserts that it returns null once that
 * server is closed. serve writes a manifest with the given version, stores its URL in prefs and
 * runs the check blocking.
 */
package kr.renravan.ipdisk.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import kr.renravan.ipdisk.TestServers
import kr.renravan.ipdisk.stubs.UpdateServer
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The update check (the prompt and the install: MainActivityTest) against the stand-in update server (stubs/UpdateServer.kt). */
@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Serving one above this value would otherwise count as newer.
     */
    private val installed = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()
    private val server = UpdateServer(TestServers.tempDir("update"))

    @After fun stop() { server.close(); server.root.deleteRecursively() }

    /**
     * The manifest names app.apk on the same server as its download.
     */
    private fun serve(versionCode: Int): UpdateInfo? {
        File(server.root, "update.json").writeText(
            """{"versionCode":$versionCode,"versionName":"9.9","apkUrl":"${server.url("app.apk")}","changelog":"새 기능"}""")
        PrefsRepository(app).saveString(AppUpdater.KEY_URL, server.url("update.json"))
        return runBlocking { AppUpdater.check(app) }
    }

    @Test
    fun unreachableServerGivesNothing() {
        // Closing the server first leaves the stored URL unreachable even though the manifest
        // offers a newer version.
        server.close()
        assertNull(serve(installed + 1))
    }
}
