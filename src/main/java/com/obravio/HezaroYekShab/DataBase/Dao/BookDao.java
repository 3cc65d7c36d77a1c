/*
 * Declares a Room query that loads the tbl_book row with a given id as a Book.
 */
package com.obravio.HezaroYekShab.DataBase.Dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.obravio.HezaroYekShab.DataBase.Entities.Book;

@Dao
public interface BookDao {

    @Query("SELECT * FROM tbl_book WHERE id = :ID")
    Book getBookInfo(int ID);
}
