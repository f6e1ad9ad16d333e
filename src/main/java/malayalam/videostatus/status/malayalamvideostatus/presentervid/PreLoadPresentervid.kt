/*
 * Asks the server for the more-apps icons and banners for the given package name, using the shared
 * requestvid path, and hands the parsed MoreAppResponsevid to successMoreApp.
 */
package malayalam.videostatus.status.malayalamvideostatus.presentervid

import malayalam.videostatus.status.malayalamvideostatus.APIclientvid.APIvid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.MoreAppResponsevid
import malayalam.videostatus.status.malayalamvideostatus.viewvid.PreLoadViewvid

class PreLoadPresentervid(val view: PreLoadViewvid) {

    fun getMoreAppAds(packageName: String) =
        requestvid(view, APIvid().getMoreAppAds(packageName), MoreAppResponsevid::class.java) { view.successMoreApp(it) }
}
