/*
 * Shows a list of audio records (Video entities) in a RecyclerView, optionally with banner ad rows
 * mixed in, and handles what the user does with each row. The caller fills the `audios` list
 * through setAudios or setAudiosNoAds before the list is displayed. getItemViewType and
 * onCreateViewHolder then pick an audio row or an ad row from each entry's type. A tap on the
 * row's options icon opens a menu for delete, rename, share and add to playlist. A tap elsewhere
 * opens PlayerActivity, shown after the interstitial ad when one is loaded. All positions index
 * `audios` directly, so ad slots count toward every position used here.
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

class AudioAdapter(val context: Context, val mediaHelper: MediaHelper, val color: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the display entries, ad slots included. It is lateinit, so getItemCount throws until
     * one of the two setters has run.
     */
    lateinit var audios: ArrayList<DataSetForAudioVideo>
    /**
     * Fetched once when the adapter is built. It is replaced only when the ad listener in
     * ViewHolder reports a load failure.
     */
    var interstitialAd: InterstitialAd? = AdManager.getInterstitialAd(context)

    // Every 16th position (starting at 0) is an ad slot (type 0), the rest are audio items (type 1)
    fun setAudios(videosList: List<Video>) {
        val temp = ArrayList<DataSetForAudioVideo>()
        var a = 0
        // The range is inclusive and adds one ad slot per 15 videos. For example, 20 videos give i
        // = 0..21, which is 22 entries: ads at 0 and 16 and audio in the other 20. An empty list
        // still yields one entry, an ad at position 0.
        for (i in 0..videosList.size + videosList.size / 15) {
            if (i % 16 == 0) {
                temp.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_AD, null))
            } else {
                temp.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[a++]))
            }
        }
        audios = temp
    }

    /**
     * Builds one data entry per video with no ad slots, so adapter positions equal list indices.
     * Like setAudios, it only swaps the list and sends no change notification.
     */
    fun setAudiosNoAds(videosList: List<Video>) {
        val temp = ArrayList<DataSetForAudioVideo>()
        for (i in videosList.indices) {
            temp.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[i]))
        }
        audios = temp
    }

    /**
     * The view type comes from the entry at that position. Any type other than TYPE_DATA gets an
     * ad row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == DataSetForAudioVideo.TYPE_DATA) {
            val itemView = View.inflate(parent.context, R.layout.recycler_audio_view, null)
            // The row is inflated with a null parent, so its layout params are set here to make it
            // fill the list's width and wrap its height.
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            ViewHolder(itemView)
        } else {
            val adView = View.inflate(parent.context, R.layout.recycler_ad_view, null)
            adView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Each new ad holder gets its own banner from AdManager. The banner is added at
            // creation only, so a recycled ad holder keeps the banner it already has.
            val adBanner = AdManager.getBannerAd(context)
            // This cast requires the root of recycler_ad_view to be a LinearLayout, otherwise it
            // throws ClassCastException.
            val adHolder: LinearLayout = adView as LinearLayout
            adHolder.addView(adBanner)
            AdViewHolder(adView)
        }
    }

    override fun getItemCount(): Int {
        return audios.size
    }

    override fun getItemViewType(position: Int): Int {
        return audios[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad rows need nothing at bind time. Only data rows get their name text set from the
        // entry's Video.
        if (audios[position].type == DataSetForAudioVideo.TYPE_DATA) {
            val viewHolder: ViewHolder = holder as ViewHolder
            viewHolder.name.text = audios[position].data!!.name
        }
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * One listener serves both the whole row and its options icon; onClick tells them apart by the
     * view that was clicked.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var name: TextView = itemView.findViewById(R.id.name)
        var options: ImageView = itemView.findViewById(R.id.options)

        override fun onClick(v: View) {
            if (v == options) {
                val popupMenu = PopupMenu(context, options)
                popupMenu.inflate(R.menu.file_menu)
                // Each menu handler reads adapterPosition when the menu item is chosen, not when
                // the popup opened. The `data!!` lookups rely on that position pointing at a data
                // entry and not an ad slot.
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menuDelete -> {
                            deleteFile(audios[adapterPosition].data!!, adapterPosition)
                        }
                        R.id.menuRename -> {
                            renameVideo(audios[adapterPosition].data!!, adapterPosition)
                        }
                        R.id.menuShare -> {
                            shareVideo(audios[adapterPosition].data!!)
                        }
                        R.id.menuAddPlaylist -> {
                            addToPlaylist(audios[adapterPosition].data!!)
                        }
                    }
                    true
                }
                popupMenu.show()
            } else {
                // With a loaded interstitial, the player opens only from the ad listener: after
                // the ad closes, or if it reports a load failure. Without a loaded ad, the player
                // opens at once.
                if (interstitialAd!!.isLoaded) {
                    interstitialAd?.show()
                    interstitialAd?.adListener = object : AdListener() {
                        // On a load failure, a fresh interstitial is requested from AdManager for
                        // the next tap before the player opens.
                        override fun onAdFailedToLoad(errorCode: Int) {
                            super.onAdFailedToLoad(errorCode)
                            interstitialAd = AdManager.getInterstitialAd(context)
                            // PlayerActivity receives the record id, an audio flag set to true and
                            // the string "no" under "isPlaylist", with FLAG_ACTIVITY_CLEAR_TOP
                            // set.
                            val intent = Intent(context, PlayerActivity::class.java)
                            intent.putExtra("id", audios[adapterPosition].data!!.id)
                            intent.putExtra("audio", true)
                            intent.putExtra("isPlaylist", "no")
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            context.startActivity(intent)
                        }

                        override fun onAdClosed() {
                            super.onAdClosed()
                            val intent = Intent(context, PlayerActivity::class.java)
                            intent.putExtra("id", audios[adapterPosition].data!!.id)
                            intent.putExtra("audio", true)
                            intent.putExtra("isPlaylist", "no")
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            context.startActivity(intent)
                        }
                    }
                } else {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("id", audios[adapterPosition].data!!.id)
                    intent.putExtra("audio", true)
                    intent.putExtra("isPlaylist", "no")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                }
            }
        }

        init {
            // Tints the options icon with the colour passed to the adapter, then registers this
            // holder as the click listener for both views.
            options.setColorFilter(color)
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }
    }

    private fun shareVideo(video: Video) {
        // The share runs in a later message on the looper of the thread that created the Handler,
        // not inside the menu callback.
        Handler().post {
            // video.data is a file path string and is parsed directly into the Uri given as
            // EXTRA_STREAM.
            val uriToVideo = Uri.parse(video.data)
            val share = Intent(Intent.ACTION_SEND)
            share.type = "audio/*"
            share.putExtra(Intent.EXTRA_STREAM, uriToVideo)
            try {
                // The chooser is titled "Share Sound File". If no activity can handle it, the
                // catch shows a toast instead of crashing.
                context.startActivity(Intent.createChooser(share, "Share Sound File"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Couldn't find sharing intent for Audio Files", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun renameVideo(video: Video, position: Int) {
        // Without write permission, it requests read and write (request code 1) through the
        // context, which must be a MainActivity, and does nothing else. The user has to choose
        // Rename again after granting.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((context as MainActivity), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            val alert = AlertDialog.Builder(context)
            alert.setTitle("Enter New Name")
            val input = EditText(context)
            input.setSingleLine(true)
            input.hint = "Type Here..."
            // The field is prefilled with the name minus its last extension, for example
            // "live.set.mp3" becomes "live.set".
            input.setText(video.name.substringBeforeLast("."))
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.setMargins(Helper.dpToPx(20), Helper.dpToPx(5), Helper.dpToPx(15), Helper.dpToPx(5))
            input.layoutParams = lp
            input.gravity = Gravity.TOP or Gravity.START
            input.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            input.setLines(1)
            input.maxLines = 1
            layout.addView(input, lp)
            alert.setView(layout)
            // The typed text goes to renameFile as entered; renameFile puts the old extension back
            // itself.
            alert.setPositiveButton("SAVE") { _, _ ->
                renameFile(video, input.text.toString(), position)
            }
            alert.setNegativeButton("CANCEL", null)
            val dialog = alert.create()
            val title = TextView(context)
            title.text = "Enter New Name"
            title.textSize = 18f
            title.setTextColor(Color.BLACK)
            title.setPadding(Helper.dpToPx(16), Helper.dpToPx(8), Helper.dpToPx(16), Helper.dpToPx(8))
            dialog.setCustomTitle(title)
            dialog.show()

            // The dialog builds its buttons when shown, which is why their colours are set after
            // show(). Both take the theme's colorSelectTheme value.
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.colorSelectTheme, typedValue, true)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(typedValue.data)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(typedValue.data)
        }
    }

    private fun renameFile(video: Video, string: String, position: Int) {
        // The rename goes ahead only if the source file exists, no file already has the target
        // name, and renameTo succeeds. Each failure shows its own toast.
        val file = File(video.data)
        val fileDir = file.parentFile
        val original = file.name
        val extension = getFileExtension(file)
        val original1 = File(fileDir, original)
        // The original extension, if any, is kept. For example, renaming "song.mp3" with "track"
        // gives "track.mp3" in the same folder.
        val new = File(fileDir, if (original.contains(".")) "$string.$extension" else string)
        if (original1.exists()) {
            if (!new.exists()) {
                if (original1.renameTo(new)) {
                    // The Video object is changed in memory before the database write. The row is
                    // refreshed only if MediaHelper.update returns true.
                    video.name = new.name
                    video.data = new.path
                    // A new MediaHelper is built from the application's daoSession here; the
                    // mediaHelper passed to the constructor is not used.
                    val mainDaoSession = (context.applicationContext as App).daoSession
                    val database = MediaHelper(mainDaoSession)
                    if (database.update(video)) {
                        notifyItemChanged(position)
                    }
                } else {
                    Toast.makeText(context, "Couldn't rename file!", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "This Name Already Exists", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the text after the last dot, so "mix.tar.gz" gives "gz". With no dot, lastIndexOf
     * gives -1 and the whole name comes back. Any exception leaves the empty default.
     */
    private fun getFileExtension(file: File): String {
        var extension = ""
        try {
            val name = file.name
            extension = name.substring(name.lastIndexOf(".") + 1)
        } catch (e: Exception) {
        }
        return extension
    }

    private fun deleteFile(video: Video, position: Int) {
        // Missing write permission is handled as in renameVideo: permissions are requested and no
        // dialog appears.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((context as MainActivity), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            val alert = AlertDialog.Builder(context)
            alert.setMessage("Are you sure you want to delete \"" + video.name + "\" from your device?")
            // The dialog's positive button is labelled "Cancel" and only closes it. The
            // destructive action sits on the negative button, labelled "Delete".
            alert.setPositiveButton("Cancel", null)
            alert.setNegativeButton("Delete") { dialog, which ->
                try {
                    // The file is deleted first and the database record second. The list entry is
                    // removed only when both report success, and any exception ends in the same
                    // error toast.
                    if (File(video.data).delete()) {
                        val mainDaoSession = (context.applicationContext as App).daoSession
                        val database = MediaHelper(mainDaoSession)
                        if (database.delete(video)) {
                            // notifyItemRemoved runs before removeAt, so the removal is announced
                            // to RecyclerView before the backing list actually shrinks.
                            notifyItemRemoved(position)
                            audios.removeAt(position)
                        }
                    } else {
                        Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                    }
                } catch (ex: Exception) {
                    Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                    ex.printStackTrace()
                }
            }
            val dialog = alert.create()
            dialog.show()
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.colorSelectTheme, typedValue, true)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(typedValue.data)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(typedValue.data)
        }
    }

    /**
     * Builds a dialog with a spinner of existing audio playlists and a text field for a new
     * playlist name. Either path stores the video's id and then closes the dialog.
     */
    private fun addToPlaylist(video: Video) {
        val addToPlaylistView = View.inflate(context, R.layout.add_to_playlist, null)
        val playlists: AppCompatSpinner = addToPlaylistView.findViewById(R.id.playlists)
        val addToPlaylistButton: ImageButton = addToPlaylistView.findViewById(R.id.addToPlaylistButton)
        val newPlaylist: EditText = addToPlaylistView.findViewById(R.id.newPlaylist)
        val addNewPlaylistButton: ImageButton = addToPlaylistView.findViewById(R.id.addNewPlaylistButton)
        newPlaylist.setTextColor(color)
        newPlaylist.setHintTextColor(color)
        val playListNames: ArrayList<String> = Playlists.getplaylists(Playlists.PLAYLISTS_AUDIO)
        // With no saved audio playlists, the spinner, its add button and title1 are hidden,
        // leaving only the new-playlist field.
        if (playListNames.isEmpty()) {
            playlists.visibility = View.GONE
            addToPlaylistButton.visibility = View.GONE
            val title1: View = addToPlaylistView.findViewById(R.id.title1)
            title1.visibility = View.GONE
        } else {
            // A placeholder is inserted at index 0 so that no real playlist is selected by
            // default.
            playListNames.add(0, "Select Playlist")
            val adapter: ArrayAdapter<String> = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, playListNames)
            playlists.adapter = adapter
        }
        addNewPlaylistButton.isEnabled = false
        newPlaylist.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The create button needs more than three characters, so "Jazz" enables it and
                // "Pop" does not.
                addNewPlaylistButton.isEnabled = s.length > 3
            }
        })
        addToPlaylistButton.isEnabled = false
        playlists.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder, so the add button is enabled only when a real
                // playlist is chosen.
                addToPlaylistButton.isEnabled = position != 0
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        val builder = AlertDialog.Builder(context)
        builder.setView(addToPlaylistView)
        val dialog = builder.create()
        dialog.show()
        addNewPlaylistButton.setOnClickListener {
            // newPlaylist returns false when that name already exists, which produces the
            // "Playlist Already Exists" toast.
            if (Playlists.newPlaylist(Playlists.PLAYLISTS_AUDIO, newPlaylist.text.toString(), video.id)) {
                Toast.makeText(context, "Playlist created successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Playlist Already Exists", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        }
        addToPlaylistButton.setOnClickListener {
            // The selected spinner text is used as the playlist name. A false result means the
            // video is already in that playlist.
            if (Playlists.addToPlaylist(playlists.selectedItem.toString(), video.id)) {
                Toast.makeText(context, "Added successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Already Exists", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        }
    }
}
