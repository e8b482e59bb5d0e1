/*
 * Checks the JSON that carries a NasProfile to TransferWorker as one value: a full profile
 * survives a round trip unchanged, and a sparse object decodes to defaults.
 */
package kr.renravan.ipdisk.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The NasProfile JSON that TransferWorker passes as one value (org.json from android-all). */
@RunWith(RobolectricTestRunner::class)
class WorkerProfileJsonTest {
    @Test
    fun roundTripKeepsEveryField() {
        val p = NasProfile(
            id = "id-1", name = "집 NAS", host = "nas.local", user = "me", password = "p\"w",
            autoLogin = true, useFtps = false, useSftp = true, port = 2222, implicitFtps = true,
            verifyCertificate = true, startPath = "/photos", timeoutSeconds = 30,
        )
        assertEquals(p, workerProfileFromJson(workerProfileJson(p)))
    }

    @Test
    fun missingKeysGetDefaults() {
        val d = workerProfileFromJson("""{"host":"nas.local"}""")
        // The expected profile reuses the decoded id because an absent id is generated; the next
        // assertion shows two empty objects get different ids.
        assertEquals(NasProfile(id = d.id, name = "", host = "nas.local", user = "", password = ""), d)
        assertNotEquals(d.id, workerProfileFromJson("{}").id)
    }
}
