package malayalam.videostatus.status.malayalamvideostatus.modelvid

/** The server's answers, parsed with Gson: the fields are the keys of their JSON. */
data class VideoResponsevidroyal(val data: ArrayList<VideoDatavidroyal>)

data class CountResponsevid(val total: String)

data class MoreAppResponsevid(val icon: ArrayList<IconMoreAppvid>, val banner: ArrayList<BannerMoreAppvid>)

data class IconMoreAppvid(val name: String, val image: String, val link: String)

data class BannerMoreAppvid(val image: String, val link: String)
