/*
 * The home screen's callback for a loaded video list, added to the shared progress and error
 * callbacks.
 */
package malayalam.videostatus.status.malayalamvideostatus.viewvid

import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoResponsevidroyal

interface HomeViewvid : BaseViewvid {
    fun successVideoList(data: VideoResponsevidroyal)
}
