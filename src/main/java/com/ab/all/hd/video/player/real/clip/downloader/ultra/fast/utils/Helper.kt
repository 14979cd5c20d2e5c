/*
 * Screen-size, pixel and MediaStore helpers that need no Activity.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils

import android.content.ContentUris
import android.content.Context
import android.content.res.Resources
import android.provider.MediaStore

object Helper {

    /** Current screen size in pixels; read on each call, so it follows rotation. */
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    /** One brightness step of a scroll gesture, as a fraction of full brightness. */
    const val brightnessDiff = 0.01f

    /**
     * Example: 16 dp at density 2.625 is 42 px, since 16 × 2.625 = 42.0.
     */
    fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /**
     * The MediaStore content URI of the video stored at filePath, or "" when MediaStore has no
     * row for that path (for example a file renamed since the last scan).
     */
    fun getVideoContentUriFromFilePath(context: Context, filePath: String): String {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // The path goes in as a bound selection argument, so quotes in it need no escaping. use
        // closes the cursor on every way out, including the early return.
        context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media._ID),
                MediaStore.Video.Media.DATA + " = ?", arrayOf(filePath), null)?.use {
            // When several rows have the same path, the first one's id is used.
            if (it.moveToFirst())
                return ContentUris.withAppendedId(uri, it.getLong(0)).toString()
        }
        return ""
    }
}
