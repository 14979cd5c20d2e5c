/*
 * Maps Video objects to rows of VIDEO and back for greenDAO. bindValues fills insert and update
 * statements by column position, and readEntity rebuilds objects from query cursors. The insert
 * path writes the new row id back into the object.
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
 * DAO for table "VIDEO", as greenDAO's generator writes it for the Video entity.
 */
public class VideoDao extends AbstractDao<Video, Long> {

    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity Video. DaoConfig reads them by ordinal, so every column is listed.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable. bindValues uses the ordinal plus
         * one and readEntity reads offset plus the ordinal, so all three must stay in step when a
         * column is added.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property Duration = new Property(3, long.class, "duration", false, "DURATION");
        public final static Property Size = new Property(4, long.class, "size", false, "SIZE");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Artist = new Property(6, String.class, "artist", false, "ARTIST");
        public final static Property AlbumId = new Property(7, String.class, "albumId", false, "ALBUM_ID");
        public final static Property DisplayName = new Property(8, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Thumbnail = new Property(9, String.class, "thumbnail", false, "THUMBNAIL");
    }

    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * The three primitive fields get NOT NULL columns, which matches bindValues binding them
     * unconditionally. With ifNotExists true, an existing table is left as it is, whatever its
     * columns.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DATA\" TEXT," + // 2: data
                "\"DURATION\" INTEGER NOT NULL ," + // 3: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 4: size
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"ARTIST\" TEXT," + // 6: artist
                "\"ALBUM_ID\" TEXT," + // 7: albumId
                "\"DISPLAY_NAME\" TEXT," + // 8: displayName
                "\"THUMBNAIL\" TEXT);"); // 9: thumbnail
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Video entity) {
        // Without clearing, a skipped null field in a reused statement would keep the value bound
        // for the previous entity.
        stmt.clearBindings();
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.name != null) stmt.bindString(2, entity.name);
        if (entity.data != null) stmt.bindString(3, entity.data);
        // Example: a Video never given a duration binds 0 here, never NULL, so the NOT NULL
        // constraint holds.
        stmt.bindLong(4, entity.duration);
        stmt.bindLong(5, entity.size);
        stmt.bindLong(6, entity.type);
        if (entity.artist != null) stmt.bindString(7, entity.artist);
        if (entity.albumId != null) stmt.bindString(8, entity.albumId);
        if (entity.displayName != null) stmt.bindString(9, entity.displayName);
        if (entity.thumbnail != null) stmt.bindString(10, entity.thumbnail);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Video entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives null, not 0, so hasKey reports the entity as not yet stored.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Video readEntity(Cursor cursor, int offset) {
        Video entity = new Video();
        // offset lets one cursor row hold this entity's ten columns after other columns, as in a
        // joined query.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Video entity, int offset) {
        entity.id = readKey(cursor, offset);
        // getString returns null for a NULL column, so the nullable text fields come back as null
        // without a check.
        entity.name = cursor.getString(offset + 1);
        entity.data = cursor.getString(offset + 2);
        // No isNull check is needed here, since these columns are NOT NULL.
        entity.duration = cursor.getLong(offset + 3);
        entity.size = cursor.getLong(offset + 4);
        entity.type = cursor.getInt(offset + 5);
        entity.artist = cursor.getString(offset + 6);
        entity.albumId = cursor.getString(offset + 7);
        entity.displayName = cursor.getString(offset + 8);
        entity.thumbnail = cursor.getString(offset + 9);
    }

    @Override
    protected final Long updateKeyAfterInsert(Video entity, long rowId) {
        // Gives the inserted object its row id, so later update or delete calls can find the row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Video entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(Video entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
