/*
 * Keeps a local SQLite table of videos and reads it back as lists of VideoDatavid or
 * VideoDatavidroyal. Both insert overloads first count rows with the same video id through
 * getVideoAvailable and remove them through DeleteVideo, so re-inserting a video replaces its row.
 * The replacement row gets a new, higher p_id. The full readers sort by p_id descending, which
 * puts the latest inserts first. Readers whose query throws an SQLiteException create the table
 * and return an empty list. Any schema version change, up or down, drops the table and recreates
 * it empty.
 */
package malayalam.videostatus.status.malayalamvideostatus.dbvid

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import java.util.ArrayList

import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavidroyal

class DBHelpervid(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    companion object {
        val DATABASE_NAME = "KhushiStatusMalayalamDatabase.db"
        /**
         * Raising or lowering this value runs onUpgrade or onDowngrade, which both discard every
         * stored video.
         */
        val DATABASE_VERSION = 1
        /**
         * No uniqueness is declared on _id; one row per video id is kept only by insertAllVideo
         * deleting before it inserts.
         */
        private val SQL_CREATE_ALL_VIDEO =
                "CREATE TABLE IF NOT EXISTS " + DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO + " (" +
                        DBContractvid.AllVideoStatusData.COLUMN_P_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        DBContractvid.AllVideoStatusData.COLUMN_ID + " INTEGER," +
                        DBContractvid.AllVideoStatusData.COLUMN_CAT_ID + " INTEGER," +
                        DBContractvid.AllVideoStatusData.COLUMN_NAME + " TEXT," +
                        DBContractvid.AllVideoStatusData.COLUMN_THUMB + " TEXT," +
                        DBContractvid.AllVideoStatusData.COLUMN_VIDEO + " TEXT," +
                        DBContractvid.AllVideoStatusData.COLUMN_RECENT + " INTEGER)"
        private val SQL_DELETE_ALL_VIDEO_ENTRIES =
                "DROP TABLE IF EXISTS " + DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO
    }

    /**
     * Removes every row whose _id equals id; the Int is concatenated straight into the statement.
     */
    fun DeleteVideo(id: Int) {
        val db = writableDatabase
        db.execSQL("DELETE FROM " + DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO + " WHERE " + DBContractvid.AllVideoStatusData.COLUMN_ID + " = " + id)
    }

    /**
     * Returns the number of rows holding this video id. A result of 0 means the video is absent,
     * and insertAllVideo uses it to decide whether to delete first.
     */
    fun getVideoAvailable(id: Int): Int {
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select count(*) FROM " + DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO + " WHERE " + DBContractvid.AllVideoStatusData.COLUMN_ID + " = " + id, null)
        } catch (e: SQLiteException) {
        }
        val count = if (cursor!!.moveToFirst()) {
            // The column is looked up by the literal name count(*), which is the name SQLite gives
            // an unaliased expression.
            cursor.getInt(cursor.getColumnIndex("count(*)"))
        } else 0
        cursor.close()
        return count
    }

    /**
     * Returns all stored videos, latest insert first. Example: inserting ids 5 then 9 gives [9,
     * 5]; inserting 5 again deletes its row and adds a new one with a higher p_id, giving [5, 9].
     */
    fun readAllVideoData(): ArrayList<VideoDatavid> {
        val arrayList = ArrayList<VideoDatavid>()
        val db = this.writableDatabase
        val cursor: Cursor = try {
            db.rawQuery("SELECT * FROM " + DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO + " ORDER BY " + DBContractvid.AllVideoStatusData.COLUMN_P_ID + " DESC", null)
        } catch (e: SQLiteException) {
            // A failed query, such as one on a missing table, creates the table so that later
            // calls find it, then returns an empty list.
            db.execSQL(SQL_CREATE_ALL_VIDEO)
            return ArrayList()
        }
        // On an empty table moveToFirst is false, the loop is skipped and the empty list is
        // returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val id = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_ID))
                val catid = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_CAT_ID))
                val name = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_NAME))
                val thumb = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_THUMB))
                val video = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_VIDEO))
                val recent = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_RECENT))
                arrayList.add(VideoDatavid(id, catid, name, thumb, video, recent))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return arrayList
    }

    /**
     * Runs the same query and ordering as readAllVideoData but builds VideoDatavidroyal objects,
     * ignoring the stored category column.
     */
    fun readAllVideoDataRoyal(): ArrayList<VideoDatavidroyal> {
        val arrayList = ArrayList<VideoDatavidroyal>()
        val db = this.writableDatabase
        val cursor: Cursor = try {
            db.rawQuery("SELECT * FROM " + DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO + " ORDER BY " + DBContractvid.AllVideoStatusData.COLUMN_P_ID + " DESC", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_ALL_VIDEO)
            return ArrayList()
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val id = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_ID))
                val name = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_NAME))
                val thumb = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_THUMB))
                val video = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_VIDEO))
                val recent = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_RECENT))
                // The video id is used for both id fields of the royal model
                arrayList.add(VideoDatavidroyal(id, id, name, thumb, video, recent))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return arrayList
    }

    /**
     * Returns only rows whose _cat_id equals catId; with no ORDER BY, the row order is whatever
     * SQLite yields.
     */
    fun getCategoryWiseVideoData(catId: Int): ArrayList<VideoDatavid> {
        val arrayList = ArrayList<VideoDatavid>()
        val db = this.writableDatabase
        val cursor: Cursor = try {
            db.rawQuery("SELECT * FROM " + DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO + " WHERE " + DBContractvid.AllVideoStatusData.COLUMN_CAT_ID + " = " + catId, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_ALL_VIDEO)
            return ArrayList()
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val id = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_ID))
                val catid = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_CAT_ID))
                val name = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_NAME))
                val thumb = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_THUMB))
                val video = cursor.getString(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_VIDEO))
                val recent = cursor.getInt(cursor.getColumnIndex(DBContractvid.AllVideoStatusData.COLUMN_RECENT))
                arrayList.add(VideoDatavid(id, catid, name, thumb, video, recent))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return arrayList
    }

    /**
     * SQLiteOpenHelper calls this the first time the database file is created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ALL_VIDEO)
    }

    /**
     * Any version change drops the table and rebuilds it empty, so stored videos are not migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(SQL_DELETE_ALL_VIDEO_ENTRIES)
        onCreate(db)
    }

    /**
     * Routing downgrades through onUpgrade wipes the table, where SQLiteOpenHelper's default
     * onDowngrade would throw instead.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * The recent column is always written as 0, so replacing a video clears any recent value it
     * had. The method always returns true.
     */
    @Throws(SQLiteConstraintException::class)
    fun insertAllVideo(data: VideoDatavid): Boolean {
        val db = writableDatabase
        // Replace an existing entry with the same id
        if (getVideoAvailable(data.id) != 0)
            DeleteVideo(data.id)

        val values = ContentValues()
        values.put(DBContractvid.AllVideoStatusData.COLUMN_ID, data.id)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_CAT_ID, data.catid)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_NAME, data.name)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_THUMB, data.thumb)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_VIDEO, data.video)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_RECENT, 0)

        db.insert(DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO, null, values)
        return true
    }

    /**
     * videoID is written to both _id and _cat_id. Example: videoID 42 is stored with _id 42 and
     * _cat_id 42, so getCategoryWiseVideoData(42) would return it.
     */
    @Throws(SQLiteConstraintException::class)
    fun insertAllVideo(data: VideoDatavidroyal): Boolean {
        val db = writableDatabase
        if (getVideoAvailable(data.videoID) != 0)
            DeleteVideo(data.videoID)

        val values = ContentValues()
        values.put(DBContractvid.AllVideoStatusData.COLUMN_ID, data.videoID)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_CAT_ID, data.videoID)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_NAME, data.videoTitle)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_THUMB, data.thumbUrl)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_VIDEO, data.videoUrl)
        values.put(DBContractvid.AllVideoStatusData.COLUMN_RECENT, 0)

        db.insert(DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO, null, values)
        return true
    }

    /**
     * Sets recent on every row with this video id and returns true when at least one row changed.
     * An id that is not stored updates 0 rows and yields false.
     */
    fun updateRecentVideo(id: Int, recent: Int): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(DBContractvid.AllVideoStatusData.COLUMN_RECENT, recent)
        val check = db.update(DBContractvid.AllVideoStatusData.TABLE_ALL_VIDEO, values, DBContractvid.AllVideoStatusData.COLUMN_ID + " = " + id, null)
        // Closes the connection after the update; later calls reopen it through writableDatabase.
        db.close()
        return check >= 1
    }
}
