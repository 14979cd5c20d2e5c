/*
 * Runs AppDataHelper under Robolectric against the application's database. Values written by key
 * must keep one row per key and must still be there in a second session. When a key has no row, or
 * a row of another type, each getter must fall back to a fixed default. Only bass writes may reach
 * the update listener. The listener adds each value it is handed to heard, in call order, so a
 * test can compare the whole sequence of callbacks.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.AppStatics.*
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.SQLiteInit
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.AppDataHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings store in the AppData table of videoplayer-db. */
@RunWith(RobolectricTestRunner::class)
class AppDataHelperTest {
    /**
     * A getter, so every use reads the DaoSession the current application holds.
     */
    private val session get() = (Host.app as App).daoSession
    private val heard = mutableListOf<Any>()
    private val listener = object : AppDataHelper.AppDataUpdateListener {
        override fun bassStrengthChanges(strength: Short) { heard += strength }
        override fun bassEnabled(enabled: Boolean) { heard += enabled }
    }

    @Test fun typedValuesByKeySurviveAndOverwrite() {
        val store = AppDataHelper(session)
        assertTrue(store.insertOrUpdate(BACKGROUND_PLAY, false))
        store.insertOrUpdate(REPEAT, true)
        store.insertOrUpdate(OVERLAY_SIZE, 300)
        store.insertOrUpdate(PLAY_NEXT_SONG, false)
        store.insertOrUpdate(BASS_STRENGTH, 400.toShort())
        store.insertOrUpdate(DEVICE_ID, "old")
        // second writes update the key's row instead of adding one
        store.insertOrUpdate(REPEAT, false)
        store.insertOrUpdate(OVERLAY_SIZE, 320)
        store.insertOrUpdate(BASS_STRENGTH, 700.toShort())
        store.insertOrUpdate(DEVICE_ID, "abc-123")

        // read back through a fresh session, i.e. from the database file
        val again = AppDataHelper(SQLiteInit().getDb(Host.app))
        assertEquals(false, again.getBackgroundPlay())
        assertEquals(false, again.getRepeat())
        assertEquals(320, again.getOverlaySize())
        assertEquals(false, again.getPlayNextSong())
        assertEquals(700.toShort(), again.getBassStrength())
        assertEquals("abc-123", again.getDeviceId())
        // Grouping by KEY shows that overwrites happen in place: REPEAT written true and then
        // false counts 1, where an insert per write would count 2.
        val rows = session.database.rawQuery("SELECT KEY, COUNT(*) FROM APP_DATA GROUP BY KEY", null)
        val counts = HashMap<String, Int>()
        while (rows.moveToNext()) counts[rows.getString(0)] = rows.getInt(1)
        rows.close()
        assertEquals(mapOf(BACKGROUND_PLAY to 1, REPEAT to 1, OVERLAY_SIZE to 1, PLAY_NEXT_SONG to 1,
                BASS_STRENGTH to 1, DEVICE_ID to 1), counts)
    }

    @Test fun defaultsWithoutRowsAndForARowOfAnotherType() {
        val store = AppDataHelper(session)
        // With no rows, each getter gives its own default: background play on, repeat off, overlay
        // 260, bass off, play next on and bass strength 1000.
        assertEquals(true, store.getBackgroundPlay())
        assertEquals(false, store.getRepeat())
        assertEquals(260, store.getOverlaySize())
        assertEquals(false, store.getBassEnabled())
        assertEquals(true, store.getPlayNextSong())
        assertEquals(1000.toShort(), store.getBassStrength())
        assertEquals("", store.getDeviceId())
        // a mistake the getter checks for: the overlay size stored as text leaves no integer
        store.insertOrUpdate(OVERLAY_SIZE, "big")
        assertEquals(260, store.getOverlaySize())
    }

    @Test fun bassWritesTellTheListener() {
        val store = AppDataHelper(session)
        store.setListener(listener)
        // Each bass write of the matching type is reported with the value written, so heard
        // becomes true, 650, false.
        store.insertOrUpdate(BASS_ENABLED, true)
        store.insertOrUpdate(BASS_STRENGTH, 650.toShort())
        store.insertOrUpdate(BASS_ENABLED, false)
        // other keys and other types are not told
        store.insertOrUpdate(REPEAT, true)
        store.insertOrUpdate(OVERLAY_SIZE, 5)
        // BASS_ENABLED given a String is not reported, and getBassEnabled still reads false
        // afterwards.
        store.insertOrUpdate(BASS_ENABLED, "x")
        assertEquals(listOf<Any>(true, 650.toShort(), false), heard)
        assertEquals(false, store.getBassEnabled())
        assertEquals(650.toShort(), store.getBassStrength())
        // null stops the calls
        val before = heard.size
        store.setListener(null)
        // The value is still stored, as the read of 10 shows; only the callback stops.
        store.insertOrUpdate(BASS_STRENGTH, 10.toShort())
        assertEquals(before, heard.size)
        assertEquals(10.toShort(), store.getBassStrength())
    }
}
