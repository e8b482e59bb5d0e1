/*
 * Checks that AppStrings resolves the app's plain and formatted strings once it is initialised,
 * and that an AppCompat activity starts with the application theme attached.
 */
package kr.renravan.ipdisk

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kr.renravan.ipdisk.ui.AppStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test fun appStringsResolveTheAppsStrings() {
        // get depends on init having been given a context first.
        AppStrings.init(RuntimeEnvironment.getApplication())
        assertEquals("전송을 취소했습니다", AppStrings.get(R.string.s_k_88ea6b))
        // The two arguments fill the format's placeholders in order.
        assertEquals("A-B 반복: 0:30 ~ 1:05", AppStrings.get(R.string.loc_ab_repeat_c7d4, "0:30", "1:05"))
    }

    /** AppCompat refuses to lay out an activity whose theme is not an AppCompat one. */
    class ThemedActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(TextView(this))
        }
    }

    @Test fun activityStartsWithTheAppTheme() {
        val activity = Robolectric.buildActivity(ThemedActivity::class.java).setup().get()
        // The theme is read from the application info, so it shows the manifest's setting.
        assertEquals(R.style.Theme_FtpDisk, activity.applicationInfo.theme)
        assertTrue(activity.window.decorView.isAttachedToWindow)
    }
}
