/*
 * The splash screen's callbacks: one for a count answer and one for a more-apps answer, added to
 * the shared progress and error callbacks.
 */
package malayalam.videostatus.status.malayalamvideostatus.viewvid

import malayalam.videostatus.status.malayalamvideostatus.modelvid.CountResponsevid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.MoreAppResponsevid

interface PreLoadViewvid : BaseViewvid {
    fun success(data: CountResponsevid)
    fun successMoreApp(data: MoreAppResponsevid)
}
