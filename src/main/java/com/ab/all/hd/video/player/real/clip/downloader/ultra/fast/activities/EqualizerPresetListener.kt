/*
 * Applies one equalizer preset when its view is clicked. It then syncs the five band seekbars and
 * the bass gauge inside the given view to the levels the player reports after the change. Each
 * band level is mapped to a 0–100 seekbar percentage using the player's MIN and MAX, which
 * reverses the mapping in SeekBarBandListener.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.support.v7.widget.AppCompatSeekBar
import android.view.View
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.tenclouds.gaugeseekbar.GaugeSeekBar

class EqualizerPresetListener(private val presetIndex: Int, private val view: View) : View.OnClickListener{
    override fun onClick(v: View?) {
        PlayerService.player!!.equalizer!!.usePreset(presetIndex.toShort())
        // With MIN -1500 and MAX 1500, a band level of 300 gives (300 + 1500) * 100 / 3000 = 60,
        // and integer division truncates any remainder.
        val progressBar1 = ((PlayerService.player!!.equalizer!!.getBandLevel(0).minus(PlayerService.player!!.MIN)) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        val progressBar2 = ((PlayerService.player!!.equalizer!!.getBandLevel(1).minus(PlayerService.player!!.MIN)) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        val progressBar3 = ((PlayerService.player!!.equalizer!!.getBandLevel(2).minus(PlayerService.player!!.MIN)) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        val progressBar4 = ((PlayerService.player!!.equalizer!!.getBandLevel(3).minus(PlayerService.player!!.MIN)) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        val progressBar5 = ((PlayerService.player!!.equalizer!!.getBandLevel(4).minus(PlayerService.player!!.MIN)) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        view.findViewById<AppCompatSeekBar>(R.id.seek1).progress = progressBar1
        view.findViewById<AppCompatSeekBar>(R.id.seek2).progress = progressBar2
        view.findViewById<AppCompatSeekBar>(R.id.seek3).progress = progressBar3
        view.findViewById<AppCompatSeekBar>(R.id.seek4).progress = progressBar4
        view.findViewById<AppCompatSeekBar>(R.id.seek5).progress = progressBar5
        // The gauge is set to the rounded bass strength divided by 1000, which reverses the ×1000
        // scaling applied by BassStrengthListener.
        view.findViewById<GaugeSeekBar>(R.id.seek6).progress = (PlayerService.player!!.bassBoost!!.roundedStrength.toFloat() / 1000)
    }
}
