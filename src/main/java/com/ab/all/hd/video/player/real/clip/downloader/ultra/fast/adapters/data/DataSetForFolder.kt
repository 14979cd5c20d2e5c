/*
 * Holds one list row as either an ad slot or a FolderData item, told apart by type.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.data

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.models.FolderData

data class DataSetForFolder(var type: Int, var data: FolderData?){
    companion object {
        const val TYPE_AD = 0
        const val TYPE_DATA = 1
    }
}
