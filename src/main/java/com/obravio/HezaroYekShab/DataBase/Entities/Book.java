/*
 * Maps one row of tbl_book for Room, each private field becoming a column of the same name. Room
 * fills rows in through the setters, and img is the only value with a getter.
 */
package com.obravio.HezaroYekShab.DataBase.Entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The book, a row of tbl_book; count is stored as text.
 */
@Entity(tableName = "tbl_book")
public class Book {

    @PrimaryKey
    private int id;
    private String name;
    private String name_en;
    private String cat;
    private String cat_en;
    private String count;
    /**
     * An int, so the column is INTEGER NOT NULL, unlike the nullable text fields.
     */
    private int sub;
    private String img;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setCat_en(String cat_en) {
        this.cat_en = cat_en;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
