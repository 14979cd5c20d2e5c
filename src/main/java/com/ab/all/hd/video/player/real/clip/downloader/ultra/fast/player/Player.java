/*
 * Drives one ExoPlayer instance for a screen: it builds the player, attaches it to a PlayerView
 * and forwards player callbacks as PlayerEvents calls. While playback runs, a main-thread Runnable
 * asks the screen to refresh once a second. Each new audio session gets a fresh Equalizer and
 * BassBoost, and the old ones are released first. release() must be the last call, since it stops
 * the ticks and frees the effects and the player.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.player;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Wraps one ExoPlayer with the equalizer and bass boost on its audio session, and reports what
 * happens to the screen that is showing it.
 */
public class Player implements com.google.android.exoplayer2.Player.Listener {

    /**
     * The only value onSize ever reports; a portrait picture brings no call.
     */
    public static final int LANDSCAPE = 1;
    private static final long SKIP_MS = 10000;

    /**
     * Null until the player has an audio session.
     */
    public Equalizer equalizer;
    public BassBoost bassBoost;
    /**
     * The equalizer's band level range in millibels.
     */
    public short MIN;
    public short MAX;

    private final SimpleExoPlayer player;
    private PlayerView playerView;
    private PlayerEvents events;
    /**
     * Uses the main looper, so updateUI always runs on the UI thread, whichever thread started the
     * tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (events != null)
                events.updateUI();
            // The tick re-posts itself only while playing, so the loop ends one tick after
            // playback stops; onIsPlayingChanged starts it again.
            if (player.isPlaying())
                handler.postDelayed(this, 1000);
        }
    };

    public Player(Context context, PlayerView playerView) {
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
        this.playerView = playerView;
        playerView.setPlayer(player);
        // From API 21 the session id is made with the player, so no change event brings it.
        if (player.getAudioSessionId() != C.AUDIO_SESSION_ID_UNSET)
            onAudioSessionIdChanged(player.getAudioSessionId());
    }

    /**
     * Moves the picture onto another screen's view; playback goes on.
     */
    public void setPlayer(PlayerView playerView) {
        // switchTargetView detaches the player from the old view and attaches it to the new one,
        // so only one view renders it.
        PlayerView.switchTargetView(player, this.playerView, playerView);
        this.playerView = playerView;
    }

    public void setPlayerEvents(PlayerEvents events) {
        this.events = events;
    }

    public void setVideo(Uri uri) {
        player.setMediaItem(MediaItem.fromUri(uri));
        // prepare starts loading; play then sets playWhenReady, so playback begins once the media
        // is buffered.
        player.prepare();
        player.play();
    }

    /**
     * True while playback is wanted, buffering included, so that a pause by a call or an unplugged
     * headset also holds while the media loads.
     */
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void playPause() {
        if (isPlaying())
            pause();
        else
            play();
    }

    public void seekTo(long ms) {
        player.seekTo(ms);
    }

    public void forward() {
        forward(SKIP_MS);
    }

    public void forward(long ms) {
        seekTo(currentPosition() + ms);
    }

    public void rewind() {
        rewind(SKIP_MS);
    }

    public void rewind(long ms) {
        // Clamped at 0: from 4000 ms, rewind() seeks to max(0, 4000 - 10000) = 0.
        seekTo(Math.max(0, currentPosition() - ms));
    }

    public long currentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 0 while the length is not known yet.
     */
    public long totalDuration() {
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public void release() {
        // Removing tick first stops a queued callback from touching the released player.
        handler.removeCallbacks(tick);
        releaseEffects();
        player.release();
    }

    /**
     * Labels a band by the middle of its range, given in milliHertz: "60Hz", "14kHz".
     */
    public String formatBandLabel(int[] range) {
        // Summing as long keeps two large milliHertz bounds from overflowing int. Example: [30000,
        // 90000] gives 120000 / 2000 = 60, so "60Hz"; [7000000, 21000000] gives 14000 Hz, shown as
        // "14kHz".
        int hz = (int) (((long) range[0] + range[1]) / 2000);
        if (hz < 1000)
            return hz + "Hz";
        // Rounded, so 1500 Hz shows as "2kHz".
        return Math.round(hz / 1000f) + "kHz";
    }

    public void setBandLevel(short band, short level) {
        // Ignored before the first audio session, while equalizer is still null.
        if (equalizer != null)
            equalizer.setBandLevel(band, level);
    }

    /**
     * strength runs 0..1000.
     */
    public void setBassStrength(int strength) {
        // Ignored while bassBoost is null. The short cast holds the 0..1000 range without loss.
        if (bassBoost != null)
            bassBoost.setStrength((short) strength);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (events == null)
            return;
        // Reports playWhenReady together with READY, so a screen learns both that the media has
        // loaded and whether it is playing or paused.
        if (state == com.google.android.exoplayer2.Player.STATE_READY)
            events.ready(player.getPlayWhenReady());
        else if (state == com.google.android.exoplayer2.Player.STATE_ENDED)
            events.ended();
    }

    /**
     * A pause or resume while the media stays ready brings no state change.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Reports only while READY. During buffering, onPlaybackStateChanged reports the wish once
        // the media becomes ready.
        if (events != null && player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY)
            events.ready(playWhenReady);
    }

    @Override
    public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition,
                                        com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
        // A seek jumps the position, so the screen refreshes at once instead of waiting up to a
        // second for the next tick.
        if (events != null && reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK)
            events.updateUI();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Removing before posting keeps one tick loop alive, never two.
        handler.removeCallbacks(tick);
        if (isPlaying)
            handler.post(tick);
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        // A quarter turn still to be applied swaps width and height on screen.
        boolean turned = size.unappliedRotationDegrees % 180 != 0;
        // Example: 1920x1080 with 90 degrees still to apply counts as turned, so wide checks 1080
        // > 1920, which is false, and no call is made.
        boolean wide = turned ? size.height > size.width : size.width > size.height;
        if (wide && events != null)
            events.onSize(LANDSCAPE);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        // Effects of an earlier session are released first, so only one pair stays bound.
        releaseEffects();
        // Built with priority 0 on the new session id, so the effects act on this player's audio.
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);
        // MIN and MAX are set here before soundReady, so a screen that reads them in soundReady
        // sees this equalizer's range.
        short[] range = equalizer.getBandLevelRange();
        MIN = range[0];
        MAX = range[1];
        bassBoost = new BassBoost(0, audioSessionId);
        bassBoost.setEnabled(true);
        if (events != null)
            events.soundReady();
    }

    private void releaseEffects() {
        if (equalizer != null)
            equalizer.release();
        if (bassBoost != null)
            bassBoost.release();
        equalizer = null;
        bassBoost = null;
    }

    public interface PlayerEvents {
        void ready(boolean playWhenReady);

        void soundReady();

        void ended();

        void onSize(int rotation);

        void updateUI();
    }
}
