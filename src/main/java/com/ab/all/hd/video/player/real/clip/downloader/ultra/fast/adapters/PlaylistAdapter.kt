/*
 * Drives one RecyclerView in one of two modes fixed at construction: a list of playlist names, or
 * the videos inside one playlist. The fragment pushes data in through setPlaylist or
 * setFolderVideos, and each call replaces what is shown and redraws every row. View holders read
 * the adapter's shared fields (playlist, videos, playlistName, color) at the moment of a tap.
 * Tapping a playlist row hands its name to the fragment's showFiles. Menu actions delete or remove
 * through Playlists, and tapping a file starts PlayerActivity. getItemCount returns 0 until data
 * is set, so no row is bound before then.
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
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.PlaylistFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists

import java.util.concurrent.TimeUnit

/**
 * type chooses the mode and is compared against TypePlaylist and TypeFiles. color tints the row
 * icons and can be changed later through setColor.
 */
class PlaylistAdapter(val type:Int, val fragment: PlaylistFragment,val mainActivity: MainActivity,val mediaHelper:MediaHelper, private var color:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var playlist:ArrayList<String>? = null
    /**
     * Name of the playlist whose videos are shown. It is used for removal and playback, and
     * removal is skipped while it is null.
     */
    private var playlistName:String? = null
    private var videos:ArrayList<Video>? = null
    /**
     * These are the mode values compared against type. Any value other than TypePlaylist builds
     * file rows, but onBindViewHolder fills rows only for TypePlaylist and TypeFiles.
     */
    companion object {
        var TypePlaylist = 0
        var TypeFiles = 1
    }
    /**
     * Keeps the caller's list itself rather than a copy, then redraws all rows.
     */
    fun setPlaylist(playlist:ArrayList<String>){
        this.playlist = playlist
        notifyDataSetChanged()
    }
    /**
     * Copies files into the adapter's own list, reusing that list after the first call. Because of
     * the copy, removals in removeFromPlaylist leave the caller's list unchanged.
     */
    fun setFolderVideos(files: List<Video>, name:String){
        if(videos == null){
            videos = ArrayList<Video>()
        }else{
            videos!!.clear()
        }
        for(video in files){
            videos!!.add(video)
        }
        playlistName = name
        notifyDataSetChanged()
    }

    /**
     * Picks the row layout from the adapter's mode, not from viewType. Layout params are set by
     * hand because inflating with a null parent leaves the view without any, and the rows would
     * not stretch to full width.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(type == TypePlaylist){
            val view = View.inflate(parent.context, R.layout.recycler_playlist_view, null)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.layoutParams = params
            return PlaylistViewHolder(view)
        }
        val view = View.inflate(parent.context, R.layout.recycler_playlist_file, null)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutParams = params
        return FileViewHolder(view)
    }

    /**
     * Counts whichever list matches the mode, giving 0 while that list is still null.
     */
    override fun getItemCount(): Int {
        return  if(type == TypePlaylist) playlist?.size ?: 0 else videos?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(type == TypePlaylist){
            holder as PlaylistViewHolder
            holder.name.text = playlist!![position]
            holder.options.setColorFilter(color)
            holder.image.setColorFilter(color)
        }else if(type == TypeFiles){
            holder as FileViewHolder
            holder.name.text = videos!![position].name!!
            holder.options.setColorFilter(color)
            // Shows whole minutes, then the leftover seconds. For 125000 ms, toMinutes gives 2 and
            // toSeconds gives 125; subtracting 120 leaves 5.
            val duration = StringBuilder().append(TimeUnit.MILLISECONDS.toMinutes(videos!![position].duration)).append(" min")
                .append(TimeUnit.MILLISECONDS.toSeconds(videos!![position].duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videos!![position].duration)))
                .append(" sec").toString()
            holder.duration.text = duration
            // A null or blank thumbnail path falls back to the default music icon. Otherwise the
            // path is parsed as a URI.
            if(videos!![position].thumbnail != null && videos!![position].thumbnail != ""){
                holder.image.setImageURI(Uri.parse(videos!![position].thumbnail))
            }else{
                holder.image.setImageResource(R.drawable.ic_default_music)
            }
        }
    }
    /**
     * Deletes through Playlists and then calls the fragment's updateViews. The local playlist list
     * is not edited here.
     */
    fun deletePlaylist(name: String){
        Playlists.deletePlaylist(name)
        fragment.updateViews()
    }
    /**
     * Drops the video by id from the stored playlist and from the shown rows, then redraws. name
     * must be non-null.
     */
    fun removeFromPlaylist(name: String?,video: Video){
        Playlists.removeFromplaylist(name!!, video.id)
        videos!!.remove(video)
        notifyDataSetChanged()
    }
    inner class AdViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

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

        /**
         * The options icon opens a menu. Any other click, which in this holder can only be the row
         * itself, starts playback.
         */
        override fun onClick(view: View) {
            if(view == options){
                val menu = PopupMenu(mainActivity,options)
                menu.inflate(R.menu.playlist_file)
                menu.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener{
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        when(item.itemId){
                            R.id.menuRemove ->{
                                if(playlistName != null){
                                    // adapterPosition is read at tap time, so it points at the
                                    // row's current index even after earlier removals.
                                    removeFromPlaylist(playlistName, videos!![adapterPosition])
                                }
                            }
                        }
                        return true
                    }

                })
                menu.show()
            }else{
                // The extras carry the video id, an audio or video flag chosen by whether the
                // playlist is an audio one, and the playlist name marked with isPlaylist.
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing PlayerActivity in the task forward
                // and closes activities above it, instead of stacking another.
                val isAudio = Playlists.isAudioPlaylist(playlistName)
                val intent = Intent(fragment.activity as MainActivity, PlayerActivity::class.java)
                    .putExtra("id", videos!![adapterPosition].id)
                if(isAudio){
                    intent.putExtra("audio",true)
                }else{
                    intent.putExtra("video", true)
                }
                intent.putExtra("isPlaylist","yes")
                intent.putExtra("playlist", playlistName)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fragment.startActivity(intent)
            }
        }

        }
    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            var image: ImageView
            var name: TextView
            var options:ImageView
            init {
                image = itemView.findViewById(R.id.imag)
                name = itemView.findViewById(R.id.name)
                options = itemView.findViewById(R.id.options)
                // Hands the playlist name at the row's current position to the fragment's
                // showFiles.
                itemView.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        options.setColorFilter(color)
                        fragment.showFiles(playlist!![adapterPosition])
                    }

                })
                // The menu's delete item removes the tapped playlist through deletePlaylist, using
                // the row's position at tap time.
                options.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view:View){
                        val menu = PopupMenu(mainActivity,options)
                        menu.inflate(R.menu.playlist_menu)
                        menu.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener{
                            override fun onMenuItemClick(item: MenuItem): Boolean {
                                when(item.itemId){
                                    R.id.menuDelete ->{
                                        deletePlaylist(playlist!![adapterPosition])
                                    }
                                }
                                return true
                            }

                        })
                        menu.show()
                    }

                })
            }
        }
    fun getColor(): Int {
        return color
    }

    /**
     * The new color appears only as rows are created or bound, because FileViewHolder's init and
     * onBindViewHolder apply the filter. Nothing is redrawn here.
     */
    fun setColor(color: Int) {
        this.color = color
    }

}
