/*
 * Exercises DBHelpervid through its public calls. Inserting an existing id replaces the row and
 * puts it first in readAllVideoDataRoyal, and DeleteVideo removes a row by id. Category lookup
 * works for both model types, and updateRecentVideo reports whether any row matched.
 */
package malayalam.videostatus.status.malayalamvideostatus

import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavidroyal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DBHelpervidTest {

    private val db = DBHelpervid(app)

    /**
     * id fills both id and videoID, and recent starts at 0.
     */
    private fun royal(id: Int, title: String) = VideoDatavidroyal(id, id, title, "t", "v", 0)

    @Test
    fun aRepeatedIdReplacesTheRowAndMovesItToTheFront() {
        db.insertAllVideo(royal(1, "One"))
        db.insertAllVideo(royal(2, "Two"))
        // Same id as the first insert, so the expected list still has two rows, with this new
        // title in front.
        db.insertAllVideo(royal(1, "One again"))
        assertEquals(listOf("One again", "Two"), db.readAllVideoDataRoyal().map { it.videoTitle })
        assertEquals(1, db.getVideoAvailable(1))
        db.DeleteVideo(1)
        assertEquals(listOf(2), db.readAllVideoData().map { it.id })
    }

    @Test
    fun looksUpByCategory() {
        db.insertAllVideo(VideoDatavid(5, 7, "Seven", "t", "v", 0))
        db.insertAllVideo(VideoDatavid(6, 8, "Eight", "t", "v", 0))
        db.insertAllVideo(royal(9, "Nine"))
        assertEquals(listOf("Seven"), db.getCategoryWiseVideoData(7).map { it.name })
        // A video from the server is stored with its id as its category.
        assertEquals(listOf("Nine"), db.getCategoryWiseVideoData(9).map { it.name })
    }

    @Test
    fun updatesTheRecentMarkOnlyOfAStoredId() {
        db.insertAllVideo(royal(3, "Three"))
        // true means the row with id 3 was updated; id 4 was never inserted, so the same call
        // returns false.
        assertTrue(db.updateRecentVideo(3, 1))
        assertEquals(1, db.readAllVideoData().single().recent)
        assertFalse(db.updateRecentVideo(4, 1))
    }
}
