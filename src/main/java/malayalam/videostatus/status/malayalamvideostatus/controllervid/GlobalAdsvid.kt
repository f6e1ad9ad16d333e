/*
 * Loads Audience Network ads into the caller's layouts and keeps one interstitial ready, all
 * through the single instance that getObject returns. Each load method first hides its slot, then
 * builds the ad from a placement id read from the string resources. When the ad loads, show swaps
 * its rendered view into the container and makes the slot visible. The interstitial lives in a
 * field: requestInterstitialFB writes it and showFullScreenAds reads it, so a request has to come
 * before a show. Native load errors go to an empty onError, so the slot just stays hidden.
 */
package malayalam.videostatus.status.malayalamvideostatus.controllervid

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.facebook.ads.AbstractAdListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView

import malayalam.videostatus.status.malayalamvideostatus.R

/**
 * The ad slots, through Audience Network. A slot stays hidden until its ad has loaded; the
 * placement ids are the fb_* settings.
 */
class GlobalAdsvid private constructor() {

    /**
     * Replaced by every requestInterstitialFB. While it is still null, showFullScreenAds returns
     * without doing anything.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * The ad is built on the application context, but the listener captures activity so that a
     * dismissal can start the next request with it.
     */
    fun requestInterstitialFB(activity: Activity) {
        interstitialAd = InterstitialAd(activity.applicationContext, activity.getString(R.string.fb_interstitial_id))
        interstitialAd!!.setAdListener(object : AbstractAdListener() {
            override fun onInterstitialDismissed(ad: Ad?) {
                // The shown ad is used up, so the next one is requested.
                requestInterstitialFB(activity)
            }
        })
        interstitialAd!!.loadAd()
    }

    /** Shows the interstitial only when it has loaded. */
    fun showFullScreenAds(activity: Activity) {
        // If the ad has not loaded yet or is invalidated, the call is skipped without a word.
        // Nothing is requested here, so the next ad comes only from a dismissal or another
        // requestInterstitialFB.
        val ad = interstitialAd ?: return
        if (ad.isAdLoaded && !ad.isAdInvalidated) ad.show()
    }

    /**
     * A null activity returns before anything is hidden. Both nativeView and appNextLayout are
     * hidden, but show makes only nativeView visible again, so appNextLayout stays gone even after
     * the ad loads.
     */
    fun loadFbNativeAd(activity: Activity?, container: NativeAdLayout, nativeView: LinearLayout, appNextLayout: View) {
        if (activity == null) return
        nativeView.visibility = View.GONE
        appNextLayout.visibility = View.GONE
        val nativeAd = NativeAd(activity, activity.getString(R.string.fb_native_id))
        nativeAd.setAdListener(NativeLoadedListener {
            show(container, nativeView, NativeAdView.render(activity, nativeAd))
        })
        nativeAd.loadAd()
    }

    /**
     * Same flow as loadFbNativeAd, with the native banner template at HEIGHT_100; there is no
     * second layout to hide.
     */
    fun loadNativeBannerAdsFB(activity: Activity?, container: NativeAdLayout, nativeView: LinearLayout) {
        if (activity == null) return
        nativeView.visibility = View.GONE
        val nativeBannerAd = NativeBannerAd(activity, activity.getString(R.string.fb_native_banner_id))
        nativeBannerAd.setAdListener(NativeLoadedListener {
            show(container, nativeView, NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100))
        })
        nativeBannerAd.loadAd()
    }

    /**
     * bannerView is both the container and the slot: show clears its children, adds the AdView and
     * then makes it visible.
     */
    fun loadBannerFB(context: Context, bannerView: LinearLayout) {
        bannerView.visibility = View.GONE
        val adView = AdView(context, context.getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50)
        adView.setAdListener(object : AbstractAdListener() {
            override fun onAdLoaded(ad: Ad?) {
                show(bannerView, bannerView, adView)
            }
        })
        adView.loadAd()
    }

    /**
     * Removing the old views first means that a second load replaces the earlier ad instead of
     * stacking a new one under it.
     */
    private fun show(container: ViewGroup, slot: View, adView: View) {
        container.removeAllViews()
        container.addView(adView)
        slot.visibility = View.VISIBLE
    }

    /**
     * Turns NativeAdListener into a single callback: only onAdLoaded acts, and the other four
     * events are ignored.
     */
    private class NativeLoadedListener(val onLoaded: () -> Unit) : NativeAdListener {
        override fun onAdLoaded(ad: Ad?) = onLoaded()
        override fun onMediaDownloaded(ad: Ad?) {}
        override fun onError(ad: Ad?, error: AdError?) {}
        override fun onAdClicked(ad: Ad?) {}
        override fun onLoggingImpression(ad: Ad?) {}
    }

    companion object {
        private val globalAds = GlobalAdsvid()

        /** Counts screen openings; the full-screen ad shows when it comes back to 0. */
        var count = 0

        fun getObject(): GlobalAdsvid = globalAds
    }
}
