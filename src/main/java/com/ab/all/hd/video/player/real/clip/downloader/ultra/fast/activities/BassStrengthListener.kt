package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService

/**
 * Scales the 0..1 gauge value to an integer strength, e.g. 0.42 gives 420.
 */
object BassStrengthListener : (Float) -> Unit {
    override fun invoke(p1: Float) {
        PlayerService.player!!.setBassStrength(Math.round(p1 * 1000))
    }
}
