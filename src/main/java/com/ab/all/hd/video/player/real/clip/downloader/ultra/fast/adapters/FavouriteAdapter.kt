/*
 * Drives a RecyclerView that shows either playlist names or the videos of one playlist, with the
 * constructor's type fixing the mode for every row. The fragment feeds it through setPlaylist or
 * setFolderVideos, and a tap on a playlist row passes its position to fragment.showFiles. In file
 * mode a row tap opens PlayerActivity, and the options menu removes the video from the shared
 * Playlists store and the local list.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.FavouriteFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists

import java.util.concurrent.TimeUnit

class FavouriteAdapter(val type: Int, val fragment: FavouriteFragment, val mainActivity: MainActivity, val mediaHelper: MediaHelper, var color: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var playlist: ArrayList<String>? = null
    private var videos: ArrayList<Video>? = null
    /**
     * Stays null until setFolderVideos runs; the file-row tap dereferences it with !!, and it
     * picks audio or video favourites.
     */
    private var playlistName: String? = null

    fun setPlaylist(playlist: ArrayList<String>) {
        this.playlist = playlist
        notifyDataSetChanged()
    }

    /**
     * Copies the files into the adapter's own list, clearing and reusing it, so later removals
     * leave the caller's list untouched.
     */
    fun setFolderVideos(files: List<Video>, name: String) {
        if (videos == null)
            videos = ArrayList()
        else
            videos!!.clear()
        for (file in files) {
            videos!!.add(file)
        }
        playlistName = name
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // viewType is ignored; the adapter-wide type picks one layout for all rows.
        if (type == TypePlaylist) {
            val playlistView = View.inflate(parent.context, R.layout.recycler_playlist_view, null)
            playlistView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder = PlaylistViewHolder(playlistView)
        } else {
            val fileView = View.inflate(parent.context, R.layout.recycler_playlist_file, null)
            fileView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder = FileViewHolder(fileView)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // Counts the list for the current mode, giving 0 while that list is unset.
        return if (this.type == TypePlaylist) playlist?.size ?: 0 else videos?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (type == TypePlaylist) {
            holder as PlaylistViewHolder
            holder.name.text = playlist!![position]
            holder.image.setColorFilter(color)
        } else if (type == TypeFiles) {
            holder as FileViewHolder
            holder.name.text  = videos!![position].name!!
            holder.options.setColorFilter(color)
            // Splits milliseconds into whole minutes and leftover seconds; for 125000 ms, minutes
            // are 2 and seconds 125 - 120 = 5, giving "2 min5 sec".
            val duration = "${TimeUnit.MILLISECONDS.toMinutes(videos!![position].duration.toLong())} min${TimeUnit.MILLISECONDS.toSeconds(videos!![position].duration.toLong()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videos!![position].duration.toLong()))} sec"
            holder.duration.text = duration
            // A null or empty thumbnail falls back to the default drawable, so a recycled row
            // never keeps an earlier row's image.
            if(videos!![position].thumbnail!=null && videos!![position].thumbnail!=""){
                val uri = Uri.parse(videos!![position].thumbnail)
                holder.image.setImageURI(uri)
            }else{
                holder.image.setImageResource(R.drawable.ic_default_music)
            }
        }
    }

    /**
     * Deletes from audio favourites only when playlistName equals Playlists.FAV_AUDIO, otherwise
     * from video favourites, then drops the same video locally.
     */
    private fun removeFromPlaylist(video: Video) {
        if (playlistName!! == Playlists.FAV_AUDIO)
            Playlists.delFavAudio(video.id)
        else
            Playlists.delFavVideo(video.id)
        videos!!.remove(video)
        notifyDataSetChanged()
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView
        var name: TextView
        private var options: ImageView

        init {
            image = itemView.findViewById(R.id.imag)
            name = itemView.findViewById(R.id.name)
            options = itemView.findViewById(R.id.options)
            // The options icon is hidden here; the whole row is the tap target.
            options.visibility = View.GONE
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    options.setColorFilter(color)
                    fragment.showFiles(adapterPosition)
                }
            })
        }
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var image: ImageView
        var name: TextView
        var duration: TextView
        var options: ImageView

        init {
            image = itemView.findViewById(R.id.imag)
            name = itemView.findViewById(R.id.name)
            duration = itemView.findViewById(R.id.duration)
            options = itemView.findViewById(R.id.options)
            options.setColorFilter(color)
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // One listener serves both views: the options icon opens the remove menu, any other
            // tap starts playback.
            if (view == options) {
                val popupMenu = PopupMenu(mainActivity, options)
                popupMenu.inflate(R.menu.playlist_file)
                popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        if (item.itemId == R.id.menuRemove)
                            // Removal is skipped while no playlist name is set, since
                            // removeFromPlaylist needs it to choose the store.
                            if (playlistName != null) {
                                removeFromPlaylist(videos!![adapterPosition])
                            }
                        return true
                    }
                })
                popupMenu.show()
            } else {
                val intent = Intent(fragment.activity as MainActivity, PlayerActivity::class.java)
                intent.putExtra("id", videos!![adapterPosition].id.toLong())
                if (playlistName!! == Playlists.FAV_AUDIO)
                    intent.putExtra("audio", true)
                else
                    intent.putExtra("video", true)
                intent.putExtra("isPlaylist", "yes")
                intent.putExtra("playlist", playlistName)
                // If PlayerActivity is already in the task, CLEAR_TOP closes the activities above
                // it instead of stacking another copy.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fragment.startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Values for the constructor's type; any other value builds file rows but onBindViewHolder
         * fills nothing.
         */
        var TypePlaylist = 0
        var TypeFiles = 1
    }
}
