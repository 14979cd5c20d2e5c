/*
 * Scans the device media store for videos and then music, passing each row to MediaHelper, then
 * makes thumbnails for the listed items and deletes entries whose files are gone, all on one
 * worker thread started from onStartCommand. Listeners get DATA_UPDATED every 300 scanned rows and
 * after each phase, and THUMBNAIL_UPDATED at most about every 500 ms of thread CPU time while
 * thumbnails are written. Both scans must finish before getVideos is called, and stopSelf is
 * called at the end of the thread.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.activities.MainActivity;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.SQLiteInit;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.DaoSession;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class VideoFinderService extends Service {

    /**
     * Action strings for local broadcasts: DATA_UPDATED follows scans and deletions,
     * THUMBNAIL_UPDATED follows newly saved thumbnail files.
     */
    public static final String DATA_UPDATED = "DATA_UPDATED";
    public static final String THUMBNAIL_UPDATED = "THUMBNAIL_UPDATED";
    /**
     * Replaced on each onStartCommand and used by every helper method on the worker thread.
     */
    private MediaHelper mediaHelper;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new database session is opened on each start command, on the main thread, before the
        // worker thread starts.
        DaoSession daoSession = new SQLiteInit().getDb(this);
        mediaHelper = new MediaHelper(daoSession);

        // Cursor scans, frame decoding and file writes run here rather than on the main thread
        // that called onStartCommand.
        Thread thread = new Thread(() -> {

            getVideoFiles();

            getAudioFiles();

            Intent dataIntent = new Intent(DATA_UPDATED);

            // From Android O onward the intent names MainActivity as its explicit component;
            // earlier versions send it by action only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dataIntent.setClass(getApplicationContext(), MainActivity.class);
            }

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dataIntent);

            // Fetched only after both scans have run, so the list is read after all their insert
            // calls.
            List<Video> videos = mediaHelper.getVideos();

            getThumbnails(videos);

            // Runs after thumbnails; the second DATA_UPDATED then tells listeners about both
            // thumbnails and deletions.
            validateFiles(videos);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dataIntent);

            stopSelf();
        });
        thread.start();

        // START_STICKY asks the system to restart the service if its process is killed; the worker
        // calls stopSelf when done.
        return START_STICKY;
    }

    private void getVideoFiles() {

        final String[] columns = {

                MediaStore.Video.Media.DURATION
                , MediaStore.Video.Media.DATA
                , MediaStore.Video.Media.DISPLAY_NAME
                , MediaStore.Video.Media.SIZE
        };

        // No selection or sort order, so every external video row is returned with only the four
        // listed columns.
        Cursor videoCursor = this.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        // Any exception, including one from a null cursor, is caught and printed, so the thread
        // still goes on to the audio scan.
        try {

            videoCursor.moveToFirst();

            int count = 0;

            do {

                Video item = new Video();

                item.duration = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                item.data = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));

                item.name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                item.size = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                item.type = MediaHelper.VIDEO;

                mediaHelper.insertIfNotExists(item);

                count++;
                // Every 300 rows a DATA_UPDATED broadcast lets the UI refresh during long scans;
                // with 650 rows it fires at rows 300 and 600, and the last 50 are announced by the
                // broadcast after both scans.
                if (count >= 300) {

                    Intent dataIntent = new Intent(DATA_UPDATED);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dataIntent.setClass(getApplicationContext(), MainActivity.class);
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dataIntent);
                    count = 0;
                }

            } while (videoCursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videoCursor != null) videoCursor.close();
        }
    }

    private void getAudioFiles() {

        final String[] columns = {

                MediaStore.Audio.Media._ID
                , MediaStore.Audio.Media.ARTIST
                , MediaStore.Audio.Media.TITLE
                , MediaStore.Audio.Media.DATA
                , MediaStore.Audio.Media.DISPLAY_NAME
                , MediaStore.Audio.Media.DURATION
                , MediaStore.Audio.Media.ALBUM_ID
                , MediaStore.Audio.Media.SIZE
        };

        // Keeps only rows the media store flags as music, ordered by title ascending.
        final String where = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        Cursor audioCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                , columns,
                where
                , null
                , MediaStore.Audio.Media.TITLE + " ASC");

        try {

            audioCursor.moveToFirst();

            int count = 0;

            do {

                // Audio rows reuse the Video entity, marked with type AUDIO and also filling
                // artist, albumId and displayName.
                Video item = new Video();

                item.duration = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                item.data = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                item.name = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                item.size = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

                item.artist = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                item.albumId = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                item.displayName = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                item.type = MediaHelper.AUDIO;

                mediaHelper.insertIfNotExists(item);

                count++;
                if (count >= 300) {

                    Intent dataIntent = new Intent(DATA_UPDATED);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dataIntent.setClass(getApplicationContext(), MainActivity.class);
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dataIntent);
                    count = 0;
                }
            } while (audioCursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (audioCursor != null) audioCursor.close();
        }
    }

    private void getThumbnails(List<Video> items) {

        long threadTime = SystemClock.currentThreadTimeMillis();

        for (int i = 0; i < items.size(); i++) {
            // Only items with a null or empty thumbnail path are processed, so thumbnails saved on
            // earlier runs are kept.
            if (items.get(i).thumbnail == null || items.get(i).thumbnail.equals("")) {
                // Takes a MINI_KIND frame from the file and crops it to 160 by 90;
                // OPTIONS_RECYCLE_INPUT recycles the larger source, and a null result leaves the
                // item untouched.
                Bitmap bitmap =
                        ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(items.get(i).data,
                                MediaStore.Video.Thumbnails.MINI_KIND), 160, 90, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                if (bitmap != null) {
                    // The file name is the full path with slashes turned to underscores, so
                    // "/sdcard/a.mp4" becomes "_sdcard_a.mp4" and files from different folders get
                    // different names.
                    String name = items.get(i).data.replaceAll("/", "_");
                    String path = saveThumbnail(this, bitmap, name);
                    items.get(i).thumbnail = path;
                    mediaHelper.update(items.get(i));

                    // currentThreadTimeMillis counts this thread's CPU time; a broadcast goes out
                    // once 500 ms have passed since the last one, or at the last list item if it
                    // got a thumbnail.
                    if (SystemClock.currentThreadTimeMillis() - threadTime >= 500 || i == items.size() - 1) {
                        threadTime = SystemClock.currentThreadTimeMillis();
                        Intent dataIntent = new Intent(THUMBNAIL_UPDATED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            dataIntent.setClass(this, MainActivity.class);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dataIntent);
                    }
                }
            }
        }
    }

    /**
     * Deletes from the database each item whose path no longer exists on disk.
     */
    private void validateFiles(List<Video> items) {
        for (Video item : items) {

            File file = new File(item.data);

            if (!file.exists()) {
                mediaHelper.delete(item);
            }
        }
    }

    private String saveThumbnail(Context context, Bitmap bitmap, String file_name) {

        // Thumbnails go into the app's private data directory under the given name.
        File imageFile = new File(context.getApplicationInfo().dataDir, file_name);
        saveBitmapToPNG(bitmap, imageFile);
        return imageFile.getAbsolutePath();

    }

    private void saveBitmapToPNG(Bitmap bitmap, File photo) {

        try {
            // The bitmap is drawn onto a new ARGB_8888 copy before encoding; PNG is lossless, so
            // the quality value 80 has no effect, and exceptions are only printed while the caller
            // still gets the path.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0f, 0f, null);

            OutputStream stream = new FileOutputStream(photo);
            newBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }
}
