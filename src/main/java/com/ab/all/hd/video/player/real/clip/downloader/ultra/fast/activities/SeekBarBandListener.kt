/*
 * Writes equalizer band levels to the shared player whenever one of the five band seekbars
 * changes, and the seekbar id picks band 0 through 4. Progress 0–100 maps linearly into MIN..MAX,
 * which reverses the conversion in EqualizerPresetListener. fromUser is not checked, so changes
 * that are not made by the user also push levels.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.widget.SeekBar
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService

class SeekBarBandListener : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            // With MIN -1500 and MAX 1500, progress 60 gives -1500 + 3000 * 60 / 100 = 300.
            // Seekbars with any other id are ignored.
            R.id.seek1 -> PlayerService.player!!.setBandLevel(
                0,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek2 -> PlayerService.player!!.setBandLevel(
                1,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek3 -> PlayerService.player!!.setBandLevel(
                2,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek4 -> PlayerService.player!!.setBandLevel(
                3,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek5 -> PlayerService.player!!.setBandLevel(
                4,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )

        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {}

    override fun onStopTrackingTouch(p0: SeekBar?) {
    }
}
