/*
 * Turns the notification's button broadcasts into playback actions by reading and changing the
 * shared static state in PlayerService's companion object. Rewind and forward hand off to the
 * player in outside mode. Otherwise they move currentPosition through the videos list with
 * wrap-around, broadcast "Update_Notification" so the service redraws its notification, and then
 * load the new video's URI. Open and close start an activity in a new task. Any exception thrown
 * while handling an action is caught and printed, so that action simply stops.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.OutSidePlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.PlayerActivity
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.services.PlayerService

class MediaButtonReceivers : BroadcastReceiver() {

    /**
     * Overwritten on every broadcast with the context that delivered it.
     */
    lateinit var context: Context
    override fun onReceive(context: Context, intent: Intent?) {
        this.context = context
        if (intent == null) {
            return
        }
        try {
            when (intent.action) {
                "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.rewind" -> {
                    // Outside mode has no videos list to step through, so the player handles
                    // rewind itself.
                    if (PlayerService.isOutSide) {
                        PlayerService.player!!.rewind()
                    } else {
                        // Past the first 5 seconds, rewind restarts the current video instead of going back
                        if (PlayerService.player!!.currentPosition() > 5000) {
                            PlayerService.player!!.seekTo(0)
                            return
                        }
                        // Steps back one video; from position 0 in a list of 4 it becomes -1 and
                        // then wraps to 3.
                        PlayerService.currentPosition -= 1
                        // Wrap around to the last video
                        if (PlayerService.currentPosition < 0) {
                            PlayerService.currentPosition = PlayerService.videos!!.size - 1
                        }
                        // The service rebuilds the notification from currentPosition, so the new
                        // index must be stored before this broadcast. sendBroadcast is
                        // asynchronous, so the new video's thumbnail is shown.
                        context.sendBroadcast(Intent("Update_Notification"))
                        PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
                    }
                }
                "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.play_pause" -> {
                    // sendBroadcast is asynchronous, so the rebuilt notification should see the
                    // play state after playPause has run.
                    context.sendBroadcast(Intent("Update_Notification"))
                    PlayerService.player!!.playPause()
                }
                "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.forward" -> {
                    if (PlayerService.isOutSide) {
                        PlayerService.player!!.forward()
                    } else {
                        // From the last index 3 in a list of 4 this gives 4, which wraps to 0.
                        PlayerService.currentPosition += 1
                        // Wrap around to the first video
                        if (PlayerService.currentPosition >= PlayerService.videos!!.size) {
                            PlayerService.currentPosition = 0
                        }
                        context.sendBroadcast(Intent("Update_Notification"))
                        PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
                    }
                }
                "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.open_player" -> {
                    // Outside mode opens a different player screen from the one used for list
                    // playback.
                    if (PlayerService.isOutSide) {
                        val intent1 = Intent(context, OutSidePlayerActivity::class.java)
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        intent1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        // NEW_TASK is needed because a receiver's context is not an Activity.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent1)
                    } else {
                        val intent1 = Intent(context, PlayerActivity::class.java)
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        intent1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent1)
                    }
                }
                "com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.close" -> {
                    val intent1 = Intent(context, MainActivity::class.java)
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    intent1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Only sets the flag; this receiver does not stop the service.
                    PlayerService.closeService = true
                    context.startActivity(intent1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
