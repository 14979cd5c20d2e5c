/*
 * A click listener that only writes an error-level log entry tagged "AB".
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.util.Log
import android.view.View

internal object EqualizerUiClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        Log.e("AB", "INIT")
    }
}
