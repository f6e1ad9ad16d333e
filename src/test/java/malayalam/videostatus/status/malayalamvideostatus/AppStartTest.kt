/*
 * Checks that the launcher intent names PreLoadActivityvid, and that the activity launched from it
 * runs under MyApplicationvid as its Application.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.content.Intent

import malayalam.videostatus.status.malayalamvideostatus.activityvid.PreLoadActivityvid

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherStartsUnderTheApplication() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(PreLoadActivityvid::class.java.name, launcher.component!!.className)
        val activity = launch(PreLoadActivityvid::class.java, launcher)
        assertEquals(MyApplicationvid::class.java, activity.application.javaClass)
    }
}
