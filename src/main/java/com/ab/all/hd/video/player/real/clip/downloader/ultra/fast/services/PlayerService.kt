/*
 * Runs video playback as a foreground service with a custom notification whose five buttons send
 * broadcasts to MediaButtonReceivers. All playback state lives in the companion object and is
 * shared with the receiver: the Player, the video list, currentPosition and the mode flags.
 * onStartCommand registers a headset receiver and an "Update_Notification" receiver, posts the
 * notification and requests audio focus. Both receivers rebuild that notification under the same
 * id ON_GOING, which replaces it in place. onDestroy and onTaskRemoved release the player and
 * reset the shared fields to their defaults. player must be set before the service starts, because
 * building the notification dereferences it with !!.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.R
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.player.Player
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.receivers.MediaButtonReceivers

class PlayerService : Service(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Created once per service instance; registered in onStartCommand and unregistered in
     * onDestroy or onTaskRemoved.
     */
    private val musicReceiver = MusicIntentReceiver()
    private val updateReceiver = UpdateNotificationReceiver()

    /**
     * AudioManager loss codes are negative (-1, -2, and -3 for ducking), so every loss pauses. Any
     * gain resumes only playback that this method paused itself.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // Focus lost: pause and remember to resume once focus comes back
        if (focusChange <= -1) {
            player?.apply {
                if (isPlaying()) {
                    pause()
                    // Set only when something was actually playing, so a video the user paused is
                    // not restarted when focus returns.
                    pauseFromCall = true
                }
            }
        } else {
            player?.apply {
                if (pauseFromCall) {
                    play()
                    pauseFromCall = false
                }
            }
        }
    }

    override fun onDestroy() {
        isRunning = false
        // unregisterReceiver throws if the receiver is not registered, which happens when
        // onTaskRemoved already unregistered it; the exception is swallowed.
        try {
            unregisterReceiver(musicReceiver)
        } catch (e: Exception) {

        }
        try {
            unregisterReceiver(updateReceiver)
        } catch (e: Exception) {

        }
        player?.apply {
            release()
        }
        player = null
        currentPosition = -1
        isLandScape = false
        isRunning = false
        videoUri = null
        audioVideo = true
        // Restores the same defaults the companion object starts with, so the next start begins
        // from a clean state.
        isRepeat = REPEATON
        isOutSide = false
        pauseFromCall = false
        videos = null
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Pairs with the focus request made in onStartCommand.
        audioManager.abandonAudioFocus(this)
        super.onDestroy()
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val filterMusic = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        val filterNotification = IntentFilter("Update_Notification")
        registerReceiver(musicReceiver, filterMusic)
        registerReceiver(updateReceiver, filterNotification)
        // Builds the first notification from the current static state, so player must already be
        // non-null here.
        startForeground(ON_GOING, createPlayBackControls())
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        isRunning = true
        // The system will not recreate the service after killing it, since all state is static and
        // would be stale.
        return START_NOT_STICKY
    }

    /**
     * Runs when the app's task is removed from recents. If player is already null, the !! throws
     * and the reset and stopForeground below are skipped.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        try {
            unregisterReceiver(musicReceiver)
        } catch (e: Exception) {

        }
        try {
            unregisterReceiver(updateReceiver)
        } catch (e: Exception) {

        }
        try {
            player!!.apply {
                if (isPlaying()) {
                    pause()
                }
                release()
            }
            player = null
            currentPosition = -1
            isLandScape = false
            isRunning = false
            videoUri = null
            audioVideo = true
            isRepeat = REPEATON
            isOutSide = false
            pauseFromCall = false
            videos = null
            // Passing true also removes the playback notification.
            stopForeground(true)
        } catch (e: Exception) {
            Log.e("", "")
        }

    }

    private fun createPlayBackControls(): Notification {
        var imagePath: String? = null
        // A thumbnail is used only for list playback with a selected video; -1 is the "no current
        // video" value that the resets restore.
        if (!isOutSide) {
            if (PlayerService.currentPosition != -1) {
                imagePath = videos!![currentPosition].thumbnail
            }
        }

        val PACKAGE_NAME = packageName
        val builder = Notification.Builder(this)
                .setTicker("Playing Video")
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setCategory(Notification.CATEGORY_SERVICE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)

        // The channel id is the package name. Creating a channel that already exists leaves it in
        // place, so calling this on every rebuild is harmless. The sound is cleared so updates
        // stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(PACKAGE_NAME, "VIDEO PLAYER", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            builder.setChannelId(PACKAGE_NAME)
        }
        val remoteViews = RemoteViews(packageName, R.layout.notification_layout)

        // The notification is ongoing, and shows a pause icon, only while playing; when paused it
        // shows a play icon and is not ongoing.
        if (player!!.isPlaying()) {
            builder.setOngoing(true)
            remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_b)
        } else {
            builder.setOngoing(false)
            remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_play_b)
        }
        // A null path falls back to the default artwork.
        if (imagePath == null) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.ic_default_music)
        } else {
            remoteViews.setImageViewBitmap(R.id.image, BitmapFactory.decodeFile(imagePath));
        }

        // Each button gets its own request code and action. FLAG_UPDATE_CURRENT makes a rebuild
        // reuse the matching existing PendingIntent instead of creating another.
        remoteViews.setOnClickPendingIntent(R.id.rewind, generatePendingIntent(1, "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.rewind"))
        remoteViews.setOnClickPendingIntent(R.id.play_pause, generatePendingIntent(2, "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.play_pause"))
        remoteViews.setOnClickPendingIntent(R.id.forward, generatePendingIntent(3, "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.forward"))
        remoteViews.setOnClickPendingIntent(R.id.image, generatePendingIntent(4, "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.open_player"))
        remoteViews.setOnClickPendingIntent(R.id.close, generatePendingIntent(5, "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.close"))

        builder.setContent(remoteViews)
        val notification = builder.build()
        return notification
    }

    /**
     * Wraps an action string in a broadcast PendingIntent for one notification button; reqCode
     * keeps the five buttons' intents separate.
     */
    private fun generatePendingIntent(reqCode: Int, intentAction: String): PendingIntent {
        var intent = Intent()
        intent.action = intentAction;
        // Implicit broadcasts no longer reach manifest receivers from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Makes the broadcast explicit to MediaButtonReceivers.
            intent.setClass(this, MediaButtonReceivers::class.java)
        }
        return PendingIntent.getBroadcast(
                this,
                reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        /**
         * Notification id shared by startForeground and every later notify, so each rebuild
         * replaces the same notification.
         */
        var ON_GOING = 1001
            private set
        var player: Player? = null
        var videos: List<Video>? = null
        var playlistName: String? = null
        var isPlaylist = false
        var videoUri: Uri? = null
        /**
         * Holds one of REPEATOFF, REPEATON or REPEATONE.
         */
        var isRepeat = REPEATON
        var isRunning = false
        var isLandScape = false
        const val REPEATOFF = 0
        const val REPEATON = 1
        const val REPEATONE = 2
        var pauseFromCall = false
        /**
         * Index into videos; -1 means no video is selected.
         */
        var currentPosition = -1
        var audioVideo = true;
        var isOutSide = false
        /**
         * Set to true by the close button in MediaButtonReceivers.
         */
        var closeService = false
    }

    /**
     * Pauses playback when a headset is unplugged; ACTION_HEADSET_PLUG reports state 0 for
     * unplugged and 1 for plugged.
     */
    private inner class MusicIntentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_HEADSET_PLUG) {
                val state = intent.getIntExtra("state", -1)
                when (state) {
                    0 -> try {

                        // The sticky broadcast delivered on registration only tells the state
                        if (isInitialStickyBroadcast) {
                            return
                        }

                        if (player != null) {
                            // The notification is refreshed only when playback was actually paused
                            // here, so the button switches from pause to play.
                            if (player?.isPlaying()!!) {
                                player?.pause()
                                Log.e("Update Arrived", "Handsfree Plugged Out");
                                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                notificationManager.notify(ON_GOING, createPlayBackControls())
                            }
                        }
                    } catch (e: Exception) {
                    }

                    1 -> Log.d("TAG", "Headset is plugged")
                    else -> Log.d("TAG", "I have no idea what the headset state is")
                }
            }
        }
    }

    /**
     * Rebuilds the notification from the shared state whenever MediaButtonReceivers broadcasts
     * "Update_Notification".
     */
    private inner class UpdateNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("Update Arrived", "Update");
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(ON_GOING, createPlayBackControls())
        }
    }
}
