/*
 * Groups the videos returned by MediaHelper into folders, using each file's parent directory name,
 * and shows them in two lists: one of folders and, over it, one of the videos in the opened
 * folder. A search box filters whichever list is open by name, ignoring case. MainActivity holds
 * the open state and the opened folder's index. showVideos and closeVideos set them, and search
 * reads them, so a video search only applies after showVideos has run.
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
import android.view.WindowManager
import android.widget.EditText
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.FolderAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.models.FolderData
import com.pixplicity.easyprefs.library.Prefs

class FoldersFragment : Fragment() {
    private lateinit var mediaHelper: MediaHelper
    private lateinit var layout: View
    private lateinit var folderAdapter: FolderAdapter
    /**
     * A second adapter of the same class, in mode 1, shows the videos of the opened folder.
     */
    private lateinit var videoAdapter: FolderAdapter
    /**
     * Replaced by the full video list from MediaHelper on each updateViews call.
     */
    private lateinit var mediaFiles: List<Video>
    /**
     * The full, unfiltered folder list built by updateViews. search filters copies of it, and the
     * index kept in MainActivity points into this list, not into a filtered one.
     */
    private lateinit var folders: ArrayList<FolderData>
    /**
     * Assigned in onCreateView after the lists are built.
     */
    lateinit var searchEditText:EditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = inflater.inflate(R.layout.fragment_folders, container, false)
        // Keeps the soft keyboard hidden when this view is created, even though the screen has a
        // search box.
        try {
            (activity as MainActivity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (e: Exception) {
        }

        // The DAO session comes from the App instance, so the host activity's application must be
        // App.
        mediaHelper = MediaHelper((activity!!.application as App).daoSession)
        try {

            // The colour picked from the saved theme is passed to both adapters.
            val color = when (Prefs.getInt("theme", -1)) {
                R.style.AppTheme_No -> Color.parseColor("#000000")
                R.style.AppTheme_No_Dark -> Color.parseColor("#000000")
                R.style.AppTheme_No_Green -> Color.parseColor("#000000")
                R.style.AppTheme_No_DarkGreen -> Color.parseColor("#000000")
                R.style.AppTheme_No_Orange -> Color.parseColor("#000000")
                R.style.AppTheme_No_DarkLightGreen -> Color.parseColor("#000000")
                R.style.AppTheme_No_Yellow -> Color.parseColor("#000000")
                R.style.AppTheme_No_DarkPurple -> Color.parseColor("#000000")
                else -> Color.parseColor("#000000")
            }
            // adapter type 0 lists folders, type 1 lists the videos of the opened folder
            folderAdapter = FolderAdapter(0, this, (activity as MainActivity), mediaHelper, color)
            videoAdapter = FolderAdapter(1, this, (activity as MainActivity), mediaHelper, color)
            val foldersContainer = layout.findViewById<RecyclerView>(R.id.foldersContainer)
            foldersContainer.adapter = folderAdapter
            val videosContainer = layout.findViewById<RecyclerView>(R.id.videosContainer)
            videosContainer.adapter = videoAdapter
            // Must run after folderAdapter exists, because it calls setFolders on it. It must also
            // run before the next line, which reads the folders list that it initialises.
            updateViews()
            folderAdapter.setFolders(folders)
            folderAdapter.notifyDataSetChanged()
            searchEditText=layout.findViewById(R.id.search)
            searchEditText.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Clearing the box passes null, which makes search show the unfiltered list again.
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        search(s.toString())
                    } else {
                        search(null)
                    }
                }
            })
        } catch (e: Exception) {

        }
        return layout
    }

    /**
     * With null, it puts back the full list for whichever view is open. Otherwise it keeps only
     * entries whose name contains the query, ignoring case; for example, "mov" matches a folder
     * named "Movies". The opened folder's videos are taken from the unfiltered folders list at the
     * index stored by showVideos, and the video list is left untouched while that index is -1.
     */
    fun search(search:String?) {
        if(search==null){
            if((activity as MainActivity).isVideosOpen){
                if((activity as MainActivity).position!=-1){
                    videoAdapter.setFolderVideosNoAd((folders[(activity as MainActivity).position]).videos)
                }
            }else{
                folderAdapter.setFolders(folders)
                folderAdapter.notifyDataSetChanged()
            }
        }else{
            if((activity as MainActivity).isVideosOpen){
                if((activity as MainActivity).position!=-1){
                    videoAdapter.setFolderVideosNoAd((folders[(activity as MainActivity).position]).videos.filter { it.name!!.toLowerCase().contains(search.toLowerCase()) } as ArrayList<Video>)
                }
            }else{
                folderAdapter.setFolders(folders.filter { it.name!!.toLowerCase().contains(search.toLowerCase()) } as ArrayList<FolderData>)
                folderAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Rebuilds folders from scratch. Each video goes into the entry whose name equals its parent
     * directory name, and a new entry is appended the first time a name is seen, so folders keep
     * the order of their first video.
     */
    fun updateViews() {
        mediaFiles = mediaHelper.videos
        var folderData: FolderData
        folders = ArrayList()
        for ((_, data) in mediaFiles.withIndex()) {

            // the parent directory name of the file is used as the folder name
            val allFolders = data.data.split("/")
            // For "/storage/emulated/0/Movies/a.mp4" the split gives six parts, and index size-2
            // picks "Movies". Entries are matched by this name only, so two directories with the
            // same last name share one folder entry.
            val folder = allFolders[allFolders.size - 2]
            var position = -1
            var folderHas = false
            // A linear scan over the folders built so far finds the entry for this name, if there
            // is one.
            for ((positionT,dataT) in folders.withIndex()) {
                if (dataT.name == folder) {
                    folderHas = true
                    position=positionT
                    break
                }
            }

            if (!folderHas) {
                folderData = FolderData(folder)
                folderData.videos.add(data)
                folders.add(folderData)
            } else {
                if(position!=-1){
                    folders[position].videos.add(data)
                }
            }
        }
        // Only hands the list to the adapter. onCreateView calls notifyDataSetChanged right after
        // this.
        folderAdapter.setFolders(folders)
    }

    /**
     * Stores the open state and the folder's index in the full list in MainActivity so that
     * search() knows which folder's videos to filter.
     */
    fun showVideos(folderData: FolderData) {
        layout.findViewById<View>(R.id.videosContainer).visibility=View.VISIBLE
        videoAdapter.setFolderVideosNoAd(folderData.videos)
        (activity as MainActivity).isVideosOpen=true
        (activity as MainActivity).position=folders.indexOf(folderData)
    }

    /**
     * Clearing both flags sends later searches back to the folder list.
     */
    fun closeVideos(){
        layout.findViewById<View>(R.id.videosContainer).visibility=View.GONE
        (activity as MainActivity).isVideosOpen=false
        (activity as MainActivity).position=-1
    }
}
