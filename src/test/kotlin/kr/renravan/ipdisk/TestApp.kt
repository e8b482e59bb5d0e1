package kr.renravan.ipdisk

import android.app.Application
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import kr.renravan.ipdisk.data.SftpService

/**
 * The tests' Application (robolectric.properties). Robolectric makes a new one, with new data
 * folders, for each test; these statics would keep the first test's: the default view-model
 * factory, FileProvider's roots and SftpService's known_hosts folder.
 */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        SftpService.knownHostsDir = null
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}
