// Stand-in for the gesture part of the Sensey library (com.github.nisrulz.sensey): no registry
// serves it. Written from this app's calls only. The touch events that the activities hand over in
// dispatchTouchEvent go to an android.view.GestureDetector, which finds single taps (confirmed once
// no second tap follows), double taps, long presses, scrolls and flings (swipes). Scroll and swipe
// directions are the codes below (1 up, 2 right, 3 down, 4 left) or the same names as enums; the
// listener hears both shapes. Two- and three-finger gestures are not detected: the callers leave
// them empty.
package com.github.nisrulz.sensey

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

object Sensey {
    private var detector: GestureDetector? = null

    fun getInstance(): Sensey = this

    fun startTouchTypeDetection(context: Context, listener: TouchTypeDetector.TouchTypListener) {
        detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                listener.onDown()
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                listener.onSingleTap()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                listener.onDoubleTap()
                return true
            }

            override fun onLongPress(e: MotionEvent) = listener.onLongPress()

            // distanceX/Y run opposite to the finger's motion.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val dir = direction(-distanceX, -distanceY)
                listener.onScroll(dir)
                listener.onScroll(ScrollTypeDetector.SCROLL_DIR.values()[dir - 1])
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                val dir = direction(velocityX, velocityY)
                listener.onSwipe(dir)
                listener.onSwipe(SwipeTypeDetector.SWIPE_DIR.values()[dir - 1])
                return true
            }
        })
    }

    fun setupDispatchTouchEvent(event: MotionEvent) {
        detector?.onTouchEvent(event)
    }

    // The main axis of a motion (screen y grows downwards) as a direction code.
    private fun direction(x: Float, y: Float) = when {
        abs(x) > abs(y) -> if (x > 0) TouchTypeDetector.SCROLL_DIR_RIGHT else TouchTypeDetector.SCROLL_DIR_LEFT
        y < 0 -> TouchTypeDetector.SCROLL_DIR_UP
        else -> TouchTypeDetector.SCROLL_DIR_DOWN
    }
}

object TouchTypeDetector {
    const val SCROLL_DIR_UP = 1
    const val SCROLL_DIR_RIGHT = 2
    const val SCROLL_DIR_DOWN = 3
    const val SCROLL_DIR_LEFT = 4

    // Both shapes that the app's listeners implement; each member does nothing unless overridden.
    interface TouchTypListener {
        /**
         * The library's TouchTypListener is a plain Java interface, so there every one of its
         * methods must be implemented.
         */
        fun onSingleTap() {}
        fun onDoubleTap() {}
        fun onLongPress() {}
        fun onDown() {}
        fun onScroll(scrollDirection: Int) {}
        fun onScroll(scrollDirection: ScrollTypeDetector.SCROLL_DIR?) {}
        fun onSwipe(swipeDirection: Int) {}
        fun onSwipe(swipeDirection: SwipeTypeDetector.SWIPE_DIR?) {}
        fun onTwoFingerSingleTap() {}
        fun onTwoFingerDoubleTap() {}
        fun onTwoFingerDown() {}
        fun onTwoFingerScroll(scrollDirection: ScrollTypeDetector.SCROLL_DIR?) {}
        fun onThreeFingerSingleTap() {}
        fun onThreeFingerDoubleTap() {}
        fun onThreeFingerDown() {}
        fun onThreeFingerScroll(scrollDirection: ScrollTypeDetector.SCROLL_DIR?) {}
    }
}

// Enum order follows the direction codes 1..4.
object ScrollTypeDetector {
    enum class SCROLL_DIR { UP, RIGHT, DOWN, LEFT }
}

object SwipeTypeDetector {
    enum class SWIPE_DIR { UP, RIGHT, DOWN, LEFT }
}
