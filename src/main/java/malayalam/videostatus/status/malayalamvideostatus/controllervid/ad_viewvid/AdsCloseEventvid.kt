/*
 * Declares a single no-argument callback, adsCloseListener, for implementers to supply.
 */
package malayalam.videostatus.status.malayalamvideostatus.controllervid.ad_viewvid

interface AdsCloseEventvid {
    fun adsCloseListener()
}
