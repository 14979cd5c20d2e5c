package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.view.View
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R

internal class HideInfoRunnable(private val listener: TouchTypListener) : Runnable {

    /**
     * Hides the info text without checking timeToHide.
     */
    override fun run() {
        val view = listener.activity.findViewById<TextView>(R.id.infoText)
        view.setVisibility(View.GONE)
    }
}
