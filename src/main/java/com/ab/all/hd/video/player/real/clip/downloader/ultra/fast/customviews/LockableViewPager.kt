/*
 * A ViewPager whose swipe paging can be switched off at run time.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.customviews

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * While locked, the user's swipes are ignored; setCurrentItem still moves the pages.
 */
class LockableViewPager : ViewPager {
    /**
     * While this is set, both touch overrides return false: the pager does not intercept, so drags
     * reach the child pages, and it does not handle them, so a drag never scrolls it.
     */
    private var swipeLocked = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setSwipeLocked(locked: Boolean) {
        swipeLocked = locked
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return !swipeLocked && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return !swipeLocked && super.onInterceptTouchEvent(ev)
    }
}
