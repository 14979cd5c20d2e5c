/*
 * Runs the full-screen player screen for a list of videos or audio files, driving a player and
 * playback state kept in static fields of PlayerService so playback can outlive the activity.
 * onCreate reads intent extras and Prefs to choose the list and the start index, attaches the
 * PlayerView to the shared player and registers this activity for its callbacks; the player then
 * calls ready, updateUI, ended, onSize and soundReady back into it. Button handlers move through
 * the list, switch repeat, resize, rotation, lock and favourites, and most of them push timeToHide
 * forward so the auto-hide loop in hideController keeps the controls up longer. Touches are split
 * by screen half in dispatchTouchEvent and passed to Sensey, pinches on an overlay view zoom the
 * video surface, and an equalizer panel is rebuilt inside optionView whenever the orientation or
 * the audio effects change.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatSeekBar
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.AudioAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.adapters.VideosAdapter
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.application.App
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.player.Player
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.shareddatabase.Playlists
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils.Helper
import com.github.nisrulz.sensey.Sensey
import com.github.nisrulz.sensey.TouchTypeDetector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.flexbox.FlexboxLayout
import com.pixplicity.easyprefs.library.Prefs
import com.tenclouds.gaugeseekbar.GaugeSeekBar

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pl.droidsonroids.gif.GifImageView

class PlayerActivity : AppCompatActivity(),Player.PlayerEvents{

    /**
     * The PlayerView's inner video surface. Pinch zoom scales it, scale() resets it to 1, and
     * snapshot() casts it to TextureView, so captures need the PlayerView to use a texture
     * surface.
     */
    private lateinit var videoSurfaceView:View
    private lateinit var bottomSheetBehaviour: BottomSheetBehavior<LinearLayout>
    private lateinit var mediaHelper:MediaHelper
    /**
     * Index of the resize mode the next scale() call applies. It cycles 0 to 4 and then back to 0.
     */
    private var scaleTypeInt = 0
    private lateinit var mScaleGestureDetector: ScaleGestureDetector
    /**
     * audio manager
     */
    private lateinit var audioManager:AudioManager
    /**
     * Music stream volume as a percentage from 0 to 100. It is kept as a float so that steps of 1
     * add up between device volume steps. For example, with a maximum of 15 and a level of 7 it
     * holds about 46.7.
     */
    private var currentVolume:Float=0f
    /**
     * gesture detector
     */
    var isLeftTouch = false
    /**
     * brightness
     */
    var currentBrightness = 1.0f
    /**
     * screen lock
     */
    var isScreenLocked = false
    /**
     * Set and cleared only by the bottom sheet callback. It blocks pinch zoom and decides what a
     * back press does first.
     */
    var isSheetOpen = false
    /**
     * True from the moment showEqualizer starts until the hide animation in hideEqualizer has
     * finished.
     */
    var isEqualizerOpen = false
    var isButton = false
    //PERMISSION
    private val PERMISSION_CODE = 10
    //gesture
    var isScaling = false
    //idle user
    var isControllerShowing = false
    /**
     * Wall-clock time in milliseconds before which the auto-hide loop leaves the controller
     * visible. Button handlers set it to now plus hideTimeout.
     */
    var timeToHide:Long = 0
    /**
     * Delay in milliseconds between auto-hide checks, and the extra time each button press grants.
     */
    var hideTimeout:Long = 3000

    /**
     * Order matters here: the theme is applied before super.onCreate and setContentView so that
     * the layout inflates with it. The service's playback state must also be settled before the
     * adapters and the player read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // A stored value of -1 means no theme was saved, so the default yellow style is used. Any
        // other value is treated as a style resource id.
        if(Prefs.getInt("theme",-1)==-1){
            applicationContext.setTheme(R.style.AppTheme_No_Yellow)
        }else{
            setTheme(Prefs.getInt("theme",-1))
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //initialize db
        val daoSession = (application as App).daoSession
        mediaHelper=MediaHelper(daoSession)

        //start service if not started
        if (!PlayerService.isRunning) {

            // From Android O onward, a service started while the app may be in the background has
            // to be started as a foreground service. It is started only when PlayerService reports
            // that it is not already running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this,PlayerService::class.java))
            } else {
                startService(Intent(this,PlayerService::class.java))
            }

        }

        audioManager=getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Converts the device volume step to a percentage. For example, step 10 of 15 gives
        // 10/15*100 = 66.7.
        currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()/audioManager.getStreamMaxVolume(
            AudioManager.STREAM_MUSIC)*100

        // An id of -1 means the extra is absent. No new item is loaded in that case, and the
        // screen redraws for whatever the shared player is already playing.
        val videoId = intent.getLongExtra("id",-1)
        val isAudio = intent.getBooleanExtra("audio",false)
        val isVideo = intent.getBooleanExtra("video",false)
        var isPlaylist = intent.getStringExtra("isPlaylist")
        // isPlaylist is compared as the strings "yes" and "no". If the extra is missing or holds
        // any other value, the service keeps its earlier playlist mode and name. With "yes", a
        // missing playlist extra makes the !! throw.
        var playlist = intent.getStringExtra("playlist")

        //set playlist
        if(isPlaylist!=null&&isPlaylist=="yes") {
            //declare it to playlist
            PlayerService.isPlaylist = true

            //set playlist in service
            PlayerService.playlistName = playlist!!

        }else if(isPlaylist!=null&&isPlaylist=="no"){

            PlayerService.isPlaylist = false
            PlayerService.playlistName = null

        }
        //audio or video mode from intent
        if (isAudio){
            // The same rule applies here: when neither the audio nor the video extra is set, the
            // service keeps its previous mode.
            PlayerService.audioVideo=true
        }else if(isVideo){
            PlayerService.audioVideo=false
        }

        //getting playlist
        PlayerService.videos = if (PlayerService.isPlaylist) {
            // In playlist mode, the name from the intent is used when one was sent. Otherwise the
            // name already stored in the service is used, which is how reopening without extras
            // returns to the same playlist.
            if(playlist==null){
                mediaHelper.getVideos(Playlists.getPlaylistSongs(PlayerService.playlistName!!))
            }else{
                mediaHelper.getVideos(Playlists.getPlaylistSongs(playlist!!))
            }
        } else if(PlayerService.audioVideo) {
            mediaHelper.audios
        } else {
            // Video order comes from Prefs: 0 sorts by name, 1 by duration, 2 by size, and any
            // other value gives the helper's default list. The "order" flag (default true) is
            // passed through as the sort direction.
            when(Prefs.getInt("type",-1)){
                0->mediaHelper.getVideosOrderByName(Prefs.getBoolean("order",true))
                1->mediaHelper.getVideosOrderByDuration(Prefs.getBoolean("order",true))
                2->mediaHelper.getVideosOrderBySize(Prefs.getBoolean("order",true))
                else ->mediaHelper.videos
            }
        }

        //set current position
        PlayerService.videos!!.forEachIndexed { index, video ->
            if(video.id !=null)
                // Every match overwrites currentPosition, so the last matching index wins. If
                // nothing matches, including an id of -1, the index keeps its previous value and
                // may point past the end of a shorter new list.
                if(video.id ==videoId) {
                    PlayerService.currentPosition = index
                }
        }

        //initialize player
        if(PlayerService.player==null) {
            // A player that already exists is rebound to this activity's new PlayerView rather
            // than recreated, so the current media and position survive reopening the screen.
            PlayerService.player = Player(this, findViewById<PlayerView>(R.id.playerView))
        }else{
            PlayerService.player!!.setPlayer(findViewById<PlayerView>(R.id.playerView))
        }

        //events
        PlayerService.player!!.setPlayerEvents(this)

        PlayerService.isOutSide=false

        // The event listener is registered first so that the ready callback for the new item
        // reaches this activity.
        if(videoId !=-1L){
            PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
        }else{
            ready(PlayerService.player!!.isPlaying())
        }

        //player surface view
        videoSurfaceView=findViewById<PlayerView>(R.id.playerView)
            .videoSurfaceView!!

        //sensey start
        Sensey.getInstance().startTouchTypeDetection(this, TouchTypListener(this))

        //start gesture listeners
        initGestures()

        //bottom sheet
        bottomSheetBehaviour = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottomSheet))

        // Only the expanded and collapsed states are handled. Dragging or settling leaves
        // isSheetOpen at its last value.
        bottomSheetBehaviour.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            // On expanding, the list scrolls to the playing item so it is in view.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        isSheetOpen = true
                        findViewById<RecyclerView>(R.id.recycler)
                                .scrollToPosition(PlayerService.currentPosition)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> isSheetOpen = false

                }

            }
        })

        //bottom sheet height
        findViewById<LinearLayout>(R.id.bottomSheet).layoutParams.height=Helper.screenHeight/2


        // Light theme styles get black text and dark ones get white. An unknown or missing theme
        // falls back to black.
        val textColor:Int
        textColor=when(Prefs.getInt("theme",-1)){
            R.style.AppTheme_No_Yellow,R.style.AppTheme_No_Orange,R.style.AppTheme_No_Green,R.style.AppTheme_No->Color.parseColor("#000000")
            R.style.AppTheme_No_DarkPurple,R.style.AppTheme_No_DarkLightGreen,R.style.AppTheme_No_DarkGreen,R.style.AppTheme_No_Dark->Color.parseColor("#ffffff")
            else -> {
                Color.parseColor("#000000")
            }
        }
        //playlist data
        val adapter:RecyclerView.Adapter<RecyclerView.ViewHolder> =
        if(!PlayerService.audioVideo){
            // The adapter type follows the service's audio/video mode. Both adapters are given the
            // same list object the service plays from, so list positions match currentPosition.
            VideosAdapter(this,mediaHelper,textColor)
        }else{
            AudioAdapter(this,mediaHelper,textColor)
        }

        if(!PlayerService.audioVideo) {
            (adapter as VideosAdapter).isBottomSheet = true
            adapter.setVideosNoAds(PlayerService.videos!!)
        }else{
            (adapter as AudioAdapter).setAudiosNoAds(PlayerService.videos!!)
        }

        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.recycler).adapter=adapter

        //audio ui
        if(PlayerService.audioVideo){
            // Snapshot and background play apply only to video, so their buttons are hidden in
            // audio mode.
            findViewById<ImageView>(R.id.snapshotB).visibility= View.GONE
            findViewById<ImageView>(R.id.backgroundPlayB).visibility= View.GONE
        }

        // The panel is built now but stays hidden until the equalizer button calls showEqualizer.
        setupEqualizerUI()

        //repeat
        when (PlayerService.isRepeat) {
            // The repeat icon is made to match the mode stored in the service. Any value other
            // than the three constants leaves the layout's own icon.
            PlayerService.REPEATOFF -> {
                findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_disable)
            }
            PlayerService.REPEATON -> {
                findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat)
                }
            PlayerService.REPEATONE -> {
                findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_one)
            }
        }

        //gif
        if(PlayerService.audioVideo) {
            // The animated GIF area appears only in audio mode. ready() switches its image between
            // the playing and the stopped drawable.
            findViewById<LinearLayout>(R.id.animation).visibility= View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.animation).visibility= View.GONE
        }

    }
    /**
     * Called by the player when the media is prepared or its play state changes. It fills the
     * title, the duration and the seek bar, switches the play/pause and GIF images, and restarts
     * the auto-hide loop. Any exception in this UI work is ignored, and the Update_Notification
     * broadcast after the try block is sent on every call with the pause icon extra.
     */
    override fun ready(playWhenReady: Boolean) {
        try {
            //meta data
            findViewById<TextView>(R.id.mediaName).text= PlayerService.videos!![PlayerService.currentPosition].name
            findViewById<TextView>(R.id.totalTime).text= milliToTime(PlayerService.player!!.totalDuration())
            findViewById<TextView>(R.id.infoText).visibility=View.GONE

            //seek det up
            findViewById<SeekBar>(R.id.seekBar).max = PlayerService.player!!.totalDuration().toInt()
            // The seek bar works in milliseconds: max is the total duration and progress is the
            // current position. For example, a 3 minute clip gives a max of 180000.
            findViewById<SeekBar>(R.id.seekBar).progress = PlayerService.player!!.currentPosition().toInt()
            // A new listener replaces the old one on each ready call, so there is only ever one
            // listener.
            findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                    // updateUI sets progress from code on every tick, which arrives with fromUser
                    // false. Returning here stops those updates from seeking the player back onto
                    // itself.
                    if(!fromUser)
                        return
                    PlayerService.player!!.seekTo(findViewById<SeekBar>(R.id.seekBar).progress.toLong())

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })
            // When playWhenReady is true, the button shows the pause icon because pressing it
            // would pause.
            if (playWhenReady) {
                //drawable
                    findViewById<ImageView>(R.id.playPause).setImageResource(R.drawable.ic_pause_b)

                    (findViewById<LinearLayout>(R.id.animation)
                            .getChildAt(0) as GifImageView)
                            .setImageResource(R.drawable.bg_audio)
            }else{
                findViewById<ImageView>(R.id.playPause).setImageResource(R.drawable.ic_play_b)

                (findViewById<LinearLayout>(R.id.animation)
                        .getChildAt(0) as GifImageView)
                        .setImageResource(R.drawable.bg_audio_stop)

            }

            // Starts a delayed check that hides the controller once timeToHide has passed.
            hideController()

        }catch (e:Exception){

        }

        /**
         * Notification
         */
        sendBroadcast(Intent("Update_Notification")
                .putExtra("icon",R.drawable.ic_pause_b))
    }

    /**
     * initEqualizer returns early while the player's effects are null. This callback rebuilds the
     * panel once they exist, so the sliders pick up the real band values.
     */
    override fun soundReady() {
        setupEqualizerUI()
    }

    /**
     * Called when an item finishes playing, and the outcome follows the repeat mode.
     */
    override fun ended() {

        when(PlayerService.isRepeat){
            // With repeat off, the service is stopped and the screen closes.
            PlayerService.REPEATOFF->{
                stopService(Intent(this,PlayerService::class.java))
                finish()
            }
            // With repeat on, playback moves to the next item and wraps at the end. For example,
            // with 3 items, index 2 becomes 3 and then resets to 0.
            PlayerService.REPEATON->{
                PlayerService.currentPosition+=1
                if(PlayerService.currentPosition >= PlayerService.videos!!.size){
                    PlayerService.currentPosition =0
                }
                PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
            }
            // Repeat one reloads the same index, which restarts the item from the beginning.
            PlayerService.REPEATONE->{
                PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
            }
        }
    }

    /**
     * The player reports the video's orientation here. Landscape locks the screen to sensor
     * landscape and rebuilds the equalizer with the landscape layout; any other value changes
     * nothing.
     */
    override fun onSize(rotation: Int) {
       if(rotation == Player.LANDSCAPE){
            requestedOrientation=  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
           PlayerService.isLandScape = true
           setupEqualizerUI()
        }
    }
    /**
     * Called repeatedly by the player to move the time label and the seek bar. Errors are ignored
     * so that a tick arriving during teardown does nothing.
     */
    override fun updateUI() {
        try{

            val currentTime = PlayerService.player!!.currentPosition()
            findViewById<TextView>(R.id.currentTime).text=milliToTime(currentTime)
            findViewById<SeekBar>(R.id.seekBar).progress = currentTime.toInt()

        }catch (e:Exception){
        }

    }

    /**
     * Each back press handles the first matching case: close the equalizer, collapse the sheet,
     * fold the extra button row, warn while locked, and otherwise leave the screen.
     */
    override fun onBackPressed() {
        if(isEqualizerOpen){
            hideEqualizer()
        }
        else if(isSheetOpen){
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_COLLAPSED
        }else{
            // moreB is GONE only while more() has opened the extra button row, so this back press
            // just folds that row.
            if(findViewById<ImageView>(R.id.moreB).visibility==View.GONE) {
                findViewById<ImageView>(R.id.moreB).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.repeat).visibility = View.GONE
                findViewById<ImageView>(R.id.snapshotB).visibility = View.GONE
                findViewById<ImageView>(R.id.backgroundPlayB).visibility = View.GONE
                findViewById<ImageView>(R.id.favB).visibility = View.GONE
                findViewById<ImageView>(R.id.playlistB).visibility = View.GONE
            }
            else if(isScreenLocked){
                findViewById<TextView>(R.id.infoText).text="Unlock The Screen First"
                findViewById<TextView>(R.id.infoText).visibility=View.VISIBLE
                Handler().postDelayed({
                    findViewById<TextView>(R.id.infoText).visibility=View.GONE
                },1000)
            }
            else if (PlayerService.player!!.isPlaying() && PlayerService.audioVideo) {
                // Playing audio, or playing video with background play enabled, returns to
                // MainActivity while the service keeps playing. REORDER_TO_FRONT brings an
                // existing MainActivity instance forward instead of stacking a new one.
                startActivity(Intent(this,MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                finish()
            }
            else if (PlayerService.player!!.isPlaying() &&!PlayerService.audioVideo &&Prefs.getBoolean("isBackgroundPlay",false)) {

                startActivity(Intent(this,MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                finish()
            } else {
                // In every other case, playback ends with the screen: the service is stopped after
                // MainActivity is brought forward.
                startActivity(Intent(this,MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                stopService(Intent(this,PlayerService::class.java))
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        try {

            // Video pauses when the screen goes to the background unless background play is
            // enabled. Audio is never paused here.
            if(PlayerService.player != null && PlayerService.player!!.isPlaying()&&!PlayerService.audioVideo&&!Prefs.getBoolean("isBackgroundPlay",false)) {
                PlayerService.player!!.pause()
            }
        }catch (e:Exception){
        }
    }

    //taps toggle the controller, vertical scrolls change brightness (left) or volume (right)
    private val touchTypListener = object : TouchTypeDetector.TouchTypListener {
        override fun onSingleTap() {
            if(isButton){
                isButton = false
                return
            }
            if(isControllerShowing||isScreenLocked){
                hideControllerInstantly()
            }else{
                timeToHide = System.currentTimeMillis()+ hideTimeout
                showController()
            }
        }

        override fun onScroll(scrollDirection: Int) {
            if(isScreenLocked||isScaling||isSheetOpen||isEqualizerOpen)
                return
            if(scrollDirection != TouchTypeDetector.SCROLL_DIR_UP && scrollDirection != TouchTypeDetector.SCROLL_DIR_DOWN)
                return
            val up = scrollDirection == TouchTypeDetector.SCROLL_DIR_UP
            if(isLeftTouch){
                currentBrightness = (if(up) currentBrightness + 0.01f else currentBrightness - 0.01f).coerceIn(0f, 1f)
                screenBrightness()
            }else{
                volume(up)
            }
        }

        override fun onDoubleTap() {
        }

        override fun onLongPress() {
        }

        override fun onSwipe(swipeDirection: Int) {
        }

        override fun onThreeFingerSingleTap() {
        }

        override fun onTwoFingerSingleTap() {
        }
    }
    /*
    it will measure on what side the user is touching
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Records which half of the screen is touched. An x of exactly 0, exactly half the width,
        // or at or beyond the width leaves the previous side unchanged; for example, on a 1080 px
        // wide screen, x = 540 changes nothing.
        val x = event.x.toInt()
        if(x>0&&x<Helper.screenWidth/2){
            isLeftTouch = true
        }else if(x<Helper.screenWidth&&x>Helper.screenWidth/2){
            isLeftTouch = false
        }

        // Sensey gets every event before normal dispatch, so its detection still sees touches that
        // child views consume.
        Sensey.getInstance().setupDispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    //helper methods
    fun milliToTime(milli: Long): String {

        // Splits the milliseconds into clock parts. Hours wrap at 24. For example, 3725000 ms
        // gives "01:02:05", and 65000 ms gives "01:05" because the hour part is zero.
        val seconds = milli / 1000 % 60
        val minutes = milli / (1000 * 60) % 60
        val hours = milli / (1000 * 60 * 60) % 24

        return if(hours!=0L) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }else{
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    //<editor-fold desc="PlayerOptions">
    fun scale(view: View?) {
        // Each call applies the mode at scaleTypeInt, resets pinch zoom to 1 and advances the
        // index. The icon it sets matches the mode the next tap will apply: FIT shows the crop
        // icon, CROP shows the stretch icon, and so on. The mode's name appears in infoText for
        // one second.
        var title = "Fit"
        when(scaleTypeInt){
            0->{
                findViewById<PlayerView>(R.id.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                findViewById<ImageView>(R.id.scale).setImageResource( R.drawable.ic_crop)
                videoSurfaceView.scaleX=1f
                videoSurfaceView.scaleY=1f
                scaleTypeInt++
                title = "FIT"
            }
            1->{
                findViewById<PlayerView>(R.id.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                findViewById<ImageView>(R.id.scale).setImageResource( R.drawable.ic_stretch)
                videoSurfaceView.scaleX=1f
                videoSurfaceView.scaleY=1f
                scaleTypeInt++
                title = "CROP"
            }
            2->{
                findViewById<PlayerView>(R.id.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                findViewById<ImageView>(R.id.scale).setImageResource( R.drawable.ic_fix_height)
                videoSurfaceView.scaleX=1f
                videoSurfaceView.scaleY=1f
                scaleTypeInt++
                title = "STRETCH"
            }
            3->{
                findViewById<PlayerView>(R.id.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                findViewById<ImageView>(R.id.scale).setImageResource( R.drawable.ic_fix_width)
                videoSurfaceView.scaleX=1f
                videoSurfaceView.scaleY=1f
                scaleTypeInt++
                title = "FIT HEIGHT"

            }
            4->{
                findViewById<PlayerView>(R.id.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                findViewById<ImageView>(R.id.scale).setImageResource( R.drawable.ic_fit_screen)
                videoSurfaceView.scaleX=1f
                videoSurfaceView.scaleY=1f
                scaleTypeInt=0
                title = "FIT WIDTH"
            }
        }

        findViewById<TextView>(R.id.infoText).text=title
        findViewById<TextView>(R.id.infoText).visibility=View.VISIBLE
        Handler().postDelayed({
            findViewById<TextView>(R.id.infoText).visibility=View.GONE
        },1000)
        
    }

    /**
     * The icon is chosen from the state after toggling, so it shows the action the next press will
     * take.
     */
    fun playPause(view: View?) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        PlayerService.player!!.playPause()

        if(PlayerService.player!!.isPlaying()){
            findViewById<ImageView>(R.id.playPause)
                    .setImageResource(R.drawable.ic_pause_b)
        }else{
            findViewById<ImageView>(R.id.playPause)
                    .setImageResource(R.drawable.ic_play_b)
        }

    }
    fun backgroundPlay(view: View?) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout
        // Flips the stored preference. onPause and onBackPressed read it to decide whether video
        // keeps playing once the screen is left.
        val isBackground = !Prefs.getBoolean("isBackgroundPlay",false)
        Prefs.putBoolean("isBackgroundPlay", isBackground)

        timeToHide = System.currentTimeMillis()+ hideTimeout
        findViewById<TextView>(R.id.infoText).text=if(isBackground){
            "Background Play Enabled"
        }else{
            "Background Play Disabled"
        }
        findViewById<TextView>(R.id.infoText).visibility=View.VISIBLE
        Handler().postDelayed({
            findViewById<TextView>(R.id.infoText).visibility=View.GONE
        },1000)

    }

    /**
     * Handles the back button by restarting or going to the previous item.
     */
    fun backSong(view: View?) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        // More than 5 seconds into the item, a press restarts it instead of changing items.
        if(PlayerService.player!!.currentPosition()>5000){
            PlayerService.player!!.seekTo(0)
            return
        }
        PlayerService.currentPosition-=1

        // Stepping back from the first item wraps to the last. For example, with 4 items, index 0
        // becomes -1 and then 3.
        if(PlayerService.currentPosition <0){
            PlayerService.currentPosition =PlayerService.videos!!.size -1
        }

        PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
    }

    /**
     * Advances to the next item with the same wrap as ended() in repeat-on mode: the last index
     * goes back to 0.
     */
    fun nextSong(view: View?) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        PlayerService.currentPosition+=1

        if(PlayerService.currentPosition >= PlayerService.videos!!.size){
            PlayerService.currentPosition =0
        }

        PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))

    }

    fun forward(view: View?) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        PlayerService.player!!.forward()
        // The label shows the position read right after the jump, followed by the "+10" marker
        // text.
        findViewById<TextView>(R.id.infoText).text="${milliToTime(PlayerService.player!!.currentPosition())}[+10]"
        findViewById<TextView>(R.id.infoText).visibility=View.VISIBLE
        Handler().postDelayed({
            findViewById<TextView>(R.id.infoText).visibility=View.GONE
        },1000)
    }

    /**
     * Unlike the other buttons, this one does not push timeToHide forward.
     */
    fun equalizer(view: View?) {
        isButton = true
        showEqualizer()

    }

    fun rewind(view: View?) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        PlayerService.player!!.rewind()
        findViewById<TextView>(R.id.infoText).text="${milliToTime(PlayerService.player!!.currentPosition())}[-10]"
        findViewById<TextView>(R.id.infoText).visibility=View.VISIBLE
        Handler().postDelayed({
            findViewById<TextView>(R.id.infoText).visibility=View.GONE
        },1000)
    }

    /**
     * Toggles the lock. While locked, hideControllerInstantly shows the lock overlay instead of
     * the controls, and pinch zoom and back navigation are held off. Unlocking shows the
     * controller again.
     */
    fun lockScreen(view: View) {
        isButton = true
        isScreenLocked = !isScreenLocked
        if(isScreenLocked){
            hideControllerInstantly()
        }else{
            showController()
        }

    }

    /**
     * Flips between sensor portrait and sensor landscape according to the service's flag, then
     * rebuilds the equalizer for the new layout.
     */
    fun rotation(view: View) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        if(PlayerService.isLandScape){
            //potrait
            requestedOrientation=  ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            PlayerService.isLandScape=false
        }else{
            //landscape
            requestedOrientation=  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            PlayerService.isLandScape = true
        }

        setupEqualizerUI()
    }

    fun more(view: View) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        // Opens the extra button row only when it is folded; pressing while it is open does
        // nothing. The row is folded again by a back press or by showController.
        if(findViewById<ImageView>(R.id.moreB).visibility==View.VISIBLE) {
            findViewById<ImageView>(R.id.moreB).visibility = View.GONE
            findViewById<ImageView>(R.id.repeat).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.favB).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playlistB).visibility = View.VISIBLE
            if(!PlayerService.audioVideo) {
                findViewById<ImageView>(R.id.snapshotB).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.backgroundPlayB).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.snapshotB).visibility = View.GONE
                findViewById<ImageView>(R.id.backgroundPlayB).visibility = View.GONE
            }

        }
    }
    fun favourite(view: View) {
        isButton=true
        // The add call returns false when the item is already a favourite, which selects the
        // second message.
        val isAdded: Boolean = if (PlayerService.audioVideo) {
            Playlists.addFavAudio(PlayerService.videos!![PlayerService.currentPosition].id )

        } else {
            //video
            Playlists.addFavVideo(PlayerService.videos!![PlayerService.currentPosition].id )

        }
        if (isAdded) {
            findViewById<TextView>(R.id.infoText).text = "Added to Favourite"
        }else{
            findViewById<TextView>(R.id.infoText).text = "Already Exists in Favourite"
        }

        findViewById<TextView>(R.id.infoText).visibility=View.VISIBLE
        Handler().postDelayed({
            findViewById<TextView>(R.id.infoText).visibility=View.GONE
        },1000)
    }

    fun snapshot(view: View?){
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        val date = Date()
        // Names are built to the second on a 24-hour clock. Two captures in the same second share
        // a name, and the second one overwrites the first file.
        val dateFormat=SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        // The name is built from the current time down to the second, and the file is written as a
        // .jpg in the public DCIM folder.
        val fileName = dateFormat.format(date)
        try {
            val filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/${fileName}.jpg"

            // Without write permission, this call only requests it with code 23 and returns. The
            // capture is not retried on its own; a later tap takes the picture once permission is
            // granted.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,  arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        , 23)
            }else{
                // The TextureView bitmap is a copy of the frame as currently shown, at the view's
                // size.
                val bitmap = (videoSurfaceView as TextureView).bitmap
                val imageFile = File(filePath)
                if (!imageFile.exists())
                    imageFile.createNewFile()
                // use closes the stream even if compression throws. The image is written as JPEG
                // at quality 100.
                FileOutputStream(imageFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                }
                // Registers the new file with MediaStore so that gallery apps list it.
                addImageToGallery(filePath)
                Toast.makeText(this,"Screenshot Captured",Toast.LENGTH_LONG)
                        .show()

            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Inserts a row holding the file path in the DATA column, the current time as DATE_TAKEN, and
     * the JPEG MIME type.
     */
    private fun addImageToGallery(filePath: String) {

        val values = ContentValues()

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.MediaColumns.DATA, filePath)

        this@PlayerActivity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

    }

    private fun bitmapOverlayToCenter(bitmap1: Bitmap, overlayBitmap: Bitmap): Bitmap {

        val bitmap1Width = bitmap1.width
        val bitmap1Height = bitmap1.height
        val bitmap2Width = overlayBitmap.width
        val bitmap2Height = overlayBitmap.height

        val marginLeft = (bitmap1Width * 0.5 - bitmap2Width * 0.5).toFloat()
        val marginTop = (bitmap1Height * 0.5 - bitmap2Height * 0.5).toFloat()

        val finalBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.config)
        val canvas = Canvas(finalBitmap)
        canvas.drawBitmap(bitmap1, Matrix(), null)
        canvas.drawBitmap(overlayBitmap, marginLeft, marginTop, null)
        return finalBitmap
    }

    /**
     * Cycles the repeat mode from OFF to ON to ONE. From ONE, audio returns to ON and video
     * returns to OFF, so in audio mode this button never turns repeat off.
     */
    fun repeat(view: View) {
        isButton=true
        timeToHide = System.currentTimeMillis()+ hideTimeout

        when(PlayerService.isRepeat){
            PlayerService.REPEATOFF->{
                PlayerService.isRepeat=PlayerService.REPEATON
                findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat)
            }
            PlayerService.REPEATON->{
                PlayerService.isRepeat=PlayerService.REPEATONE
                findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_one)
            }
            PlayerService.REPEATONE->{
                if(PlayerService.audioVideo) {
                    PlayerService.isRepeat = PlayerService.REPEATON
                    findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat)
                }else{
                    PlayerService.isRepeat =PlayerService.REPEATOFF
                    findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_disable)
                }
            }
        }
    }

    /**
     * Toggles the bottom sheet. The sheet callback then updates isSheetOpen and scrolls the list.
     */
    fun playlist(view: View?) {
        timeToHide = System.currentTimeMillis()+ hideTimeout

        if(bottomSheetBehaviour.state!=BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehaviour.state=BottomSheetBehavior.STATE_EXPANDED
        }else{
            bottomSheetBehaviour.state=BottomSheetBehavior.STATE_COLLAPSED
        }

    }

    /**
     * Moves the percentage by 1, clamps it to 0 to 100 and converts it to a device step by
     * truncation. For example, with a maximum of 15, going from 46.7 to 47.7 gives 7.15, which is
     * still step 7, so several calls may pass before the audible level changes.
     */
    fun volume(up:Boolean):Int{
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        if(up) {
            currentVolume+=1
        }else{
            currentVolume-=1
        }
        if(currentVolume>100){
            currentVolume = 100f
        }else if(currentVolume<0){
            currentVolume=0f
        }
        val newVolume = (currentVolume/100)*maxVolume

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,newVolume.toInt(),0)

        return currentVolume.toInt()
    }


    /**
     * The brightness is set on this window only, as a value from 0 to 1, and does not change the
     * system setting.
     */
    fun screenBrightness(){

        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.screenBrightness = currentBrightness
        window.attributes = layoutParams
    }

    /**
     * Each call throws away the old panel and inflates a fresh one for the current orientation, so
     * its sliders and listeners are rebuilt from the player's current effect values.
     */
    private fun setupEqualizerUI() {
        val view = if(PlayerService.isLandScape){
            View.inflate(this@PlayerActivity, R.layout.equalizer_view_land, null)
        }else{
            View.inflate(this@PlayerActivity, R.layout.equalizer_view_port, null)
        }
        view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The container keeps its visibility and scale, so an open equalizer stays open with the
        // new contents.
        findViewById<LinearLayout>(R.id.optionView).removeAllViews()
        findViewById<LinearLayout>(R.id.optionView).addView(view)
        //consume clicks so they don't reach the player below
        findViewById<LinearLayout>(R.id.optionView).setOnClickListener(View.OnClickListener { })

        initEqualizer(view)

    }

    /**
     * The panel grows from scale 0 to 1 over 500 ms. The flag is set at once, so a back press
     * during the animation already closes it.
     */
    private fun showEqualizer() {
        findViewById<LinearLayout>(R.id.optionView).visibility = View.VISIBLE

        // animating with object animator to give smooth zoom in & zoom out visible
        val objAnimator = ObjectAnimator.ofPropertyValuesHolder(
                findViewById<LinearLayout>(R.id.optionView),
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f))
        objAnimator.setDuration(500)
        objAnimator.start()

        isEqualizerOpen = true

    }

    private fun hideEqualizer() {

        // animating with object animator to give smooth zoom in & zoom out visible
        val objAnimator = ObjectAnimator.ofPropertyValuesHolder(
                findViewById<LinearLayout>(R.id.optionView),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f))
        objAnimator.setDuration(500)
        objAnimator.start()
        // The panel is hidden and the flag cleared only when the shrink animation ends, so until
        // then back presses still go to the equalizer.
        objAnimator.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                findViewById<LinearLayout>(R.id.optionView).visibility = View.GONE
                isEqualizerOpen = false
            }
        })

    }

    /**
     * Fills the panel with the current band labels, band levels and bass boost strength, then
     * wires the controls to change them. It expects the player's equalizer to have at least five
     * bands, numbered 0 to 4.
     */
    private fun initEqualizer(view:View) {

        // The panel stays blank until both effects exist. soundReady rebuilds it once they do.
        if(PlayerService.player!!.bassBoost==null||PlayerService.player!!.equalizer==null)
            return

        //text views
        view.findViewById<TextView>(R.id.text1).text = PlayerService.player!!.formatBandLabel(PlayerService
                .player!!.equalizer!!.getBandFreqRange(0))

        // Each label is produced by the player's formatter from that band's frequency range.
        view.findViewById<TextView>(R.id.text2).text = PlayerService.player!!.formatBandLabel(PlayerService
                .player!!.equalizer!!.getBandFreqRange(1))
        view.findViewById<TextView>(R.id.text3).text = PlayerService.player!!.formatBandLabel(PlayerService
                .player!!.equalizer!!.getBandFreqRange(2))
        view.findViewById<TextView>(R.id.text4).text = PlayerService.player!!.formatBandLabel(PlayerService
                .player!!.equalizer!!.getBandFreqRange(3))
        view.findViewById<TextView>(R.id.text5).text = PlayerService.player!!.formatBandLabel(PlayerService
                .player!!.equalizer!!.getBandFreqRange(4))

        //seeks
        view.findViewById<AppCompatSeekBar>(R.id.seek1).progress =( (PlayerService.player!!.equalizer!!.getBandLevel(0) -
                PlayerService.player!!.MIN) * 100) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        // Each band level is mapped onto 0 to 100 as (level - MIN) * 100 / (MAX - MIN). For
        // example, if MIN were -1500 and MAX 1500, a level of 0 would give 1500*100/3000 = 50.
        view.findViewById<AppCompatSeekBar>(R.id.seek2).progress =( (PlayerService.player!!.equalizer!!.getBandLevel(1) -
                PlayerService.player!!.MIN) * 100) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        view.findViewById<AppCompatSeekBar>(R.id.seek3).progress =( (PlayerService.player!!.equalizer!!.getBandLevel(2) -
                PlayerService.player!!.MIN) * 100) /(PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        view.findViewById<AppCompatSeekBar>(R.id.seek4).progress =( (PlayerService.player!!.equalizer!!.getBandLevel(3) -
                PlayerService.player!!.MIN) * 100) /( PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        view.findViewById<AppCompatSeekBar>(R.id.seek5).progress =( (PlayerService.player!!.equalizer!!.getBandLevel(4) -
                PlayerService.player!!.MIN) * 100) /( PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        // Bass boost strength from 0 to 1000 is shown on the gauge as a fraction from 0 to 1; for
        // example, 500 shows as 0.5. The gauge callback further down multiplies by 1000 on the way
        // back.
        view.findViewById<GaugeSeekBar>(R.id.seek6).progress = (PlayerService.player!!.bassBoost!!.roundedStrength)/1000f

        //preset
        val presetLayout=view.findViewById<LinearLayout>(R.id.presetsLayout)
        val presetsCount = presetLayout.childCount

        // Each child of the presets row is bound to its own child index and the panel view, so the
        // order of the layout's children decides which preset each one triggers.
        for(i in 0 until presetsCount){
            presetLayout.getChildAt(i).setOnClickListener(EqualizerPresetListener(i, view))
        }

        //setting listener
        val seekChangeListener = object : SeekBar.OnSeekBarChangeListener {
            // A single listener serves all five band sliders and finds the band from the slider's
            // id.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(!fromUser||seekBar==null)
                    return
                // Any slider id outside seek1 to seek5 returns without changing the equalizer.
                val band: Short = when(seekBar.id){
                    R.id.seek1 -> 0
                    R.id.seek2 -> 1
                    R.id.seek3 -> 2
                    R.id.seek4 -> 3
                    R.id.seek5 -> 4
                    else -> return
                }
                val player = PlayerService.player ?: return
                // This reverses the mapping used to fill the sliders. With the same example range,
                // progress 50 gives -1500 + 50*3000/100 = 0.
                val level = player.MIN + progress * (player.MAX - player.MIN) / 100
                player.equalizer?.setBandLevel(band, level.toShort())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        }

        view.findViewById<AppCompatSeekBar>(R.id.seek1)
                .setOnSeekBarChangeListener(seekChangeListener)

        view.findViewById<AppCompatSeekBar>(R.id.seek2)
                .setOnSeekBarChangeListener(seekChangeListener)

        view.findViewById<AppCompatSeekBar>(R.id.seek3)
                .setOnSeekBarChangeListener(seekChangeListener)

        view.findViewById<AppCompatSeekBar>(R.id.seek4)
                .setOnSeekBarChangeListener(seekChangeListener)

        view.findViewById<AppCompatSeekBar>(R.id.seek5)
                .setOnSeekBarChangeListener(seekChangeListener)

        //bass boost strength from gauge progress
        view.findViewById<GaugeSeekBar>(R.id.seek6)
                .progressChangedCallback = { progress ->
                    PlayerService.player?.bassBoost?.setStrength((progress * 1000).toInt().toShort())
                }

    }

    //</editor-fold>

    private fun getAlbumArtUri(albumID:Long):Uri{
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),albumID)
    }
    //UI Hide
    internal fun showController(){
        //show views
        findViewById<ConstraintLayout>(R.id.controller).visibility= View.VISIBLE
        // Shows the controls, hides the lock overlay and folds the extra buttons down to moreB
        // alone, then starts a new auto-hide check.
        findViewById<ConstraintLayout>(R.id.topBar).visibility= View.VISIBLE
        findViewById<LinearLayout>(R.id.lockLayout).visibility= View.GONE
        findViewById<FlexboxLayout>(R.id.topButtons).visibility= View.VISIBLE
        findViewById<ImageView>(R.id.moreB).visibility= View.VISIBLE
        findViewById<ImageView>(R.id.repeat).visibility= View.GONE
        findViewById<ImageView>(R.id.snapshotB).visibility= View.GONE
        findViewById<ImageView>(R.id.backgroundPlayB).visibility= View.GONE
        findViewById<ImageView>(R.id.favB).visibility= View.GONE
        findViewById<ImageView>(R.id.playlistB).visibility= View.GONE

        isControllerShowing = true
        hideController()

    }
    /**
     * Checks again after every hideTimeout. Each call starts its own chain of delayed checks, and
     * a chain ends only when it hides the controller.
     */
    private fun hideController(){
        Handler().postDelayed({
            // The 50 ms margin lets a check that lands just short of the deadline still hide. For
            // example, a button pressed at t+2000 moves the deadline to t+5000, so the check at
            // t+3000 waits, and the next check at t+6000 hides.
            if(System.currentTimeMillis() + 50 >= timeToHide){
                hideControllerInstantly()

            }else{
                // The deadline was pushed forward, so another check is scheduled a full
                // hideTimeout later.
                hideController()

            }

        },hideTimeout)
    }
    internal fun hideControllerInstantly(){
        findViewById<ConstraintLayout>(R.id.controller).visibility=View.GONE
        findViewById<ConstraintLayout>(R.id.topBar).visibility=View.GONE
        findViewById<FlexboxLayout>(R.id.topButtons).visibility=View.GONE
        // While locked, the lock overlay stays on screen so the user has a way to unlock.
        if(isScreenLocked){
            findViewById<LinearLayout>(R.id.lockLayout).visibility=View.VISIBLE
        }else {
            findViewById<LinearLayout>(R.id.lockLayout).visibility = View.GONE
        }
        isControllerShowing=false
    }
    //gesture
    private fun initGestures(){
        // If setting up the gesture handling throws, the error is ignored and the screen simply
        // has no pinch zoom.
        try {
        mScaleGestureDetector = ScaleGestureDetector(this, ScaleListener(videoSurfaceView))
        findViewById<View>(R.id.gestureDetector)
                .setOnTouchListener(object : View.OnTouchListener {
                    // Returning true claims every touch on the overlay view. Those touches go only
                    // to the scale detector and do not reach the views beneath it.
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        mScaleGestureDetector.onTouchEvent(event)
                        return true
                    }


                })
        }catch (e:Exception){

        }
    }
    /**
     * Zooms the video surface with two-finger pinches and raises isScaling while a pinch is in
     * progress.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener {
        private var videoSurfaceView: View

        constructor(vsv:View):super(){
            videoSurfaceView = vsv
        }
        private var mScaleFactor = 1f
        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            isScaling = true
            // Starting from the surface's current scale lets a new pinch continue from an earlier
            // zoom, or from 1 after scale() has reset it.
            mScaleFactor = videoSurfaceView.scaleX
            return super.onScaleBegin(detector)
        }
        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            isScaling = false
            super.onScaleEnd(detector)
        }
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            isScaling = true

            if(!isScreenLocked&&!isSheetOpen) {
                mScaleFactor *= scaleGestureDetector.scaleFactor
                // The running factor is multiplied by each step's ratio and clamped between 0.1
                // and 10. For example, 2.0 times 1.1 gives 2.2, and 9.5 times 1.2 is capped at 10.
                mScaleFactor = 0.1f.coerceAtLeast(mScaleFactor.coerceAtMost(10.0f))
                videoSurfaceView.scaleX = mScaleFactor
                videoSurfaceView.scaleY = mScaleFactor
            }

            return true
        }
    }

}
