/*
 * Shows playlists in two lists: one with the playlist names and one with the videos of the open
 * playlist. Each list uses its own PlaylistAdapter mode, and both share one MediaHelper and a text
 * color taken from the theme. updateViews reloads the names from Playlists. showFiles loads one
 * playlist's entries, turns them into videos, reveals the files list and sets
 * MainActivity.isPlaylistOpen, and closePlaylist undoes the view and flag changes. onCreateView
 * has to run first, because the layout and the adapters are lateinit and only that method assigns
 * them.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.PlaylistAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.models.FolderData
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.pixplicity.easyprefs.library.Prefs

class PlaylistFragment : Fragment() {

    private var folders: java.util.ArrayList<FolderData>? = null
    /**
     * Root view from onCreateView, kept so that showFiles and closePlaylist can find
     * filesContainer later.
     */
    private lateinit var layout: View

    private lateinit var playlistAdapter: PlaylistAdapter
    /**
     * Same adapter class as playlistAdapter, but in TypeFiles mode: it holds the videos of the
     * playlist last opened by showFiles.
     */
    private lateinit var filesAdapter: PlaylistAdapter

    private lateinit var mediaHelper: MediaHelper
    /**
     * Names last read from Playlists by updateViews.
     */
    private lateinit var playlistNames: ArrayList<String>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.fragment_playlist, container, false)

        // activity!! throws if the fragment is not attached, and the cast expects the host
        // application to be App.
        val daoSession = (activity!!.application as App).daoSession
        mediaHelper = MediaHelper(daoSession)

        // If any step here throws, the exception is dropped and the inflated layout is still
        // returned, but the adapters that were not yet built are not attached.
        try {
            val color: Int
            // With no saved "theme" the default is -1, which matches no style and falls to else,
            // so the color is black.
            when (Prefs.getInt("theme", -1)) {
                R.style.AppTheme_No -> color = Color.parseColor("#000000")
                R.style.AppTheme_No_Dark -> color = Color.parseColor("#ffffff")
                R.style.AppTheme_No_Green -> color = Color.parseColor("#000000")
                R.style.AppTheme_No_DarkGreen -> color = Color.parseColor("#ffffff")
                R.style.AppTheme_No_Orange -> color = Color.parseColor("#000000")
                R.style.AppTheme_No_Yellow -> color = Color.parseColor("#000000")
                R.style.AppTheme_No_DarkLightGreen -> color = Color.parseColor("#ffffff")
                R.style.AppTheme_No_DarkPurple -> color = Color.parseColor("#ffffff")
                else -> color = Color.parseColor("#000000")
            }

            // The host is cast to MainActivity; a different host throws here and ends in the empty
            // catch.
            playlistAdapter = PlaylistAdapter(PlaylistAdapter.TypePlaylist, this, activity as MainActivity, mediaHelper, color)
            filesAdapter = PlaylistAdapter(PlaylistAdapter.TypeFiles, this, activity as MainActivity, mediaHelper, color)

            val playlistContainer = layout.findViewById<RecyclerView>(R.id.playlistContainer)
            playlistContainer.adapter = playlistAdapter

            val filesContainer = layout.findViewById<RecyclerView>(R.id.filesContainer)
            filesContainer.adapter = filesAdapter

        } catch (e: Exception) {
        }

        return layout
    }

    /**
     * Not wrapped in try: if it runs before onCreateView, reading the lateinit playlistAdapter
     * throws. The names are read fresh from Playlists on every call.
     */
    fun updateViews() {

        playlistNames = Playlists.getplaylists()
        playlistAdapter.setPlaylist(playlistNames)
    }

    /**
     * The name is used both to fetch the playlist's entries from Playlists and to label the
     * adapter's contents; mediaHelper.getVideos turns those entries into video records.
     */
    fun showFiles(name: String) {
        try {

            val listView = layout.findViewById<View>(R.id.filesContainer)
            // The list is made visible before its data loads, so if a later step throws, it shows
            // its previous contents and isPlaylistOpen keeps its old value.
            listView.visibility = View.VISIBLE

            val playlistSongs = Playlists.getPlaylistSongs(name)
            val videos = mediaHelper.getVideos(playlistSongs)


            filesAdapter.setFolderVideos(videos, name)

            (activity as MainActivity).isPlaylistOpen = true
        } catch (e: Exception) {

        }
    }

    /**
     * Only hides the list and clears the activity flag; filesAdapter keeps its videos until the
     * next showFiles.
     */
    fun closePlaylist() {
        try {
            val listView = layout.findViewById<View>(R.id.filesContainer)
            listView.visibility = View.GONE
            (activity as MainActivity).isPlaylistOpen = false
        } catch (e: Exception) {

        }

    }

    /**
     * The pager can call this before onCreateView, so the adapters may not exist yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        val color: Int
        // The same colors as in onCreateView: white for the dark themes, black otherwise.
        when (Prefs.getInt("theme", -1)) {
            R.style.AppTheme_No -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Dark -> color = Color.parseColor("#ffffff")
            R.style.AppTheme_No_Green -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_DarkGreen -> color = Color.parseColor("#ffffff")
            R.style.AppTheme_No_Orange -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Yellow -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_DarkLightGreen -> color = Color.parseColor("#ffffff")
            R.style.AppTheme_No_DarkPurple -> color = Color.parseColor("#ffffff")
            else -> color = Color.parseColor("#000000")
        }

        // Recolors and reloads only when the page becomes visible and its view exists. Hiding
        // changes nothing.
        if (isVisibleToUser && ::playlistAdapter.isInitialized) {
            playlistAdapter.setColor(color)
            // Only playlistAdapter is checked above; this relies on onCreateView having built
            // filesAdapter as well.
            filesAdapter.setColor(color)

            updateViews()
        }

    }
}
