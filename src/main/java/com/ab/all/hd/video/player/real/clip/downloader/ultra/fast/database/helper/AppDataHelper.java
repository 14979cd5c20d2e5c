/*
 * Stores app settings as key/value rows through the DAO session. Each row has one key and a typed
 * slot for each value kind: int, boolean, short and string. The insertOrUpdate overloads write by
 * key, and writes to the two bass keys also notify one registered listener after the write
 * succeeds. Each getter reads one fixed key and falls back to a hard-coded default when the row is
 * missing or the read throws, so no getter throws to its caller.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.helper;

import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.AppData;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.AppDataDao;
import com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities.DaoSession;

import java.util.List;

public class AppDataHelper {

    /**
     * Every read and write goes through this session; the helper keeps no values of its own.
     */
    private final DaoSession daoSession;
    /**
     * Only one listener is held at a time: setListener replaces it, and a null listener turns off
     * the bass notifications.
     */
    private AppDataUpdateListener listener;

    public AppDataHelper(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void setListener(AppDataUpdateListener listener) {
        this.listener = listener;
    }

    public boolean insertOrUpdate(String key, Integer value) {
        boolean res = false;
        try {
            // Finds every row with this key; if the key has duplicates, only the first row in the
            // list is updated below.
            List<AppData> appData = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq(key))
                    .build()
                    .list();

            // With no row for the key, a new one is built from key and value; otherwise only the
            // int field of the existing row is changed and written back.
            if (appData.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                appData.get(0).value_I = value;
                daoSession.getAppDataDao().update(appData.get(0));
            }

            // Reached only when the query and the write both returned without throwing; any
            // exception leaves the result false and is only printed.
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean insertOrUpdate(String key, Boolean value) {
        boolean res = false;
        try {
            List<AppData> appData = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq(key))
                    .build()
                    .list();

            if (appData.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                appData.get(0).value_B = value;
                daoSession.getAppDataDao().update(appData.get(0));
            }

            res = true;

            // The listener is called after the write, so it sees a value that is already stored.
            // The Boolean is unboxed for the callback, so a null value throws here; that is
            // caught, but the result is already true.
            if (key.equals("BASS_ENABLED") && listener != null)
                listener.bassEnabled(value);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean insertOrUpdate(String key, Short value) {
        boolean res = false;
        try {
            List<AppData> appData = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq(key))
                    .build()
                    .list();

            if (appData.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                appData.get(0).value_S = value;
                daoSession.getAppDataDao().update(appData.get(0));
            }
            res = true;

            // Same order as the boolean overload: store first, then notify, and only for the
            // BASS_STRENGTH key.
            if (key.equals("BASS_STRENGTH") && listener != null)
                listener.bassStrengthChanges(value);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean insertOrUpdate(String key, String value) {
        boolean res = false;
        try {
            List<AppData> appData = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq(key))
                    .build()
                    .list();

            if (appData.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                appData.get(0).value_St = value;
                daoSession.getAppDataDao().update(appData.get(0));
            }
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean getBackgroundPlay() {
        boolean res = true;
        try {
            // unique() yields null when no BACKGROUND_PLAY row exists, so calling getValue_B on it
            // throws and the empty catch keeps the default true. unique() also throws if the key
            // has more than one row.
            res = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq("BACKGROUND_PLAY"))
                    .build()
                    .unique().getValue_B();
        } catch (Exception ignored) {
        }
        return res;
    }

    public boolean getRepeat() {
        boolean res = false;
        try {
            res = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq("REPEAT"))
                    .build()
                    .unique().getValue_B();
        } catch (Exception ignored) {
        }
        return res;
    }

    public Integer getOverlaySize() {
        Integer res;
        try {
            res = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq("OVERLAY_SIZE"))
                    .build()
                    .unique().getValue_I();
            // Both a row whose int slot is null and a failed read give 260, so callers always get
            // a non-null size.
            if (res == null)
                res = 260;
        } catch (Exception e) {
            res = 260;
        }
        return res;
    }

    public boolean getBassEnabled() {
        boolean res = false;
        try {
            res = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq("BASS_ENABLED"))
                    .build()
                    .unique().getValue_B();
        } catch (Exception ignored) {
        }
        return res;
    }

    public boolean getPlayNextSong() {
        boolean res = true;
        try {
            res = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq("PLAY_NEXT_SONG"))
                    .build()
                    .unique().getValue_B();
        } catch (Exception ignored) {
        }
        return res;
    }

    public Short getBassStrength() {
        // The default 1000 covers only a missing row or a thrown read; a row whose short slot is
        // null returns null, because nothing checks it.
        Short res = 1000;
        try {
            res = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq("BASS_STRENGTH"))
                    .build()
                    .unique().getValue_S();
        } catch (Exception ignored) {
        }
        return res;
    }

    public String getDeviceId() {
        // Clearing the session drops the entities it already holds, so the id is read from the
        // stored row and not from an object loaded earlier.
        daoSession.clear();
        String res = "";
        try {
            res = daoSession.getAppDataDao().queryBuilder()
                    .where(AppDataDao.Properties.Key.eq("DEVICE_ID"))
                    .build()
                    .unique().getValue_St();
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Its methods run synchronously on whichever thread called insertOrUpdate, before that call
     * returns.
     */
    public interface AppDataUpdateListener {
        void bassStrengthChanges(short strength);

        void bassEnabled(boolean enabled);
    }
}
