/*
 * Drives the player screen end to end under Robolectric. Each test writes media files into a
 * temporary folder, launches the main screen, taps a row in a tab, and opens the player activity
 * from the intent that tap started. playFor and until move the clock, idling the main looper
 * through Host and draining every other live looper so the player's own threads make progress.
 * Assertions read both the screen (texts, icons, visibility) and the static fields on
 * PlayerService (videos, currentPosition, player, isRepeat). That state outlives a test, so
 * Host.reset runs after each one.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import android.graphics.Color
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import android.os.Looper
import org.robolectric.shadows.ShadowLooper
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Lets [ms] of the clock pass in steps, each giving the player's threads time to catch up, as a device's would. */
internal fun playFor(ms: Long) = repeat((ms / 20).toInt()) {
    // The time is cut into whole 20 ms steps and the remainder dropped, so playFor(50) runs two
    // steps (40 ms) and anything under 20 runs none.
    Host.idle(20)
    // Runs twice per step because a message handled on one background looper can post to another.
    // The main looper is left out since Host.idle covers it, dead threads are skipped, and
    // runCatching stops one failing looper from halting the rest.
    repeat(2) { ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() && it.thread.isAlive }.forEach { runCatching { shadowOf(it).idle() } } }
}

/** Media files in [dir] (name to millis), the stand-in MediaStore over them, and the app started. */
internal fun library(dir: File, vararg media: Pair<String, Int>): MainActivity {
    // Each pair is a file name and a length in milliseconds, written into dir before the media
    // store is pointed at that folder.
    media.forEach { Host.wav(File(dir, it.first), it.second) }
    Host.mediaStore(dir)
    Host.grantStorage()
    return Host.launch().get()
}

/**
 * Collects the text of every TextView at or below v, depth-first. Buttons and EditTexts count as
 * TextViews, and views that are neither a TextView nor a ViewGroup add nothing.
 */
internal fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The row of [list] that shows [name]. */
internal fun row(list: RecyclerView, name: String): View {
    // A RecyclerView only creates its row views during layout, so the list is measured and laid
    // out against a fixed 1000 by 4000 box. A second pass lets rows added by the first settle.
    repeat(2) { list.measure(0, 0); list.layout(0, 0, 1000, 4000) }
    // first throws when no laid-out row shows name, which fails the test at once. Only rows that
    // fit the 4000-pixel height exist to be found.
    return (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }
}

/** Opens the tab by its Home tile, taps the row that shows [name], and opens the player it starts. */
internal fun play(main: MainActivity, tile: Int, name: String): PlayerActivity {
    // The tile's click switches the pager, and a second of idle lets the tab's fragment create its
    // view before it is read.
    main.findViewById<View>(tile).performClick()
    Host.idle(1000)
    // The fragment at the pager's current index is the tab the tile opened; view!! fails if that
    // fragment has no view yet.
    val page = main.fragments[main.findViewById<ViewPager>(R.id.viewPager).currentItem].view!!
    // find returns the first RecyclerView in depth-first order, so on a page with several lists
    // the outermost one is used.
    row(find(page), name).performClick()
    // Under Robolectric the row's click only records the started intent, so open builds the player
    // from it.
    return open(shadowOf(main).nextStartedActivity)
}

internal fun open(intent: android.content.Intent): PlayerActivity {
    // setup() takes the activity through create, start, post-create, resume and visible, since the
    // runner does not start activities from startActivity.
    val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    // Robolectric only records started services, so Host.runServices has to run before anything
    // waits on PlayerService state.
    Host.runServices()
    // until asserts at the end, so a player that never shows the current item fails here after ten
    // seconds.
    until { player.text(R.id.mediaName) == nowPlaying }   // ready
    return player
}

/** The view and all below it. */
internal fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
/**
 * all lists a view before its descendants, so v itself can match. first() throws when no view of
 * type T is there.
 */
internal inline fun <reified T : View> find(v: View): T = all(v).filterIsInstance<T>().first()

internal fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
internal fun PlayerActivity.click(id: Int) = findViewById<View>(id).performClick().also { Host.idle(100) }
internal fun PlayerActivity.button(label: String) = all(window.decorView).first { it is Button && it.text == label }.performClick()
internal fun PlayerActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
/**
 * createdFromResId is the resource id the shadow drawable was loaded from, so icons can be
 * compared with R.drawable ids.
 */
internal fun PlayerActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
/**
 * Throws a NullPointerException when the service has no list loaded.
 */
internal val nowPlaying get() = PlayerService.videos!![PlayerService.currentPosition].name
internal val position get() = PlayerService.player!!.currentPosition()

/** Runs the clock until [done] holds, for at most [ms]. */
internal fun until(ms: Long = 10000, done: () -> Boolean) {
    var t = 0L
    // Checks done only between 100 ms slices. With the default 10000 it gives up after 100 slices,
    // and the assert below then fails the test.
    while (!done() && t < ms) { playFor(100); t += 100 }
    assertTrue(done())
}

/** Drags the thumb of the player's seek bar to [fraction] of its width, as a finger does. */
internal fun PlayerActivity.drag(fraction: Float) {
    val seek = findViewById<SeekBar>(R.id.seekBar)
    // The three events share one point: fraction of the width across, halfway down. The bar sees a
    // single tap and release there. For example, 0.8 on a bar whose max is 5000 aims near 4000 ms,
    // which playsFromTheLibrary accepts as 3500..4500.
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seek.width * fraction, seek.height / 2f, 0))
}

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * PlayerService keeps its player, list and position in static fields, so they must be cleared
     * before the next test.
     */
    @After fun tearDown() = Host.reset()

    @Test fun playsFromTheLibrary() {
        // D.wav is audio, so the video tab lists only A, B and C. Sorted by duration descending,
        // that is A (8 s), C (5 s), B (3 s), as checked below.
        val main = library(tmp.root, "A.mp4" to 8000, "B.mp4" to 3000, "C.mp4" to 5000, "D.wav" to 2000)
        main.openMenu(main.findViewById(R.id.appTitle))
        // Sort By opens a sub-menu, and the descending-duration item is then picked from the
        // newest popup.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.menuSortBy, 0)
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.durationDes, 0)
        val player = play(main, R.id.videos, "C.mp4")
        assertEquals(listOf("A.mp4", "C.mp4", "B.mp4"), PlayerService.videos!!.map { it.name })
        assertEquals("C.mp4", player.text(R.id.mediaName))
        // 5000 ms shows as 00:05, and the seek bar's max is the length in milliseconds.
        assertEquals("00:05", player.text(R.id.totalTime))
        assertEquals(5000, player.findViewById<SeekBar>(R.id.seekBar).max)
        assertTrue(PlayerService.player!!.isPlaying())
        assertEquals(R.drawable.ic_pause_b, player.icon(R.id.playPause))

        player.click(R.id.playPause)
        assertFalse(PlayerService.player!!.isPlaying())
        assertEquals(R.drawable.ic_play_b, player.icon(R.id.playPause))
        assertEquals(Color.WHITE, player.findViewById<SeekBar>(R.id.seekBar).progressBackgroundTintList!!.defaultColor)
        player.drag(0.8f)
        // 0.8 of 5000 is 4000; the range allows for how the touch x maps to progress.
        assertTrue("$position", position in 3500..4500)
        assertEquals("00:04", player.text(R.id.currentTime))
        // While paused, two seconds of clock must leave the position where the drag put it.
        playFor(2000)
        assertTrue("$position", position in 3500..4500)
        player.click(R.id.playPause)
        // After resuming, the label can read 00:04 or 00:05, depending on how far playback gets
        // before until checks.
        until { player.text(R.id.currentTime) in setOf("00:04", "00:05") }

        // From C, next goes to B, then wraps from the last item, B, back to A.
        player.click(R.id.next)
        until { player.text(R.id.mediaName) == "B.mp4" }
        player.click(R.id.next)
        until { player.text(R.id.mediaName) == "A.mp4" }
        assertEquals("00:08", player.text(R.id.totalTime))
        player.drag(0.75f)
        // 0.75 of 8000 is 6000, past the 5 s mark that back compares against.
        assertTrue(position > 5000)
        // Past 5 s, back restarts the current item instead of moving, so A stays and the position
        // drops under a second. The next back, from near zero, goes to the previous item, wrapping
        // from the first to the last, B.
        player.click(R.id.back)
        assertEquals("A.mp4", nowPlaying)
        assertTrue("$position", position < 1000)
        player.click(R.id.back)
        until { player.text(R.id.mediaName) == "B.mp4" }

        // An audio playlist, as the Playlist tab starts it: only its files, from the one tapped.
        val ids = PlayerService.videos!!.associate { it.name to it.id }
        // With an id, newPlaylist creates the playlist already holding that file. It returns false
        // when the name is taken.
        assertTrue(Playlists.newPlaylist(Playlists.PLAYLISTS_VIDEO, "Trips", ids["B.mp4"]!!))
        Playlists.addToPlaylist("Trips", ids["A.mp4"]!!)
        // isPlaylist travels as the string "yes", not a boolean. The list is compared as a set
        // because its order comes from the playlist store.
        val list = open(Intent(main, PlayerActivity::class.java).putExtra("id", ids["A.mp4"]!!).putExtra("video", true)
                .putExtra("isPlaylist", "yes").putExtra("playlist", "Trips"))
        assertEquals(setOf("A.mp4", "B.mp4"), PlayerService.videos!!.map { it.name }.toSet())
        assertEquals("A.mp4", list.text(R.id.mediaName))
    }

    @Test fun repeatAndEndOfMedia() {
        // C.wav is audio, so the video list is A and B. B's 1.5 s length lets its end come
        // quickly.
        val main = library(tmp.root, "A.mp4" to 60000, "B.mp4" to 1500, "C.wav" to 60000)
        val player = play(main, R.id.videos, "B.mp4")
        assertEquals(listOf("A.mp4", "B.mp4"), PlayerService.videos!!.map { it.name })
        // moreB shows the extra controls, which include repeat.
        player.click(R.id.moreB)
        // Each tap records the service's mode with the icon shown, so the cycle reads one (2), off
        // (0), all (1).
        val cycle = (1..3).map { player.click(R.id.repeat); PlayerService.isRepeat to player.icon(R.id.repeat) }
        assertEquals(listOf(2 to R.drawable.ic_repeat_one, 0 to R.drawable.ic_repeat_disable, 1 to R.drawable.ic_repeat), cycle)

        until { player.text(R.id.mediaName) == "A.mp4" }   // all: the last one wraps to the first
        player.click(R.id.repeat)                          // one: the end plays it again
        // 0.995 of 60000 is 59700, so A reaches its end within about a third of a second of clock.
        player.drag(0.995f)
        // With repeat one, the position falls back to the start of A instead of moving on to B.
        until { position in 1..30000 }
        assertEquals("A.mp4", nowPlaying)
        player.click(R.id.repeat)                          // off: the end stops and closes
        assertEquals(0, PlayerService.isRepeat)
        player.drag(0.995f)
        // With repeat off, the end finishes the activity. Running the services then lets
        // PlayerService stop and drop its player.
        until { player.isFinishing }
        Host.runServices()
        assertNull(PlayerService.player)

        val audio = play(main, R.id.audios, "C.wav")
        audio.click(R.id.moreB)
        // On the audio screen the taps toggle between one and all, giving 2, 1, 2; off never comes
        // up.
        assertEquals(listOf(2, 1, 2), (1..3).map { audio.click(R.id.repeat); PlayerService.isRepeat })
    }

    @Test fun backInThePlayer() {
        val main = library(tmp.root, "A.mp4" to 60000, "C.wav" to 60000)
        var player = play(main, R.id.videos, "A.mp4")
        // button looks up the Button by its label anywhere in the window and clicks it.
        player.button("EQ")
        assertTrue(player.isEqualizerOpen && player.shown(R.id.optionView))
        // The first back closes the equalizer and its option panel; 600 ms lets the closing
        // finish.
        player.onBackPressed(); playFor(600)
        assertFalse(player.isEqualizerOpen || player.shown(R.id.optionView))
        player.click(R.id.moreB)
        player.click(R.id.playlistB); playFor(500)
        assertTrue(player.isSheetOpen)
        // Back closes the playlist sheet but leaves the extra controls shown. Only the next back
        // swaps repeat out for moreB again.
        player.onBackPressed(); playFor(500)
        assertFalse(player.isSheetOpen)
        assertTrue(player.shown(R.id.repeat) && !player.shown(R.id.moreB))
        player.onBackPressed()
        assertTrue(!player.shown(R.id.repeat) && player.shown(R.id.moreB))
        player.button("Lock")
        assertTrue(player.shown(R.id.lockLayout))
        // While locked, back only shows the unlock notice, and the activity stays open.
        player.onBackPressed()
        assertEquals("Unlock The Screen First", player.text(R.id.infoText))
        assertFalse(player.isFinishing)
        player.button("Unlock")
        player.onBackPressed()
        // Back on the bare screen finishes the player and starts MainActivity; the service then
        // stops and clears player.
        assertTrue(player.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
        Host.runServices()
        assertNull(PlayerService.player)

        // Background play on: the video goes on playing behind the main screen; audio always does.
        player = play(main, R.id.videos, "A.mp4")
        player.click(R.id.moreB)
        player.click(R.id.backgroundPlayB)
        assertEquals("Background Play Enabled", player.text(R.id.infoText))
        // The first back hides the extra controls, and the second finishes the activity.
        player.onBackPressed(); player.onBackPressed()
        assertTrue(player.isFinishing)
        Host.runServices()
        // With background play on, the service keeps playing after the screen is gone.
        assertTrue(PlayerService.player!!.isPlaying())
        // The audio player takes over from the still-running video, and after the same steps the
        // service plays C.wav.
        player = play(main, R.id.audios, "C.wav")
        player.click(R.id.moreB)
        player.click(R.id.backgroundPlayB)
        player.onBackPressed(); player.onBackPressed()
        assertTrue(player.isFinishing)
        Host.runServices()
        assertTrue(PlayerService.player!!.isPlaying())
        assertEquals("C.wav", nowPlaying)
    }

    @Test fun previousNextAndEndRules() {
        val main = library(tmp.root, "A.mp4" to 8000, "B.mp4" to 3000, "C.mp4" to 3000)
        val p = play(main, R.id.videos, "A.mp4")
        // Index of the current item in the service's list, or -1 if its name is not there.
        val at = { PlayerService.videos!!.indexOfFirst { it.name == nowPlaying } }
        // Paused so the seeks below stay put while the calls run.
        PlayerService.player!!.pause()
        PlayerService.player!!.seekTo(5001)
        p.backSong(null)                                   // past 5 s: the same item from its start
        assertEquals(0 to 0L, at() to position)
        PlayerService.player!!.seekTo(5000)
        p.backSong(null)                                   // at 5 s: the previous one, wrapping to the last
        assertEquals(2, at())
        // From 2, next wraps to 0; two more steps reach 2 again.
        p.nextSong(null)
        assertEquals(0, at())
        p.nextSong(null); p.nextSong(null)
        assertEquals(2, at())

        // Repeat modes are plain ints: 1 all, 2 one, 0 off, matching the icon cycle in
        // repeatAndEndOfMedia.
        PlayerService.isRepeat = 1
        p.ended()                                          // all: the last wraps to the first, else the next
        assertEquals(0, at())
        p.ended()
        assertEquals(1, at())
        PlayerService.isRepeat = 2
        // Seeking to 2000 first shows that ended resets the position to zero, not just keeps the
        // item.
        PlayerService.player!!.seekTo(2000)
        p.ended()                                          // one: the same item from its start
        assertEquals(1 to 0L, at() to position)
        assertFalse(p.isFinishing)
        PlayerService.isRepeat = 0
        p.ended()                                          // off: stops the service and closes
        // Robolectric records the stop request on the application's shadow, so the stopped service
        // is read from Host.app.
        assertEquals(PlayerService::class.java.name, shadowOf(Host.app).nextStoppedService.component!!.className)
        assertTrue(p.isFinishing)
    }
}
