/*
 * Feeds a RecyclerView of local videos, optionally mixing in banner-ad rows, and handles each
 * row's tap and overflow menu. One of the two list setters must fill `videos` before the list asks
 * for its count. After that, getItemViewType, onCreateViewHolder and onBindViewHolder all read
 * that same list by position. Tapping a row opens PlayerActivity, first showing the interstitial
 * if one has loaded; the overflow menu routes to the share, rename, delete and add-to-playlist
 * helpers. Rename and delete change the file on disk first, then the database record through a
 * MediaHelper, and only then refresh the affected row.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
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
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.data.DataSetForAudioVideo
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils.Helper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The color argument tints each row's options icon and the text and hint of the new-playlist field
 * in the playlist dialog.
 */
class VideosAdapter(
        val context: Context, val mediaHelper: MediaHelper, val color: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds video rows and ad placeholders in display order; being lateinit, setVideos or
     * setVideosNoAds must run before getItemCount or any bind, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var videos: ArrayList<DataSetForAudioVideo>
    /**
     * Fetched once at construction and replaced only when a shown ad reports a load failure.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * Checked before the view type in onCreateViewHolder, so it must be set before rows are
     * created; when true every row, ad slots included, is inflated with the sheet layout.
     */
    var isBottomSheet: Boolean = false

    init {
        interstitialAd = AdManager.getInterstitialAd(context)
    }

    /**
     * Index 0 and every multiple of 16 become ad slots, and the rest take videos in order, with j
     * tracking the next video. The upper bound adds one index per full 15 videos: with 20 videos
     * the range is 0..21, ads sit at 0 and 16, and videos fill 1–15 and 17–21. An empty list still
     * yields a single ad row.
     */
    fun setVideos(videosList: List<Video>) {
        val data = ArrayList<DataSetForAudioVideo>()

        var j = 0
        // every 16th position holds an ad, so each block of 16 carries 15 videos
        for (i in 0..videosList.size + videosList.size / 15) {
            if (i % 16 == 0) {
                // slot for a banner ad
                data.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_AD, null))
            } else {
                data.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[j]))
                j++
            }
        }
        this.videos = data
    }

    /**
     * Builds a one-to-one list with no ad slots, so adapter positions equal indices into
     * videosList.
     */
    fun setVideosNoAds(videosList: List<Video>) {
        val data = ArrayList<DataSetForAudioVideo>()

        for (i in videosList.indices) {
            data.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[i]))
        }
        this.videos = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (isBottomSheet) {
            val v = View.inflate(parent.context, R.layout.recycler_video_sheet_view, null)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            v.layoutParams = lp
            return ViewHolder(v)
        }

        // The banner is fetched from AdManager when the holder is created; onBindViewHolder leaves
        // ad rows untouched, so a recycled ad holder keeps that banner.
        if (viewType == DataSetForAudioVideo.TYPE_AD) {
            val v = View.inflate(parent.context, R.layout.recycler_ad_view, null)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            v.layoutParams = lp
            val ad = AdManager.getBannerAd(context)
            (v as LinearLayout).addView(ad)

            return AdViewHolder(v)
        } else {
            val v = View.inflate(parent.context, R.layout.recycler_video_view, null)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            v.layoutParams = lp
            return ViewHolder(v)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only data rows are bound here; ad rows get their content once, in onCreateViewHolder.
        if (videos[position].type == DataSetForAudioVideo.TYPE_DATA) {
            val holder1 = holder as ViewHolder
            holder.name.text = videos[position].data!!.name
            val time = videos[position].data!!.duration

            // Minutes are whole minutes and seconds are the remainder: 125000 ms gives 2 min and
            // 125 − 120 = 5 sec, shown as "2 min5 sec" since no space joins the parts.
            val m = (TimeUnit.MILLISECONDS.toMinutes(time).toString() + " min")
            val tm = (TimeUnit.MILLISECONDS.toSeconds(time)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)))
            val secs = tm.toString() + (" sec")
            val finalTime = m + secs
            holder1.duration.text = finalTime
            // A null or empty thumbnail string falls back to the default drawable instead of being
            // parsed as a URI.
            if (videos[position].data!!.thumbnail != null && videos[position].data!!.thumbnail != "") {
                val uri1 = Uri.parse(videos[position].data!!.thumbnail!!)
                holder1.image.setImageURI(uri1)
            } else {
                holder1.image.setImageResource(R.drawable.ic_default_music)
            }
            // Bytes are divided by 1024 twice and shown to two decimals, so 5242880 bytes reads
            // "5.00 MB".
            holder1.size.text = "" + String.format("%.2f", videos[position].data!!.size / 1024.0 / 1024.0) + " MB"
        }


    }

    override fun getItemViewType(position: Int): Int {
        return videos[position].type
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * One listener serves both the options icon and the whole row; onClick tells them apart by
     * comparing the clicked view with options.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val name: TextView = itemView.findViewById(R.id.name)
        val duration: TextView = itemView.findViewById(R.id.duration)
        var image: ImageView = itemView.findViewById(R.id.imag)
        var size: TextView = itemView.findViewById(R.id.size)
        var options: ImageView = itemView.findViewById(R.id.options)

        init {
            this.options.setColorFilter(color)
            this.options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v == this.options) {
                val popup = PopupMenu(context, this.options)
                popup.inflate(R.menu.file_menu)
                // Each action reads adapterPosition when the menu item is chosen, so it acts on
                // the row's current position even after earlier removals.
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menuAddPlaylist -> addToPlaylist(videos[adapterPosition].data!!)
                        R.id.menuDelete -> deleteFile(videos[adapterPosition].data!!, adapterPosition)
                        R.id.menuRename -> renameVideo(videos[adapterPosition].data!!, adapterPosition)
                        R.id.menuShare -> shareVideo(videos[adapterPosition].data!!)
                    }
                    true
                }
                popup.show()
            } else {

                // When an interstitial is ready, the player opens only from its listener, after
                // the ad closes or fails; the listener is attached after show() is called.
                // Otherwise the player opens at once.
                if (interstitialAd!!.isLoaded) {
                    interstitialAd?.show()
                    interstitialAd?.adListener = object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: Int) {
                            super.onAdFailedToLoad(errorCode)
                            // A fresh interstitial is requested only on failure; after a normal
                            // close the same instance is kept.
                            interstitialAd = AdManager.getInterstitialAd(context)

                            // The player gets the video id, a true "video" flag and "isPlaylist"
                            // set to "no"; all three launch paths send the same extras and the
                            // CLEAR_TOP flag.
                            val intent = Intent(context, PlayerActivity::class.java)
                            intent.putExtra("id", videos[adapterPosition].data!!.id)
                            intent.putExtra("video", true)
                            intent.putExtra("isPlaylist", "no")
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                            context.startActivity(intent)
                        }

                        override fun onAdClosed() {
                            super.onAdClosed()

                            val intent = Intent(context, PlayerActivity::class.java)
                            intent.putExtra("id", videos[adapterPosition].data!!.id)
                            intent.putExtra("video", true)
                            intent.putExtra("isPlaylist", "no")
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                            context.startActivity(intent)
                        }
                    }
                } else {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("id", videos[adapterPosition].data!!.id)
                    intent.putExtra("video", true)
                    intent.putExtra("isPlaylist", "no")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                }
            }

        }
    }


    inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Handler() with no argument binds to the calling thread's Looper, so the share runs after the
     * current click handling returns. The path is turned into a content URI by Helper and sent as
     * EXTRA_STREAM through a chooser; if no activity can take it, a toast is shown instead.
     */
    internal fun shareVideo(video: Video) {
        val handler = Handler()
        handler.post { // share the file
            val path = video.data
            val myurl = Helper.getVideoContentUriFromFilePath(context, path)
            val soc_intent = Intent(Intent.ACTION_SEND)
            soc_intent.putExtra(Intent.EXTRA_SUBJECT, "Title")
            soc_intent.type = "video/*"
            soc_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(myurl))
            try {
                context.startActivity(Intent.createChooser(soc_intent, "Upload video via:"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Couldn't find sharing intent for Video Files", Toast.LENGTH_LONG).show()
            }
        }
    }

    internal fun renameVideo(video: Video, position: Int) {

        // Without write permission, both storage permissions are requested with request code 1 and
        // the method returns without a dialog, so the user must pick Rename again once it is
        // granted; the request casts context to MainActivity.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as MainActivity, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Enter New Name")
        val editText = EditText(context)
        editText.setSingleLine(true)
        editText.hint = "Type Here..."
        // Prefills the name without its last extension: "clip.final.mp4" shows "clip.final", and a
        // name with no dot shows in full.
        editText.setText(video.name.substringBeforeLast("."))
        val launchLayout = LinearLayout(context)
        launchLayout.orientation = LinearLayout.VERTICAL
        val launchParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        launchParams.setMargins(Helper.dpToPx(20), Helper.dpToPx(5), Helper.dpToPx(15), Helper.dpToPx(5))
        editText.layoutParams = launchParams
        editText.gravity = Gravity.TOP or Gravity.START
        editText.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        editText.setLines(1)
        editText.maxLines = 1
        launchLayout.addView(editText, launchParams)
        dialog.setView(launchLayout)
        dialog.setPositiveButton("SAVE") { dialog, which -> renameFile(video, editText.text.toString(), position) }
        dialog.setNegativeButton("CANCEL", null)
        val alertDialog = dialog.create()
        val title = TextView(context)
        title.text = "Enter New Name"
        title.textSize = 18f
        title.setTextColor(Color.BLACK)
        title.setPadding(Helper.dpToPx(16), Helper.dpToPx(8), Helper.dpToPx(16), Helper.dpToPx(8))
        alertDialog.setCustomTitle(title)
        alertDialog.show()
        // Button colours are set after show() because AlertDialog creates its buttons only then,
        // and getButton returns null before that.
        val color2 = TypedValue()
        context.theme.resolveAttribute(R.attr.colorSelectTheme, color2, true)
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color2.data)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color2.data)
    }

    /**
     * Renames within the same directory and keeps the original extension, if any. The stored name
     * and path change only after the disk rename succeeds.
     */
    private fun renameFile(video: Video, string: String, position: Int) {
        val file: File = File(video.data)
        val directory = file.parentFile
        val toBeRenamed = File(directory, file.name)
        val extension = getFileExtension(file)
        // With the old name "holiday.mp4" and input "trip", the new name is "trip.mp4"; for a name
        // without a dot, the typed text is used as is.
        val newName = if (file.name.contains(".")) "$string.$extension" else string
        val newFile = File(directory, newName)
        // Checks run in order, source missing and then target taken; each shows a toast and leaves
        // both the file and the record unchanged.
        if (!toBeRenamed.exists()) {
            Toast.makeText(context, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
            return
        }
        if (newFile.exists()) {
            Toast.makeText(context, "This Name Already Exists", Toast.LENGTH_SHORT).show()
            return
        }
        if (toBeRenamed.renameTo(newFile)) {
            // The Video object changes in memory before the database update, and the row is
            // redrawn only if update returns true; that MediaHelper is built from the App's
            // daoSession, not from the adapter's mediaHelper.
            video.name = newFile.name
            video.data = newFile.path
            if (MediaHelper((context.applicationContext as App).daoSession).update(video))
                notifyItemChanged(position)
            return
        } else
            Toast.makeText(context, "Couldn't rename file!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the text after the last dot, e.g. "mp4" for "a.b.mp4" and "" for "a."; with no dot,
     * lastIndexOf gives -1 and the whole name comes back, and renameFile uses the result only when
     * the name contains a dot.
     */
    private fun getFileExtension(file: File): String {
        val string = file.name
        try {
            return string.substring((string.lastIndexOf(".") + 1))
        } catch (ignore: Exception) {
            /*Ignore*/
        }
        return ""
    }

    internal fun deleteFile(video: Video, position: Int) {
        // Same permission gate as renameVideo: a missing write permission triggers a request and
        // an early return.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as MainActivity, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }
        val builder1 = AlertDialog.Builder(context)
        builder1.setMessage("Are you sure you want to delete \"" + video.name + "\" from your device?")
        // The positive button is labelled "Cancel" and does nothing; deletion sits on the negative
        // button, and both buttons get the theme colour below.
        builder1.setPositiveButton("Cancel", null)
        builder1.setNegativeButton("Delete") { dialog, which ->
            try {
                // The file is deleted before the database record, and the row is removed only when
                // both steps succeed; if the record delete returns false, the row stays listed
                // with no message. position is the adapterPosition passed in when the menu item
                // was chosen.
                if (File(video.data).delete()) {
                    if (MediaHelper((context.applicationContext as App).daoSession).delete(video)) {
                        notifyItemRemoved(position)
                        videos.removeAt(position)
                    }
                } else {
                    Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }
        val alert11 = builder1.create()
        alert11.show()

        // change color of button
        val color = TypedValue()
        context.theme.resolveAttribute(R.attr.colorSelectTheme, color, true)
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color.data)
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color.data)
    }

    internal fun addToPlaylist(video: Video) {
        Playlists()
        val view = View.inflate(context, R.layout.add_to_playlist, null)
        val spinner = view.findViewById<AppCompatSpinner>(R.id.playlists)
        val add = view.findViewById<ImageButton>(R.id.addToPlaylistButton)
        val newPlaylistText = view.findViewById<EditText>(R.id.newPlaylist)
        val newPlaylist = view.findViewById<ImageButton>(R.id.addNewPlaylistButton)
        newPlaylistText.setTextColor(color)
        newPlaylistText.setHintTextColor(color)
        val playlists = Playlists.getplaylists(Playlists.PLAYLISTS_VIDEO)
        // With no saved video playlists, the spinner, its add button and its title are hidden,
        // leaving only the new-playlist controls.
        if (playlists.size == 0) {
            spinner.visibility = View.GONE
            add.visibility = View.GONE
            view.findViewById<View>(R.id.title1).visibility = View.GONE
        } else {
            // A placeholder takes index 0, so spinner position 0 never names a real playlist; the
            // listener below enables add only for other positions.
            playlists.add(0, "Select Playlist")
            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, playlists)
            spinner.adapter = adapter
        }

        newPlaylist.isEnabled = false
        newPlaylistText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Creating a playlist needs more than three characters: "abcd" enables the button,
                // "abc" does not.
                newPlaylist.isEnabled = s.length > 3
            }
        })
        add.isEnabled = false
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                add.isEnabled = position != 0
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // The dialog has no buttons of its own; each action button below dismisses it after
        // showing its result toast.
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setView(view)
        val alert = alertDialog.create()
        alert.show()

        // creating a new playlist or adding to an existing one

        newPlaylist.setOnClickListener {
            // Creates a video playlist holding this video's id; a false result is reported as the
            // name already existing.
            if (Playlists.newPlaylist(Playlists.PLAYLISTS_VIDEO, newPlaylistText.text.toString(), video.id))
                Toast.makeText(context, "Playlist created successfully", Toast.LENGTH_SHORT).show()
            else
                Toast.makeText(context, "Playlist Already Exists", Toast.LENGTH_SHORT).show()
            alert.dismiss()
        }
        add.setOnClickListener {
            // Adds by the selected playlist's displayed name; false is reported as the video
            // already being in it.
            if (Playlists.addToPlaylist(spinner.selectedItem.toString(), video.id))
                Toast.makeText(context, "Added successfully", Toast.LENGTH_SHORT).show()
            else
                Toast.makeText(context, "Already Exists", Toast.LENGTH_SHORT).show()
            alert.dismiss()
        }
    }
}
