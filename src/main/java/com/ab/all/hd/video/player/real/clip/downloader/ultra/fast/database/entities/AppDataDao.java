/*
 * Maps AppData objects to rows of APP_DATA and back for greenDAO: it binds fields into insert and
 * update statements and reads them from query cursors by column position.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_DATA", as greenDAO's generator writes it for the AppData entity. Booleans
 * are stored as 0 or 1.
 */
public class AppDataDao extends AbstractDao<AppData, Long> {

    public static final String TABLENAME = "APP_DATA";

    /**
     * Properties of entity AppData. DaoConfig reads them by ordinal, so every column is listed.
     */
    public static class Properties {
        /**
         * Ordinals here are the column positions. The bind index is the ordinal plus one, and
         * readEntity reads the column at offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value_I = new Property(2, Integer.class, "value_I", false, "VALUE_I");
        public final static Property Value_B = new Property(3, Boolean.class, "value_B", false, "VALUE_B");
        public final static Property Value_S = new Property(4, Short.class, "value_S", false, "VALUE_S");
        public final static Property Value_St = new Property(5, String.class, "value_St", false, "VALUE_ST");
    }

    public AppDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column order must match the Properties ordinals, since binding and reading go by position.
     * With ifNotExists true, a second call does nothing instead of raising an SQL error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE_I\" INTEGER," + // 2: value_I
                "\"VALUE_B\" INTEGER," + // 3: value_B
                "\"VALUE_S\" INTEGER," + // 4: value_S
                "\"VALUE_ST\" TEXT);"); // 5: value_St
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_DATA\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppData entity) {
        // Clearing first matters because null fields are skipped, not bound. Without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.key != null) stmt.bindString(2, entity.key);
        if (entity.value_I != null) stmt.bindLong(3, entity.value_I);
        // Example: true binds 1 and false binds 0; readEntity turns any nonzero value back into
        // true.
        if (entity.value_B != null) stmt.bindLong(4, entity.value_B ? 1L : 0L);
        if (entity.value_S != null) stmt.bindLong(5, entity.value_S);
        if (entity.value_St != null) stmt.bindString(6, entity.value_St);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives null rather than 0, so hasKey treats an entity read this way as having
        // no key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AppData readEntity(Cursor cursor, int offset) {
        AppData entity = new AppData();
        // offset is where this entity's columns start in the cursor, which lets the same reader
        // work on cursors that hold other columns first.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppData entity, int offset) {
        entity.id = readKey(cursor, offset);
        // getString yields null for a NULL column, so the String fields need no isNull check,
        // unlike the boxed numbers.
        entity.key = cursor.getString(offset + 1);
        entity.value_I = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.value_B = cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0;
        entity.value_S = cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4);
        entity.value_St = cursor.getString(offset + 5);
    }

    @Override
    protected final Long updateKeyAfterInsert(AppData entity, long rowId) {
        // Called after an insert with the new row id, so the caller's object carries its key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(AppData entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(AppData entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
