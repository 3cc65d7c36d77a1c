/*
 * Maps one row of tbl_section for Room, each private field becoming a same-named column. Room
 * fills rows in through the setters, and readers use the getters. No field is transient, so all of
 * them travel when the object is serialized.
 */
package com.obravio.HezaroYekShab.DataBase.Entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One episode, a row of tbl_section. Serializable so that it travels to PlayingActivity in its
 * intent. duration is in seconds, l_time (the saved position) in milliseconds.
 */
@Entity(tableName = "tbl_section")
public class Episode implements Serializable {

    @PrimaryKey
    private int id;
    /**
     * Has a setter for Room but no getter.
     */
    private int p_id;
    private String name;
    private String name_en;
    private String link;
    private int duration;
    /**
     * An int of milliseconds holds positions up to 2,147,483,647 ms, about 24.8 days.
     */
    private int l_time;
    private String img;
    /**
     * Stored as INTEGER NOT NULL, and can only be set, not read back, from here.
     */
    private int fave;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getL_time() {
        return l_time;
    }

    public void setL_time(int l_time) {
        this.l_time = l_time;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setFave(int fave) {
        this.fave = fave;
    }
}
