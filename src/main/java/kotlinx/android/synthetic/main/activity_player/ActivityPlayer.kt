/*
 * Extension properties that look up views of activity_player by id, so a screen can write
 * playerView or seekBar as if they were fields.
 */
package kotlinx.android.synthetic.main.activity_player

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.flexbox.FlexboxLayout

/**
 * The views of activity_player that OutSidePlayerActivity reads by name, as the Android
 * Extensions plugin would give them.
 */
val Activity.playerView get() = findViewById<PlayerView>(R.id.playerView)
/**
 * Every access repeats the findViewById lookup; nothing is cached between calls.
 */
val Activity.animation get() = findViewById<LinearLayout>(R.id.animation)
/**
 * topBar and controller are support-library ConstraintLayouts, so the layout must declare that
 * class for these ids.
 */
val Activity.topBar get() = findViewById<ConstraintLayout>(R.id.topBar)
/**
 * Typed as the flexbox library's FlexboxLayout, which the layout must use for topButtons.
 */
val Activity.topButtons get() = findViewById<FlexboxLayout>(R.id.topButtons)
val Activity.controller get() = findViewById<ConstraintLayout>(R.id.controller)
val Activity.lockLayout get() = findViewById<LinearLayout>(R.id.lockLayout)
val Activity.optionView get() = findViewById<LinearLayout>(R.id.optionView)
/**
 * A lookup on an Activity whose content has no view with this id gives null.
 */
val Activity.seekBar get() = findViewById<SeekBar>(R.id.seekBar)
val Activity.currentTime get() = findViewById<TextView>(R.id.currentTime)
val Activity.totalTime get() = findViewById<TextView>(R.id.totalTime)
val Activity.infoText get() = findViewById<TextView>(R.id.infoText)
val Activity.back get() = findViewById<ImageButton>(R.id.back)
val Activity.playPause get() = findViewById<ImageButton>(R.id.playPause)
val Activity.next get() = findViewById<ImageButton>(R.id.next)
val Activity.scale get() = findViewById<ImageButton>(R.id.scale)
val Activity.moreB get() = findViewById<ImageButton>(R.id.moreB)
val Activity.repeat get() = findViewById<ImageButton>(R.id.repeat)
val Activity.snapshotB get() = findViewById<ImageButton>(R.id.snapshotB)
val Activity.backgroundPlayB get() = findViewById<ImageButton>(R.id.backgroundPlayB)
val Activity.favB get() = findViewById<ImageButton>(R.id.favB)
val Activity.playlistB get() = findViewById<ImageButton>(R.id.playlistB)
