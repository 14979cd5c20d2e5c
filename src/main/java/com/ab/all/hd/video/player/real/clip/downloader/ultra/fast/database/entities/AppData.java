/*
 * A greenDAO entity for key-value settings, with one typed value per row.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One setting: a key and its value in the column of the value's type.
 */
@Entity
public class AppData {

    /**
     * Null until the row is inserted; AppDataDao then sets it to the new row id.
     */
    @Id(autoincrement = true)
    public Long id;
    public String key;
    public Integer value_I;
    public Boolean value_B;
    public Short value_S;
    public String value_St;

    public AppData() {
    }

    /**
     * Each constructor fills only the column of its argument's type and leaves the other three
     * null. A reader must call the getter for the type the key was stored with, because the others
     * return null.
     */
    public AppData(String key, Integer value) {
        this.key = key;
        this.value_I = value;
    }

    public AppData(String key, Boolean value) {
        this.key = key;
        this.value_B = value;
    }

    public AppData(String key, Short value) {
        this.key = key;
        this.value_S = value;
    }

    public AppData(String key, String value) {
        this.key = key;
        this.value_St = value;
    }

    public Integer getValue_I() {
        return value_I;
    }

    public Boolean getValue_B() {
        return value_B;
    }

    public Short getValue_S() {
        return value_S;
    }

    public String getValue_St() {
        return value_St;
    }
}
