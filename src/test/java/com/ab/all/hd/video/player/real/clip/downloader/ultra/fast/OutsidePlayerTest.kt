/*
 * Tests OutSidePlayerActivity, the screen that plays a video handed over by another app, under
 * Robolectric. `open` sends a VIEW intent for video/mp4, resolved through the package manager so
 * the manifest's filter is part of the test, then lets services and the main looper run. Playback
 * state is read from PlayerService's static player. The first test covers gestures, side buttons,
 * repeat, scale, rotate, lock, snapshot, background play and the equalizer. The others cover a
 * missing video, the notification buttons, reopening without a URI, the end of the clip, and what
 * back does with and without background play.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.OutSidePlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.receivers.MediaButtonReceivers
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.google.android.exoplayer2.ui.PlayerView
import com.pixplicity.easyprefs.library.Prefs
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A video opened from another app in OutSidePlayerActivity. */
@RunWith(RobolectricTestRunner::class)
class OutsidePlayerTest {
    @get:Rule val tmp = TemporaryFolder()
    @After fun tearDown() = Host.reset()

    /**
     * Uses !!, so it is only valid once a clip is playing.
     */
    private val player get() = PlayerService.player!!

    private fun clip(): Uri {
        // A 30000 ms clip, shown below as 00:30, with a space in its file name.
        val file = Host.wav(File(tmp.root, "Movies/My Clip.mp4"), 30000)
        Host.mediaStore(tmp.root)
        Host.grantStorage()
        return Uri.fromFile(file)
    }

    /** Opens the URI as another app would: a VIEW intent that the system resolves to this app. */
    private fun open(uri: Uri?): OutSidePlayerActivity {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
        // With no URI the intent names the activity directly; otherwise resolveActivity must find
        // a match or the !! fails the test.
        if (uri == null) intent.setClass(Host.app, OutSidePlayerActivity::class.java)
        else intent.component = Host.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.run {
            android.content.ComponentName(packageName, name) }
        // setup runs the activity through create, start and resume.
        val activity = Robolectric.buildActivity(OutSidePlayerActivity::class.java, intent).setup().get()
        Host.runServices()
        Host.idle(300)
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * findViewsWithText matches any text that contains the label, ignoring case, so "Lock" also
     * finds "Unlock"; single keeps only the exact label.
     */
    private fun Activity.button(label: String) = ArrayList<View>()
            .also { window.decorView.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }.single { (it as TextView).text == label }

    private fun Activity.touch(x: Float, y: Float, vararg moves: Float) {
        val t = SystemClock.uptimeMillis()
        // All events share the time t, and moves change only y; the up lands at the last move's y,
        // or at y when there are no moves.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        moves.forEach { dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, it, 0)) }
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, moves.lastOrNull() ?: y, 0))
    }

    @Test fun playsAVideoFromAnotherApp() {
        val a = open(clip())
        assertEquals("My Clip.mp4", a.text(R.id.mediaName))
        assertEquals("00:30", a.text(R.id.totalTime))
        assertTrue(player.isPlaying() && PlayerService.isOutSide && PlayerService.isRunning)

        // gestures: a tap shows the controls, a double tap pauses, scrolls set volume and brightness
        val w = a.window.decorView.width.toFloat()
        val h = a.window.decorView.height.toFloat()
        a.touch(w * 3 / 4, h / 2)
        // The 400 ms wait lets the single tap be confirmed, since no second tap follows.
        Host.idle(400)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.controller).visibility)
        a.touch(w * 3 / 4, h / 2)
        Host.idle(100)
        // Two taps 100 ms apart count as a double tap and pause playback.
        a.touch(w * 3 / 4, h / 2)
        Host.idle(400)
        assertFalse(player.isPlaying())
        // An upward drag on the right half changes the volume; on the left half, the brightness.
        a.touch(w * 3 / 4, h / 2, h / 2 - 40, h / 2 - 80)
        assertTrue(a.text(R.id.infoText).startsWith("Volume "))
        a.touch(w / 4, h / 2, h / 2 + 40, h / 2 + 80)
        assertTrue(a.text(R.id.infoText).startsWith("Brightness "))
        // Brightness is applied to the window itself, below full.
        assertTrue(a.window.attributes.screenBrightness < 1f)
        Host.idle(1500)

        // side buttons: forward and rewind 10 s
        val at = player.currentPosition()
        a.click(R.id.next)
        a.click(R.id.next)
        // Two forwards of 10 s each add 20000 ms; one back takes 10000 off.
        assertEquals(at + 20000, player.currentPosition())
        a.click(R.id.back)
        assertEquals(at + 10000, player.currentPosition())
        // The info text shows the new time with the step in brackets.
        assertEquals("00:10[-10]", a.text(R.id.infoText))
        // repeat: off, one, off
        assertEquals(PlayerService.REPEATOFF, PlayerService.isRepeat)
        a.click(R.id.repeat)
        assertEquals(PlayerService.REPEATONE, PlayerService.isRepeat)
        a.click(R.id.repeat)
        assertEquals(PlayerService.REPEATOFF, PlayerService.isRepeat)
        // scale
        a.click(R.id.scale)
        assertEquals("FIT", a.text(R.id.infoText))
        a.click(R.id.scale)
        assertEquals("CROP", a.text(R.id.infoText))
        // ExoPlayer's RESIZE_MODE_ZOOM is 4, the mode behind CROP.
        assertEquals(4, a.findViewById<PlayerView>(R.id.playerView).resizeMode)
        // rotate
        a.button("Rotate").performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.requestedOrientation)
        // lock: back is refused, and gestures too
        a.button("Lock").performClick()
        // While locked, back is refused with a message instead of closing.
        a.onBackPressed()
        assertEquals("Unlock The Screen First", a.text(R.id.infoText))
        a.touch(w * 3 / 4, h / 2)
        Host.idle(100)
        a.touch(w * 3 / 4, h / 2)
        Host.idle(400)
        // The double tap while locked neither resumes playback nor closes the screen.
        assertFalse(a.isFinishing || player.isPlaying())
        a.button("Unlock").performClick()
        // more: snapshot and background play
        a.click(R.id.moreB)
        a.click(R.id.snapshotB)
        val shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()!!
        // Exactly one non-empty jpg is written to the public DCIM folder.
        assertTrue(shots.single().name.endsWith(".jpg") && shots.single().length() > 0)
        assertEquals("Captured", ShadowToast.getTextOfLatestToast())
        Host.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The snapshot is also registered in the media store under its file path.
            assertEquals(shots.single().path, it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)))
        }
        a.click(R.id.backgroundPlayB)
        assertEquals("Background Play Enabled", a.text(R.id.infoText))
        // Background play is kept in Prefs, so it outlives this screen.
        assertTrue(Prefs.getBoolean("isBackgroundPlay", false))
        // equalizer: a band slider reaches the playing session; back closes it
        a.button("EQ").performClick()
        assertTrue(a.isEqualizerOpen)
        val bar = a.findViewById<SeekBar>(R.id.seek1)
        // The listener is called with fromUser true, as a drag would call it.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 100, true)
        // Progress 100 gives the band its highest level, player.MAX, and the first band is
        // labelled 75Hz.
        assertEquals(player.MAX, player.equalizer.getBandLevel(0))
        assertEquals("75Hz", a.text(R.id.text1))
        a.onBackPressed()
        // The wait lets the panel finish closing; back closed the equalizer, not the activity.
        Host.idle(600)
        assertFalse(a.isEqualizerOpen)
        assertFalse(a.isFinishing)
    }

    @Test fun missingVideoEndOfMediaBackAndNotification() {
        // nothing to play: the mistake is told and the screen closes
        var a = open(null)
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)

        a = open(clip())
        // the notification's buttons rewind and forward 10 s, and open this player again
        fun button(action: String) {
            Host.app.sendBroadcast(Intent(Host.app, MediaButtonReceivers::class.java).setAction("${Host.app.packageName}.$action"))
            Host.idle(0)
        }
        player.pause()
        player.seekTo(15000)
        button("forward")
        // Paused at 15000, forward moves to 25000 and rewind back to 15000.
        assertEquals(25000, player.currentPosition())
        button("rewind")
        assertEquals(15000, player.currentPosition())
        button("open_player")
        val again = shadowOf(Host.app).nextStartedActivity
        assertEquals(OutSidePlayerActivity::class.java.name, again.component!!.className)
        // The reopen intent carries no URI, so the activity has to rely on the running player.
        assertNull(again.data)
        // without a URI it shows the paused video only while it plays
        ShadowToast.reset()
        Robolectric.buildActivity(OutSidePlayerActivity::class.java, again).setup()
        // Built while the player is paused, it reports Video Not Found.
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast())
        player.play()
        ShadowToast.reset()
        // Built while the player plays, it shows no toast and takes the name from the service.
        val b = Robolectric.buildActivity(OutSidePlayerActivity::class.java, again).setup().get()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals("My Clip.mp4", b.text(R.id.mediaName))

        // end of media: repeat one plays it again, off stops the service and closes
        b.click(R.id.repeat)
        // 200 ms before the 30 s end; with repeat one, the clip starts over below 5 s.
        player.seekTo(29800)
        until { player.currentPosition() < 5000 }
        assertTrue(player.isPlaying() && !b.isFinishing)
        b.click(R.id.repeat)
        // With repeat off again, reaching the end closes the screen and stops the service.
        player.seekTo(29800)
        until { b.isFinishing }
        Host.runServices()
        assertFalse(PlayerService.isRunning)
    }

    @Test fun backKeepsPlayingOnlyWithBackgroundPlay() {
        var a = open(clip())
        a.click(R.id.backgroundPlayB)
        a.onBackPressed()
        // With background play on, back starts MainActivity while the service keeps playing.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        Host.runServices()
        assertTrue(a.isFinishing && PlayerService.isRunning && player.isPlaying())

        // Same file again; the pref is still on, so one click turns it off.
        a = open(Uri.fromFile(File(tmp.root, "Movies/My Clip.mp4")))
        a.click(R.id.backgroundPlayB)
        assertEquals("Background Play Disabled", a.text(R.id.infoText))
        a.onBackPressed()
        Host.runServices()
        assertTrue(a.isFinishing)
        // Without background play, back stops the service as well.
        assertFalse(PlayerService.isRunning)
    }
}
