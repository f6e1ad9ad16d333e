package malayalam.videostatus.status.malayalamvideostatus.modelvid

/** A video as the database and the Download tab hold it. */
data class VideoDatavid(
    val id: Int,
    val catid: Int,
    val name: String,
    val thumb: String,
    val video: String,
    val recent: Int
)
