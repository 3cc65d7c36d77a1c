package com.obravio.HezaroYekShab.DataBase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.obravio.HezaroYekShab.DataBase.Dao.BookDao;
import com.obravio.HezaroYekShab.DataBase.Dao.SectionDao;
import com.obravio.HezaroYekShab.DataBase.Entities.Book;
import com.obravio.HezaroYekShab.DataBase.Entities.Episode;
import com.obravio.HezaroYekShab.utils.Constants;

/**
 * The app's database, copied on first use from the shipped assets/data.db. Every caller queries on
 * the main thread, so that is allowed. One instance serves the whole process.
 */
@Database(entities = {Episode.class, Book.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static volatile AppDatabase instance;

    public abstract SectionDao sectionDao();

    public abstract BookDao bookDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, Constants.DB_NAME)
                            .createFromAsset(Constants.DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
