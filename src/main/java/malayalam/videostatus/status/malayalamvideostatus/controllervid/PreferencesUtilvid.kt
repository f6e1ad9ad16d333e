/*
 * Stores a few app values in one private SharedPreferences file, named after the app_name string
 * with spaces turned into underscores. Every getter and setter opens that same file through
 * getSharedPreferences(), so all of them share one store. The key strings declared at the top are
 * the preference keys. Getters fall back to "" or false when a key was never set.
 */
package malayalam.videostatus.status.malayalamvideostatus.controllervid

import android.content.Context
import android.content.SharedPreferences

import malayalam.videostatus.status.malayalamvideostatus.R

val TotalCategory = "TotalCategory"
val TotalVideo = "TotalVideo"
val MoreAppIcon = "MoreAppIcon"
val MoreAppBanner = "MoreAppBanner"
val IsCategory = "IsCategory"
val IsVideo = "IsVideo"

/**
 * The file name is derived from the app_name resource, e.g. "My App" becomes "My_App", so changing
 * that string points every getter at a new, empty file.
 */
fun Context.getSharedPreferences(): SharedPreferences {
    return getSharedPreferences(getString(R.string.app_name).replace(" ", "_"), Context.MODE_PRIVATE)
}

fun Context.getMoreAppIcon(): String? {
    return getSharedPreferences().getString(MoreAppIcon, "")
}

fun Context.setMoreAppBanner(data: String) {
    val editor = getSharedPreferences().edit()
    editor.putString(MoreAppBanner, data)
    // commit() writes synchronously and blocks until the value is on disk.
    editor.commit()
}

fun Context.getMoreAppBanner(): String? {
    return getSharedPreferences().getString(MoreAppBanner, "")
}

fun Context.setIsVideo(data: Boolean) {
    val editor = getSharedPreferences().edit()
    editor.putBoolean(IsVideo, data)
    editor.commit()
}

fun Context.getIsVideo(): Boolean? {
    // Returns false when the key was never written, never null.
    return getSharedPreferences().getBoolean(IsVideo, false)
}

fun Context.setTotalVideo(data: String) {
    val editor = getSharedPreferences().edit()
    editor.putString(TotalVideo, data)
    editor.commit()
}

fun Context.getTotalVideo(): String? {
    return getSharedPreferences().getString(TotalVideo, "")
}

fun Context.setMoreAppIcon(data: String) {
    val editor = getSharedPreferences().edit()
    editor.putString(MoreAppIcon, data)
    editor.commit()
}
