/*
 * Opens MainActivityvid's tabs through the app's own start and checks tab 1, recent, and tab 2,
 * downloads. The recent tab lists rows from the local database, newest first, and replays them in
 * the streaming player. The download tab lists .mp4 files in the app's download folder, refreshes,
 * plays and shares a file, and deletes it after a confirm dialog. No server is started here. The
 * splash's failed request still leads to Home. The helpers below select a tab and lay a list out
 * so every row is bound before titles are read.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.halilibo.bvpkotlin.BetterVideoPlayer

import java.io.File

import kotlinx.android.synthetic.main.activity_mainvid.*

import malayalam.videostatus.status.malayalamvideostatus.activityvid.MainActivityvid
import malayalam.videostatus.status.malayalamvideostatus.activityvid.ShowVideoActivityvid
import malayalam.videostatus.status.malayalamvideostatus.activityvid.ShowVideoActivityvidRoyal
import malayalam.videostatus.status.malayalamvideostatus.controllervid.putLong
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavidroyal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabsTest {

    /**
     * Selecting the tab commits a fragment change. Idling the main looper runs it before the
     * fragment's view is read.
     */
    private fun MainActivityvid.open(tab: Int): View {
        navigation.selectTab(tab)
        shadowOf(Looper.getMainLooper()).idle()
        return fragments[tab].requireView()
    }

    private fun View.titles(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // A 480 by 4000 layout makes every row bind. A row left unlaid has no view holder, and the
        // !! below would throw.
        list.measure(0, 0)
        list.layout(0, 0, 480, 4000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
        }
    }

    /**
     * The id serves as both ids and names the video URL, so id 1 plays …/1.mp4 and shows which row
     * was picked.
     */
    private fun video(id: Int, title: String) =
        VideoDatavidroyal(id, id, title, "http://127.0.0.1/t.png", "http://127.0.0.1/$id.mp4", 0)

    @Test
    fun recentShowsWhatWasWatchedNewestFirstAndPlaysItAgain() {
        val main = startMain()
        val recent = main.open(1)
        // An empty database shows the no-data view.
        assertEquals(View.VISIBLE, recent.findViewById<View>(R.id.divNoData).visibility)

        val db = DBHelpervid(app)
        db.insertAllVideo(video(1, "Onam Wishes"))
        db.insertAllVideo(video(2, "Vishu Song"))
        // The rows inserted above show only after leaving the tab and coming back, which makes it
        // read the database again.
        main.open(0)
        val shown = main.open(1)
        assertEquals(View.GONE, shown.findViewById<View>(R.id.divNoData).visibility)
        // Onam Wishes went in first, so it comes second.
        assertEquals(listOf("Vishu Song", "Onam Wishes"), shown.titles())

        shown.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.llData).performClick()
        val play = nextActivity(main)!!
        assertEquals(ShowVideoActivityvidRoyal::class.java.name, play.component!!.className)
        val player = launch(ShowVideoActivityvidRoyal::class.java, play)
        // The recent row replays its stored URL directly.
        assertEquals("http://127.0.0.1/1.mp4", shadowOf(player.findViewById<BetterVideoPlayer>(R.id.player).getChildAt(0) as VideoView).videoURIString)
    }

    @Test
    fun downloadListsTheFilesRefreshesPlaysSharesAndDeletes() {
        // The download folder must sit where the app looks, and FileProvider must share from it.
        phoneStorage()
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name))
        folder.mkdirs()
        File(folder, "Onam Wishes.mp4").writeBytes(ByteArray(10))
        val main = startMain()
        var tab = main.open(2)
        assertEquals(listOf("Onam Wishes"), tab.titles())

        File(folder, "Vishu Song.mp4").writeBytes(ByteArray(10))
        // No swipe gesture runs here, so the listener the layout would call is taken by reflection
        // and called directly.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        refresh.isAccessible = true
        (refresh.get(tab.findViewById(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The order of files in a folder listing is not fixed, so only the set is compared.
        assertEquals(setOf("Onam Wishes", "Vishu Song"), tab.titles().toSet())

        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        // Picks the Onam Wishes row by title, for the same ordering reason.
        val row = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvTitle).text == "Onam Wishes" }
        // The app's own download of this file, which finished: its id is kept under the title.
        val downloads = app.getSystemService(DownloadManager::class.java)
        // Uses up id 0, so the real request gets a non-zero id.
        downloads.remove(downloads.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/"))))
        val id = downloads.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/1.mp4")))
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        putLong(app, "Onam Wishes", id)
        row.findViewById<View>(R.id.llData).performClick()
        val play = nextActivity(main)!!
        // Rows of the download tab open ShowVideoActivityvid, not the streaming player.
        assertEquals(ShowVideoActivityvid::class.java.name, play.component!!.className)
        val player = launch(ShowVideoActivityvid::class.java, play)
        assertEquals("Onam Wishes", player.findViewById<TextView>(R.id.tvTitle).text)
        // The complete icon comes from the successful request whose id is kept under this title.
        assertEquals(R.drawable.ic_download_complete,
            shadowOf(player.findViewById<ImageView>(R.id.imgStartDownload).drawable).createdFromResId)
        val source = shadowOf(player.findViewById<BetterVideoPlayer>(R.id.player).getChildAt(0) as VideoView).videoURIString
        // The local file plays, not the request's URL.
        assertTrue(source, source.endsWith("/Onam Wishes.mp4"))
        player.findViewById<View>(R.id.imgShareAction).performClick()
        val share = nextActivity(player)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("/Onam Wishes.mp4"))

        row.findViewById<View>(R.id.btnDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm dialog names the file with its extension.
        assertEquals("Onam Wishes.mp4", dialog.findViewById<TextView>(R.id.lblMessage).text)
        dialog.findViewById<View>(R.id.btnDone).performClick()
        assertFalse(File(folder, "Onam Wishes.mp4").exists())
        assertEquals(app.getString(R.string.video_deleted), ShadowToast.getTextOfLatestToast())
        tab = main.fragments[2].requireView()
        // The delete reloads the list, leaving only the other file.
        assertEquals(listOf("Vishu Song"), tab.titles())
    }

    @Test
    fun anEmptyDownloadFolderShowsNoData() {
        // The app's folder is never created here, and that shows the no-data view with the list
        // hidden.
        phoneStorage()
        val tab = startMain().open(2)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.divNoData).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.recyclerView).visibility)
    }
}
