/*
 * On a click, this applies the equalizer preset number `index` to the shared player. It then reads
 * back the five band levels and the bass strength and moves the controls under rootView to match.
 * Each band level becomes a 0–100 percentage of the player's MIN..MAX range. The bass value is
 * divided by 1000 for the gauge. Every access to player, equalizer or bassBoost uses !!, so a
 * click before they exist throws.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.support.v7.widget.AppCompatSeekBar
import android.view.View
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.tenclouds.gaugeseekbar.GaugeSeekBar

internal class EqualizerPresetClickListener(private val index: Int, private val rootView: View) : View.OnClickListener {


    override fun onClick(view: View) {
        PlayerService.player!!.equalizer!!.usePreset(index.toShort())

        // Integer division truncates. With MIN -1500, MAX 1500 and a level of 0, the result is
        // (1500*100)/3000 = 50. The same formula repeats for bands 1 to 4.
        val seek1 = ((PlayerService.player!!.equalizer!!.getBandLevel(0) - PlayerService.player!!.MIN) * 100) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek2 = ((PlayerService.player!!.equalizer!!.getBandLevel(1) - PlayerService.player!!.MIN) * 100) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek3 = ((PlayerService.player!!.equalizer!!.getBandLevel(2) - PlayerService.player!!.MIN) * 100) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek4 = ((PlayerService.player!!.equalizer!!.getBandLevel(3) - PlayerService.player!!.MIN) * 100) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek5 = (100 * (PlayerService.player!!.equalizer!!.getBandLevel(4) - PlayerService.player!!.MIN)) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        // seek1 through seek5 show bands 0 through 4 in order, the same pairing
        // EqualizerSeekChangeListener uses when writing levels.
        rootView.findViewById<AppCompatSeekBar>(R.id.seek1).setProgress(seek1)
        rootView.findViewById<AppCompatSeekBar>(R.id.seek2).setProgress(seek2)
        rootView.findViewById<AppCompatSeekBar>(R.id.seek3).setProgress(seek3)
        rootView.findViewById<AppCompatSeekBar>(R.id.seek4).setProgress(seek4)
        rootView.findViewById<AppCompatSeekBar>(R.id.seek5).setProgress(seek5)

        val bar = rootView.findViewById<GaugeSeekBar>(R.id.seek6)
        // This reverses the scaling in BassStrengthSetter: a rounded strength of 750 sets the
        // gauge to 0.75.
        bar.setProgress(PlayerService.player!!.bassBoost!!.roundedStrength.toFloat() / 1000)
    }
}
