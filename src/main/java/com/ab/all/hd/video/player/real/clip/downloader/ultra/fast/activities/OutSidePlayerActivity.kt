/*
 * Plays a video whose URI arrives in the launching intent, using the player held statically in
 * PlayerService so playback can outlive this screen. onCreate either loads that URI into the
 * shared player or, with no URI, reattaches a player that is already playing, then registers the
 * activity as its event listener; the player reports back through ready, updateUI, ended, onSize
 * and soundReady. Vertical scrolls seen through Sensey set brightness on the left half and volume
 * on the right, while a ScaleGestureDetector handles pinch zoom. The controls, the equalizer
 * overlay and the lock share flags such as isScreenLocked, isEqualizerOpen and isScaling, and each
 * button press pushes timeToHide forward to delay the auto-hide loop in hideController.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.player.Player
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.receivers.MediaButtonReceivers
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils.Helper
import com.github.nisrulz.sensey.ScrollTypeDetector
import com.github.nisrulz.sensey.Sensey
import com.github.nisrulz.sensey.SwipeTypeDetector
import com.github.nisrulz.sensey.TouchTypeDetector
import com.pixplicity.easyprefs.library.Prefs

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_player.*
import kotlinx.android.synthetic.main.equalizer_view_port.view.*

import pl.droidsonroids.gif.GifImageView

/**
 * Implements Player.PlayerEvents, so the shared player calls back into ready, soundReady, ended,
 * onSize and updateUI once setPlayerEvents(this) has run in onCreate.
 */
class OutSidePlayerActivity : AppCompatActivity(), Player.PlayerEvents {


    var isButton = false
    /**
     * Length of one auto-hide wait in milliseconds; hideController waits this long before each
     * check.
     */
    var hideTimeout = 3000L
    /**
     * Wall-clock deadline in milliseconds. Button handlers set it to now plus hideTimeout, and
     * hideController only hides the controls once the clock reaches it.
     */
    var timeToHide = 0L
    var isSheetOpen = false
    var isControllerShowing = false
    /**
     * True during a pinch. While it is set, the scroll listener leaves brightness and volume
     * alone, so a two-finger zoom does not also change them.
     */
    var isScaling = false
    /**
     * Set by dispatchTouchEvent from the x position of the latest touch; the scroll listener uses
     * it to choose brightness (left) or volume (right).
     */
    var isLeftTouch = false
    var isEqualizerOpen = false
    var isScreenLocked = false
    /**
     * Volume as a percentage from 0 to 100, kept separately from the stream's integer index so
     * that steps of 1% can add up between index changes.
     */
    private var currentVolume = 0.0f
    private lateinit var audioManager: AudioManager
    /**
     * Window brightness from 0 to 1, written to the window by screenBrightness.
     */
    var currentBrightness = 1.0f
    private val PERMISSION_CODE = 10
    /**
     * Position in the five-step resize cycle used by scale(); it always holds a value from 0 to 4.
     */
    private var scaleTypeInt = 0
    private lateinit var videoSurfaceView: View
    private lateinit var mScaleGestureDetector: ScaleGestureDetector


    override fun onCreate(savedInstanceState: Bundle?) {

        // Prefs returns -1 when no theme has been saved. This runs before super.onCreate and
        // setContentView so that a saved activity theme is applied before the layout is inflated.
        val theme = Prefs.getInt("theme", -1)
        if (theme == -1) applicationContext.setTheme(R.style.AppTheme_No_Yellow)
        else setTheme(theme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // Hides the status bar while the player is on screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // On API 26+ the service has to be started with startForegroundService. The service then
        // has to call startForeground within the platform's time limit. Without a URI there is
        // nothing new to play, and the service's notification needs a player.
        if (!PlayerService.isRunning && intent.data != null) {
            if(Build.VERSION.SDK_INT>=26) startForegroundService(Intent(this,PlayerService::class.java))
            else startService(Intent(this,PlayerService::class.java))
        }


        // The player layout is shared, so here the previous and next buttons get rewind and
        // forward icons, matching backSong and nextSong, which seek by ten seconds. The playlist
        // and favourite buttons are hidden because they do not apply to a single external file.
        back.setImageResource(R.drawable.ic_rewind_b)
        next.setImageResource(R.drawable.ic_forword_b)
        playlistB.visibility = View.GONE
        favB.visibility = View.GONE


        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Starts the percentage from the real stream level. For example, index 6 of a maximum of
        // 15 gives 6 / 15 * 100 = 40.0.
        currentVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager
            .getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()) * 100
        val context:Context = this
        var uri:Uri? = null
        try {
            uri = intent.data
        }catch (e:Exception){
        }

        // With no URI the activity can only resume a player that is already playing. A missing or
        // paused player ends the activity before any view or listener below is set up.
        if(uri == null){
            if (PlayerService.player == null){
                Toast.makeText(context,  "Video Not Found", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            else if(!PlayerService.player!!.isPlaying){
                Toast.makeText(context,  "Video Not Found", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            else{
                // Moves the running player's output onto this activity's view. ready is called
                // directly because no new load takes place, so the player would not report
                // readiness by itself.
                PlayerService.player!!.setPlayer(playerView)
                ready(PlayerService.player!!.isPlaying)
            }
        }
        else {
            // The player is created only once and reused afterwards; an existing instance is just
            // rebound to this view before the new URI is loaded.
            if (PlayerService.player == null) {
                PlayerService.player = Player(context, playerView)
            }
            else{
                PlayerService.player!!.setPlayer(playerView)
            }

            // The URI is stored on PlayerService so that ready() can build the title and ended()
            // can reload the same file for repeat-one.
            PlayerService.videoUri = uri
            PlayerService.player!!.setVideo(PlayerService.videoUri!!)
        }

        // Video mode (audioVideo false) is what onPause and more() check. The listener must be
        // registered before any callback can arrive.
        PlayerService.player!!.setPlayerEvents(this)
        PlayerService.audioVideo = false
        PlayerService.isOutSide = true

        // Kept for pinch zoom, for scale() resets and for snapshot, which casts it to TextureView.
        videoSurfaceView = playerView.videoSurfaceView!!
        // Sensey only sees events that dispatchTouchEvent forwards to it through
        // setupDispatchTouchEvent.
        Sensey.getInstance().startTouchTypeDetection(context, ActivityTouchListener(this))
        initGestures()
        setupEqualizerUI()

        // Each launch starts with repeat off, and the icon is set to match, whatever state an
        // earlier screen left.
        PlayerService.isRepeat = PlayerService.REPEATOFF
        repeat.setImageResource(R.drawable.ic_repeat_disable)



    }

    override fun ready(playWhenReady:Boolean) {

        try {

            try {
                // Takes the last path segment of the URI and URL-decodes it, so
                // ".../My%20Clip.mp4" becomes "My Clip.mp4". A malformed escape makes decode
                // throw, and the catch then shows "Unknown".
                val videoName: String? = URLDecoder.decode(File(PlayerService.videoUri.toString()).name, "UTF-8")
                if (videoName == null) findViewById<TextView>(R.id.mediaName).text = "Unknown"
                else findViewById<TextView>(R.id.mediaName).text = videoName
            }catch (e:Exception){
                findViewById<TextView>(R.id.mediaName).text = "Unknown"
            }
            totalTime.text = milliToTime(PlayerService.player!!.totalDuration())
            infoText.visibility = View.GONE

            // Both values are in milliseconds, so the bar's positions map one to one onto playback
            // positions.
            seekBar.max = PlayerService.player!!.totalDuration().toInt()
            seekBar.progress = PlayerService.player!!.currentPosition().toInt()

            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Seeks only on user drags. updateUI also sets progress, but with fromUser
                    // false, so playback does not seek back to its own position.
                    if (fromUser) PlayerService.player!!.seekTo(seekBar!!.progress.toLong())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}


            })

            if (playWhenReady) {
                playPause.setImageResource(R.drawable.ic_pause_b)
                // The first child of the animation container is expected to be a GifImageView; a
                // playing or a stopped graphic is chosen to match playWhenReady.
                val mGifImageView = animation.getChildAt(0) as GifImageView
                mGifImageView.setImageResource(R.drawable.bg_audio)
            } else {
                playPause.setImageResource(R.drawable.ic_play_b)
                val mGifImageView = animation.getChildAt(0) as GifImageView
                mGifImageView.setImageResource(R.drawable.bg_audio_stop)
            }

            // Starts the auto-hide loop once the controls reflect the new media.
            hideController()
        } catch (e: Exception) {
            Log.e("TAG", "j")
            e.printStackTrace()
        }

        // Sent after the try block, so the broadcast goes out even when the UI update above threw.
        // The icon extra is the pause drawable whatever playWhenReady is.
        var cmdNotify = Intent("Update_Notification")
        cmdNotify.putExtra("icon", R.drawable.ic_pause_b)
        sendBroadcast(cmdNotify)


    }

    override fun soundReady() {
        // Rebuilds the overlay once the player has its audio effects. initEqualizer returns early
        // while bassBoost or equalizer is null, so the panel built in onCreate may have no values
        // yet.
        setupEqualizerUI()
    }

    override fun ended() {
        // Repeat-off stops the service and closes the screen. Repeat-one reloads the same URI from
        // the start. Any other value does nothing.
        when(PlayerService.isRepeat){
            PlayerService.REPEATOFF-> {
                stopService(Intent(this, PlayerService::class.java))
                finish()
            }

            PlayerService.REPEATONE->{
                PlayerService.player!!.setVideo(PlayerService.videoUri!!)
            }
        }

    }

    override fun onSize(rotation: Int) {
        // Only a landscape report changes anything. The orientation is forced to sensor landscape
        // and the equalizer is rebuilt from its landscape layout; a portrait report leaves the
        // current orientation as it is.
        if (rotation == Player.LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            PlayerService.isLandScape = true
            setupEqualizerUI()

        }
    }

    override fun updateUI() {
        try {
            // Called repeatedly during playback. Exceptions are swallowed, for example when the
            // player or the views are already gone.
            currentTime.text = milliToTime(PlayerService.player!!.currentPosition())
            seekBar.progress = PlayerService.player!!.currentPosition().toInt()
        }catch (e:Exception){

        }

    }

    override fun onBackPressed() {
        // Each press undoes one layer, in this order: close the equalizer, collapse the extra
        // buttons, refuse while locked, and only then leave.
        if (isEqualizerOpen) {
            hideEqualizer()
        }

        else if(moreB.visibility == View.GONE){
            moreB.visibility = View.VISIBLE
            repeat.visibility = View.GONE
            snapshotB.visibility = View.GONE
            backgroundPlayB.visibility = View.GONE
        }
        else if(isScreenLocked){
            infoText.text = "Unlock The Screen First"
            infoText.visibility = View.VISIBLE
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    infoText.visibility = View.GONE

                }
            }, 1000L)
        }

        else if (PlayerService.player!!.isPlaying && Prefs.getBoolean("isBackgroundPlay",false)) {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity forward rather than
            // stacking a new one.
            startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            finish()
        }

        else {
            startActivity(Intent(this,MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            stopService(Intent(this,PlayerService::class.java))
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Pauses only in video mode with background play disabled; in every other case
            // playback carries on while the activity is not visible.
            if (PlayerService.player != null && PlayerService.player!!.isPlaying && !PlayerService.audioVideo && !Prefs.getBoolean("isBackgroundPlay",false)) {
                PlayerService.player!!.pause()

            }
        } catch (e: Exception) {

        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every event goes to Sensey before normal dispatch, so scroll detection works even over
        // views that consume touches.
        Sensey.getInstance().setupDispatchTouchEvent(ev)
        val x = ev.x.toInt()
        // Splits the screen at half its width. Positions exactly at 0, exactly at the midpoint or
        // at the full width or beyond leave the previous side unchanged; with a width of 1080, x =
        // 540 changes nothing.
        if(x > 0 && x < Helper.screenWidth/2) isLeftTouch = true
        else if(x < Helper.screenWidth && x > Helper.screenWidth/2) isLeftTouch = false

        return super.dispatchTouchEvent(ev)
    }

    private val touchTypListener = object :TouchTypeDetector.TouchTypListener {
        override fun onTwoFingerSingleTap() {
        }

        override fun onThreeFingerSingleTap() {
        }

        override fun onDoubleTap() {
        }

        override fun onDown() {
        }

        override fun onSwipe(mSwipeDirection: SwipeTypeDetector.SWIPE_DIR?) {
        }

        override fun onScroll(mScrollDirection: ScrollTypeDetector.SCROLL_DIR?) {
            // Only the first letter of the direction name is used, "U" or "D"; any other direction
            // falls through with no change.
            val directionName = mScrollDirection!!.name
            // Wrapped in runOnUiThread because the callback changes views and window attributes.
            runOnUiThread {
                // Gestures are ignored while locked, while pinching, or while a sheet is marked
                // open.
                if (!isScreenLocked && !isScaling && !isSheetOpen) {
                    // Left half of the screen controls brightness, right half controls volume
                    if (isLeftTouch) {
                        val directionLetter = directionName[0].toString()
                        if (directionLetter == "U") {
                            // Raises brightness only while it is below full. Each scroll event
                            // adds Helper.brightnessDiff, and the label shows the value times 100,
                            // so 0.55 shows "55%".
                            if(currentBrightness < 1F) {
                                currentBrightness += Helper.brightnessDiff
                                infoText.text = ((currentBrightness * 100).toInt()).toString() + "%"
                                screenBrightness()
                                infoText.visibility = View.VISIBLE
                            }

                        } else if (directionLetter == "D") {
                            currentBrightness -= Helper.brightnessDiff
                            // Values at or under 0.01 snap to exactly 0 so the level does not go
                            // negative; the label then reads "0%".
                            if(currentBrightness <= 0.01f) { currentBrightness = 0.0f;}
                            infoText.text = ((currentBrightness * 100).toInt()).toString() + "%"
                            screenBrightness()
                            infoText.visibility = View.VISIBLE

                        }
                        // Hides the percentage one second after each scroll event.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                infoText.visibility = View.GONE

                            }
                        }, 1000L)
                    } else {
                        val volume: Int
                        val directionLetter = directionName[0].toString()
                        if (directionLetter == "U") {
                            volume = volume(true)
                            infoText.visibility = View.VISIBLE
                        } else if (directionLetter == "D") {
                            volume = volume(false)
                            infoText.visibility = View.VISIBLE
                        } else volume = 0
                        infoText.text = volume.toString() + "%"
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                infoText.visibility = View.GONE
                            }
                        }, 1000L)

                    }
                }
            }
        }

        override fun onTwoFingerDoubleTap() {
        }

        override fun onTwoFingerScroll(mScrollDirection: ScrollTypeDetector.SCROLL_DIR?) {
        }

        override fun onThreeFingerDoubleTap() {
        }

        override fun onThreeFingerScroll(mScrollDirection: ScrollTypeDetector.SCROLL_DIR?) {
        }

        override fun onTwoFingerDown() {
        }

        override fun onThreeFingerDown() {
        }


    }

    /**
     * Shows hours only when they are non-zero. 3,725,000 ms gives 1 h, 2 min, 5 s and so
     * "01:02:05"; 65,000 ms gives "01:05". Hours wrap at 24.
     */
    fun milliToTime(milliSec: Long) :String{
        val seconds = milliSec/1000 % 60
        val minutes = milliSec/(1000*60) % 60
        val hours = milliSec/(1000*60*60) % 24
        var time = ""
        if(hours != 0L) time = String.format("%02d:%02d:%02d",hours,minutes,seconds)
        else time = String.format("%02d:%02d",minutes,seconds)
        return time
    }


    /**
     * Each press moves to the next of five resize modes and wraps after the fifth. The view's own
     * scale is set back to 1 so that any pinch zoom is undone when the mode changes.
     */
    fun scale(view: View?) {
        val infoString = when {
            scaleTypeInt == 0 -> {
                // The number passed to resizeMode, the icon and the returned label change together
                // in each branch, so keep all three in step when reordering modes.
                playerView.resizeMode =  0
                scale.setImageResource(R.drawable.ic_crop)
                videoSurfaceView.scaleX = 1.0F
                videoSurfaceView.scaleY = 1.0F
                scaleTypeInt++
                "FIT"
            }
            scaleTypeInt == 1 -> {
                playerView.resizeMode = 4
                scale.setImageResource(R.drawable.ic_stretch)
                videoSurfaceView.scaleX = 1.0F
                videoSurfaceView.scaleY = 1.0F
                scaleTypeInt++
                "CROP"
            }
            scaleTypeInt == 2 -> {
                playerView.resizeMode =  3
                scale.setImageResource(R.drawable.ic_fix_height)
                videoSurfaceView.scaleX = 1.0F
                videoSurfaceView.scaleY = 1.0F
                scaleTypeInt++
                "STRETCH"
            }
            scaleTypeInt == 3 -> {
                playerView.resizeMode =  2
                scale.setImageResource(R.drawable.ic_fix_width)
                videoSurfaceView.scaleX = 1.0F
                videoSurfaceView.scaleY = 1.0F
                scaleTypeInt++
                "FIT HEIGHT"
            }
            scaleTypeInt == 4 -> {
                playerView.resizeMode =  1
                scale.setImageResource(R.drawable.ic_fit_screen)
                videoSurfaceView.scaleX = 1.0F
                videoSurfaceView.scaleY = 1.0F
                scaleTypeInt = 0
                "FIT WIDTH"
            }
            else -> "Fit"
        }
        infoText.text = infoString
        infoText.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                infoText.visibility = View.GONE
            }
        }, 1000L)

    }


    /**
     * Toggles the saved "isBackgroundPlay" flag, which onPause and onBackPressed read to decide
     * whether playback and the service keep running.
     */
    fun backgroundPlay(view: View?) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        val isBackgroundPlay = !Prefs.getBoolean("isBackgroundPlay", false)
        Prefs.putBoolean("isBackgroundPlay",isBackgroundPlay)
        timeToHide = System.currentTimeMillis() + hideTimeout
        infoText.text = if(isBackgroundPlay)"Background Play Enabled" else "Background Play Disabled"
        infoText.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                infoText.visibility = View.GONE
            }
        }, 1000L)

    }

    /**
     * Reads isPlaying after toggling, so the icon shows the state the player is actually in.
     */
    fun playPause(view: View?) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        PlayerService.player!!.playPause()
        if (PlayerService.player!!.isPlaying) playPause.setImageResource(R.drawable.ic_pause_b)
        else playPause.setImageResource(R.drawable.ic_play_b)
    }

    /**
     * Seeks forward through the player and then shows the new position with a "[+10]" tag.
     */
    fun nextSong(view: View?) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        PlayerService.player!!.forward()
        infoText.text = milliToTime(PlayerService.player!!.currentPosition()) + "[+10]"
        infoText.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                infoText.visibility = View.GONE
            }
        }, 1000L)

    }

    /**
     * Opens the equalizer overlay; back, via onBackPressed, closes it again.
     */
    fun equalizer(view: View?) {
        isButton = true
        showEqualizer()
    }


    /**
     * Same as nextSong, but rewinds and shows a "[-10]" tag.
     */
    fun backSong(view: View?) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        PlayerService.player!!.rewind()
        infoText.text = milliToTime(PlayerService.player!!.currentPosition()) + "[-10]"
        infoText.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                infoText.visibility = View.GONE
            }
        }, 1000L)

    }

    /**
     * Locking hides all controls and shows only the lock layout. Unlocking brings the controls
     * back and restarts the hide timer. While locked, scroll and pinch gestures are ignored.
     */
    fun lockScreen(view: View) {
        isButton = true
        isScreenLocked = !isScreenLocked
        if(isScreenLocked){
            hideControllerInstantly()
        }
        else{
            showController()
        }

    }



    /**
     * Switches between sensor portrait and sensor landscape and records the choice on
     * PlayerService. The equalizer is rebuilt because each orientation has its own layout.
     */
    fun rotation(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        if(PlayerService.isLandScape){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            PlayerService.isLandScape = false
        }
        else{
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            PlayerService.isLandScape = true
        }
        setupEqualizerUI()
    }

    /**
     * Expands the extra row only when it is collapsed. Snapshot and background play appear only in
     * video mode. Collapsing is done by onBackPressed and showController.
     */
    fun more(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        if(moreB.visibility == View.VISIBLE){
            moreB.visibility =  View.GONE
            repeat.visibility = View.VISIBLE
            if(!PlayerService.audioVideo)
                {
                    snapshotB.visibility = View.VISIBLE
                    backgroundPlayB.visibility = View.VISIBLE
                }
            else
                {
                    snapshotB.visibility = View.GONE
                    backgroundPlayB.visibility = View.GONE
                }
        }

    }

    fun snapshot(view: View?) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        val now = Date()
        // The timestamp pattern gives each capture a unique name down to the second, so two
        // captures in the same second share one file name.
        val format = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        val fileNameStamp = format.format(now)
        try {
            val fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + "/" + fileNameStamp + ".jpg"

            // Without write permission this call only asks for it and captures nothing. Once
            // permission is granted, a later press does the capture.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission is not granted
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    23
                )
            }

            else{
                // TextureView.getBitmap copies the frame on screen. If the surface is not a
                // TextureView the cast throws, and the catch below logs it.
                val bitmap = (videoSurfaceView as TextureView).bitmap
                val imageFile = File(fileDir)
                // use closes the stream even if compress throws. The JPEG is written at quality
                // 100.
                FileOutputStream(imageFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.flush()
                }
                // Registers the file with MediaStore so that gallery apps can list it.
                addImageToGallery(fileDir)
                Toast.makeText(this, "Captured", Toast.LENGTH_LONG).show()
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Alternates between repeat-off and repeat-one; ended() reads the result when the video
     * finishes.
     */
    fun repeat(view: View){
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        when(PlayerService.isRepeat){
            PlayerService.REPEATOFF->{
                PlayerService.isRepeat = PlayerService.REPEATONE
                repeat.setImageResource(R.drawable.ic_repeat_one)

            }
            PlayerService.REPEATONE->{
                PlayerService.isRepeat = PlayerService.REPEATOFF
                repeat.setImageResource(R.drawable.ic_repeat_disable)
            }
        }
    }



    @Suppress("DEPRECATION")
    fun volume(up: Boolean): Int {
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Each call moves the percentage by one point and clamps it to 0–100. Nothing below
        // depends on the direction beyond this line.
        currentVolume = if (up) currentVolume + 1.0f else currentVolume - 1.0f
        currentVolume = when {
            currentVolume > 100 -> 100.0f
            currentVolume < 0 -> 0.0f
            else -> currentVolume
        }
        // Scales the percentage onto the stream's index range and truncates. With a maximum of 15,
        // moving from 40 to 41 gives 6.15, so the index stays 6 until the percentage reaches 47.
        // The returned value is the percentage, not the index.
        val volume = currentVolume / 100 * maxVolume
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
        return currentVolume.toInt()
    }



    fun screenBrightness() {
        // The window attribute overrides brightness for this window only. The attributes have to
        // be assigned back for the change to apply.
        val layoutParams = window.attributes
        layoutParams.screenBrightness = currentBrightness
        window.attributes = layoutParams
    }



    private fun addImageToGallery(filePath: String) {

        // The DATA column points the new MediaStore row at the file path that snapshot() already
        // wrote.
        val values = ContentValues()

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.MediaColumns.DATA, filePath)

        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

    }


    private fun setupEqualizerUI() {
        // A new view is inflated on every call from the layout for the current orientation;
        // rotation, onSize and soundReady call this again to pick up the change.
        val playbackContainerHolder: View = if(PlayerService.isLandScape) View.inflate(this, R.layout.equalizer_view_land, null)
                                             else View.inflate(this, R.layout.equalizer_view_port, null)
        playbackContainerHolder.layoutParams =  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Any earlier panel is removed first so the container holds a single equalizer view.
        optionView.removeAllViews()
        optionView.addView(playbackContainerHolder)
        // Consumes clicks so they don't reach the player underneath
        optionView.setOnClickListener { }
        // Binding is done on the newly inflated view, so the bars and labels are filled in each
        // time the panel is rebuilt.
        initEqualizer(playbackContainerHolder)


    }

    private fun showEqualizer() {
        // The view must be visible before the scale-up from 0 to 1 runs over 500 ms. The flag is
        // set at once so that back closes the overlay even during the animation.
        optionView.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofPropertyValuesHolder(optionView,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f))
        animator.duration = 500
        animator.start()
        isEqualizerOpen = true
    }

    private fun hideEqualizer() {
        val animator = ObjectAnimator.ofPropertyValuesHolder(optionView,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f))
        animator.duration = 500
        animator.start()
        // The view is hidden and the flag cleared only when the shrink animation ends. Until then
        // isEqualizerOpen stays true, so a back press during those 500 ms starts another hide.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                optionView.visibility = View.GONE
                isEqualizerOpen = false
            }
        })
    }


    private fun initEqualizer(playbackContainerHolder: View){

        // Both effects must exist. Without them the panel stays unbound until soundReady rebuilds
        // it.
        if(PlayerService.player!!.bassBoost == null || PlayerService.player!!.equalizer == null) return
        // Labels five bands, indices 0 to 4, with each band's frequency range as formatted by the
        // player.
        val bandRange = PlayerService.player!!.equalizer!!.getBandFreqRange(0.toShort())
        playbackContainerHolder.text1.text = PlayerService.player!!.formatBandLabel(bandRange)

        val bandRange1 = PlayerService.player!!.equalizer!!.getBandFreqRange(1.toShort())
        playbackContainerHolder.text2.text = PlayerService.player!!.formatBandLabel(bandRange1)

        val bandRange2 = PlayerService.player!!.equalizer!!.getBandFreqRange(2.toShort())
        playbackContainerHolder.text3.text = PlayerService.player!!.formatBandLabel(bandRange2)

        val bandRange3 = PlayerService.player!!.equalizer!!.getBandFreqRange(3.toShort())
        playbackContainerHolder.text4.text = PlayerService.player!!.formatBandLabel(bandRange3)

        val bandRange4 = PlayerService.player!!.equalizer!!.getBandFreqRange(4.toShort())
        playbackContainerHolder.text5.text = PlayerService.player!!.formatBandLabel(bandRange4)

        // Maps each band level onto 0–100 as (level − MIN) × 100 / (MAX − MIN). With MIN −1500 and
        // MAX 1500, a level of 0 gives 1500 × 100 / 3000 = 50.
        playbackContainerHolder.seek1.setProgress((PlayerService.player!!.equalizer!!.getBandLevel(0) - PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        playbackContainerHolder.seek2.setProgress((PlayerService.player!!.equalizer!!.getBandLevel(1) - PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        playbackContainerHolder.seek3.setProgress((PlayerService.player!!.equalizer!!.getBandLevel(2) - PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        playbackContainerHolder.seek4.setProgress((PlayerService.player!!.equalizer!!.getBandLevel(3) - PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        playbackContainerHolder.seek5.setProgress((PlayerService.player!!.equalizer!!.getBandLevel(4) - PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        // The bass bar works in the range 0 to 1, so rounded strength is divided by 1000; a
        // strength of 500 shows as 0.5.
        playbackContainerHolder.seek6.progress = PlayerService.player!!.bassBoost!!.roundedStrength.toFloat()/1000

        val presetsLayout = playbackContainerHolder.presetsLayout

        val presetsPicker: LinearLayout? = presetsLayout
        // The child at position i applies preset i, so the order of the views in presetsLayout has
        // to match the equalizer's preset indices.
        repeat(presetsPicker!!.childCount) { i ->
            presetsPicker.getChildAt(i).setOnClickListener {
                // Applies the preset at this position and moves the band bars to its levels
                val player = PlayerService.player!!
                player.equalizer!!.usePreset(i.toShort())
                // Setting progress in code calls the listener with fromUser false, so this sync
                // does not write the levels back to the equalizer.
                arrayOf(playbackContainerHolder.seek1, playbackContainerHolder.seek2, playbackContainerHolder.seek3,
                    playbackContainerHolder.seek4, playbackContainerHolder.seek5).forEachIndexed { band, bar ->
                    bar.progress = (player.equalizer!!.getBandLevel(band.toShort()) - player.MIN) * 100 / (player.MAX - player.MIN)
                }
            }
        }

        // Maps a band bar's 0..100 progress onto the equalizer's level range
        val seekChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Ignores updates made in code, such as the preset sync above, and bars that are
                // not one of the five band bars.
                if (!fromUser || seekBar == null) return
                val band = when (seekBar.id) {
                    R.id.seek1 -> 0
                    R.id.seek2 -> 1
                    R.id.seek3 -> 2
                    R.id.seek4 -> 3
                    R.id.seek5 -> 4
                    else -> return
                }
                val player = PlayerService.player!!
                // The inverse of the display mapping: MIN + progress × (MAX − MIN) / 100. With MIN
                // −1500 and MAX 1500, progress 75 gives −1500 + 2250 = 750. Multiplying before
                // dividing keeps integer precision.
                player.equalizer!!.setBandLevel(band.toShort(), (player.MIN + progress * (player.MAX - player.MIN) / 100).toShort())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        }

        // The five band bars share one listener, which tells them apart by view id.
        playbackContainerHolder.seek1.setOnSeekBarChangeListener(seekChangeListener)
        playbackContainerHolder.seek2.setOnSeekBarChangeListener(seekChangeListener)
        playbackContainerHolder.seek3.setOnSeekBarChangeListener(seekChangeListener)
        playbackContainerHolder.seek4.setOnSeekBarChangeListener(seekChangeListener)
        playbackContainerHolder.seek5.setOnSeekBarChangeListener(seekChangeListener)
        // Converts the bar's 0–1 value back to a strength, so 0.5 becomes 500.
        playbackContainerHolder.seek6.progressChangedCallback = { progress ->
            PlayerService.player!!.bassBoost!!.setStrength((progress * 1000).toInt().toShort())
        }


    }


    @SuppressLint("NewApi")
    private fun createPlayBackControls() {

        // Builds nothing unless media is playing, so by the next line the icon is always the pause
        // drawable.
        if(PlayerService.player == null) return
        if(!PlayerService.player!!.isPlaying) return

        val icon = if(PlayerService.player!!.isPlaying) R.drawable.ic_pause_b else R.drawable.ic_play_b

        val button: PendingIntent?
        val action1: PendingIntent?
        val button1: PendingIntent?
        val openPlayerIntent: PendingIntent?
        PendingIntent.getBroadcast(this, 0, Intent(this,PlayerActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        // Each button gets its own request code and action, so the four broadcast intents do not
        // replace one another under FLAG_UPDATE_CURRENT.
        button = generatePendingIntent(1, "rewind")
        action1 = generatePendingIntent(2, "play_pause")
        button1 = generatePendingIntent(3, "forward")
        openPlayerIntent = generatePendingIntent(4, "open_player")
        val mBuilder = Notification.Builder(this)
            .setTicker("Playing Video")
            .setSound(null)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(Notification.PRIORITY_MAX)
            .setAutoCancel(false)
            .setOngoing(true)

        if(Build.VERSION.SDK_INT>=21) mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)

        // From API 26 a notification must name a channel. The channel uses the package name as its
        // id and has its sound removed to match the silent builder.
        if(Build.VERSION.SDK_INT>=26){
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(packageName, "VIDEO PLAYER", importance)
            channel.setSound(null,null)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

            mBuilder.setChannelId(packageName)
        }

        val mRemoteViews = RemoteViews(packageName, R.layout.notification_layout)
        mRemoteViews.setImageViewResource(R.id.playPause, icon)

        mRemoteViews.setImageViewResource(R.id.image, R.drawable.ic_default_music)


        mRemoteViews.setOnClickPendingIntent(R.id.rewind, button)
        mRemoteViews.setOnClickPendingIntent(R.id.playPause, action1)
        mRemoteViews.setOnClickPendingIntent(R.id.forward, button1)
        // Tapping the artwork sends the "open_player" broadcast; the other three buttons send
        // rewind, play_pause and forward.
        mRemoteViews.setOnClickPendingIntent(R.id.image, openPlayerIntent)


        mBuilder.setContent(mRemoteViews)
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Fixed id 0, so each call replaces the previous notification rather than adding a new
        // one.
        mNotificationManager.notify(0, mBuilder.build())


    }

    private fun generatePendingIntent(reqCode: Int, intentAction: String): PendingIntent {
        val intent = Intent()
        intent.action = intentAction
        // From API 26 implicit broadcasts no longer reach manifest-declared receivers, so the
        // receiver class is set explicitly there.
        if(Build.VERSION.SDK_INT>=26) intent.setClass(this,MediaButtonReceivers::class.java)
        return PendingIntent.getBroadcast(this, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Shows the main controls with the extra row collapsed and hides the lock layout, then
     * restarts the auto-hide loop.
     */
    fun showController(){
        controller.visibility = View.VISIBLE
        topBar.visibility = View.VISIBLE
        lockLayout.visibility = View.GONE
        topButtons.visibility = View.VISIBLE
        moreB.visibility = View.VISIBLE
        repeat.visibility = View.GONE
        snapshotB.visibility = View.GONE
        backgroundPlayB.visibility = View.GONE
        isControllerShowing = true
        hideController()

    }

    private fun hideController(){
        // Every hideTimeout ms this checks the deadline and either hides or waits another full
        // period. If the controls appear at 0 and a button at 2000 sets the deadline to 5000, the
        // check at 3000 waits and the one at 6000 hides. The 50 ms slack lets a check that lands a
        // little early still count as reaching the deadline.
        Handler().postDelayed(object : Runnable {
            override fun run() {

                if( System.currentTimeMillis()+50 >= timeToHide) {
                    hideControllerInstantly()
                }else{
                    hideController()
                }
            }

        }, hideTimeout)

    }

    fun hideControllerInstantly(){
        controller.visibility = View.GONE
        topBar.visibility = View.GONE
        topButtons.visibility = View.GONE
        // When locked only the lock layout stays on screen, giving the user a way back to
        // unlocking.
        if(isScreenLocked){
            lockLayout.visibility = View.VISIBLE
        }
        else{
            lockLayout.visibility = View.GONE
        }


        isControllerShowing = false
    }

    private fun initGestures() {

        // The listener scales the same surface view that scale() resets.
        mScaleGestureDetector = ScaleGestureDetector(this, ScaleListener(videoSurfaceView))
        // The gesture overlay passes every touch to the scale detector and returns true, consuming
        // the touch so that views underneath do not see it.
        findViewById<View>(R.id.gestureDetector).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                mScaleGestureDetector.onTouchEvent(event)
                return true
            }
        })

    }


 /**
  * Pinch zoom scales the video view itself, starting from the view's scale when each pinch
  * begins.
  */
 private inner class ScaleListener(vsv: View) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var videoSurfaceView: View = vsv
        /**
         * Accumulated zoom, starting from the view's current scale.
         */
        private var mScaleFactor = vsv.scaleX

override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            isScaling = true
            // Each pinch starts from the view's present scale, so zoom continues after earlier
            // pinches or after scale() has reset it to 1.
            mScaleFactor = videoSurfaceView.scaleX
            return super.onScaleBegin(detector)
        }

override fun onScaleEnd(detector: ScaleGestureDetector?) {
            // Clearing the flag here lets scroll gestures change brightness and volume again.
            isScaling = false
            super.onScaleEnd(detector)
        }

override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // Set here too, so that scroll handling stays off for the whole pinch even if the
            // begin callback was missed.
            isScaling = true
            if(!isScreenLocked && !isSheetOpen) {
                // Multiplies the running factor by this event's change and clamps it to 0.1–10.
                // For example, 2.0 × 1.5 gives 3.0, while 8 × 2 is capped at 10.
                mScaleFactor *= scaleGestureDetector.scaleFactor
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))
                videoSurfaceView.scaleX = mScaleFactor
                videoSurfaceView.scaleY = mScaleFactor
            }
            // Returning true tells the detector the change was used, so the next scaleFactor is
            // measured from this event.
            return true
        }
    }



}
