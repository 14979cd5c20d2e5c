/*
 * Inflates the home screen, keeps the soft keyboard hidden and wires five views to
 * MainActivity.setTab, so that a tap switches the activity to another tab. The host activity must
 * be MainActivity for the clicks to work.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity

class MainFragment:Fragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the container only supplies layout parameters, and the
        // fragment manager adds the view itself.
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        try {
            (activity as MainActivity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (e: Exception) {
        }
        // Tabs are numbered 1 to 5 in the order folders, videos, audios, playlist, favourite.
        // These values must match the tab numbering that setTab uses.
        view.findViewById<View>(R.id.folders).setOnClickListener {
            ((this.activity as MainActivity).setTab(1))
        }
        view.findViewById<View>(R.id.videos).setOnClickListener {
            ((this.activity as MainActivity).setTab(2))
        }
        view.findViewById<View>(R.id.audios).setOnClickListener {
            ((this.activity as MainActivity).setTab(3))
        }
        view.findViewById<View>(R.id.playlist).setOnClickListener {
            ((this.activity as MainActivity).setTab(4))
        }
        view.findViewById<View>(R.id.favourite).setOnClickListener {
            ((this.activity as MainActivity).setTab(5))
        }
        return view
    }
}
