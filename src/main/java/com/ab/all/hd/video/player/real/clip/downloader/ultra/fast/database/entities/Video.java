/*
 * A greenDAO entity for one media file row in the VIDEO table.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A scanned media file, video or audio (type: MediaHelper.VIDEO or AUDIO). Audio rows also carry
 * artist, albumId and displayName; thumbnail is the path of the PNG made for the file.
 */
@Entity
public class Video {

    @Id(autoincrement = true)
    public Long id;
    public String name;
    public String data;
    /**
     * Primitive fields map to NOT NULL columns and are always written, as 0 when never set. The
     * object fields may be null.
     */
    public long duration;
    public long size;
    public int type;
    public String artist;
    public String albumId;
    public String displayName;
    public String thumbnail;
}
