/*
 * Supplies a fixed array of fragments to a ViewPager, one page per array entry, with each page's
 * tab title taken from a parallel array by the same index.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentsAdapter(fragmentManager: FragmentManager, private val context: Context, private val fragments: Array<Fragment>): FragmentPagerAdapter(fragmentManager) {

    /**
     * Titles pair with fragments by index, so the fragment at position 2 gets "Videos".
     */
    private val TITLES = arrayOf("Folders", "Audios", "Videos", "Playlist", "Favourite")

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return TITLES[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
