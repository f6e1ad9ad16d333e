package malayalam.videostatus.status.malayalamvideostatus

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper

import org.robolectric.RuntimeEnvironment

import androidx.core.content.FileProvider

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
