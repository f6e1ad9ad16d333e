/*
 * Requests the full video list through requestvid and passes the parsed VideoResponsevidroyal to
 * the view's successVideoList; the view's progress and error callbacks wrap the request.
 */
package malayalam.videostatus.status.malayalamvideostatus.presentervid

import malayalam.videostatus.status.malayalamvideostatus.APIclientvid.APIvid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoResponsevidroyal
import malayalam.videostatus.status.malayalamvideostatus.viewvid.HomeViewvid

class HomePresentervid(val view: HomeViewvid) {

    fun getAllVideovid() =
        requestvid(view, APIvid().getAllVideoRoyal(), VideoResponsevidroyal::class.java) { view.successVideoList(it) }
}
