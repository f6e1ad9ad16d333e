/*
 * Top-level helpers that the screens share: the storage permission check and request, network
 * state, Glide image loading, activity starts with an optional transition, toasts, HTML decoding
 * and long values in shared preferences. Both start helpers follow the same order: start the
 * target, set the forward transition, then finish the caller if isFinish is true.
 */
package malayalam.videostatus.status.malayalamvideostatus.controllervid

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide

import malayalam.videostatus.status.malayalamvideostatus.R

/**
 * Passed to requestPermissions, so the result callback can tell this request apart by its code.
 */
const val PERMISSION_REQUEST_CODE = 200
const val INTENT_DATA = "INTENT_DATA"
const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id="

/** Every ADS_POSITION-th row of a list, but not the first, is an ad cell. */
const val ADS_POSITION = 5
const val CELL_TYPE_DATA = 0
const val CELL_TYPE_AD = 1

/** The players write their downloads to the public Downloads folder. */
private val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * True only when every entry of PERMISSIONS is granted; with its single entry, that is the
 * write-storage permission.
 */
fun IsPermissionsAllowed(activity: Activity): Boolean {
    return PERMISSIONS.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
}

fun RequestPermission(activity: Activity) {
    ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE)
}

/**
 * False both when there is no active network and when there is one that is not connected.
 */
fun isNetworkConnectionAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

/** image is a drawable id or a URL. */
fun LoadImage(activity: Activity, image: Any?, imageView: ImageView) {
    Glide.with(activity).load(image).into(imageView)
}

fun NewIntentWithAnimation(activity: Activity, target: Class<*>, isAnimation: Boolean, isFinish: Boolean) {
    activity.startActivity(Intent(activity, target))
    NextPreviousAnimation(activity, true, isAnimation)
    if (isFinish) activity.finish()
}

/**
 * The HashMap is Serializable, so it travels whole as a single extra under INTENT_DATA, and the
 * receiver has to read it back with that key.
 */
fun NewIntentWithData(activity: Activity, target: Class<*>, data: HashMap<String, Any>, isAnimation: Boolean, isFinish: Boolean) {
    activity.startActivity(Intent(activity, target).putExtra(INTENT_DATA, data))
    NextPreviousAnimation(activity, true, isAnimation)
    if (isFinish) activity.finish()
}

/**
 * overridePendingTransition applies to the startActivity or finish just before it. isNext picks
 * slide-in with fade-out going forward, and fade-in with slide-out going back.
 */
fun NextPreviousAnimation(activity: Activity, isNext: Boolean, isAnimation: Boolean) {
    if (!isAnimation) return
    if (isNext) activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out)
    else activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right)
}

fun ToastMessage(activity: Activity, message: String) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}

fun onClickQureka(activity: Activity) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.qureka_url))))
}

/**
 * Tags are stripped and entities decoded, so "A &amp; B" becomes "A & B".
 */
fun html_decode(text: String): String {
    return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}

/**
 * A key that was never stored reads as 0.
 */
fun getLong(context: Context, key: String): Long {
    return context.getSharedPreferences().getLong(key, 0)
}

/**
 * commit writes synchronously, so a getLong right after this call already sees the value.
 */
fun putLong(context: Context, key: String, value: Long) {
    context.getSharedPreferences().edit().putLong(key, value).commit()
}
