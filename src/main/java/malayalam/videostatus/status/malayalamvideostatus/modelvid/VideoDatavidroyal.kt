package malayalam.videostatus.status.malayalamvideostatus.modelvid

/** A video of the server's list; the fields are the keys of its JSON. */
data class VideoDatavidroyal(
    val id: Int,
    val videoID: Int,
    val videoTitle: String,
    val thumbUrl: String,
    val videoUrl: String,
    val recent: Int
)
