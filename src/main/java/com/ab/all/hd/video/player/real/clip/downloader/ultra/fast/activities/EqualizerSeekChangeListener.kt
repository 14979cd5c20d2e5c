/*
 * Turns each band seek bar's 0–100 progress into a level in the player's MIN..MAX range and sets
 * it on the matching band, from seek1 for band 0 to seek5 for band 4. fromUser is not checked, so
 * progress set by code also writes a level. Ids outside seek1..seek5 are ignored. Touch start and
 * stop do nothing.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.widget.SeekBar
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService

class EqualizerSeekChangeListener internal constructor() : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            // Example with MIN -1500 and MAX 1500: progress 53 gives -1500 + 3000*53/100 = 90
            // after integer division. A level of 100 read back as 53 percent is therefore written
            // as 90, not 100.
            R.id.seek1 -> PlayerService.player!!.setBandLevel(0, (PlayerService.player!!.MIN + ((PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress) / 100).toShort())
            R.id.seek2 -> PlayerService.player!!.setBandLevel(1, (PlayerService.player!!.MIN + ((PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress) / 100).toShort())
            R.id.seek3 -> PlayerService.player!!.setBandLevel(2, (PlayerService.player!!.MIN + ((PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress) / 100).toShort())
            R.id.seek4 -> PlayerService.player!!.setBandLevel(3, (PlayerService.player!!.MIN + ((PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress) / 100).toShort())
            R.id.seek5 -> PlayerService.player!!.setBandLevel(4, (PlayerService.player!!.MIN + ((PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress) / 100).toShort())

        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {

    }

    override fun onStopTrackingTouch(p0: SeekBar?) {

    }
}
