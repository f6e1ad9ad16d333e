/*
 * Holds the table and column name strings for the stored video table, from which DBHelpervid
 * builds all of its SQL.
 */
package malayalam.videostatus.status.malayalamvideostatus.dbvid

import android.provider.BaseColumns

object DBContractvid {
    class AllVideoStatusData : BaseColumns {
        companion object {
            val TABLE_ALL_VIDEO = "all_video_table"
            /**
             * p_id is the autoincrement row key, while _id holds the video's own id and may repeat
             * at the table level.
             */
            val COLUMN_P_ID = "p_id"
            val COLUMN_ID = "_id"
            val COLUMN_CAT_ID = "_cat_id"
            val COLUMN_NAME = "_name"
            val COLUMN_THUMB = "_thumb"
            val COLUMN_VIDEO = "_video"
            val COLUMN_RECENT = "_recent"
        }
    }
}
