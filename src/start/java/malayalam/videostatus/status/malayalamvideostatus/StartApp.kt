/*
 * Drives the app under Robolectric with native graphics, from its launcher intent through every
 * in-app activity it starts, one activity at a time. start owns the loop and the stub server. For
 * each activity it answers any permission request, lets settle run the main looper, and then has
 * report print the visible texts and draw a 480 by 800 PNG. The next screen is the first started
 * intent aimed at this package; intents for other packages are skipped, and the loop ends when
 * none is left.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import stubserver.VideoStatusServer

/**
 * The app's start on its host, Robolectric: the Application, then the launcher activity, with the
 * replacement server running. The host plays the phone and its user only where the app asks: it
 * grants the storage permission that the splash requests. Each screen that the app reaches is
 * printed with its texts and saved as start-output/<activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * The path is relative to the working directory; mkdirs does nothing if the folder already
     * exists.
     */
    private val output = File("start-output").apply { mkdirs() }

    @Test
    fun start() {
        // The port comes from the server.port system property, or 18089 when it is unset. The
        // finally block stops the server even if a screen throws.
        val server = VideoStatusServer(System.getProperty("server.port", "18089").toInt()).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            println("Application: " + app.javaClass.name)
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                // setup runs the lifecycle up to resumed and visible, so any permission request
                // made while starting is already on record when the shadow is read.
                val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                shadowOf(activity).lastRequestedPermission?.let { asked ->
                    println("  asks for " + asked.requestedPermissions.joinToString() + ": granted")
                    shadowOf(app).grantPermissions(*asked.requestedPermissions)
                    // The permission is granted in the shadow first, so later checkSelfPermission
                    // calls see it; then the callback gets one PERMISSION_GRANTED per requested
                    // permission. For example, one permission gives IntArray(1).
                    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                }
                settle(activity)
                report(activity)
                // Each call to nextStartedActivity takes one intent and returns null once none are
                // left, which ends the sequence. An intent for another package, such as a store
                // link, is skipped.
                intent = generateSequence { shadowOf(activity).nextStartedActivity }
                    .firstOrNull { it.component?.packageName == app.packageName }
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the screen's requests and image loads finish: until it leaves, or for two seconds. */
    private fun settle(activity: Activity) {
        // 40 rounds of idle plus a 50 ms sleep, about two seconds in all, give background work
        // time to post its results to the main looper.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            // Stops waiting as soon as the screen is finishing.
            if (activity.isFinishing) return
            Thread.sleep(50)
        }
    }

    private fun report(activity: Activity) {
        val decor = activity.window.decorView
        println("Screen: " + activity.javaClass.simpleName + if (activity.isFinishing) " (left it)" else "")
        texts(decor).forEach { println("  text: $it") }
        // EXACTLY specs force the decor to 480 by 800 whatever the host display is, so the drawing
        // matches the bitmap's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(output, activity.javaClass.simpleName + ".png")
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved: " + png.path)
    }

    /**
     * Walks the views depth first in child order. A view that is not VISIBLE cuts off its whole
     * subtree, and blank texts are dropped. TextView subclasses such as Button count as text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
