/*
 * Checks the launcher activity PreLoadActivityvid. With storage granted, it fetches the other-apps
 * list from the stub server, stores it, finishes and starts Home. A failed request or no network
 * still leads to Home. Without the permission it asks for it and, after a denial, offers the app's
 * settings page.
 */
package malayalam.videostatus.status.malayalamvideostatus

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings

import malayalam.videostatus.status.malayalamvideostatus.activityvid.HomeActivityvid
import malayalam.videostatus.status.malayalamvideostatus.activityvid.PreLoadActivityvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PERMISSION_REQUEST_CODE
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getMoreAppBanner
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getMoreAppIcon

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun storesTheServersOtherAppsThenOpensHome() {
        val server = startServer()
        try {
            grantStorage()
            val splash = launch(PreLoadActivityvid::class.java)
            // The request runs off the main thread, and the splash finishes itself once it starts
            // Home.
            waitFor("Home") { splash.isFinishing }
            assertEquals(HomeActivityvid::class.java.name, nextActivity(splash)!!.component!!.className)
            val icons = app.getMoreAppIcon()!!
            assertTrue(icons.contains("tamil.videostatus.status.tamilvideostatus"))
            // The app sends its own package, so its own entry must be absent from the stored list.
            assertFalse("the asking app is left out", icons.contains("\"link\":\"${app.packageName}\""))
            assertTrue(app.getMoreAppBanner()!!.contains("banner.png"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aFailedRequestOrNoNetworkOpensHomeToo() {
        // No server is started, so the request fails.
        grantStorage()
        val splash = launch(PreLoadActivityvid::class.java)
        waitFor("Home") { splash.isFinishing }
        assertEquals(HomeActivityvid::class.java.name, nextActivity(splash)!!.component!!.className)
        // After a failure the stored value is an empty string, not null.
        assertEquals("", app.getMoreAppIcon())

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = launch(PreLoadActivityvid::class.java)
        // With no active network, Home is started during setup itself, with no wait.
        assertTrue(offline.isFinishing)
        assertEquals(HomeActivityvid::class.java.name, nextActivity(offline)!!.component!!.className)
    }

    @Test
    fun asksForStorageAndOffersSettingsAfterNeverAskAgain() {
        // Storage is not granted here, so launching asks for it.
        val splash = launch(PreLoadActivityvid::class.java)
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(PERMISSION_REQUEST_CODE, asked.requestCode)
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // Robolectric records the permission request as a started activity. Taking it here lets
        // the later nextActivity see the settings intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextActivity(splash)!!.action)

        // The denial is delivered by hand, as the system would after the request.
        splash.onRequestPermissionsResult(PERMISSION_REQUEST_CODE, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Work posted by the dialog's button runs only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = nextActivity(splash)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        // Nothing else is started after the settings page, Home included.
        assertNull(nextActivity(splash))
    }
}
