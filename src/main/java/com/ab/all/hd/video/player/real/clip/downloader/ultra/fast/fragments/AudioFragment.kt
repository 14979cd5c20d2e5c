/*
 * Shows the stored audio files in a RecyclerView with a live name filter. onCreateView builds a
 * MediaHelper from the App's daoSession and creates the AudioAdapter. It then loads the list
 * through updateViews and only then wires the search box. Each search filters the cached
 * mediaFiles list, so updateViews must have filled it first. Sort key and direction come from the
 * shared "type" and "order" preferences.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.AudioAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.pixplicity.easyprefs.library.Prefs

class AudioFragment : Fragment(){
    private lateinit var layout: View
    private lateinit var adapter: AudioAdapter
    private lateinit var mediaHelper: MediaHelper
    /**
     * Full list from the last updateViews load; search filters this list and falls back to it when
     * the query is cleared.
     */
    private lateinit var mediaFiles: List<Video>
    lateinit var searchEditText: EditText
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.fragment_audio, container, false)
        mediaHelper = MediaHelper((activity!!.getApplication() as App).daoSession)
        val color: Int = when(Prefs.getInt("theme", -1)) {
            R.style.AppTheme_No -> Color.parseColor("#000000")
            R.style.AppTheme_No_Dark -> Color.parseColor("#000000")
            R.style.AppTheme_No_Green -> Color.parseColor("#000000")
            R.style.AppTheme_No_DarkGreen -> Color.parseColor("#000000")
            R.style.AppTheme_No_DarkLightGreen -> Color.parseColor("#000000")
            R.style.AppTheme_No_Orange -> Color.parseColor("#000000")
            R.style.AppTheme_No_DarkPurple -> Color.parseColor("#000000")
            R.style.AppTheme_No_Yellow -> Color.parseColor("#000000")
            else -> Color.parseColor("#000000")
        }
        adapter = AudioAdapter(context!!, mediaHelper, color)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler)
        recyclerView.adapter = adapter
        // Runs before the search listener is attached, so mediaFiles is already loaded when the
        // first search reads it.
        updateViews()
        searchEditText =layout.findViewById(R.id.search)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clearing the box passes null, so search shows the full mediaFiles list again
                // instead of filtering.
                if (s.isNotEmpty())
                    search(s.toString())
                else
                    search(null)

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        return layout
    }
    fun updateViews() {
        try {
            // Type 0, 1 or 2 sorts by name, duration or size, with "order" (default true) passed
            // as the direction; any other value, including the default -1, uses mediaHelper.audios
            // as is.
            mediaFiles = when(Prefs.getInt("type", -1)) {
                0-> mediaHelper.getAudiosOrderByName(Prefs.getBoolean("order", true))
                1-> mediaHelper.getAudiosOrderByDuration(Prefs.getBoolean("order", true))
                2-> mediaHelper.getAudiosOrderBySize(Prefs.getBoolean("order", true))
                else->mediaHelper.audios
            }
            // The adapter takes the new list, then notifyDataSetChanged redraws every row.
            adapter.setAudiosNoAds(mediaFiles)
            adapter.notifyDataSetChanged()
        } catch (ignored: Exception){}
    }
    fun search(search: String?) {
        if(search==null){
            adapter.setAudiosNoAds(mediaFiles)
            adapter.notifyDataSetChanged()
            return
        }
        val medias: ArrayList<Video> = arrayListOf()
        for(video: Video in mediaFiles) {
            // The match ignores case and checks for a substring: query "rock" keeps a file named
            // "Rock Song.mp3" but drops "Jazz.mp3".
            if(video.name.toLowerCase().contains(search.toLowerCase()))
                medias.add(video)
        }
        // Only the adapter gets the filtered list; mediaFiles stays whole, so clearing the search
        // restores every file.
        adapter.setAudiosNoAds(medias)
        adapter.notifyDataSetChanged()
    }
}
