/*
 * Pairs a row type (ad or data) with a playlist's text and count strings.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.data

data class DataSetForPlaylist(var type: Int, var data: String?, var count: String?){
    companion object {
        const val TYPE_AD = 0
        const val TYPE_DATA = 1
    }
}
