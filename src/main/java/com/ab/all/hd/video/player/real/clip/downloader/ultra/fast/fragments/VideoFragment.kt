/*
 * Lists every video from the database in one RecyclerView, sorted by the saved "type" and "order"
 * preferences, and filters it by name as the user types in a search box. mediaFiles keeps the full
 * sorted list from the last updateViews. search builds a filtered copy of it for the adapter and
 * never changes mediaFiles itself, so clearing the box brings back the full list. updateThumbnails
 * writes a new thumbnail into the matching Video in mediaFiles and redraws only that row if it is
 * currently shown. updateViews runs inside onCreateView, which fills mediaFiles before any search
 * or thumbnail update can read it.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.VideosAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.pixplicity.easyprefs.library.Prefs

class VideoFragment : Fragment() {


    /**
     * Shows whatever list was last given to setVideosNoAds: either all of mediaFiles or a search
     * result.
     */
    private lateinit var adapter: VideosAdapter

    /**
     * Full, unfiltered list; only updateViews replaces it.
     */
    private lateinit var mediaFiles: List<Video>


    lateinit var searchEditText: EditText

    private lateinit var mediaHelper: MediaHelper



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_video, container, false)

        val daoSession = (activity!!.application as App).daoSession


        mediaHelper = MediaHelper(daoSession)

        val color: Int
        // Every branch, else included, gives black, so the theme does not change this color.
        when (Prefs.getInt("theme", -1)) {
            R.style.AppTheme_No -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Dark -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Green -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_DarkGreen -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Orange -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Yellow -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_DarkLightGreen -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_DarkPurple -> color = Color.parseColor("#000000")
            else -> color = Color.parseColor("#000000")
        }
        // context!! throws if the fragment is not attached.
        adapter = VideosAdapter(context!!, mediaHelper, color)

        layout.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        layout.findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // Fills mediaFiles and the adapter before the search listener exists, so the first
        // keystroke filters a loaded list.
        updateViews()

        searchEditText = layout.findViewById<EditText>(R.id.search)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Deleting all text sends null, which restores the full list, and any non-empty
                // text filters.
                if (s.length > 0) {
                    search(s.toString())
                } else {
                    search(null)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        return layout
    }

    /**
     * The boolean "order" preference (default true) is passed unchanged to whichever sorted query
     * is picked. If a query throws, mediaFiles and the shown list keep their previous contents.
     */
    fun updateViews() {
        try {

            // Sort type: 0 = name, 1 = duration, 2 = size, anything else = unsorted
            when (Prefs.getInt("type", -1)) {
                0 -> {
                    mediaFiles = mediaHelper.getVideosOrderByName(Prefs.getBoolean("order", true))
                }
                1 -> {
                    mediaFiles = mediaHelper.getVideosOrderByDuration(Prefs.getBoolean("order", true))
                }

                2 -> {
                    mediaFiles = mediaHelper.getVideosOrderBySize(Prefs.getBoolean("order", true))
                }
                else -> {
                    mediaFiles = mediaHelper.getVideos()
                }
            }
            adapter.setVideosNoAds(mediaFiles)
            // Redraws every row, because the whole list was replaced.
            adapter.notifyDataSetChanged()

        } catch (e: Exception) {

        }

    }


    /**
     * Uses the first video with this id. If none matches, matches[0] throws, the error is printed,
     * and nothing changes.
     */
    fun updateThumbnails(id: Long, img: String) {
        try {
            val matches = ArrayList<Video>()
            // Linear scan. An id that appears twice puts both videos in matches, but only the
            // first is used.
            for (s in mediaFiles) {
                if (s.id == id) {
                    matches.add(s)
                }
            }
            // indexOf uses equals, so it returns the first position equal to matches[0].
            val videoIndex = mediaFiles.indexOf(matches[0])
            // Changes the Video object held in mediaFiles, then redraws only its row in the shown,
            // maybe filtered, list.
            mediaFiles[videoIndex].thumbnail = img
            // Returns -1 when the video is hidden by the current search. The new thumbnail is
            // still stored, so it appears once the full list is shown again.
            val row = adapter.videos.indexOfFirst { it.data == mediaFiles[videoIndex] }
            if (row != -1) adapter.notifyItemChanged(row)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Case-insensitive substring match on the name that keeps the order of mediaFiles; for example
     * "cat" matches "My CAT.mp4". A null query shows everything.
     */
    fun search(search: String?) {
        if (search != null) {
            val queriedList = ArrayList<Video>()
            for (m in mediaFiles) {
                if (m.name.toLowerCase().contains(search.toLowerCase())) {
                    queriedList.add(m)
                }
            }

            // A new list is built on each call, so a previous query does not narrow the next one.
            adapter.setVideosNoAds(queriedList)
            adapter.notifyDataSetChanged()

        } else {
            adapter.setVideosNoAds(mediaFiles)
            adapter.notifyDataSetChanged()
        }
    }

    fun updateThumbnails(ids: LongArray, imgs: Array<String>) {
    }

}
