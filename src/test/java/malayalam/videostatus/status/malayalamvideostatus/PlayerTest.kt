/*
 * Drives the video player screen under Robolectric against the local stub server: each test opens
 * the player from the first row of the feed, as a tap does, and checks what the screen does with
 * playing, downloading, cancelling and sharing. The app's downloads go to the shadowed
 * DownloadManager, and the tests steer those requests themselves. They set a request's status and
 * sizes and write the file where the app expects it. setUp runs before each test. Each test stops
 * its server in finally, so the port is free for the next test's server.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.VideoView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.halilibo.bvpkotlin.BetterVideoPlayer

import java.io.File

import malayalam.videostatus.status.malayalamvideostatus.activityvid.ShowVideoActivityvidRoyal
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getLong
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /**
     * The same service that the app queues its downloads on, so the tests can read and steer the
     * app's own requests by id.
     */
    private val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Where the app is expected to save a video, <public Downloads>/<app name>/<title>.mp4. For a
     * title "A" that gives …/<app name>/A.mp4, which the first test checks against the request's
     * destination.
     */
    private fun videoFile(title: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
        app.getString(R.string.app_name) + "/" + title + ".mp4")

    /** Robolectric's DownloadManager numbers from 0, a real one from 1: 0 is used up here. */
    @Before
    fun setUp() {
        // The storage layout must be set before any activity starts, so the app's destination
        // paths and FileProvider's roots refer to these folders.
        phoneStorage()
        // The queue is left empty, but the app's first download gets a non-zero id, so a stored 0
        // can be read as "no download tracked", as the cancel test does.
        downloads.remove(downloads.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/"))))
    }

    /** Opens the player from the first row of the feed, as a tap does. */
    private fun playerIntentFromFeed(): Intent {
        // Home's Start leads here, and the first feed tab's list is read from its fragment.
        val main = startMain()
        val list = main.fragmentHome.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The feed arrives from the server on another thread, so the main looper is idled until
        // row 0 has a view holder.
        waitFor("the feed") { list.findViewHolderForAdapterPosition(0) != null }
        // The click goes to the llData view inside the row, not to the row itself.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llData).performClick()
        // The intent is returned unlaunched, so a caller can launch it more than once, as the
        // reopen step does.
        return nextActivity(main)!!
    }

    /**
     * Makes a queued request look finished: 1000 bytes at the destination, total and so-far both
     * 1000, and status successful.
     */
    private fun complete(id: Long, file: File) {
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        // writeBytes does not create missing folders.
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(1000))
        request.setTotalSize(1000)
        request.setBytesSoFar(1000)
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
    }

    @Test
    fun playsRecordsDownloadsSharesAndShowsTheDownloadWhenReopened() {
        val server = startServer()
        try {
            val intent = playerIntentFromFeed()
            assertEquals(ShowVideoActivityvidRoyal::class.java.name, intent.component!!.className)
            val player = launch(ShowVideoActivityvidRoyal::class.java, intent)
            val title = player.findViewById<TextView>(R.id.tvTitle).text.toString()
            // The player view puts its VideoView as its first child.
            val video = player.findViewById<BetterVideoPlayer>(R.id.player).getChildAt(0) as VideoView
            val source = shadowOf(video).videoURIString
            // The video URL comes from the server's answer, so it carries the configured port.
            assertTrue(source, source.startsWith("http://127.0.0.1:$serverPort/media/video"))
            // Robolectric's VideoView never prepares on its own, so the test fires the listener
            // the player set. The next assertion then depends on the app starting playback once
            // prepared.
            shadowOf(video).onPreparedListener.onPrepared(MediaPlayer())
            assertTrue("it plays once prepared", video.isPlaying)
            // Watching records the video in the local database. The database starts empty in each
            // test, so the only row is at index 0.
            assertEquals(title, DBHelpervid(app).readAllVideoDataRoyal()[0].videoTitle)

            player.findViewById<View>(R.id.imgStartDownload).performClick()
            // The app keeps the download id under the video's title.
            val id = getLong(app, title)
            val request = shadowOf(shadowOf(downloads).getRequest(id))
            assertEquals(videoFile(title).path, request.destination.path)
            // The progress layout shows while the download is queued.
            assertEquals(View.VISIBLE, player.findViewById<View>(R.id.llPrograss).visibility)
            complete(id, videoFile(title))

            // A new activity from the same intent must find the finished download itself: progress
            // hidden and the complete icon shown.
            val reopened = launch(ShowVideoActivityvidRoyal::class.java, intent)
            assertEquals(View.GONE, reopened.findViewById<View>(R.id.llPrograss).visibility)
            assertEquals(R.drawable.ic_download_complete,
                shadowOf(reopened.findViewById<android.widget.ImageView>(R.id.imgStartDownload).drawable).createdFromResId)

            reopened.findViewById<View>(R.id.imgWhatsAppAction).performClick()
            // Each share button starts an ACTION_SEND aimed at one app package, and nextActivity
            // consumes it, so the next call sees the next share.
            val share = nextActivity(reopened)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals("com.whatsapp", share.`package`)
            reopened.findViewById<View>(R.id.imgMessengerAction).performClick()
            assertEquals("com.facebook.orca", nextActivity(reopened)!!.`package`)
            val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The file goes out as a FileProvider content URI. This needs the roots that
            // phoneStorage reset.
            assertEquals(app.packageName + ".fileprovider", stream.authority)
            reopened.findViewById<View>(R.id.imgShareAction).performClick()
            // The general share button sends the same URI as the targeted ones.
            assertEquals(stream, nextActivity(reopened)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        } finally {
            server.stop()
        }
    }

    @Test
    fun cancelsARunningDownloadThenDeletesTheFile() {
        val server = startServer()
        try {
            val player = launch(ShowVideoActivityvidRoyal::class.java, playerIntentFromFeed())
            val title = player.findViewById<TextView>(R.id.tvTitle).text.toString()
            player.findViewById<View>(R.id.imgStartDownload).performClick()
            val id = getLong(app, title)
            // Marks the request running, so the app treats it as in progress when cancel is
            // pressed.
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING)

            player.findViewById<View>(R.id.imgCancelDownload).performClick()
            // Cancelling removes the request from the queue, resets the stored id to 0, toasts and
            // hides the progress layout.
            assertEquals(0, shadowOf(downloads).requestCount)
            assertEquals(0L, getLong(app, title))
            assertEquals(app.getString(R.string.download_cancel), ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, player.findViewById<View>(R.id.llPrograss).visibility)

            // With no download tracked, the same button removes the file.
            videoFile(title).parentFile!!.mkdirs()
            videoFile(title).writeBytes(ByteArray(10))
            player.findViewById<View>(R.id.imgCancelDownload).performClick()
            assertFalse(videoFile(title).exists())
        } finally {
            server.stop()
        }
    }

    /**
     * Finds the app's polling threads by a stack frame whose class name ends in "$downloadThread",
     * since the test holds no handle on them.
     */
    private fun pollers() = Thread.getAllStackTraces().filterValues { stack -> stack.any { it.className.endsWith("\$downloadThread") } }.keys

    @Test
    fun aDownloadRemovedElsewhereIsNoLongerPolledAndCancelLeavesIt() {
        val server = startServer()
        try {
            val player = launch(ShowVideoActivityvidRoyal::class.java, playerIntentFromFeed())
            // Threads that were already running are taken first, so only pollers started by this
            // download are counted.
            val before = pollers()
            player.findViewById<View>(R.id.imgStartDownload).performClick()
            val id = getLong(app, player.findViewById<TextView>(R.id.tvTitle).text.toString())
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING)
            // Polling starts only once the request is running.
            waitFor("the polling") { (pollers() - before).isNotEmpty() }
            // Removing the request outside the app must end the polling thread, which the next
            // wait checks.
            downloads.remove(id)
            waitFor("the polling to end") { (pollers() - before).isEmpty() }
            player.findViewById<View>(R.id.imgCancelDownload).performClick()
            // Cancel then finds nothing to act on: no toast at all.
            assertNull(ShadowToast.getLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun sharingBeforeTheDownloadSaysSo() {
        val server = startServer()
        try {
            val player = launch(ShowVideoActivityvidRoyal::class.java, playerIntentFromFeed())
            // Permission is denied only after launch, so the screen opens normally.
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            player.findViewById<View>(R.id.imgFacebookAction).performClick()
            // A share button pressed before any file exists only toasts.
            assertEquals(app.getString(R.string.video_not_download), ShadowToast.getTextOfLatestToast())
            // Without the storage permission the download is not queued.
            player.findViewById<View>(R.id.imgStartDownload).performClick()
            assertEquals(0, shadowOf(downloads).requestCount)
        } finally {
            server.stop()
        }
    }
}
