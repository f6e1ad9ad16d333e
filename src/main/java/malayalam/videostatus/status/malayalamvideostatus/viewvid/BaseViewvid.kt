package malayalam.videostatus.status.malayalamvideostatus.viewvid

/** What every screen that waits for the server shows. */
interface BaseViewvid {
    fun showProgress()
    fun hideProgress()
    fun error(e: Throwable)
}
