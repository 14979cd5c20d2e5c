/*
 * Turns gestures reported by the sensey touch detector into player actions on an
 * OutSidePlayerActivity. Each handled gesture does nothing while the activity's equalizer,
 * screen-lock, sheet or scaling flag is set. Single taps toggle the controller and double taps
 * toggle playback. Scrolls change brightness, volume or position and show the result in the
 * infoText view, which a HideInfoRunnable hides a second later. Horizontal scrolls seek through
 * the shared PlayerService.player, so it must be non-null when one arrives.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.github.nisrulz.sensey.TouchTypeDetector

class ActivityTouchListener(val activity: OutSidePlayerActivity) : TouchTypeDetector.TouchTypListener {


    override fun onThreeFingerSingleTap() {
    }

    override fun onTwoFingerSingleTap() {
    }

    override fun onSingleTap() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked &&
            !activity.isSheetOpen && !activity.isScaling) {
            // The isButton flag swallows exactly one tap: the tap clears it and returns without
            // touching the controller or the hide deadline.
            if(activity.isButton) {
                activity.isButton = false
                return
            }
            // The auto-hide deadline is pushed hideTimeout ms ahead before toggling, so a
            // controller that was just shown stays up for the full timeout.
            activity.timeToHide =
                System.currentTimeMillis() + activity.hideTimeout
            if (!activity.isControllerShowing) {
                activity.showController()
            } else {
                activity.hideControllerInstantly()
            }
        }
    }

    override fun onDoubleTap() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked &&
            !activity.isSheetOpen && !activity.isScaling) {
            activity.playPause(null)
        }
    }

    override fun onScroll(scrollDirection: Int) {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked &&
            !activity.isSheetOpen && !activity.isScaling
        ) {
            // Up and down change brightness (left half) or volume, right and left seek
            when (scrollDirection) {
                TouchTypeDetector.SCROLL_DIR_UP -> {
                    if (activity.isLeftTouch) {
                        // Each scroll event moves brightness by 0.015, clamped to 0..1, and shows
                        // it as a truncated percentage; 0.5 becomes 0.515 and displays "Brightness
                        // 51".
                        activity.currentBrightness += 0.015f
                        if (activity.currentBrightness > 1) activity.currentBrightness = 1f
                        activity.screenBrightness()
                        activity.findViewById<TextView>(R.id.infoText).text =
                            "Brightness ${((activity.currentBrightness / 1) * 100).toInt()}"
                    } else activity.findViewById<TextView>(R.id.infoText).text =
                        "Volume ${activity.volume(true)}"
                }
                // The right half of the screen passes true for up and false for down to volume and
                // shows whatever it returns.
                TouchTypeDetector.SCROLL_DIR_DOWN -> {
                    if (activity.isLeftTouch) {
                        activity.currentBrightness -= 0.015f
                        if (activity.currentBrightness < 0) activity.currentBrightness = 0f
                        activity.screenBrightness()
                        activity.findViewById<TextView>(R.id.infoText).text =
                            "Brightness ${((activity.currentBrightness / 1) * 100).toInt()}"
                    } else activity.findViewById<TextView>(R.id.infoText).text =
                        "Volume ${activity.volume(false)}"
                }
                TouchTypeDetector.SCROLL_DIR_RIGHT -> {
                    // Each horizontal scroll event moves playback by 1000 ms and shows the new
                    // position formatted by milliToTime.
                    PlayerService.player!!.forward(1000)
                    activity.findViewById<TextView>(R.id.infoText).text =
                        activity.milliToTime(PlayerService.player!!.currentPosition())
                }
                TouchTypeDetector.SCROLL_DIR_LEFT -> {
                    PlayerService.player!!.rewind(1000)
                    activity.findViewById<TextView>(R.id.infoText).text =
                        activity.milliToTime(PlayerService.player!!.currentPosition())
                }
            }
            activity.timeToHide =
                System.currentTimeMillis() + activity.hideTimeout
            activity.findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
            // Every scroll posts its own hide, so a label shown by an earlier scroll is hidden one
            // second after that scroll, even if scrolling continues.
            Handler().postDelayed(HideInfoRunnable(this), 1000)
        }
    }

    override fun onSwipe(swipeDirection: Int) {
    }

    override fun onLongPress() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked &&
            !activity.isSheetOpen && activity.isScaling
        ) {
        }
    }
}
