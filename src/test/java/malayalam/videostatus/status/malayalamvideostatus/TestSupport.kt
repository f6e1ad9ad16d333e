package malayalam.videostatus.status.malayalamvideostatus

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View

import org.robolectric.RuntimeEnvironment

import androidx.core.content.FileProvider

import malayalam.videostatus.status.malayalamvideostatus.activityvid.HomeActivityvid
import malayalam.videostatus.status.malayalamvideostatus.activityvid.MainActivityvid
import malayalam.videostatus.status.malayalamvideostatus.activityvid.PreLoadActivityvid

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

import stubserver.VideoStatusServer

val app: MyApplicationvid get() = RuntimeEnvironment.getApplication() as MyApplicationvid

/** The port that native-lib was built to call (pom.xml: server.port). */
val serverPort = System.getProperty("server.port", "18089").toInt()

fun startServer() = VideoStatusServer(serverPort).start()

fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Idles the main looper until [done] holds: the requests run on other threads. */
fun waitFor(what: String, done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out waiting for $what")
}

/** The app's own start: the launcher activity, whose storage request is granted, until Home. */
fun startHome(): HomeActivityvid {
    grantStorage()
    val splash = launch(PreLoadActivityvid::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
    waitFor("Home") { splash.isFinishing }
    return launch(HomeActivityvid::class.java, nextActivity(splash))
}

/** From the start to the tabs: Home's Start. */
fun startMain(): MainActivityvid {
    val home = startHome()
    home.findViewById<View>(R.id.cvStart).performClick()
    return launch(MainActivityvid::class.java, nextActivity(home))
}

fun nextActivity(from: Activity): Intent? = shadowOf(from).nextStartedActivity

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get()

/**
 * Robolectric keeps the public folders apart from the external storage root; a phone nests them.
 * Each test has new folders, so FileProvider's cached roots of an earlier test are dropped.
 */
fun phoneStorage() {
    ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
    val cache = FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}
