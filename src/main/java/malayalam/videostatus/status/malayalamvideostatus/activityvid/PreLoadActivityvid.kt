/*
 * Serves as a splash screen: it makes sure the app's permissions are granted, then either fetches
 * more-app ad data through the presenter or goes straight to the home screen. onCreate sets up the
 * database helper, the ad SDK, an interstitial request and the presenter, and only then calls
 * CheckPrm. That ordering matters because CheckPrm and the permission handler use both context and
 * presenter. The presenter reports back through the PreLoadViewvid callbacks, and success,
 * successMoreApp and error each open HomeActivityvid. A permission result either re-runs CheckPrm
 * or sends the user to the system settings.
 */
package malayalam.videostatus.status.malayalamvideostatus.activityvid

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.appnext.base.Appnext
import com.google.gson.Gson

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.controllervid.IsPermissionsAllowed
import malayalam.videostatus.status.malayalamvideostatus.controllervid.LoadImage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NewIntentWithAnimation
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PERMISSION_REQUEST_CODE
import malayalam.videostatus.status.malayalamvideostatus.controllervid.RequestPermission
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.setMoreAppBanner
import malayalam.videostatus.status.malayalamvideostatus.controllervid.setMoreAppIcon
import malayalam.videostatus.status.malayalamvideostatus.controllervid.setTotalVideo
import malayalam.videostatus.status.malayalamvideostatus.controllervid.isNetworkConnectionAvailable
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.CountResponsevid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.MoreAppResponsevid
import malayalam.videostatus.status.malayalamvideostatus.presentervid.PreLoadPresentervid
import malayalam.videostatus.status.malayalamvideostatus.viewvid.PreLoadViewvid

class PreLoadActivityvid : AppCompatActivity(), PreLoadViewvid {

    /**
     * Holds this activity once onCreate assigns it; the permission handler casts it back to
     * Activity.
     */
    lateinit var context: Context
    lateinit var dbHelper: DBHelpervid
    /**
     * Must be assigned before CheckPrm runs, or the lateinit access throws.
     */
    lateinit var presenter: PreLoadPresentervid

    /**
     * Saves the total video count before leaving the splash for Home.
     */
    override fun success(data: CountResponsevid) {
        setTotalVideo(data.total)
        NewIntentWithAnimation(this, HomeActivityvid::class.java, true, true)
    }

    /**
     * The icon and banner data are serialized to JSON strings with Gson before they are passed to
     * the setters.
     */
    override fun successMoreApp(data: MoreAppResponsevid) {
        setMoreAppIcon(Gson().toJson(data.icon))

        setMoreAppBanner(Gson().toJson(data.banner))

        NewIntentWithAnimation(this, HomeActivityvid::class.java, true, true)
    }

    /**
     * A failed request still leads to Home, so the splash does not stay on screen after an error.
     */
    override fun error(e: Throwable) {
        NewIntentWithAnimation(this, HomeActivityvid::class.java, true, true)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    /**
     * Re-entered from the permission result and from the dialog's cancel button, so a denied
     * permission is requested again until it is granted.
     */
    fun CheckPrm() {
        if (IsPermissionsAllowed(this)) {
            // Without a network connection no request is made, so Home is opened at once.
            if (isNetworkConnectionAvailable(this)) {
                presenter.getMoreAppAds(packageName)
            } else {
                NewIntentWithAnimation(this, HomeActivityvid::class.java, true, true)
            }
        } else {
            RequestPermission(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> run {
                // Android delivers empty arrays when the request is interrupted; nothing is done
                // then.
                if (permissions.isEmpty())
                    return

                // an empty result counts as granted
                val granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                var hasNeverAskAgain = false

                if (!granted) {
                    // A rationale of true means the permission was denied but can be asked for
                    // again. False with the permission not granted means "don't ask again" is set,
                    // so only Settings can grant it.
                    for (s in permissions) {
                        val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, s)
                        if (showRationale) {
                            Log.e("denied", s)

                        } else {
                            if (ActivityCompat.checkSelfPermission(context, s) == PackageManager.PERMISSION_GRANTED)
                                Log.e("allowed", s)
                            else {
                                Log.e("set to never ask again", s)
                                hasNeverAskAgain = true
                            }
                        }
                    }
                }

                // The dialog cannot be dismissed; "Setting" opens this app's details page, and
                // cancel loops back to CheckPrm.
                if (hasNeverAskAgain) {
                    AlertDialog.Builder(context)
                        .setTitle(getString(R.string.permissions_required))
                        .setMessage(getString(R.string.You_have_forcefully_denied_some_of_the_required_permissions) +
                                getString(R.string.for_this_action_Please_open_settings_go_to_permissions_and_allow_them))
                        .setPositiveButton("Setting") { _, _ ->
                            val i = Intent()
                            i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // Builds a "package:" URI with this app's package name, which selects
                            // its own details page.
                            val uri = Uri.fromParts("package", context.packageName, null)
                            i.data = uri
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(i)
                        }
                        .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                            CheckPrm()
                        }
                        .setCancelable(false)
                        .create()
                        .show()
                } else {
                    // With no "don't ask again" case, CheckPrm continues to the network check if
                    // everything is granted, or asks again.
                    CheckPrm()
                }
                return
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_loadvid)
        context = this
        dbHelper = DBHelpervid(context)
        Appnext.init(context)

        val imgLogo = findViewById<ImageView>(R.id.imgSplash)
        LoadImage(this, R.drawable.splashvid, imgLogo)
        GlobalAdsvid.getObject().requestInterstitialFB(this)
        presenter = PreLoadPresentervid(this)
            // Called last, after context and presenter are set.
            CheckPrm()
    }

}
