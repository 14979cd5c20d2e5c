/*
 * Hosts the app's six tabs (home, folders, videos, audios, playlists, favourites) in a pager and
 * keeps the top bar's title, search button and add-playlist button in step with the selected tab.
 * Once storage read permission is granted it starts VideoFinderService. Local "DATA_UPDATED" and
 * "THUMBNAIL_UPDATED" broadcasts then make the tab fragments refresh through updateViews. The
 * fragments array is shared state: its index equals the tab position, and most code casts entries
 * by fixed index. The saved theme, sort choice and rate flag live in Prefs, and a theme change
 * restarts the activity so onCreate applies it.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatSpinner
import android.text.Editable
import android.text.TextWatcher
import android.graphics.Color
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.ad.AdManager
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.FragmentsAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.background.VideoFinderService
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.AudioFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.FavouriteFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.FoldersFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.MainFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.PlaylistFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.fragments.VideoFragment
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils.Helper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_main.*

import rateusdialoghelper.RateDialogHelper

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate from AdManager. Its listener shows the ad once it has loaded, so
     * nothing here calls show directly.
     */
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private val PERMISSIONS_REQUEST_READ_STORAGE = 99
    /**
     * Public flags that onBackPressed reads. While any is true, back closes the matching sub-view
     * instead of switching tabs or leaving.
     */
    var isVideosOpen = false
    var isFavouriteOpen = false
    var isPlaylistOpen = false
    /**
     * True from onPause until the next onStart. The interstitial listener checks it both before
     * and after its delay.
     */
    var isPaused = false
    var position = -1
    /**
     * Registered in onCreate by registerBroadCast and unregistered in onDestroy. As a lateinit it
     * must be set before onDestroy runs.
     */
    private lateinit var receiverData: BroadcastReceiver
    /**
     * The order is relied on everywhere: index 1 is cast to FoldersFragment, 2 to VideoFragment, 3
     * to AudioFragment, 4 to PlaylistFragment and 5 to FavouriteFragment. Reordering makes those
     * casts throw ClassCastException.
     */
    var fragments: Array<Fragment> = arrayOf(MainFragment(), FoldersFragment(), VideoFragment(), AudioFragment(), PlaylistFragment(), FavouriteFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        // -1 is the default, meaning no theme has been saved yet by updateTheme.
        val theme = Prefs.getInt("theme", -1)
        if (theme == -1){
            applicationContext.setTheme(R.style.AppTheme_No_Yellow)
        }
        else{
            setTheme(theme)
        }

        // The theme is chosen before super.onCreate and setContentView so that the layout inflates
        // with that theme's attributes.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        adView.addView(AdManager.getBannerAd(this))

        viewPager.setSwipeLocked(true)
        viewPager.adapter = FragmentsAdapter(supportFragmentManager, this,fragments)
        // With six pages, a limit of five or more keeps every page alive once created. The
        // fragments' views therefore stay available to the casts and searchEditText accesses
        // below.
        viewPager.offscreenPageLimit = 6
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Runs on every tab change. It sets the title, shows search only on tabs 1 to 3, hides
            // all three search fields so none stays open on return, and shows addPlaylist only on
            // tab 4.
            override fun onPageSelected(position: Int) {

                when(position){
                    0->{
                        appTitle.text = "Video Player"
                    }
                    1->{
                        appTitle.text = "Folders"
                    }
                    2->{
                        appTitle.text = "Videos"
                    }
                    3->{
                        appTitle.text = "Audios"
                    }
                    4-> appTitle.text = "Playlist"
                    5->appTitle.text = "Favourite"
                }
                // Search is only offered on the folders, videos and audios tabs
                if(1 > position || 3 < position){
                    searchButton.visibility = View.GONE
                }
                else{
                    searchButton.visibility = View.VISIBLE
                }
                // Each hide has its own try so a failure in one fragment, for example a view not
                // yet created, does not stop the others. Exceptions are ignored.
                try{
                    val fr = fragments[1] as FoldersFragment
                    fr.searchEditText.visibility = View.GONE
                }
                catch (e:Exception){

                }
                try{
                    val fr = fragments[2] as VideoFragment
                    fr.searchEditText.visibility = View.GONE
                }
                catch (e:Exception){

                }
                try{
                    val fr = fragments[3] as AudioFragment
                    fr.searchEditText.visibility = View.GONE
                }
                catch (e:Exception){

                }
                if(position == 4){
                    addPlaylist.visibility = View.VISIBLE
                }
                else{
                    addPlaylist.visibility = View.GONE
                }

            }

        })
        // Toggles the search field of the fragment on the current tab. On tabs 0, 4 and 5 no
        // branch matches, so a click does nothing.
        searchButton.setOnClickListener {

            if(fragments[viewPager.currentItem] is FoldersFragment){
                if((fragments[viewPager.currentItem] as FoldersFragment).searchEditText.visibility == View.VISIBLE){
                    (fragments[viewPager.currentItem] as FoldersFragment).searchEditText.visibility = View.GONE
                }
                else{
                    (fragments[viewPager.currentItem] as FoldersFragment).searchEditText.visibility = View.VISIBLE
                }
            }
            else if(fragments[viewPager.currentItem] is VideoFragment){
                if((fragments[viewPager.currentItem] as VideoFragment).searchEditText.visibility == View.VISIBLE){
                    (fragments[viewPager.currentItem] as VideoFragment).searchEditText.visibility = View.GONE
                }
                else{
                    (fragments[viewPager.currentItem] as VideoFragment).searchEditText.visibility = View.VISIBLE
                }
            }
            else if(fragments[viewPager.currentItem] is AudioFragment){
                if((fragments[viewPager.currentItem] as AudioFragment).searchEditText.visibility == View.VISIBLE){
                    (fragments[viewPager.currentItem] as AudioFragment).searchEditText.visibility = View.GONE
                }
                else{
                    (fragments[viewPager.currentItem] as AudioFragment).searchEditText.visibility = View.VISIBLE
                }
            }
        }
        // Returns to the running player and does nothing when PlayerService is not running.
        // PlayerService.isOutSide picks which player screen to reopen: CLEAR_TOP for
        // OutSidePlayerActivity, REORDER_TO_FRONT to bring an existing PlayerActivity forward.
        currentPlay.setOnClickListener {
            if(PlayerService.isRunning) {
                if(PlayerService.isOutSide) {
                    val intent = Intent(this@MainActivity, OutSidePlayerActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    this@MainActivity.startActivity(intent)
                }
                else {
                    this@MainActivity.startActivity(Intent(this@MainActivity, PlayerActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                }
            }
        }
        // Opens a dialog to create a playlist. Spinner position 0 is a placeholder, 1 means audio
        // and 2 means video.
        addPlaylist.setOnClickListener {
            val color = Color.parseColor("#838383")

            val view = View.inflate(this@MainActivity,R.layout.add_to_playlist,null)
            val context: Context = this@MainActivity
            val audiosOrVideos = view.findViewById<AppCompatSpinner>(R.id.playlists)
            val addToPlaylistButton = view.findViewById<ImageButton>(R.id.addToPlaylistButton)
            addToPlaylistButton.visibility = View.GONE
            val newPlaylist  = view.findViewById<EditText>(R.id.newPlaylist)
            val addNewPlaylistButton = view.findViewById<ImageButton>(R.id.addNewPlaylistButton)
            newPlaylist.setTextColor(color)
            newPlaylist.setHintTextColor(color)

            val list = ArrayList<String>()
            list.add("Select Type")
            list.add("Audio Playlist")
            list.add("Video Playlist")
            val adapter = ArrayAdapter(context,android.R.layout.simple_spinner_dropdown_item, list)
            audiosOrVideos.adapter = adapter
            // Starts disabled, and the watcher enables it only above three characters. For
            // example, "abcd" (4) enables it and "abc" (3) does not.
            addNewPlaylistButton.isEnabled = false
            newPlaylist.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(text: Editable) {
                    addNewPlaylistButton.isEnabled = text.length > 3
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            val builder = AlertDialog.Builder(context)
            builder.setView(view)
            val dialog = builder.create()
            dialog.show()
            addNewPlaylistButton.setOnClickListener {
                val name= newPlaylist.text.toString()
                // With no type chosen the toast shows and the dialog stays open, because dismiss
                // is only reached in the else branch.
                if(audiosOrVideos.selectedItemPosition == 0)
                    Toast.makeText(context,"Please Select a type first",Toast.LENGTH_SHORT).show()
                else{
                    // Playlists.newPlaylist returns false when the name already exists. Only on
                    // true is the playlist tab refreshed through fragments[4].
                    if(Playlists.newPlaylist(if(audiosOrVideos.selectedItemPosition == 1)Playlists.PLAYLISTS_AUDIO else Playlists.PLAYLISTS_VIDEO,name)) {
                        (fragments[4] as PlaylistFragment).updateViews()
                        Toast.makeText(context, "Playlist created successfully", Toast.LENGTH_SHORT).show()
                    }
                    else
                        Toast.makeText(context, "Playlist Already Exists", Toast.LENGTH_SHORT).show()
                // Dismisses after any attempt with a valid type, whether it succeeded or hit a
                // duplicate.
                dialog.dismiss()
                }
            }
        }
        // Registered here because onDestroy always unregisters receiverData.
        registerBroadCast()
        // The !! throws NullPointerException if AdManager returns null, which ends onCreate.
        interstitialAd = AdManager.getInterstitialAd(this)!!
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                try {
                    // Ads are skipped while paused. Otherwise the showingAd overlay is shown for
                    // 1500 ms before the interstitial, which is dropped if the screen was paused
                    // meanwhile.
                    if (!isPaused) {
                        showingAd.visibility = View.VISIBLE
                        Handler().postDelayed({
                            showingAd.visibility = View.GONE
                            if (!isPaused) interstitialAd.show()
                        }, 1500)
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        // Opens the star dialog directly. Unlike the rateUs dialog, this path does not set the
        // App.rate preference.
        rateUsButton.setOnClickListener {
            rateUsStars()
        }

    }

    override fun onStart() {
        super.onStart()
        // Cleared here rather than in onResume, so isPaused goes false again as soon as the
        // activity becomes visible.
        isPaused = false
        // Both branches make the same request. When permission is already granted, the finder
        // service is started again on every onStart.
        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@MainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this@MainActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSIONS_REQUEST_READ_STORAGE)
            } else {
                ActivityCompat.requestPermissions(this@MainActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSIONS_REQUEST_READ_STORAGE)
            }
        } else {
            this@MainActivity.startService(Intent(this@MainActivity, VideoFinderService::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // closeService is a one-shot flag. It is reset first, then the service is stopped and the
        // return-to-player button hidden.
        if(PlayerService.closeService){
            PlayerService.closeService = false
            stopService(Intent(this@MainActivity,PlayerService::class.java))
            currentPlay.visibility = View.GONE
       }
        else {
            // When the service is not running, there is nothing to go back to.
            if(PlayerService.isRunning){
                if(PlayerService.player != null) {
                    if (PlayerService.player!!.isPlaying)
                        currentPlay.visibility = View.VISIBLE
                    else
                        currentPlay.visibility = View.GONE
                }
                else
                    currentPlay.visibility = View.GONE
            }
            else
                currentPlay.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Unregisters the receiver from registerBroadCast so it stops updating fragments after
        // destruction.
        LocalBroadcastManager.getInstance(this@MainActivity).unregisterReceiver(receiverData)
        super.onDestroy()
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
         // An empty grantResults, as when the request is interrupted, is treated as a denial.
         if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
             if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                 startService(Intent(this@MainActivity, VideoFinderService::class.java))

             } else {
                 // A denial shows a non-cancellable notice with only OK. The service is not
                 // started until a later onStart finds the permission granted.
                 val builder = AlertDialog.Builder(this)
                         .setCancelable(false)
                         .setTitle("Permission Error")
                         .setMessage("Read Storage Permission is needed to display videos.\n Goto Settings->Apps->${resources.getString(R.string.app_name)}->Permissions")
                         .setPositiveButton("OK", null)
                 builder.show()
             }
         }

    }

    override fun onBackPressed() {
        // Back works in priority order. First it closes every open sub-view, then it returns to
        // tab 0, and on tab 0 it either prompts for a rating or leaves.
        if(isVideosOpen || isPlaylistOpen || isFavouriteOpen){
            if(isVideosOpen)
                (fragments[1] as FoldersFragment).closeVideos()
            if(isPlaylistOpen)
                (fragments[4] as PlaylistFragment).closePlaylist()
            if(isFavouriteOpen)
                (fragments[5] as FavouriteFragment).closePlaylist()
            // Resets the bar title for the current tab. On tabs 0 and 1 the text differs from what
            // onPageSelected sets ("Video Player", "Folders").
            when(viewPager.currentItem){
                0-> setTitle(resources.getString(R.string.app_name))
                1-> setTitle("All Folders")
                2-> setTitle("Videos")
                3-> setTitle("Audios")
                4-> setTitle("Playlist")
                5-> setTitle("Favourite")
            }

        }
        else if(viewPager.currentItem != 0){
            viewPager.setCurrentItem(0,true)
        }
        else{
            // While App.rate is false, back on tab 0 shows the rate prompt instead of exiting.
            // Only the prompt's Rate button sets it to true.
            if(!Prefs.getBoolean(App.rate,false)){
                rateUs()
            }
            else
                super.onBackPressed()
        }
    }

    /**
     * Overload taking a String that writes straight to the custom appTitle view.
     */
    fun setTitle(name: String) {
        appTitle.text = name
    }
    /**
     * On "DATA_UPDATED" it refreshes the folders, audio and video tabs. On "THUMBNAIL_UPDATED" it
     * refreshes only folders and videos, since audio has no thumbnails to update here. Any
     * exception from a fragment is swallowed. Through LocalBroadcastManager it only receives
     * broadcasts sent in this process.
     */
    private fun registerBroadCast(){
        receiverData = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                    try {
                        if (intent.action == "DATA_UPDATED") {
                            (fragments[1] as FoldersFragment).updateViews()
                            (fragments[3] as AudioFragment).updateViews()
                            (fragments[2] as VideoFragment).updateViews()
                        } else if (intent.action ==  "THUMBNAIL_UPDATED") {
                            (fragments[1] as FoldersFragment).updateViews()
                            (fragments[2] as VideoFragment).updateViews()
                        }
                    } catch (e: Exception) {

                    }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("DATA_UPDATED")
        intentFilter.addAction("THUMBNAIL_UPDATED")
        LocalBroadcastManager.getInstance(this@MainActivity).registerReceiver(receiverData,intentFilter)

    }

    /**
     * Rate saves App.rate, so later back presses on tab 0 exit directly. Cancel saves nothing, so
     * the prompt returns on the next back. Exit leaves without saving.
     */
    private fun rateUs() {
        val builder = AlertDialog.Builder(this@MainActivity,R.style.AlertDialog_AppCompat_MyDialog)
        builder.setTitle("Rate Us")
        builder.setMessage("Please rate us at PlayStore")
        builder.setPositiveButton("Rate"){_,_->
            rateUsStars()
            Prefs.putBoolean(App.rate,true)
        }
        builder.setNegativeButton("Cancel",null)
        // super here is AppCompatActivity's onBackPressed. It bypasses this class's override, so
        // the rate check is not run again.
        builder.setNeutralButton("Exit"){_,_->
            super.onBackPressed()
        }
        val dialog = builder.create()
        // The dialog is 80% of the screen width, for example 1080 px gives 864 px. It is sized
        // after show, which lays out a floating window to wrap its content.
        dialog.show()
        dialog.window!!.setLayout((Helper.screenWidth*0.8f).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Resolves the current theme's colours so the third-party rate dialog matches the active
     * theme. Because resolveRefs is true, data holds the final colour value.
     */
    private fun rateUsStars() {
        val typedValue = TypedValue()
        val accent = TypedValue()
        // colorPrimaryDark ends up in buttonColor, used for inactive stars and Cancel. colorAccent
        // ends up in accentColor, used for active stars, the title and Rate.
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)
        theme.resolveAttribute(R.attr.colorAccent, accent, true)

        val accentColor = accent.data
        val buttonColor = typedValue.data

        // Opens with five stars preselected and shows at once instead of waiting for any
        // launch-count condition.
        RateDialogHelper.Builder().setRatingColorActive(accentColor).setRatingColorInactive(buttonColor).setTitleAppNameColor(accentColor)
                .setCancelColor(buttonColor)
                .setAppName(resources.getString(R.string.app_name)).setDefaultStars(5)
                .setRateColor(accentColor).setFeedbackEmail("feedback@mail.example").build()
                .showRateDialogImmidiatly(this@MainActivity)
    }

    /**
     * Builds the overflow popup anchored on the given view. The sort submenu reuses that same
     * anchor.
     */
    fun openMenu(view: View) {
        val menu = PopupMenu(this@MainActivity, view)
        menu.inflate(R.menu.main_menu)
        menu.setOnMenuItemClickListener(object :PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when(item.itemId){
                    R.id.menuRateUs-> rateUsStars()
                    R.id.menuSortBy-> sortByMenu(view)
                    R.id.menuTheme-> {
                        themeMenu()
                    }
                }
                // Returns true for every item, so any click counts as handled, including ids that
                // match no branch.
                return true
            }
        })
        menu.show()
    }

    /**
     * Eight swatches map one to one onto theme styles, and Cancel only closes. The dialog is not
     * dismissed on a pick because updateTheme finishes the activity. Any exception while building
     * it is ignored, so no dialog appears.
     */
    private fun themeMenu() {
        try{
          val builder = AlertDialog.Builder(this)
            builder.setMessage("Select Theme")
            builder.setPositiveButton("Cancel",null)
            val view = View.inflate(this,R.layout.themes_layout,null)
            builder.setView(view)
            val dialog = builder.create()
            val theme1 = view.findViewById<View>(R.id.theme1)
            val theme2 = view.findViewById<View>(R.id.theme2)
            val theme3 = view.findViewById<View>(R.id.theme3)
            val theme4 = view.findViewById<View>(R.id.theme4)
            val theme5 = view.findViewById<View>(R.id.theme5)
            val theme6 = view.findViewById<View>(R.id.theme6)
            val theme7 = view.findViewById<View>(R.id.theme7)
            val theme8 = view.findViewById<View>(R.id.theme8)
            theme1.setOnClickListener {
                updateTheme(R.style.AppTheme_No)
            }
            theme2.setOnClickListener {
                updateTheme(R.style.AppTheme_No_Orange)
            }
            theme3.setOnClickListener {
                updateTheme(R.style.AppTheme_No_Yellow)
            }
            theme4.setOnClickListener {
                updateTheme(R.style.AppTheme_No_Green)
            }
            theme5.setOnClickListener {
                updateTheme(R.style.AppTheme_No_Dark)
            }
            theme6.setOnClickListener {
                updateTheme(R.style.AppTheme_No_DarkGreen)
            }
            theme7.setOnClickListener {
                updateTheme(R.style.AppTheme_No_DarkPurple)
            }
            theme8.setOnClickListener {
                updateTheme(R.style.AppTheme_No_DarkLightGreen)
            }
            dialog.show()
        }
        catch (e:Exception){

        }
    }

    /**
     * The theme is saved before the restart so that the new instance's onCreate reads it from
     * Prefs.
     */
    private fun updateTheme(theme: Int) {
        Prefs.putInt("theme",theme)
        application.setTheme(theme)
        recreate()
    }

    // Restarts the activity from its intent so the saved theme is applied in onCreate
    override fun recreate() {
        finish()
        startActivity(intent)
    }

    /**
     * Smooth-scrolls to the tab. ViewPager clamps a position outside 0 to 5 to the nearest valid
     * page.
     */
    fun setTab(position: Int) {

        viewPager.setCurrentItem(position,true)
    }

    /**
     * Stores "type" (0 name, 1 duration, 2 size) and "order" (true ascending, false descending),
     * then refreshes the video and audio tabs. An unmatched item leaves the prefs unchanged but
     * still triggers the refresh.
     */
    private fun sortByMenu(view: View) {
        val menu = PopupMenu(this@MainActivity, view)
        menu.inflate(R.menu.sort_by_menu)
        menu.setOnMenuItemClickListener {
            when(it.itemId){
                R.id.nameAsc->{
                    Prefs.putInt("type",0)
                    Prefs.putBoolean("order",true)

                }
                R.id.nameDes->{
                    Prefs.putInt("type",0)
                    Prefs.putBoolean("order",false)
                }
                R.id.durationAsc->{
                    Prefs.putInt("type",1)
                    Prefs.putBoolean("order",true)
                }
                R.id.durationDes->{
                    Prefs.putInt("type",1)
                    Prefs.putBoolean("order",false)
                }
                R.id.sizeAsc->{
                    Prefs.putInt("type",2)
                    Prefs.putBoolean("order",true)
                }
                R.id.sizeDes->{
                    Prefs.putInt("type",2)
                    Prefs.putBoolean("order",false)
                }

            }
            (fragments[2] as VideoFragment).updateViews()
            (fragments[3] as AudioFragment).updateViews()
            return@setOnMenuItemClickListener true
        }

        menu.show()
    }

}
