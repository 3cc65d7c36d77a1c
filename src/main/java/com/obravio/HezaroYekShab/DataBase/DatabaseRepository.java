package com.obravio.HezaroYekShab.DataBase;

import android.app.Application;

import com.obravio.HezaroYekShab.DataBase.Dao.BookDao;
import com.obravio.HezaroYekShab.DataBase.Dao.SectionDao;
import com.obravio.HezaroYekShab.DataBase.Entities.Book;
import com.obravio.HezaroYekShab.DataBase.Entities.Episode;

import java.util.List;
import java.util.Map;

/**
 * The screens' and MusicService's way to the episodes and the book, through the DAOs.
 */
public class DatabaseRepository {

    private final SectionDao sectionDao;
    private final BookDao bookDao;

    public DatabaseRepository(Application application) {
        AppDatabase db = AppDatabase.getInstance(application);
        sectionDao = db.sectionDao();
        bookDao = db.bookDao();
    }

    public List<Episode> getAllEpisodes() {
        return sectionDao.getAllItems();
    }

    public Episode getSectionInfo(int id) {
        return sectionDao.getSection(id);
    }

    public Book getBookInfo(int id) {
        return bookDao.getBookInfo(id);
    }

    /**
     * Saves the played position: "id" is the episode, "time" its position in milliseconds.
     */
    public void updateEpisode(Map<String, Integer> params) {
        sectionDao.updateEpisode(params.get("id"), params.get("time"));
    }
}
