/*
 * Keeps the media library in one Video table, where the Type column separates videos (1) from
 * audio (0) and the Data column holds the file path used to spot duplicates. insertIfNotExists
 * adds new paths and prunes rows whose file is gone, while update and delete each write a single
 * row and report success as a boolean. The list queries filter by type and can sort by name, size
 * or duration; most of them clear the DAO session first so they return freshly loaded objects.
 * Failures are logged or printed and become false or an empty list instead of being thrown.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper;

import android.util.Log;

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.DaoSession;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.Video;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.VideoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MediaHelper {

    private static final String TAG = "MediaHelper";
    public static final int TYPE_NAME = 0;
    public static final int TYPE_DURATION = 1;
    public static final int TYPE_SIZE = 2;
    public static final int TYPE_NULL = -1;
    /**
     * These are the values stored in the Type column, and every type query compares against them,
     * so changing either one hides rows already stored with the old value.
     */
    public static final int VIDEO = 1;
    public static final int AUDIO = 0;

    private final DaoSession daoSession;

    public MediaHelper(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public boolean insertIfNotExists(Video media) {
        boolean res = true;
        try {
            // Matches on the file path, so this method never inserts the same path twice.
            List<Video> videoList = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Data.eq(media.data))
                    .build()
                    .list();

            // When the path is already known, the passed object is not stored even if its other
            // fields differ. The only change is deleting the old row if its file has vanished, and
            // the method still returns true. For example, if a stored row's file was removed, this
            // call deletes the row and the new media stays unsaved until a later call inserts it.
            if (videoList.size() == 0)
                daoSession.getVideoDao().insert(media);
            else {
                // Drop the stored entry if its file no longer exists on disk
                if (!new File(videoList.get(0).data).exists())
                    daoSession.getVideoDao().delete(videoList.get(0));
            }
        } catch (Exception e) {
            // Any exception from the query, insert, delete or file check makes the result false.
            Log.e(TAG, "updateMedia: " + e.getMessage());
            res = false;
        }
        return res;
    }

    public boolean update(Video media) {
        boolean res;
        try {
            // Writes the columns of the row whose key matches media; any exception becomes false.
            daoSession.getVideoDao().update(media);
            res = true;
        } catch (Exception e) {
            Log.e(TAG, "updateMedia: " + e.getMessage());
            res = false;
        }
        return res;
    }

    public List<Video> getVideos() {
        // Clearing the session's entity cache makes the query build new objects from the table, so
        // rows changed directly in the database show up. Objects returned by earlier calls are no
        // longer the instances the session hands out.
        daoSession.clear();
        // On failure the caller gets the immutable empty list, so adding to the result in that
        // case throws UnsupportedOperationException.
        List<Video> mediaList = Collections.emptyList();
        try {
            mediaList = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(VIDEO))
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    /**
     * Fetches the rows whose id is in ids without clearing the session, so entities already loaded
     * can come back as the same cached instances. Any failure gives a new, mutable empty list.
     */
    public List<Video> getVideos(List<Long> ids){
        try{
            return daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Id.in(ids))
                    .build()
                    .list();
        }
        catch (Exception e){
            return new ArrayList<>();
        }
    }

    public List<Video> getVideosOrderByName(boolean isAscending) {
        daoSession.clear();
        List<Video> mediaList = Collections.emptyList();
        try {
            QueryBuilder<Video> mediaQueryBuilder = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(VIDEO));
            // The type filter is set first and only the sort direction differs between the
            // branches; the database orders the video rows by the Name column.
            if (isAscending)
                mediaQueryBuilder.orderAsc(VideoDao.Properties.Name);
            else
                mediaQueryBuilder.orderDesc(VideoDao.Properties.Name);
            mediaList = mediaQueryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public List<Video> getVideosOrderBySize(boolean isAscending) {
        daoSession.clear();
        List<Video> mediaList = Collections.emptyList();
        try {
            QueryBuilder<Video> mediaQueryBuilder = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(VIDEO));
            // Same pattern as the name ordering, sorted by the Size column.
            if (isAscending)
                mediaQueryBuilder.orderAsc(VideoDao.Properties.Size);
            else
                mediaQueryBuilder.orderDesc(VideoDao.Properties.Size);
            mediaList = mediaQueryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public List<Video> getVideosOrderByDuration(boolean isAscending) {
        daoSession.clear();
        List<Video> mediaList = Collections.emptyList();
        try {
            QueryBuilder<Video> mediaQueryBuilder = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(VIDEO));
            // Same pattern, sorted by the Duration column.
            if (isAscending)
                mediaQueryBuilder.orderAsc(VideoDao.Properties.Duration);
            else
                mediaQueryBuilder.orderDesc(VideoDao.Properties.Duration);
            mediaList = mediaQueryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public List<Video> getAudios() {
        daoSession.clear();
        List<Video> mediaList = Collections.emptyList();
        try {
            mediaList = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(AUDIO))
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public List<Video> getAudiosOrderByName(boolean isAscending) {
        daoSession.clear();
        List<Video> mediaList = Collections.emptyList();
        try {
            QueryBuilder<Video> mediaQueryBuilder = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(AUDIO));
            // Mirrors the video name ordering, but the filter keeps only rows typed as audio.
            if (isAscending)
                mediaQueryBuilder.orderAsc(VideoDao.Properties.Name);
            else
                mediaQueryBuilder.orderDesc(VideoDao.Properties.Name);
            mediaList = mediaQueryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public List<Video> getAudiosOrderBySize(boolean isAscending) {
        daoSession.clear();
        List<Video> mediaList = Collections.emptyList();
        try {
            QueryBuilder<Video> mediaQueryBuilder = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(AUDIO));
            if (isAscending)
                mediaQueryBuilder.orderAsc(VideoDao.Properties.Size);
            else
                mediaQueryBuilder.orderDesc(VideoDao.Properties.Size);
            mediaList = mediaQueryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public List<Video> getAudiosOrderByDuration(boolean isAscending) {
        daoSession.clear();
        List<Video> mediaList = Collections.emptyList();
        try {
            QueryBuilder<Video> mediaQueryBuilder = daoSession.getVideoDao().queryBuilder()
                    .where(VideoDao.Properties.Type.eq(AUDIO));
            if (isAscending)
                mediaQueryBuilder.orderAsc(VideoDao.Properties.Duration);
            else
                mediaQueryBuilder.orderDesc(VideoDao.Properties.Duration);
            mediaList = mediaQueryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    /**
     * Deletes the row for this entity by its key; only the DAO is called, so the media file on
     * disk is not touched.
     */
    public boolean delete(Video media) {
        boolean res;
        try {
            daoSession.getVideoDao().delete(media);
            res = true;
        } catch (Exception e) {
            Log.e(TAG, "DeleteMedia: " + e.getMessage());
            res = false;
        }
        return res;
    }
}
