/*
 * Tests MediaHelper against the videoplayer-db tables under Robolectric. The first three tests
 * work through the App's own DAO session and cover five behaviours: splitting rows by type into
 * videos and audios, the six sort orders, how insertIfNotExists treats a path already stored,
 * update and delete results, and lookups by ids taken from a Playlists playlist. The last test
 * builds a VIDEO table of an older shape by hand, then reads and writes it through a new session
 * from SQLiteInit. Rows come from `video`, which backs each row with a real file unless a path is
 * passed in, because a row whose file is missing is treated differently on insert.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.SQLiteInit
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.DaoMaster
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper.AUDIO
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper.VIDEO
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The rules of the media rows in videoplayer-db, through the App's own session. */
@RunWith(RobolectricTestRunner::class)
class MediaHelperTest {
    /**
     * Holds the media files whose paths become each row's DATA; JUnit removes it after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Lazy, so the App's daoSession is first read inside a test method rather than when the test
     * class is built.
     */
    private val helper by lazy { MediaHelper(app.daoSession) }

    /**
     * Builds an unsaved row; with no data it writes a file named after the row, containing that
     * name, so the path exists, e.g. video("va") gives tmp/va holding "va"; a given data path is
     * used as it is, whether or not the file exists.
     */
    private fun video(name: String, type: Int = VIDEO, duration: Long = 0, size: Long = 0, data: String? = null) = Video().also {
        it.name = name; it.type = type; it.duration = duration; it.size = size
        it.data = data ?: File(tmp.root, name).apply { writeText(name) }.path
    }

    /**
     * Joins names with spaces so a whole order can be compared as one string.
     */
    private fun names(rows: List<Video>) = rows.joinToString(" ") { it.name }

    @Test fun typeFilterAndEachOrder() {
        // inserted b, a, c: each order differs from the table's and from the others
        for ((n, d, s) in listOf(Triple("b", 300L, 10L), Triple("a", 100L, 30L), Triple("c", 200L, 20L))) {
            // Triples are (name, duration, size): b 300/10, a 100/30, c 200/20, with a video and
            // an audio row for each.
            assertTrue(helper.insertIfNotExists(video("v$n", VIDEO, d, s)))
            assertTrue(helper.insertIfNotExists(video("s$n", AUDIO, d, s)))
        }
        // Compared as sets because the order of the plain videos and audios lists is not asserted.
        assertEquals(setOf("va", "vb", "vc"), helper.videos.map { it.name }.toSet())
        assertEquals(setOf("sa", "sb", "sc"), helper.audios.map { it.name }.toSet())
        // Each inner list is a prefix and three getters bound to helper, taken apart into four
        // components.
        for ((p, byName, byDuration, bySize) in listOf(
                listOf("v", helper::getVideosOrderByName, helper::getVideosOrderByDuration, helper::getVideosOrderBySize),
                listOf("s", helper::getAudiosOrderByName, helper::getAudiosOrderByDuration, helper::getAudiosOrderBySize))) {
            // The mixed list is typed List<Any>, so each getter comes back as Any and is cast to
            // the Boolean-to-list function it is.
            @Suppress("UNCHECKED_CAST")
            fun order(f: Any?, asc: Boolean) = names((f as (Boolean) -> List<Video>)(asc))
            assertEquals("${p}a ${p}b ${p}c", order(byName, true))
            assertEquals("${p}c ${p}b ${p}a", order(byName, false))
            // Durations are a 100, c 200, b 300, so ascending gives a c b.
            assertEquals("${p}a ${p}c ${p}b", order(byDuration, true))
            assertEquals("${p}b ${p}c ${p}a", order(byDuration, false))
            // Sizes are b 10, c 20, a 30, so ascending gives b c a.
            assertEquals("${p}b ${p}c ${p}a", order(bySize, true))
            assertEquals("${p}a ${p}c ${p}b", order(bySize, false))
        }
    }

    @Test fun insertIfNotExistsKeepsDropsOrAdds() {
        val first = video("clip.mp4", duration = 1000)
        assertTrue(helper.insertIfNotExists(first))
        // Same path as first but a new name and duration, to test how a path already stored is
        // handled.
        val again = video("renamed.mp4", duration = 2000, data = first.data)
        // Returns true even though, as the next lines show, nothing is added or changed.
        assertTrue(helper.insertIfNotExists(again))
        assertEquals("the row with that path is kept as it was", "clip.mp4", names(helper.videos))
        // The insert set the id on first, and the stored row still carries it.
        assertEquals(first.id, helper.videos[0].id)
        assertEquals(1000L, helper.videos[0].duration)

        // A path not yet stored adds a second row.
        assertTrue(helper.insertIfNotExists(video("other.mp4")))
        assertEquals(setOf("clip.mp4", "other.mp4"), helper.videos.map { it.name }.toSet())

        // With its file deleted, a second insert of the same path removes the stored row and does
        // not add the new one.
        File(first.data).delete()
        assertTrue(helper.insertIfNotExists(video("clip.mp4", data = first.data)))
        assertEquals("a row whose file is gone is dropped", "other.mp4", names(helper.videos))
        // Once no row has the path, the insert adds it even though the file is still missing.
        assertTrue(helper.insertIfNotExists(video("clip.mp4", data = first.data)))
        assertEquals(setOf("clip.mp4", "other.mp4"), helper.videos.map { it.name }.toSet())
    }

    @Test fun updateDeleteAndRowsByIdsAsPlaylistsKeepThem() {
        val rows = listOf(video("a.mp4"), video("b.mp4"), video("c.mp3", AUDIO))
        rows.forEach { helper.insertIfNotExists(it) }
        // Takes a, b and c apart after the inserts, so they carry their new ids.
        val (a, b, c) = rows

        a.name = "a2.mp4"
        // The row holds its key from the insert, so update returns true; c does not appear below
        // because it is audio.
        assertTrue(helper.update(a))
        assertEquals(setOf("a2.mp4", "b.mp4"), helper.videos.map { it.name }.toSet())
        assertFalse("a row never stored has no key to update", helper.update(video("x.mp4")))
        assertFalse(helper.delete(video("y.mp4")))

        // a playlist's ids, read back from Prefs, find their rows, audio as well as video
        Playlists.newPlaylist(Playlists.PLAYLISTS_VIDEO, "Mine", c.id)
        // The playlist now holds c.id then a.id.
        Playlists.addToPlaylist("Mine", a.id)
        // getVideos by ids returns rows of both types.
        assertEquals(setOf("a2.mp4", "c.mp3"), helper.getVideos(Playlists.getPlaylistSongs("Mine")).map { it.name }.toSet())
        // An id with no row yields an empty list, not an error.
        assertEquals(emptyList<Video>(), helper.getVideos(listOf(999L)))

        assertTrue(helper.delete(b))
        assertEquals(listOf("a2.mp4"), helper.videos.map { it.name })
        assertEquals(listOf("c.mp3"), helper.audios.map { it.name })
        // Once deleted, b's id no longer finds a row.
        assertEquals(emptyList<Video>(), helper.getVideos(listOf(b.id)))
    }

    @Test fun anOldVideoTableKeepsItsRowsInTheSharedColumns() {
        // an older VIDEO table: without ARTIST..THUMBNAIL, with a column since dropped
        app.openOrCreateDatabase("videoplayer-db", 0, null).use { db ->
            db.execSQL("CREATE TABLE VIDEO (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, OLD TEXT, DATA TEXT," +
                    " DURATION INTEGER NOT NULL, SIZE INTEGER NOT NULL, TYPE INTEGER NOT NULL)")
            // Row 3 is a video and row 7 is audio, as the asserts that follow read them back.
            db.execSQL("INSERT INTO VIDEO VALUES (3, 'a.mp4', 'x', '/m/a.mp4', 1000, 10, 1), (7, 's.mp3', 'y', '/m/s.mp3', 2000, 20, 0)")
            // The stored version already equals DaoMaster.SCHEMA_VERSION, so the version number
            // gives no sign that the table has an older shape.
            db.version = DaoMaster.SCHEMA_VERSION
        }
        // A new MediaHelper over a session from SQLiteInit, not the App's cached daoSession.
        val old = MediaHelper(SQLiteInit().getDb(app))
        val v = old.videos.single()
        // The shared columns keep their values, OLD is not read, and ARTIST, absent from the old
        // table, reads as null.
        assertEquals(listOf(3L, "a.mp4", "/m/a.mp4", 1000L, 10L, null), listOf(v.id, v.name, v.data, v.duration, v.size, v.artist))
        assertEquals(listOf(7L, "s.mp3"), old.audios.map { listOf(it.id, it.name) }.single())

        // the migrated table takes new rows, and opening it again keeps them all
        val s = video("t.mp3", AUDIO).apply { artist = "Me"; thumbnail = "/t.png" }
        assertTrue(old.insertIfNotExists(s))
        // The new id continues past the highest existing id, 7.
        assertTrue(s.id!! > 7)
        // Opening a second time must keep the old rows and the new one with its artist.
        val again = MediaHelper(SQLiteInit().getDb(app))
        assertEquals(listOf("a.mp4"), again.videos.map { it.name })
        // Sorted by name: the old audio row with no artist, then the new one with artist "Me".
        assertEquals(listOf("s.mp3" to null, "t.mp3" to "Me"), again.getAudiosOrderByName(true).map { it.name to it.artist })
    }
}
