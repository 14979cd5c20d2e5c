/*
 * Holds one row of a video list: type tells whether it is an ad slot or a Video.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.data

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video

data class DataSetForFolderVideo(var type: Int, var data: Video?){
    companion object {
        const val TYPE_AD = 0
        const val TYPE_DATA = 1
    }
}
