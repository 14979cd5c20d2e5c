/*
 * Hides the infoText view of the activity it was built with. Gestures post it with a delay so the
 * temporary label disappears. The secondary constructors take the activity from a listener.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R

class HideInfoRunnable(private val activity: Activity) : Runnable {
    constructor(touchListener: ActivityTouchListener) : this(touchListener.activity)
    internal constructor(listener: TouchTypListener) : this(listener.activity)

    override fun run() {
        val infoText = activity.findViewById<TextView>(R.id.infoText)
        infoText.visibility = View.GONE
    }

}
