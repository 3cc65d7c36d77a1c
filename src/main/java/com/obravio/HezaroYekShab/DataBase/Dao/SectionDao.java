/*
 * Declares Room access to tbl_section: read every row or the row with a given id as Episode
 * objects, and overwrite one row's l_time.
 */
package com.obravio.HezaroYekShab.DataBase.Dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.obravio.HezaroYekShab.DataBase.Entities.Episode;

import java.util.List;

@Dao
public interface SectionDao {

    @Query("SELECT * from tbl_section")
    List<Episode> getAllItems();

    @Query("SELECT * from tbl_section where id = :id")
    Episode getSection(int id);

    @Query("UPDATE tbl_section SET l_time =:time where id = :id")
    void updateEpisode(int id, int time);
}
