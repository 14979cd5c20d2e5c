/*
 * Adds typed getters on any View for the equalizer panel: five labels, five band seek bars, a
 * gauge seek bar and the presets row. Each getter calls findViewById on every read and caches
 * nothing. The lookup searches only that view's own tree, so the getters must be called on the
 * inflated panel.
 */
package kotlinx.android.synthetic.main.equalizer_view_port.view

import android.support.v7.widget.AppCompatSeekBar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.tenclouds.gaugeseekbar.GaugeSeekBar

/**
 * The views of an inflated equalizer panel that OutSidePlayerActivity reads by name, as the
 * Android Extensions plugin would give them.
 */
val View.text1 get() = findViewById<TextView>(R.id.text1)
val View.text2 get() = findViewById<TextView>(R.id.text2)
val View.text3 get() = findViewById<TextView>(R.id.text3)
val View.text4 get() = findViewById<TextView>(R.id.text4)
val View.text5 get() = findViewById<TextView>(R.id.text5)
val View.seek1 get() = findViewById<AppCompatSeekBar>(R.id.seek1)
val View.seek2 get() = findViewById<AppCompatSeekBar>(R.id.seek2)
val View.seek3 get() = findViewById<AppCompatSeekBar>(R.id.seek3)
val View.seek4 get() = findViewById<AppCompatSeekBar>(R.id.seek4)
val View.seek5 get() = findViewById<AppCompatSeekBar>(R.id.seek5)
/**
 * Unlike seek1 to seek5, this control is a GaugeSeekBar.
 */
val View.seek6 get() = findViewById<GaugeSeekBar>(R.id.seek6)
val View.presetsLayout get() = findViewById<LinearLayout>(R.id.presetsLayout)
