/*
 * Drives the list on the folders screen in one of two modes, fixed by `type`: folder rows showing
 * each folder's name and video count, or video rows showing a thumbnail, duration and size, with
 * banner-ad rows optionally mixed in. Callers fill the adapter through one of the three set
 * methods, which replace the whole backing list and redraw it. Tapping a folder calls
 * `fragment.showVideos`, after an interstitial ad when one is loaded. Tapping a video opens the
 * player, and its options menu leads to playlist, delete, rename and share dialogs, which change
 * the file on disk and the database row before the list row is redrawn. The positions passed
 * between these methods are adapter positions, so they index `videos` directly, ad rows included.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.ad.AdManager
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.data.DataSetForFolder
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.data.DataSetForFolderVideo
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.FoldersFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.models.FolderData
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils.Helper
import com.google.android.gms.ads.AdListener
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * `type` picks the mode for the adapter's whole life: 0 means folder rows and 1 means video rows,
 * matching the `folder` and `video` fields. `color` tints each video row's options icon and the
 * text of the new-playlist field.
 */
class FolderAdapter(val type: Int, val fragment: FoldersFragment,
                    val mainActivity: MainActivity, val mediaHelper: MediaHelper,
                    val color: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are compared with `type` only. A `type` that is neither 0 nor 1 takes the video branch
     * in counting and view creation, but binds nothing.
     */
    private var folder = 0
    private var video = 1

    /**
     * Only the list that matches the mode is read. It must be set through a set method before the
     * adapter is counted, because reading an unset lateinit throws.
     */
    lateinit var folders:ArrayList<DataSetForFolder>
    lateinit var videos:ArrayList<DataSetForFolderVideo>


    /**
     * Wraps every `FolderData` in a data entry, so folder mode never gets ad rows. `count` is not
     * used when the list is built.
     */
    fun setFolders(folderData: List<FolderData>){

        val folders  = ArrayList<DataSetForFolder>()

        val count:Int = (folderData.size/16)

        folderData.forEachIndexed { _, data ->
            folders.add(DataSetForFolder(DataSetForFolder.TYPE_DATA, data))
        }

        this.folders = folders
        notifyDataSetChanged()
    }

    /**
     * Builds a list with `size + size/15 + 1` slots, with an ad wherever the index is a multiple
     * of 16. For 30 videos, `count` is 2 and `range` is 32, so indices 0 to 32 give ads at 0, 16
     * and 32 and the 30 videos in between. An empty list yields a single ad row.
     */
    fun setFolderVideos(folderData: List<Video>){

        val videos  = ArrayList<DataSetForFolderVideo>()

        val count:Int = (folderData.size/15)

        val range:Int =  (folderData.size+count)

        var j = 0

        // every 16th slot holds an ad, the rest hold the videos in order
        for (i in 0..range) {
            // `j` moves forward only on data slots, so videos keep their order and none is skipped
            // by an ad slot.
            if ((i % 16) == 0) {
                videos.add(DataSetForFolderVideo(DataSetForFolderVideo.TYPE_AD,null))
            } else {
                videos.add(DataSetForFolderVideo(DataSetForFolderVideo.TYPE_DATA,folderData[j]))
                j++
            }
        }

        this.videos = videos
        notifyDataSetChanged()
    }

    /**
     * Assigns `videos` directly and adds only data rows, so adapter positions equal positions in
     * `folderData`.
     */
    fun setFolderVideosNoAd(folderData: List<Video>) {
        videos = ArrayList<DataSetForFolderVideo>()

        for (i in folderData.indices) {
            val video = DataSetForFolderVideo(DataSetForFolderVideo.TYPE_DATA,folderData[i])
            videos.add(video)
        }
        notifyDataSetChanged()
    }


    /**
     * The view type comes from `getItemViewType`, which returns the entry's own type. Any type
     * other than TYPE_DATA gets an ad holder. Each new ad holder gets a fresh banner from
     * AdManager added to its root, which must be a LinearLayout or the cast throws. Ad rows are
     * filled only here, never in binding.
     */
    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (type == folder) {
            if (viewType == DataSetForFolder.TYPE_DATA) {
                val view = View.inflate(parent.context, R.layout.recycler_folder_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                FolderViewHolder(view)
            } else {
                val view = View.inflate(parent.context, R.layout.recycler_ad_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)

                (view as LinearLayout).addView(AdManager.getFolderBannerAd(fragment.activity as MainActivity))
                AdViewHolder(view)
            }
        } else {
            if (viewType == DataSetForFolderVideo.TYPE_DATA) {
                val view = View.inflate(parent.context, R.layout.recycler_video_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                VideoViewHolder(view)
            } else {
                val view = View.inflate(parent.context, R.layout.recycler_ad_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                (view as LinearLayout).addView(AdManager.getFolderBannerAd(fragment.activity as MainActivity))
                AdViewHolder(view)
            }
        }
    }

    /**
     * Counts the list for the current mode, ad rows included in video mode.
     */
    override fun getItemCount(): Int {
        return if (type == folder) {
            folders.size
        } else {
            videos.size
        }
    }

    /**
     * Forwards the stored entry type, so ad and data rows get separate view pools and are never
     * recycled into each other.
     */
    override fun getItemViewType(position: Int): Int {
        return if (type == folder) {
            folders[position].type
        } else {
            videos[position].type
        }
    }

    /**
     * Binds only data rows in the mode that matches. Ad rows, and any other combination, fall
     * through untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (type == folder && folders[position].type == DataSetForFolder.TYPE_DATA) {
            holder as FolderViewHolder
            holder.count.text = folders[position].data!!.videos.size.toString()
            holder.name.text = folders[position].data!!.name
        } else if (type == video && videos[position].type == DataSetForFolderVideo.TYPE_DATA) {
            holder as VideoViewHolder
            holder.name.text = videos[position].data!!.name
            // Joins whole minutes and the leftover seconds. For 205000 ms this gives 3 minutes and
            // 205 − 180 = 25 seconds, so the text reads "3 min25 sec".
            var duration = (TimeUnit.MILLISECONDS.toMinutes(videos[position].data!!.duration)).toString() + " min"
            duration = duration + (TimeUnit.MILLISECONDS.toSeconds(videos[position].data!!.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videos[position].data!!.duration)))
            duration += " sec"
            holder.duration.text = duration
            // Both branches set an image so that a recycled holder does not keep the previous
            // video's thumbnail. A null or empty thumbnail shows the default drawable.
            if (videos[position].data!!.thumbnail != null && videos[position].data!!.thumbnail != "") {
                holder.image.setImageURI(Uri.parse(videos[position].data!!.thumbnail))
            }else{
                holder.image.setImageResource(R.drawable.ic_default_music)
            }
            // Converts bytes to mebibytes with two decimals, using the default locale's format:
            // 5242880 bytes shows as "5.00 MB".
            holder.size.text = (String.format("%.2f", ((videos[position].data!!.size.toDouble() / 1024) / 1024))+ " MB")
        }
    }

    /**
     * Shares one video through the system chooser. The path is turned into a content URI string by
     * Helper and then parsed back into a Uri for EXTRA_STREAM.
     */
    fun shareVideo(video: Video) {
        val handler = Handler()
        // A no-argument Handler posts to the calling thread's looper, so the intent is built after
        // the current callback, such as the popup menu click, returns. If no app can take the
        // chooser, a toast is shown.
        handler.post {
            val uri = Helper.getVideoContentUriFromFilePath(mainActivity, video.data)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title")
            shareIntent.type = "video/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
            val chooser = Intent.createChooser(shareIntent, "Upload video via:")
            try {
                fragment.startActivity(chooser)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(mainActivity, "Couldn't find sharing intent for Video Files", Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Shows a dialog that asks for a new base name. `pos` is passed through to `renameFile` so
     * that only that row is redrawn.
     */
    fun renameVideo(file: Video, pos: Int) {
        if (ActivityCompat.checkSelfPermission( mainActivity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
        ) {
            // Without write permission it asks for read and write with request code 1 and returns
            // without a dialog. The user has to start the rename again after granting.
            ActivityCompat.requestPermissions(mainActivity,
                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1)
            return
        }

        val builder = AlertDialog.Builder(mainActivity)
        builder.setTitle("Enter New Name")
        val txtinput = EditText(mainActivity)
        txtinput.setSingleLine(true)
        txtinput.hint = "Type Here..."
        // Prefills the name without its last extension: "clip.mp4" becomes "clip". A name without
        // a dot is shown in full.
        txtinput.setText((file.name).substringBeforeLast("."))
        val container = LinearLayout(mainActivity)
        container.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(Helper.dpToPx(20),
                Helper.dpToPx(5),
                Helper.dpToPx(15),
                Helper.dpToPx(5))
        txtinput.layoutParams = params
        txtinput.gravity = Gravity.TOP or Gravity.START
        txtinput.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        txtinput.setLines(1)
        txtinput.maxLines = 1
        container.addView(txtinput, params)
        builder.setView(container)
        // The typed text goes to `renameFile` as is. The extension is added there, not here.
        builder.setPositiveButton("SAVE") { dialogInterface, i -> renameFile(file, txtinput.text.toString(), pos) }
        builder.setNegativeButton("CANCEL", null)
        val dialog = builder.create()
        val dialogtitle = TextView(mainActivity)
        dialogtitle.text = "Enter New Name"
        dialogtitle.textSize = 18f
        dialogtitle.setTextColor(Color.BLACK)
        dialogtitle.setPadding(Helper.dpToPx(16),
                Helper.dpToPx(8),
                Helper.dpToPx(16),
                Helper.dpToPx(8))
        dialog.setCustomTitle(dialogtitle)
        dialog.show()
        // The buttons are tinted only after `show()`, because AlertDialog creates its buttons when
        // it is shown and `getButton` has nothing to return before that.
        val tv = TypedValue()
        mainActivity.theme.resolveAttribute(R.attr.colorSelectTheme, tv, true)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(tv.data)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(tv.data)
    }

    /**
     * Renames on disk first and updates the database second. `oldFile` is built from the same
     * parent and name as `from`, so it points at the stored path.
     */
    private fun renameFile(videoFile: Video, s: String, pos: Int) {
        val from = File(videoFile.data)
        val dir = from.parentFile
        val name = from.name
        val ext = getFileExtension(from)

        val oldFile = File(dir, name)
        // The typed text gets the original extension, if any: "holiday" for "clip.mp4" becomes
        // "holiday.mp4" in the same folder.
        val fileName = if (name.contains(".")) "$s.$ext" else s
        val newFile = File(dir, fileName)
        // Checks run in order: a missing source, then a name that is already taken, then the
        // rename itself. Each failure only shows a toast and leaves the file and the list row as
        // they were.
        if (!oldFile.exists()) {
            Toast.makeText(mainActivity, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
        } else if (newFile.exists())
            Toast.makeText(mainActivity, "This Name Already Exists", Toast.LENGTH_SHORT).show()
        else {
            // The Video's name and path are set in memory before MediaHelper updates its row. The
            // list row is redrawn only when that update reports success.
            if (oldFile.renameTo(newFile)) {
                val to = File(dir, fileName)
                videoFile.name = to.name
                videoFile.data = to.path
                if (MediaHelper((mainActivity.application as App).daoSession).update(videoFile)) {
                    notifyItemChanged(pos)
                }
            } else {
                Toast.makeText(mainActivity, "Couldn't rename file!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns the text after the last dot: "a.b.mp4" gives "mp4". A name without a dot makes
     * `lastIndexOf` return -1, so the whole name comes back. `renameFile` uses the result only for
     * names that contain a dot.
     */
    private fun getFileExtension(f: File): String {
        var ext: String
        val s = f.name
        try {
            ext = s.substring(s.lastIndexOf(".") + 1)
        } catch (e: Exception) {
            ext = ""
        }

        return ext
    }

    /**
     * Uses the same permission gate as `renameVideo` and then asks for confirmation. The positive
     * button is labeled "Cancel" and does nothing, while the negative button, labeled "Delete",
     * runs the deletion.
     */
    fun deleteFile(videoFile: Video, pos: Int) {
        if (ActivityCompat.checkSelfPermission( mainActivity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(mainActivity,
                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1)
            return
        }

        val dialog = AlertDialog.Builder(mainActivity)
        dialog.setMessage("Are you sure you want to delete \"" + videoFile.name + "\" from your device?")
        dialog.setPositiveButton("Cancel", null)
        dialog.setNegativeButton("Delete") { dialog, which ->
            try {
                val file = File(videoFile.data)
                // The database row is removed only after the file is deleted. The list row is
                // removed only after the database delete succeeds. Any exception thrown along the
                // way is caught and shown as a toast.
                val deleted = file.delete()
                if (deleted) {
                    if (MediaHelper((mainActivity.application as App).daoSession).delete(videoFile)) {
                        notifyItemRemoved(pos)
                        videos.removeAt(pos)
                    }
                } else {
                    Toast.makeText(mainActivity, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(mainActivity, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }
        val dialogfinal = dialog.create()
        dialogfinal.show()
        val tv = TypedValue()
        mainActivity.theme.resolveAttribute(R.attr.colorSelectTheme, tv, true)
        dialogfinal.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(tv.data)
        dialogfinal.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(tv.data)
    }

    /**
     * Shows a dialog with two paths. One adds the video to an existing video playlist picked in
     * the spinner, and the other creates a new playlist that starts with this video. Both buttons
     * start out disabled, and either one dismisses the dialog after its toast.
     */
    fun addToPlaylist(file: Video) {
        val view = View.inflate(mainActivity, R.layout.add_to_playlist, null)
        val spinner = view.findViewById<AppCompatSpinner>(R.id.playlists)
        val addplaylist = view.findViewById<ImageButton>(R.id.addToPlaylistButton)
        val create = view.findViewById<EditText>(R.id.newPlaylist)
        val add = view.findViewById<ImageButton>(R.id.addNewPlaylistButton)
        create.setTextColor(color)
        create.setHintTextColor(color)
        val playlists = Playlists.getplaylists(Playlists.PLAYLISTS_VIDEO)
        // With no playlists, the picker, its button and its title are hidden, so only creating a
        // new playlist is possible.
        if (playlists.size == 0) {
            spinner.visibility=View.GONE
            addplaylist.visibility=View.GONE
            view.findViewById<View>(R.id.title1).visibility=View.GONE
        } else {
            // The placeholder takes index 0, so real playlists start at 1. The spinner listener
            // relies on this to keep the add button disabled until a real entry is picked.
            playlists.add(0, "Select Playlist")
            val playlistsAdapter = ArrayAdapter(mainActivity, android.R.layout.simple_spinner_dropdown_item, playlists)
            spinner.adapter = playlistsAdapter
        }
        add.isEnabled = false
        create.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // The create button is enabled only for names of at least four characters.
                add.isEnabled = editable.length > 3
            }
        })
        addplaylist.isEnabled = false
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                addplaylist.isEnabled = i != 0
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
        val dialogBuilder = AlertDialog.Builder(mainActivity)
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.create()
        dialog.show()
        add.setOnClickListener {
            val newPlaylist = create.text.toString()
            // A Video whose id is null makes `!!` throw here. A false result from `newPlaylist` is
            // reported as a name that already exists.
            if (Playlists.newPlaylist(Playlists.PLAYLISTS_VIDEO, newPlaylist, file.id!!)) {
                Toast.makeText(mainActivity, "Playlist created successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(mainActivity, "Playlist Already Exists", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        }
        addplaylist.setOnClickListener {
            if (Playlists.addToPlaylist(spinner.selectedItem.toString(), file.id!!)) {
                Toast.makeText(mainActivity, "Added successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(mainActivity, "Already Exists", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        }

    }


    /**
     * Folder rows open their folder when tapped. `adapterPosition` is read when the open runs,
     * including inside the ad callbacks, not when the listener is set.
     */
    inner class FolderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var count: TextView = itemView.findViewById(R.id.videosCount)
        var name: TextView = itemView.findViewById(R.id.name)

        init {
            itemView.setOnClickListener {
                // With no interstitial object yet, one is requested, and this tap goes on to the
                // no-ad path unless the ad is already loaded.
                if (AdManager.interstitialAd == null) {
                    AdManager.getInterstitialAd(it.context)
                }
                if (AdManager.interstitialAd != null && AdManager.interstitialAd!!.isLoaded) {
                    AdManager.interstitialAd?.show()
                    // When the ad is closed or clicked, it requests the next interstitial and then
                    // opens the folder, so the folder list appears after the ad.
                    AdManager.interstitialAd?.adListener = object : AdListener() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            AdManager.getInterstitialAd(it.context)
                            fragment.showVideos(folders[adapterPosition].data!!)
                            mainActivity.setTitle(folders[adapterPosition].data!!.name)
                        }

                        override fun onAdClosed() {
                            super.onAdClosed()
                            AdManager.getInterstitialAd(it.context)
                            fragment.showVideos(folders[adapterPosition].data!!)
                            mainActivity.setTitle(folders[adapterPosition].data!!.name)
                        }
                    }
                } else {
                    // With no loaded ad, the folder opens at once and the activity title changes
                    // to the folder's name.
                    fragment.showVideos(folders[adapterPosition].data!!)
                    mainActivity.setTitle(folders[adapterPosition].data!!.name)
                }
            }

        }
    }

    /**
     * Has no fields or binding. Its content is the banner added in `onCreateViewHolder`.
     */
    inner class AdViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * One listener serves the whole row and the options icon. The clicked view decides between the
     * file menu and playback.
     */
    inner class VideoViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var image: ImageView = itemView.findViewById(R.id.imag)
        var name: TextView = itemView.findViewById(R.id.name)
        var duration: TextView = itemView.findViewById(R.id.duration)
        var size: TextView = itemView.findViewById(R.id.size)
        var options: ImageView = itemView.findViewById(R.id.options)
        override fun onClick(v: View) {
            if (v == options) {
                val popup = PopupMenu(mainActivity, options)
                popup.inflate(R.menu.file_menu)
                popup.setOnMenuItemClickListener {item ->

                    when(item.itemId){
                        R.id.menuAddPlaylist ->{
                            // Each menu action receives the row's current adapter position, which
                            // indexes `videos` directly, ad rows included. The menu listener
                            // always returns true, marking every click as handled.
                            addToPlaylist(videos[adapterPosition].data!!)
                        }
                        R.id.menuDelete ->{
                            deleteFile(videos[adapterPosition].data!!, adapterPosition)
                        }
                        R.id.menuRename ->{
                            renameVideo(videos[adapterPosition].data!!, adapterPosition)
                        }
                        R.id.menuShare ->{
                            shareVideo(videos[adapterPosition].data!!)
                        }
                    }
                    true
                }
                popup.show()

            } else {
                // Opens the player by video id, with "isPlaylist" set to the string "no".
                // Assigning `flags` replaces any flags already on the intent with CLEAR_TOP.
                val intent = Intent(fragment.activity as MainActivity, PlayerActivity::class.java)
                intent.putExtra("id", videos[adapterPosition].data!!.id)
                intent.putExtra("video", true)
                intent.putExtra("isPlaylist", "no")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fragment.startActivity(intent)
            }
        }

        /**
         * Registers the holder as the click listener on both views. This is why `onClick` compares
         * the view with `options`.
         */
        init {
            options.setColorFilter(color)
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }
    }
}
