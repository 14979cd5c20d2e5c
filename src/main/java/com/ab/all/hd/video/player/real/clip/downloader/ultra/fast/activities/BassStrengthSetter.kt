/*
 * Scales strength by 1000, rounds it, and sets it as the shared player's bass strength, so 0.25
 * becomes 250.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService

internal object BassStrengthSetter : (Float) -> Unit {

    override fun invoke(strength: Float) {
        PlayerService.player!!.setBassStrength(Math.round(strength * 1000))
    }
}
