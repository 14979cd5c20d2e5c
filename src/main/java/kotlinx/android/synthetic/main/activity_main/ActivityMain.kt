/*
 * Extension properties that look up views of activity_main by id on an Activity.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.customviews.LockableViewPager

/**
 * The views of activity_main that MainActivity reads by name, as the Android Extensions plugin
 * would give them.
 */
val Activity.adView get() = findViewById<LinearLayout>(R.id.adView)
/**
 * Each access calls findViewById again, with no caching, and gives null while the current layout
 * has no view with that id. The view with this id must be a LockableViewPager.
 */
val Activity.viewPager get() = findViewById<LockableViewPager>(R.id.viewPager)
val Activity.appTitle get() = findViewById<TextView>(R.id.appTitle)
val Activity.searchButton get() = findViewById<ImageButton>(R.id.searchButton)
val Activity.addPlaylist get() = findViewById<ImageButton>(R.id.addPlaylist)
val Activity.currentPlay get() = findViewById<ImageButton>(R.id.currentPlay)
val Activity.rateUsButton get() = findViewById<ImageButton>(R.id.rateUsButton)
/**
 * showingAd is a TextView, while adView is the LinearLayout.
 */
val Activity.showingAd get() = findViewById<TextView>(R.id.showingAd)
