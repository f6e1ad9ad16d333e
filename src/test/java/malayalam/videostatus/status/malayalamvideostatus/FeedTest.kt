/*
 * Runs MainActivityvid's home feed with the stub server and without it. With the server, the list
 * fills with a batch of 20; scrolling to the last row fetches the next 20, and a pull-to-refresh
 * empties the list before loading 20 again. Without a server, the request fails and the error
 * toast shows. The last test pins down which rows are ad cells.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import malayalam.videostatus.status.malayalamvideostatus.activityvid.MainActivityvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ADS_POSITION
import malayalam.videostatus.status.malayalamvideostatus.controllervid.CELL_TYPE_AD
import malayalam.videostatus.status.malayalamvideostatus.controllervid.CELL_TYPE_DATA

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedTest {

    private fun feed(main: MainActivityvid) = main.fragmentHome.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun listsTheServersVideosLoadsMoreAtTheBottomAndRefreshes() {
        val server = startServer()
        try {
            val main = startMain()
            val list = feed(main)
            // The stub server answers 20 rows per page, so the counts go 20, then 40 after the
            // scroll.
            waitFor("the first batch") { list.adapter!!.itemCount == 20 }
            list.scrollToPosition(19)
            waitFor("the next batch") { list.adapter!!.itemCount == 40 }

            val swipe = main.fragmentHome.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
            // reflection lets the test fire a refresh without a swipe gesture.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            listener.isAccessible = true
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // The refresh clears the adapter at once, before the reload has answered.
            assertEquals(0, list.adapter!!.itemCount)
            waitFor("the reload") { list.adapter!!.itemCount == 20 && !swipe.isRefreshing }
        } finally {
            server.stop()
        }
    }

    @Test
    fun anErrorShowsTheToast() {
        // No server is started here, so the feed request fails and shows the toast.
        startMain()
        waitFor("the toast") { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun everyAdsPositionRowButTheFirstIsAnAdCell() {
        val main = launch(MainActivityvid::class.java)
        val adapter = feed(main).adapter!!
        // With ADS_POSITION 5, rows 0 and 4 are data and rows 5 and 10 are ads: row 0 is a
        // multiple of 5 but is excluded.
        assertEquals(CELL_TYPE_DATA, adapter.getItemViewType(0))
        assertEquals(CELL_TYPE_DATA, adapter.getItemViewType(ADS_POSITION - 1))
        assertEquals(CELL_TYPE_AD, adapter.getItemViewType(ADS_POSITION))
        assertEquals(CELL_TYPE_AD, adapter.getItemViewType(2 * ADS_POSITION))
    }
}
