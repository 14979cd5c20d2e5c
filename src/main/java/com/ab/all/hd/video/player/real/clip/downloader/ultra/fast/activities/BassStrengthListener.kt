/*
 * Scales a float strength by 1000 and rounds it for the player's bass setting; 0.4567 becomes 457.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService

object BassStrengthListener : (Float) -> Unit {
    override fun invoke(strength: Float) {
        PlayerService.player!!.setBassStrength(Math.round(strength * 1000))
    }
}
