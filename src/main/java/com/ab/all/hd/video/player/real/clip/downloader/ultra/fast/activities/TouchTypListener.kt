/*
 * Maps gestures on PlayerActivity to player actions and reads and writes the activity's shared
 * state flags. Every gesture except swipes and multi-finger taps is ignored while the equalizer, a
 * sheet or scaling is active or the screen is locked. A double tap toggles play and pause. A long
 * press opens the playlist. A single tap toggles the controller. A vertical scroll changes
 * brightness on the left side or volume on the right. A horizontal scroll seeks and shows the
 * position in infoText, which a delayed HideInfoRunnable handles afterwards.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.github.nisrulz.sensey.TouchTypeDetector

class TouchTypListener internal constructor(val activity: PlayerActivity) : TouchTypeDetector.TouchTypListener {


    override fun onDoubleTap() {
        // Passing null reuses the activity's playPause handler without a real view.
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            activity.playPause(null)
        }
    }

    override fun onLongPress() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            activity.playlist(null)
        }
    }

    override fun onScroll(scrollDirection: Int) {
        // Any exception thrown while handling a scroll is caught and dropped, so that gesture
        // simply has no effect.
        try {
            if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
                when (scrollDirection) {
                    // up: brightness or volume up
                    TouchTypeDetector.SCROLL_DIR_UP -> if (activity.isLeftTouch) {
                        // Each scroll event moves brightness by 0.015 and clamps it to 1 at the
                        // top. About 67 events take it from 0 to full.
                        activity.currentBrightness = activity.currentBrightness + 0.015f
                        if (activity.currentBrightness > 1) activity.currentBrightness = 1f
                        activity.screenBrightness()
                        val infoText = activity.findViewById<TextView>(R.id.infoText)
                        // The text shows brightness as a truncated percentage, so 0.505 is
                        // displayed as "Brightness 50".
                        infoText.setText("Brightness " + (activity.currentBrightness / 1 * 100).toInt())
                    } else {
                        val view = activity.findViewById<TextView>(R.id.infoText)
                        // The label shows whatever activity.volume returns after stepping the
                        // volume up.
                        view.setText("Volume " + activity.volume(true))
                    }
                    // down: brightness or volume down
                    TouchTypeDetector.SCROLL_DIR_DOWN -> if (activity.isLeftTouch) {
                        activity.currentBrightness = activity.currentBrightness - 0.015f
                        // This clamps brightness at 0, mirroring the upper bound of 1.
                        if (activity.currentBrightness < 0) activity.currentBrightness = 0f
                        activity.screenBrightness()
                        val view = activity.findViewById<TextView>(R.id.infoText)
                        view.setText("Brightness " + (activity.currentBrightness / 1 * 100).toInt())
                    } else {
                        val view = activity.findViewById<TextView>(R.id.infoText)
                        view.setText("Volume " + activity.volume(false))
                    }
                    // left: rewind
                    TouchTypeDetector.SCROLL_DIR_LEFT -> {
                        // The rewind amount is fixed at 1000 per scroll event. The label then
                        // shows the new position formatted by milliToTime.
                        PlayerService.player!!.rewind(1000)
                        val infoText = activity.findViewById<TextView>(R.id.infoText)
                        infoText.text = activity.milliToTime(PlayerService.player!!.currentPosition())

                    }
                    // right: forward
                    TouchTypeDetector.SCROLL_DIR_RIGHT -> {
                        PlayerService.player!!.forward(1000)
                        val infoText = activity.findViewById<TextView>(R.id.infoText)
                        infoText.text = activity.milliToTime(PlayerService.player!!.currentPosition())

                    }
                }
                // Every handled scroll pushes the hide deadline to now plus hideTimeout, so
                // continuous scrolling keeps the controls from hiding.
                activity.timeToHide = (System.currentTimeMillis() + activity.hideTimeout)
                val view = activity.findViewById<TextView>(R.id.infoText)
                view.setVisibility(View.VISIBLE)
                // The Handler binds to the current thread's looper. HideInfoRunnable is posted
                // 1000 ms after every scroll event, so several of them can be queued.
                Handler().postDelayed(HideInfoRunnable(this), 1000)
            }
        } catch (ignored: Exception) {
        }

    }


    override fun onSingleTap() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            // When isButton is set, one tap is consumed: the flag is cleared and the controller is
            // not toggled.
            if (activity.isButton) {
                activity.isButton = false
            } else {
                // The deadline is refreshed before the toggle, so a controller that has just been
                // shown starts with a full hideTimeout.
                activity.timeToHide = (System.currentTimeMillis() + activity.hideTimeout)
                if (!activity.isControllerShowing) {
                    activity.showController()
                } else {
                    activity.hideControllerInstantly()
                }
            }


        }
    }

    /**
     * Swipes and two- or three-finger taps are deliberately left as no-ops.
     */
    override fun onSwipe(swipeDirection: Int) {
    }

    override fun onThreeFingerSingleTap() {
    }

    override fun onTwoFingerSingleTap() {
    }
}
