/*
 * Hosts the Compose UI on one AppViewModel and hands it view and share intents, both at launch and
 * when the running activity receives a new intent. The theme uses dynamic system colors on Android
 * 12 or later when the view model allows it, and otherwise a fixed light or dark scheme with a
 * green primary. Phone access is refreshed on every resume.
 */
package kr.renravan.ipdisk.ui

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import kr.renravan.ipdisk.data.SftpService

class MainActivity : AppCompatActivity() {

    // Activity 범위 ViewModel. ViewModelProvider로 지연 초기화한다.
    private val vm: AppViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(this)[AppViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AppStrings is initialised before any UI is composed.
        AppStrings.init(this)
        SftpService.knownHostsDir = filesDir
        enableEdgeToEdge()

        // A plain launcher intent is not forwarded, so the view model only sees view and share
        // actions at creation; a re-created activity (savedInstanceState set) has handled it already.
        if (savedInstanceState == null && intent?.action in listOf(
                android.content.Intent.ACTION_VIEW,
                android.content.Intent.ACTION_SEND,
                android.content.Intent.ACTION_SEND_MULTIPLE,
            )
        ) {
            vm.incomingIntent = intent
        }

        setContent {
            // Dynamic color also needs API 31. For example, with useDynamicColor on an API 30
            // device, the fixed green scheme is still used.
            val colors = if (vm.useDynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (vm.darkTheme) dynamicDarkColorScheme(this) else dynamicLightColorScheme(this)
            } else {
                if (vm.darkTheme) darkColorScheme(primary = green) else lightColorScheme(primary = green)
            }
            MaterialTheme(colorScheme = colors) {
                AppRoot(vm)
            }
        }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        // Unlike onCreate, every action is forwarded here without filtering.
        setIntent(intent)
        vm.incomingIntent = intent
    }

    override fun onResume() {
        super.onResume()
        // This runs each time the activity returns to the foreground, so changes made while it was
        // away are picked up.
        vm.refreshPhoneAccess()
    }
}
