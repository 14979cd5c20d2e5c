/*
 * Tests PlayerActivity's gestures, option buttons and equalizer panel under Robolectric by sending
 * synthetic finger MotionEvents. `touch` builds one event with any number of pointers from x, y
 * pairs; tap, scroll and pinch build on it. All of them advance the main looper with Host.idle
 * between events, so tap confirmation, double-tap detection and hide delays run as they would on a
 * device. Taps and drags land at height h, a third of the way down the screen, while pinches
 * centre on the screen's middle. Host.reset runs after each test.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast

import android.Manifest
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pixplicity.easyprefs.library.Prefs
import org.robolectric.shadows.ShadowToast
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.widget.SeekBar
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host.Host
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils.Helper
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.tenclouds.gaugeseekbar.GaugeSeekBar
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {
    @get:Rule val tmp = TemporaryFolder()

    @After fun tearDown() = Host.reset()

    private val w get() = Helper.screenWidth.toFloat()
    /**
     * Taps and drags touch down at this y, a third of the way down the screen.
     */
    private val h get() = Helper.screenHeight / 3f

    /** One touch event of the fingers at [points] (x, y pairs) to the screen. */
    private fun PlayerActivity.touch(action: Int, vararg points: Float) {
        // One pointer per x, y pair; an odd trailing value is dropped.
        val n = points.size / 2
        // Pointer ids run 0 to n-1 in the order the pairs are given.
        val props = Array(n) { PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1]; pressure = 1f; size = 1f } }
        val t = SystemClock.uptimeMillis()
        // All pointers share the same down and event time t.
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun PlayerActivity.tap(x: Float = w / 2) {
        // 50 ms between down and up, short enough to count as a tap.
        touch(MotionEvent.ACTION_DOWN, x, h); Host.idle(50); touch(MotionEvent.ACTION_UP, x, h)
    }

    /** A one-finger drag from ([x], [h]) by ([dx], [dy]) in [steps] moves. */
    private fun PlayerActivity.scroll(x: Float, dx: Float, dy: Float, steps: Int = 5) {
        touch(MotionEvent.ACTION_DOWN, x, h)
        // Each move covers i/steps of the offset, e.g. dx 100 in 5 steps gives 20, 40, 60, 80,
        // 100, with 20 ms between moves.
        for (i in 1..steps) { Host.idle(20); touch(MotionEvent.ACTION_MOVE, x + dx * i / steps, h + dy * i / steps) }
        touch(MotionEvent.ACTION_UP, x + dx, h + dy)
        // The 500 ms wait lets any info text or delayed handling finish.
        Host.idle(500)
    }

    /** Two fingers on a diagonal, [from] px off the middle each way, moving to [to] px. */
    private fun PlayerActivity.pinch(from: Float, to: Float) {
        val x = w / 2; val y = Helper.screenHeight / 2f
        // Two fingers at (x-d, y-d) and (x+d, y+d), so their gap grows in step with d.
        fun at(d: Float) = floatArrayOf(x - d, y - d, x + d, y + d)
        touch(MotionEvent.ACTION_DOWN, x - from, y - from)
        // POINTER_DOWN for index 1, with the index shifted into the action bits.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *at(from))
        for (i in 1..10) { Host.idle(20); touch(MotionEvent.ACTION_MOVE, *at(from + (to - from) * i / 10)) }
        // The second finger lifts first, then the first finger ends the gesture.
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *at(to))
        touch(MotionEvent.ACTION_UP, x - to, y - to)
        Host.idle(500)
    }

    @Test fun gestures() {
        val main = library(tmp.root, "A.mp4" to 60000, "B.mp4" to 60000)
        val p = play(main, R.id.videos, "A.mp4")
        playFor(3500)
        // The controls have hidden by the time 3500 ms of playback have passed.
        assertFalse(p.shown(R.id.controller))
        p.tap(); Host.idle(100)
        assertFalse(p.shown(R.id.controller))                // a single tap shows only once no second follows
        Host.idle(300)
        assertTrue(p.shown(R.id.controller) && p.shown(R.id.topBar))
        playFor(3200)
        assertFalse(p.shown(R.id.controller))                // and they hide again after 3 s
        // Taps 400 ms apart are two single taps: the first shows the controls and the second hides
        // them.
        p.tap(); Host.idle(400); p.tap(); Host.idle(400)
        assertFalse(p.shown(R.id.controller))

        // Two taps 100 ms apart pause playback, and a second pair resumes it.
        p.tap(); Host.idle(100); p.tap(); Host.idle(400)     // double tap
        assertFalse(PlayerService.player!!.isPlaying())
        p.tap(); Host.idle(100); p.tap(); Host.idle(400)
        assertTrue(PlayerService.player!!.isPlaying())

        val brightness = p.currentBrightness
        p.scroll(w / 4, 0f, -h / 2)                          // up on the left half: brighter
        // The window's brightness follows currentBrightness.
        assertEquals(p.currentBrightness, p.window.attributes.screenBrightness)
        assertTrue(p.currentBrightness > brightness - 0.2f)
        p.scroll(w / 4, 0f, h / 2)
        assertTrue(p.text(R.id.infoText).startsWith("Brightness "))
        assertTrue(p.currentBrightness < 1f)
        val audio = p.getSystemService(AudioManager::class.java)
        val quiet = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // 30 steps make a smooth upward drag on the right half.
        p.scroll(w * 3 / 4, 0f, -h / 2, 30)                  // up on the right half: louder
        assertTrue(p.text(R.id.infoText).startsWith("Volume "))
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > quiet)
        PlayerService.player!!.pause()
        PlayerService.player!!.seekTo(10000)
        // With playback paused at 10000 ms, a rightward drag of half the width seeks past it and a
        // leftward one seeks back.
        p.scroll(w / 4, w / 2, 0f)                           // sideways: seeks
        assertTrue("$position", position > 10000)
        val forward = position
        p.scroll(w * 3 / 4, -w / 2, 0f)
        assertTrue(position < forward)

        val surface = p.findViewById<PlayerView>(R.id.playerView).videoSurfaceView!!
        // From 80 to 160 px the finger gap doubles, so the scale lands near 2x.
        p.pinch(80f, 160f)                                  // pinch: zoom, 0.1x to 10x
        assertTrue("${surface.scaleX}", surface.scaleX in 1.5f..2.5f && surface.scaleX == surface.scaleY)
        repeat(4) { p.pinch(80f, 160f) }
        // Four more doublings would pass 10x, so the scale is clamped at 10.
        assertEquals(10f, surface.scaleX, 0.001f)
        repeat(12) { p.pinch(150f, 80f) }
        // Each pinch scales by 80/150, about 0.53; twelve take 10x to about 0.005x, clamped at
        // 0.1.
        assertEquals(0.1f, surface.scaleX, 0.001f)

        // Holding for 1000 ms makes a long press, which opens the list sheet.
        p.touch(MotionEvent.ACTION_DOWN, w / 2, h); Host.idle(1000); p.touch(MotionEvent.ACTION_UP, w / 2, h); playFor(500)
        assertTrue(p.isSheetOpen)                            // long press: the list sheet
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        p.scroll(w * 3 / 4, 0f, h / 2, 30)
        p.tap(); Host.idle(100); p.tap(); Host.idle(400)
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))   // none while the sheet is open
        // A double tap while the sheet is open does not resume playback.
        assertFalse(PlayerService.player!!.isPlaying())
        p.onBackPressed(); playFor(500)
        // After back closes the sheet, the screen is locked; no volume, play or zoom gesture takes
        // effect.
        p.button("Lock")
        p.tap(); Host.idle(100); p.tap(); Host.idle(400)
        p.scroll(w * 3 / 4, 0f, h / 2, 30)
        p.pinch(80f, 160f)
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))   // nor while locked
        assertFalse(PlayerService.player!!.isPlaying())
        assertEquals(0.1f, surface.scaleX, 0.001f)
    }

    @Test fun playerOptions() {
        val main = library(tmp.root, "A.mp4" to 60000, "B.mp4" to 60000)
        val p = play(main, R.id.videos, "A.mp4")
        val view = p.findViewById<PlayerView>(R.id.playerView)
        // Six clicks run through the five modes and wrap back to FIT.
        val modes = (1..6).map { p.click(R.id.scale); p.text(R.id.infoText) to view.resizeMode }
        assertEquals(listOf("FIT" to AspectRatioFrameLayout.RESIZE_MODE_FIT, "CROP" to AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                "STRETCH" to AspectRatioFrameLayout.RESIZE_MODE_FILL, "FIT HEIGHT" to AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                "FIT WIDTH" to AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, "FIT" to AspectRatioFrameLayout.RESIZE_MODE_FIT), modes)

        p.button("Lock")
        assertTrue(p.isScreenLocked && p.shown(R.id.lockLayout) && !p.shown(R.id.controller))
        p.button("Unlock")
        assertTrue(!p.isScreenLocked && !p.shown(R.id.lockLayout) && p.shown(R.id.controller))
        p.button("Rotate")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.requestedOrientation)
        p.button("Rotate")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, p.requestedOrientation)

        p.click(R.id.moreB)
        assertEquals(listOf(true, true, true, true, true, false),
                listOf(R.id.repeat, R.id.snapshotB, R.id.backgroundPlayB, R.id.favB, R.id.playlistB, R.id.moreB).map { p.shown(it) })
        p.click(R.id.backgroundPlayB)
        assertEquals("Background Play Enabled" to true, p.text(R.id.infoText) to Prefs.getBoolean("isBackgroundPlay", false))
        p.click(R.id.backgroundPlayB)
        // The default passed is the opposite of the expected value, so the assertion shows the key
        // was really written.
        assertEquals("Background Play Disabled" to false, p.text(R.id.infoText) to Prefs.getBoolean("isBackgroundPlay", true))
        p.click(R.id.favB)
        assertEquals("Added to Favourite", p.text(R.id.infoText))
        assertEquals(listOf(PlayerService.videos!![0].id), Playlists.getFavVideo())
        p.click(R.id.favB)
        // A second add does not duplicate the id.
        assertEquals("Already Exists in Favourite", p.text(R.id.infoText))

        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        shadowOf(Host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With storage denied, the snapshot button asks for permission and writes nothing.
        p.click(R.id.snapshotB)                              // asks first, and takes nothing
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(p).lastRequestedPermission.requestedPermissions)
        assertTrue(dcim.listFiles().isNullOrEmpty())
        Host.grantStorage()
        p.click(R.id.snapshotB)
        val shot = dcim.listFiles()!!.single()
        assertTrue(shot.name.endsWith(".jpg"))
        assertNotNull(BitmapFactory.decodeFile(shot.path))
        assertEquals("Screenshot Captured", ShadowToast.getTextOfLatestToast())
        // The saved snapshot is registered with its path and image/jpeg.
        p.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data", "mime_type"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(shot.path to "image/jpeg", it.getString(0) to it.getString(1))
        }

        p.click(R.id.playlistB); playFor(500)
        assertTrue(p.isSheetOpen)
        row(p.findViewById(R.id.recycler), "B.mp4").performClick()
        // The row click starts a new player, which is built from that intent.
        open(shadowOf(p).nextStartedActivity)
        assertEquals("B.mp4", nowPlaying)
    }

    @Test fun equalizer() {
        val main = library(tmp.root, "C.wav" to 60000)
        val p = play(main, R.id.audios, "C.wav")
        p.button("EQ"); playFor(600)
        val eq = PlayerService.player!!.equalizer!!
        val panel = p.findViewById<View>(R.id.optionView)
        assertTrue(panel.isShown)
        assertEquals(listOf("75Hz", "290Hz", "1kHz", "4kHz", "14kHz"),
                listOf(R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5).map { panel.findViewById<TextView>(it).text.toString() })
        val seeks = listOf(R.id.seek1, R.id.seek2, R.id.seek3, R.id.seek4, R.id.seek5).map { panel.findViewById<SeekBar>(it) }
        // All five bands start at 50, the middle of the range.
        assertEquals(listOf(50, 50, 50, 50, 50), seeks.map { it.progress })

        seeks[0].progress = 75
        // Setting progress in code is not a user change, so the listener is called as a drag would
        // call it.
        shadowOf(seeks[0]).onSeekBarChangeListener.onProgressChanged(seeks[0], 75, true)   // as a drag reports it
        // Progress maps linearly onto -1500..1500: 75 gives (75-50)*30 = 750.
        assertEquals(750.toShort(), eq.getBandLevel(0))
        val presets = panel.findViewById<ViewGroup>(R.id.presetsLayout)
        assertEquals("Dance", (presets.getChildAt(2) as TextView).text)
        presets.getChildAt(2).performClick()
        // The third preset button, Dance, selects preset 2.
        assertEquals(2.toShort(), eq.currentPreset)
        // After a preset, each slider is recomputed as (level+1500)*100/3000.
        assertEquals((0..4).map { (eq.getBandLevel(it.toShort()) + 1500) * 100 / 3000 }, seeks.map { it.progress })
        // A level of -600 gives (-600+1500)*100/3000 = 30.
        assertEquals(30, seeks[0].progress)

        val gauge = panel.findViewById<GaugeSeekBar>(R.id.seek6)
        gauge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, gauge.width / 2f, 0f, 0))
        assertEquals(0.5f, gauge.progress, 0.01f)
        // Touching the top middle of the gauge sets progress 0.5, which becomes bass boost
        // strength 500.
        assertEquals(500.toShort(), PlayerService.player!!.bassBoost!!.roundedStrength)
    }
}
