/*
 * Tests PlayerService's ongoing notification under Robolectric by clicking its inflated
 * RemoteViews. `play` writes three clips, loads them into the media store through Host, launches
 * MainActivity and taps b.mp4 in the visible list. It then builds the PlayerActivity that was
 * started and pushes the main screen to the back so the service carries playback. The playback
 * state asserted comes from PlayerService's static player, videos and currentPosition. Each click
 * is followed by Host.idle so the resulting broadcast and redraw take effect before the next
 * assertion; Host.reset runs after every test.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** PlayerService's notification, its buttons, the headset and audio focus. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * Its Movies folder holds the clips that Host.mediaStore loads.
     */
    @get:Rule val tmp = TemporaryFolder()
    @After fun tearDown() = Host.reset()

    private lateinit var main: ActivityController<MainActivity>
    private lateinit var player: PlayerActivity
    /**
     * Read on each use so it reflects the application of the current test.
     */
    private val nm get() = Host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Uses !!, so it is only valid after play() has started a player.
     */
    private val playing get() = PlayerService.player!!.isPlaying()
    /**
     * The name of the entry at currentPosition in the service's static list.
     */
    private val item get() = PlayerService.videos!![PlayerService.currentPosition].name

    /** Plays b.mp4 of three videos from the Videos tab, the main screen going to the back. */
    private fun play() {
        listOf("a", "b", "c").forEach { Host.wav(File(tmp.root, "Movies/$it.mp4"), 20000) }
        Host.mediaStore(tmp.root)
        Host.grantStorage()
        main = Host.launch()
        // Switches to the Videos tab; the idle lets the tab's list load before it is searched.
        main.get().findViewById<View>(R.id.videos).performClick()
        Host.idle(1000)
        // Takes the view of the fragment at the ViewPager's current page and finds its first shown
        // RecyclerView through rows().
        val list = main.get().run { rows(fragments[findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem].view!!) }!!
        (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.name).text == "b.mp4" }.performClick()
        // Builds PlayerActivity from the exact intent MainActivity started, so it gets the same
        // extras.
        player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        // Pausing and stopping the main screen leaves the service as the only thing keeping
        // playback alive.
        main.pause().stop()
        Host.runServices()
        Host.idle(300)
    }

    /**
     * ON_GOING is the id the service posts its notification under.
     */
    private fun notification(): Notification = shadowOf(nm).getNotification(PlayerService.ON_GOING)

    /** The notification as the status bar shows it. */
    private fun shown(): View = notification().contentView.apply(Host.app, FrameLayout(Host.app))

    private fun tap(id: Int) {
        // Each tap inflates the notification afresh, so it clicks the intents of the current
        // notification, not an older one.
        shown().findViewById<View>(id).performClick()
        Host.idle(0)
    }

    /**
     * The drawable resource id the play/pause image was made from.
     */
    private fun icon(view: View) = shadowOf((view.findViewById<ImageView>(R.id.play_pause)).drawable).createdFromResId

    /**
     * The file path the thumbnail bitmap was decoded from.
     */
    private fun thumbnail(view: View) =
            shadowOf((view.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap).createdFromPath

    @Test fun notificationButtonsDrivePlayback() {
        play()
        var view = shown()
        assertEquals("b.mp4", item)
        // The thumbnail is a real file whose name ends in Movies_b.mp4.
        assertTrue(thumbnail(view).endsWith("Movies_b.mp4") && File(thumbnail(view)).isFile)
        assertEquals(R.drawable.ic_pause_b, icon(view))
        // While playing the notification cannot be swiped away; after a pause the flag is cleared.
        assertTrue(notification().flags and Notification.FLAG_ONGOING_EVENT != 0)

        tap(R.id.play_pause)
        assertFalse(playing)
        assertEquals(R.drawable.ic_play_b, icon(shown()))
        assertTrue(notification().flags and Notification.FLAG_ONGOING_EVENT == 0)
        tap(R.id.play_pause)
        assertTrue(playing)
        assertEquals(R.drawable.ic_pause_b, icon(shown()))

        tap(R.id.forward)
        assertEquals("c.mp4", item)
        assertTrue(thumbnail(shown()).endsWith("Movies_c.mp4"))
        // Forward from the last clip, c, wraps to the first, a.
        tap(R.id.forward)
        assertEquals("a.mp4", item)
        // Rewind near the start of a wraps back to c.
        tap(R.id.rewind)
        assertEquals("c.mp4", item)
        // past 5 s, back restarts the item
        PlayerService.player!!.seekTo(8000)
        tap(R.id.rewind)
        assertEquals("c.mp4", item)
        // Back from 8 s restarts c rather than moving to the previous clip.
        assertTrue(PlayerService.player!!.currentPosition() < 1000)

        tap(R.id.image)
        val open = shadowOf(Host.app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, open.component!!.className)
        // The player is started from outside an activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        tap(R.id.close)
        // Close starts MainActivity; when it resumes, the service has stopped, the player is
        // released and the now-playing bar is hidden.
        assertEquals(MainActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
        main.restart().resume()
        Host.runServices()
        assertFalse(PlayerService.isRunning)
        assertNull(PlayerService.player)
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.currentPlay).visibility)
    }

    @Test fun headsetUnplugAndAudioFocusPause() {
        // the last headset state, which the system delivers on registering
        Host.app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        play()
        assertTrue(playing)
        // A null state sends the broadcast without a state extra.
        fun headset(state: Int?) {
            Host.app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).apply { if (state != null) putExtra("state", state) })
            Host.idle(0)
        }
        headset(null) // no state: ignored
        // the player opened again from the notification, then a headset plugged in and out
        tap(R.id.image)
        Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(Host.app).nextStartedActivity).setup()
        // Plugging in keeps playback going.
        headset(1)
        assertTrue(playing)
        headset(0)
        // Unplugging pauses, and the notification shows the play icon.
        assertFalse(playing)
        assertEquals(R.drawable.ic_play_b, icon(shown()))

        PlayerService.player!!.play()
        val audio = Host.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The listener PlayerService passed in its last audio focus request.
        val focus = shadowOf(audio).lastAudioFocusRequest.listener
        // A transient loss pauses and a later gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        Host.idle(0)
        assertFalse(playing)
        assertEquals(R.drawable.ic_play_b, icon(shown()))
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        Host.idle(0)
        assertTrue(playing)
        assertEquals(R.drawable.ic_pause_b, icon(shown()))
        // A pause from the player screen's own button also updates the notification icon.
        player.findViewById<View>(R.id.playPause).performClick()
        Host.idle(0)
        assertEquals(R.drawable.ic_play_b, icon(shown()))
        player.findViewById<View>(R.id.playPause).performClick()
        // a pause by the user is not undone when focus comes back
        tap(R.id.play_pause)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(playing)
    }

    @Test fun serviceStopsAfterTheTaskIsSwipedAway() {
        play()
        // Removing the task releases the player, even before the service is stopped.
        Host.service(PlayerService::class.java)!!.onTaskRemoved(Intent())
        assertNull(PlayerService.player)
        Host.app.stopService(Intent(Host.app, PlayerService::class.java))
        // Runs the pending stop so isRunning turns false.
        Host.runServices()
        assertFalse(PlayerService.isRunning)
    }

    /**
     * Depth-first search for the first RecyclerView that is shown, so lists on hidden pages are
     * skipped.
     */
    private fun rows(v: View): RecyclerView? = when {
        v is RecyclerView && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { rows(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
