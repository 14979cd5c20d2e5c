/*
 * A click listener whose only effect is logging "INIT" at error level under the tag "AB".
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.util.Log
import android.view.View

object InitClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
        Log.e("AB", "INIT")
    }
}
