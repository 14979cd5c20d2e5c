/*
 * Rebuilds greenDAO tables whose stored columns no longer match their DAO's Properties, and copies
 * over the data of the columns both share.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Brings tables to the schema of their DAOs while keeping their rows.
 */
public class MigrationHelper {

    /**
     * For each DAO whose table's columns differ from the DAO's, the table is renamed, created anew
     * with the DAO's createTable, given back the values of the columns both have, and the old one
     * dropped, all in one transaction per table. A missing table is created; a table already
     * holding exactly the DAO's columns is left as it is.
     */
    @SafeVarargs
    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // DaoConfig and the DAOs' static createTable take greenDAO's Database, so the raw
        // SQLiteDatabase is wrapped once and both use the wrapper.
        Database database = new StandardDatabase(db);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(database, daoClass);
            String table = "\"" + config.tablename + "\"";
            String temp = "\"" + config.tablename + "_TEMP\"";
            List<String> oldColumns = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (cursor.moveToNext())
                    oldColumns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            // The comparison counts order too, so the same columns in another order also trigger a
            // rebuild.
            if (oldColumns.equals(Arrays.asList(config.allColumns)))
                continue;

            // Example: an old APP_DATA with _id, KEY and VALUE_I gives shared
            // "_id","KEY","VALUE_I". Those three are copied and the three newer columns start out
            // NULL, while columns that only the old table had are dropped with it.
            List<String> shared = new ArrayList<>();
            for (String column : config.allColumns)
                if (oldColumns.contains(column))
                    shared.add("\"" + column + "\"");
            String columns = TextUtils.join(",", shared);

            db.beginTransaction();
            try {
                if (!oldColumns.isEmpty())
                    db.execSQL("ALTER TABLE " + table + " RENAME TO " + temp);
                // createTable is static, hence the null receiver. ifNotExists is false because the
                // old table has just been renamed away.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, database, false);
                if (!shared.isEmpty())
                    db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM " + temp);
                if (!oldColumns.isEmpty())
                    db.execSQL("DROP TABLE " + temp);
                db.setTransactionSuccessful();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }
}
