/*
 * Shows two fixed favourite lists in one RecyclerView. When one is picked, it loads that list's
 * stored media ids and shows the matching files in a second RecyclerView. onCreateView builds a
 * MediaHelper over the App's daoSession and two FavouriteAdapter instances that share a
 * theme-based text color. Each time the fragment becomes visible, setUserVisibleHint reapplies the
 * color and the list names. showFiles and closePlaylist show or hide the files list and set
 * MainActivity's isFavouriteOpen flag. Exceptions in these steps are caught and dropped.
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
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.FavouriteAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.models.FolderData
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.pixplicity.easyprefs.library.Prefs

import java.util.ArrayList

class FavouriteFragment : Fragment() {

    /**
     * Root view from onCreateView. showFiles and closePlaylist find filesContainer through it, so
     * they depend on onCreateView having run.
     */
    private lateinit var layout: View
    /**
     * A new list is built on each updateViews call.
     */
    private lateinit var playlistNames: ArrayList<String>
    private lateinit var playlistAdapter: FavouriteAdapter
    private lateinit var filesAdapter: FavouriteAdapter
    private var folders: ArrayList<FolderData>? = null
    private lateinit var mediaHelper: MediaHelper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.fragment_favourite, container, false)

        // activity!! throws if the fragment has no activity. The DAO session comes from the App
        // application class.
        mediaHelper = MediaHelper((activity!!.application as App).daoSession)

        // Any exception in this block, such as a failed cast of activity to MainActivity, is
        // dropped. The adapters may then stay unassigned, but the layout is still returned.
        try {

            // Dark themes get white text, everything else black
            var color = Color.parseColor("#000000")
            // With no saved theme this returns -1, so no branch matches and color stays black.
            val currentTheme = Prefs.getInt("theme", -1)
            when (currentTheme) {
                R.style.AppTheme_No_Dark -> color = Color.parseColor("#ffffff")
                R.style.AppTheme_No_DarkLightGreen -> color = Color.parseColor("#ffffff")
                R.style.AppTheme_No_DarkGreen -> color = Color.parseColor("#ffffff")
                R.style.AppTheme_No_DarkPurple -> color = Color.parseColor("#ffffff")
                R.style.AppTheme_No -> color = Color.parseColor("#000000")
                R.style.AppTheme_No_Green -> color = Color.parseColor("#000000")
                R.style.AppTheme_No_Orange -> color = Color.parseColor("#000000")
                R.style.AppTheme_No_Yellow -> color = Color.parseColor("#000000")
            }

            // The two adapters get the same fragment, activity, helper and color. They differ only
            // in their type constant: TypePlaylist or TypeFiles.
            playlistAdapter = FavouriteAdapter(FavouriteAdapter.TypePlaylist, this@FavouriteFragment, activity as MainActivity, mediaHelper, color)
            filesAdapter = FavouriteAdapter(FavouriteAdapter.TypeFiles, this@FavouriteFragment, activity as MainActivity, mediaHelper, color)
            layout.findViewById<RecyclerView>(R.id.playlistContainer).adapter = playlistAdapter
            layout.findViewById<RecyclerView>(R.id.filesContainer).adapter = filesAdapter
        } catch (ignored: Exception) {
        }

        return layout
    }

    /**
     * The order of names matters. showFiles treats position 0 as audio and any other position as
     * video.
     */
    private fun updateViews() {

        playlistNames = ArrayList()
        playlistNames.add("Favourite Audios")
        playlistNames.add("Favourite Videos")

        playlistAdapter.setPlaylist(playlistNames)
    }


    /**
     * Position 0 loads Playlists.getFavAudio() ids and tags them FAV_AUDIO. Any other position,
     * for example 1, uses getFavVideo() and FAV_VIDEO. Both id lists are resolved through
     * mediaHelper.getVideos.
     */
    fun showFiles(position: Int) {

        try {

            layout.findViewById<View>(R.id.filesContainer).visibility = View.VISIBLE
            val mediaIds = if (position == 0) Playlists.getFavAudio() else Playlists.getFavVideo()
            val files = mediaHelper.getVideos(mediaIds)
            // isFavouriteOpen is set only after the files reach the adapter. If an earlier step
            // throws, the flag keeps its old value.
            filesAdapter.setFolderVideos(files, if (position == 0) Playlists.FAV_AUDIO else Playlists.FAV_VIDEO)
            (activity as MainActivity).isFavouriteOpen = true
        } catch (ignored: Exception) {
        }


    }

    /**
     * Hides only the files list; the playlist list stays shown.
     */
    fun closePlaylist() {

        try {
            layout.findViewById<View>(R.id.filesContainer).visibility = View.GONE
            (activity as MainActivity).isFavouriteOpen = false
        } catch (ignored: Exception) {
        }

    }


    /**
     * Both adapters are lateinit, so the visible branch runs only once onCreateView has assigned
     * them.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


        // The same colors as in onCreateView: white for the dark themes, black for the others and
        // an unset one (-1).
        val color: Int
        val currentTheme = Prefs.getInt("theme", -1)
        // The else branch is needed because color is a val that must be assigned on every path.
        when (currentTheme) {
            R.style.AppTheme_No -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Green -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Orange -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Yellow -> color = Color.parseColor("#000000")
            R.style.AppTheme_No_Dark -> color = Color.parseColor("#ffffff")
            R.style.AppTheme_No_DarkLightGreen -> color = Color.parseColor("#ffffff")
            R.style.AppTheme_No_DarkGreen -> color = Color.parseColor("#ffffff")
            R.style.AppTheme_No_DarkPurple -> color = Color.parseColor("#ffffff")
            else -> color = Color.parseColor("#000000")
        }

        if (isVisibleToUser && ::playlistAdapter.isInitialized) {
            playlistAdapter.color = color
            filesAdapter.color = color
            // The name list is rebuilt and handed to the adapter each time the fragment becomes
            // visible.
            updateViews()
        }
    }


}
