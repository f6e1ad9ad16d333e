/*
 * Covers HomeActivityvid, MainActivityvid and AdsvidActivity by clicking through them: the
 * more-apps grid and its store links, the exit dialog, the tab colours, the interstitial counter
 * and the auto-scrolling banner pager. Each click is checked by reading the next started intent
 * from the activity's shadow. Tests that need more-apps data start the stub server. Some stop it
 * right after the screen is up, because the screen has already saved the list it got back.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson

import java.time.Duration

import kotlinx.android.synthetic.main.activity_mainvid.*

import malayalam.videostatus.status.malayalamvideostatus.activityvid.AdsvidActivity
import malayalam.videostatus.status.malayalamvideostatus.activityvid.HomeActivityvid
import malayalam.videostatus.status.malayalamvideostatus.activityvid.MainActivityvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PLAY_STORE_URL
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getMoreAppIcon
import malayalam.videostatus.status.malayalamvideostatus.controllervid.setMoreAppIcon
import malayalam.videostatus.status.malayalamvideostatus.modelvid.IconMoreAppvid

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
class HomeTest {

    /**
     * measure with 0 specs followed by a fixed 480 by 2000 layout makes the RecyclerView create
     * holders for the rows that fit, so the first rows have a view holder to click.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 480, 2000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Renders an intent as its action followed by its data, or by its class name when there is no
     * data. A plain activity start has a null action, which is why "null " appears in front of the
     * class name below.
     */
    private fun opened(from: android.app.Activity) = nextActivity(from)!!.let { it.action + " " + (it.dataString ?: it.component!!.className) }

    @Test
    fun homeShowsTheServersAppsInThreeColumnsAndOpensThem() {
        val server = startServer()
        // The server is only needed while home loads; the grid is read afterwards from what was
        // saved.
        val home = try { startHome() } finally { server.stop() }
        // The links that the app saved from the server, in grid order, used to build the expected
        // store URLs.
        val links = Gson().fromJson(app.getMoreAppIcon(), Array<IconMoreAppvid>::class.java).map { it.link }
        val grid = home.findViewById<RecyclerView>(R.id.rvMoreapp)
        assertEquals(View.VISIBLE, grid.visibility)
        // Four apps in three columns, so the grid has two rows, with one cell on the second.
        assertEquals(4, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        grid.row(1).performClick()
        // A row tap and the install button both open PLAY_STORE_URL followed by that app's link.
        assertEquals(Intent.ACTION_VIEW + " " + PLAY_STORE_URL + links[1], opened(home))
        grid.row(2).findViewById<View>(R.id.btnInstall).performClick()
        assertEquals(Intent.ACTION_VIEW + " " + PLAY_STORE_URL + links[2], opened(home))
        home.findViewById<View>(R.id.imgBanQureka).performClick()
        assertEquals(Intent.ACTION_VIEW + " " + app.getString(R.string.qureka_url), opened(home))
        home.findViewById<View>(R.id.cvStart).performClick()
        assertEquals("null " + MainActivityvid::class.java.name, opened(home))
    }

    @Test
    fun withNoAppForTheStoreLinkATapSaysSo() {
        val server = startServer()
        try {
            val home = startHome()
            // With checkActivities(true), startActivity throws when no activity can handle the
            // intent, which is the case where the app shows app_not_install.
            shadowOf(app).checkActivities(true)
            val grid = home.findViewById<RecyclerView>(R.id.rvMoreapp)
            grid.row(0).performClick()
            grid.row(1).findViewById<View>(R.id.btnInstall).performClick()
            home.findViewById<View>(R.id.cvStart).performClick()
            // The start from cvStart still resolves, because MainActivityvid is declared in this
            // package.
            val main = launch(MainActivityvid::class.java, nextActivity(home))
            main.navigation.selectTab(3)
            shadowOf(Looper.getMainLooper()).idle()
            main.settingFragment.requireView().findViewById<View>(R.id.tvMoreApps).performClick()
            val ads = launch(AdsvidActivity::class.java, nextActivity(main))
            val cells = ads.findViewById<RecyclerView>(R.id.rvMoreapp)
            cells.row(0).performClick()
            cells.row(1).findViewById<View>(R.id.btnInstall).performClick()
            ads.findViewById<ViewPager>(R.id.autoScrollViewPager).getChildAt(0).findViewById<View>(R.id.ivBannner).performClick()
            // Five taps on store links, one toast each: two on home, two on the more-apps grid and
            // one on the banner.
            assertEquals(5, ShadowToast.shownToastCount())
            assertEquals(app.getString(R.string.app_not_install), ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun theGridIsHiddenWithoutApps() {
        // With no server the grid stays gone; after an empty saved list ("[]") it is still gone.
        assertEquals(View.GONE, launch(HomeActivityvid::class.java).findViewById<View>(R.id.rvMoreapp).visibility)
        app.setMoreAppIcon("[]")
        assertEquals(View.GONE, launch(HomeActivityvid::class.java).findViewById<View>(R.id.rvMoreapp).visibility)
    }

    @Test
    fun backShowsTheExitDialogWhoseButtonsInstallStayOrLeave() {
        val home = startHome()
        home.onBackPressed()
        // No closes the dialog and keeps home open; install opens the qureka_url link; yes
        // finishes home. Each round starts from a fresh back press.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtNo).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(home.isFinishing)

        home.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.install).performClick()
        assertEquals(Intent.ACTION_VIEW + " " + app.getString(R.string.qureka_url), opened(home))

        home.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtYes).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun eachTabShowsItsFragmentWithTheSelectedColours() {
        val main = startMain()
        val white = app.getColor(R.color.colorWhite)
        val grey = app.getColor(R.color.colorTabIconUnselected)
        val labels = listOf(main.tvTwo, main.tvThree, main.tvFour, main.tvFive)
        val icons = listOf(main.imgTwo, main.imgThree, main.imgFour, main.imgFive)
        // Tabs 0 to 3 pair with tvTwo/imgTwo up to tvFive/imgFive and with fragments 0 to 3. After
        // each selection and idle, only the chosen one is white and visible; every other tab is
        // grey and hidden.
        for (tab in 0..3) {
            main.navigation.selectTab(tab)
            shadowOf(Looper.getMainLooper()).idle()
            for (other in 0..3) {
                val colour = if (other == tab) white else grey
                assertEquals(colour, labels[other].currentTextColor)
                // PorterDuffColorFilter compares by colour and mode, so an equal filter built here
                // matches the icon's tint.
                assertEquals(PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), icons[other].colorFilter)
                assertEquals(other == tab, main.fragments[other].isVisible)
            }
        }
    }

    @Test
    fun theFullScreenAdComesOnEverySecondOpening() {
        // count is a companion field and keeps its value beyond a single test, so it is reset
        // first. Two launches then take it from 0 to 1 and back to 0.
        GlobalAdsvid.count = 0
        launch(MainActivityvid::class.java)
        assertEquals(1, GlobalAdsvid.count)
        launch(MainActivityvid::class.java)
        assertEquals(0, GlobalAdsvid.count)
    }

    @Test
    fun settingOpensMoreAppsWhoseBannersMoveOnByThemselves() {
        val server = startServer()
        // The server is stopped once main is up; the more-apps screen opened later gets its data
        // without it.
        val main = try { startMain() } finally { server.stop() }
        main.navigation.selectTab(3)
        shadowOf(Looper.getMainLooper()).idle()
        main.settingFragment.requireView().findViewById<View>(R.id.tvMoreApps).performClick()
        val intent = nextActivity(main)!!
        assertEquals(AdsvidActivity::class.java.name, intent.component!!.className)

        val ads = launch(AdsvidActivity::class.java, intent)
        assertEquals(4, ads.findViewById<RecyclerView>(R.id.rvMoreapp).adapter!!.itemCount)
        val pager = ads.findViewById<ViewPager>(R.id.autoScrollViewPager)
        // Each 3000 ms of looper time advances the pager one page. The step from 3 back to 0 comes
        // from the modulo over the page count, so the pager holds four banners.
        val pages = (1..4).map {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
            pager.currentItem
        }
        assertEquals(listOf(1, 2, 3, 0), pages)
        // Child 0 is the first page view that the pager added; its ivBannner opens a store link.
        pager.getChildAt(0).findViewById<ImageView>(R.id.ivBannner).performClick()
        assertTrue(opened(ads).startsWith(Intent.ACTION_VIEW + " " + PLAY_STORE_URL))
        // imgClose finishes the more-apps screen.
        ads.findViewById<View>(R.id.imgClose).performClick()
        assertTrue(ads.isFinishing)
    }
}
