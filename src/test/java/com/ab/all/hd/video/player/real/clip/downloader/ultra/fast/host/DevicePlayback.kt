/*
 * Two shadows that let playback run on the host. ClockedAudioTrack keeps frame counts: a write
 * takes only what fits in the free buffer, and the head advances by elapsed uptime times the
 * sample rate. The head is capped at the frames written, so a full buffer drains only as the
 * test's clock moves. FramedTextureView returns a new dark grey bitmap on each call.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.host

import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowView
import java.nio.ByteBuffer

/**
 * An AudioTrack that plays at the pace of the test's clock, as a device's plays in real time: the
 * playback head moves with SystemClock while playing, never past the frames written. (Robolectric's
 * counts every written frame as played at once, so ExoPlayer runs through a file in one burst.)
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject lateinit var track: AudioTrack
    private var written = 0L
    private var head = 0L
    /**
     * Uptime in ms when head was last brought up to date while playing; -1 when paused or stopped,
     * so head() then leaves head as it is.
     */
    private var since = -1L

    private fun head(): Long {
        val now = SystemClock.uptimeMillis()
        // At 8000 Hz, 250 ms since the last update adds 2000 frames, or fewer if fewer were
        // written but not yet played.
        if (since >= 0) head = minOf(written, head + (now - since) * track.sampleRate / 1000)
        if (since >= 0) since = now
        return head
    }

    @Implementation override fun getPlaybackHeadPosition() = head().toInt()
    @Implementation override fun play() { super.play(); head(); since = SystemClock.uptimeMillis() }
    @Implementation protected fun native_pause() { head(); since = -1 }
    @Implementation protected fun native_stop() = native_pause()
    @Implementation override fun flush() { super.flush(); written = 0; head = 0 }
    /** Takes what fits in the buffer, as a non-blocking write does. */
    private fun take(size: Int): Int {
        val frame = 2 * track.channelCount
        // Free frames are the buffer's size less those written but unplayed, and a frame is 2
        // bytes a channel whatever format says. For example, stereo with 10000 bytes offered and
        // 2000 frames free gives n = 2000, so 8000 bytes are taken.
        val n = minOf(size / frame, native_get_buffer_size_frames() - (written - head()).toInt()).coerceAtLeast(0)
        written += n
        return n * frame
    }

    /**
     * blocking is ignored on both paths, so a blocking write also returns at once with what fits,
     * which may be 0.
     */
    @Implementation override fun native_write_native_bytes(data: ByteBuffer, pos: Int, size: Int, format: Int, blocking: Boolean) = take(size)
    @Implementation override fun native_write_byte(data: ByteArray, off: Int, size: Int, format: Int, blocking: Boolean) = take(size)
}

/** A TextureView showing a frame, as a device's does (Robolectric's has no surface, so no bitmap). */
@Implements(TextureView::class)
class FramedTextureView : ShadowView() {
    @Implementation fun getBitmap(): Bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
}
