/*
 * Opens the "videoplayer-db" database through DaoMaster.DevOpenHelper, runs MigrationHelper for
 * VideoDao on the writable connection, then wraps it in a DaoMaster and returns a new DaoSession.
 * Each call builds a new helper and session.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.DaoMaster;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.DaoSession;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.VideoDao;

public class SQLiteInit {

    public DaoSession getDb(Context context) {

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "videoplayer-db");
        SQLiteDatabase db = helper.getWritableDatabase();
        MigrationHelper.migrate(db, VideoDao.class);
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();

    }
}
