/*
 * Exercises AppViewModel against a local FTP server from TestServers: pinging profiles, the
 * filtering and sorting of visibleItems, and opening folders. Results arrive asynchronously, so
 * the tests poll with waitFor, which drains the Robolectric main looper so that work posted there
 * runs. Recent places are read through a second AppViewModel built on the same Application, so the
 * record must outlive the instance that opened the folder.
 */
package kr.renravan.ipdisk.ui

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kr.renravan.ipdisk.TestServers
import kr.renravan.ipdisk.data.NasStatus
import kr.renravan.ipdisk.data.RemoteItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The view model's listing, ping and recent places against a local FTP server. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelCoreTest {
    private val server = TestServers.ftp()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val vm = AppViewModel(app)

    @After fun stop() = server.close()

    /**
     * Polls cond every 10 ms for up to 15 seconds. Each pass idles the main looper; without that,
     * callbacks posted to the main thread never run under Robolectric and every wait would time
     * out.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun pingReportsTimeOrReasonAndSetsStatus() {
        val results = mutableListOf<Pair<Boolean, String?>>()
        // Both pings run at once and may finish in either order, so the checks below use single
        // instead of positions.
        vm.pingProfile(TestServers.profile(server)) { ok, _, reason -> results += ok to reason }
        // Giving the failing profile its own id keeps its status entry apart from the good
        // profile's.
        val bad = TestServers.profile(server, "wrong").copy(id = "bad")
        vm.pingProfile(bad) { ok, _, reason -> results += ok to reason }
        waitFor { results.size == 2 }
        // single throws unless exactly one ping succeeded and exactly one failed; the success
        // carries a null reason and the failure a non-null one.
        assertTrue(results.single { it.first }.second == null && results.single { !it.first }.second != null)
        assertEquals(NasStatus.OFFLINE, vm.status["bad"])
        assertEquals(NasStatus.ONLINE, vm.status[TestServers.profile(server).id])
    }

    @Test fun visibleItemsAreFilteredAndSortedFoldersFirst() {
        vm.items.addAll(listOf(
            RemoteItem("b.txt", false, 10, 2), RemoteItem("A.jpg", false, 30, 1),
            RemoteItem("zdir", true, 0, 3), RemoteItem("c.TXT", false, 20, 4),
        ))
        // By default the folder comes first, then files by name ignoring case: A.jpg, b.txt,
        // c.TXT.
        assertEquals(listOf("zdir", "A.jpg", "b.txt", "c.TXT"), vm.visibleItems().map { it.name })
        vm.setSort(SortBy.SIZE, false)
        // With the flag false, files come largest first (30, 20, 10 bytes), and the folder still
        // leads.
        assertEquals(listOf("zdir", "A.jpg", "c.TXT", "b.txt"), vm.visibleItems().map { it.name })
        vm.query = "txt"
        // The query "txt" matches both .txt and .TXT, which shows matching ignores case; the size
        // order from the previous step still applies.
        assertEquals(listOf("c.TXT", "b.txt"), vm.visibleItems().map { it.name })
    }

    @Test fun openingFolderListsItAndRecordsRecentPlace() {
        File(server.root, "docs").mkdirs()
        File(server.root, "docs/a.txt").writeText("x")
        val p = TestServers.profile(server)
        vm.open(p, "/docs", false)
        waitFor { !vm.loading }
        assertEquals(listOf("a.txt"), vm.items.map { it.name })
        val recent = AppViewModel(app).recentPlaces.first()
        // The at field is copied from the stored record because its time is not predictable.
        assertEquals(RecentPlace(p.id, "/docs", "docs", false, recent.at), recent)
        // A folder that no longer exists falls back to the root and is not remembered.
        vm.open(p, "/nope")
        // Waiting for the path as well covers the fallback listing of the root, not just the end
        // of loading.
        waitFor { !vm.loading && vm.path == "/" }
        assertEquals(listOf("docs"), vm.items.map { it.name })
        assertTrue(AppViewModel(app).recentPlaces.none { it.path == "/nope" })
    }
}
