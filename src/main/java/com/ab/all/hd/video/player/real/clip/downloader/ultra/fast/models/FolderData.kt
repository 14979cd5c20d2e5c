/*
 * Groups the scanned videos that share one directory, for listing by folder.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.models

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video

/**
 * A folder of the Folders tab: its directory name and the videos found in it.
 */
class FolderData(val name: String) {
    /**
     * Starts empty; callers add to it.
     */
    val videos = ArrayList<Video>()
}
