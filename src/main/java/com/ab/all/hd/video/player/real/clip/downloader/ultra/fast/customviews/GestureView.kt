/*
 * Provides a plain view that takes every touch event, so touches landing on it stop here and do
 * not reach views beneath.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.customviews

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class GestureView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    /**
     * Returning true for every event, a null one included, marks it consumed, so this view also
     * gets the rest of each gesture.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
