/*
 * Supplies AppDatabase's open helper, its invalidation tracker and its two DAOs. createOpenHelper
 * wraps a RoomOpenHelper.Delegate whose callbacks Room calls as the file is created, opened,
 * migrated or checked. onValidateSchema compares the table descriptions built from the entities
 * with what is in the file and fails with both of them. The identity hash given to the helper must
 * match the one createAllTables stores. DAOs are created lazily, once for each database instance,
 * under a lock on this.
 */
package com.obravio.HezaroYekShab.DataBase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obravio.HezaroYekShab.DataBase.Dao.BookDao;
import com.obravio.HezaroYekShab.DataBase.Dao.BookDao_Impl;
import com.obravio.HezaroYekShab.DataBase.Dao.SectionDao;
import com.obravio.HezaroYekShab.DataBase.Dao.SectionDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase, in the form its annotation processor writes (the processor
 * is not run, since it would write the given DAO implementations again). Room finds it by name.
 * The shipped data.db has no room_master_table: on its first open the schema is checked against
 * the entities below and the identity hash is stored.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Volatile, so that the unlocked first read in sectionDao sees a fully built DAO.
    private volatile SectionDao _sectionDao;

    private volatile BookDao _bookDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Version 1 matches the @Database version. On open, Room compares the hash given below
        // with the one stored in room_master_table, so both must change together with the schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Each int field maps to INTEGER NOT NULL and each String to nullable TEXT, with
                // id as the primary key; onValidateSchema must describe the same columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_section` (`id` INTEGER NOT NULL, `p_id` INTEGER NOT NULL, `name` TEXT, `name_en` TEXT, `link` TEXT, `duration` INTEGER NOT NULL, `l_time` INTEGER NOT NULL, `img` TEXT, `fave` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_book` (`id` INTEGER NOT NULL, `name` TEXT, `name_en` TEXT, `cat` TEXT, `cat_en` TEXT, `count` TEXT, `sub` INTEGER NOT NULL, `img` TEXT, PRIMARY KEY(`id`))");
                // The master table keeps a single row holding the identity hash that is checked on
                // later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2394a95a167b0f9209fc05b8acfc1ec2')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Drops the tables and then tells every registered callback about the destructive
                // migration.
                db.execSQL("DROP TABLE IF EXISTS `tbl_section`");
                db.execSQL("DROP TABLE IF EXISTS `tbl_book`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The open database and the invalidation tracker are set up before user callbacks
                // run, so a callback can already query.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Removes the sync triggers Room creates for FTS tables; neither entity here is an
                // FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // The column arguments are name, type, not-null, primary-key position (1 for id, 0
                // otherwise), default and origin. For example, p_id is INTEGER, NOT NULL, and not
                // part of the key. The map capacity of 9 is the column count.
                final HashMap<String, TableInfo.Column> _columnsTblSection = new HashMap<String, TableInfo.Column>(9);
                _columnsTblSection.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("p_id", new TableInfo.Column("p_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("name_en", new TableInfo.Column("name_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("l_time", new TableInfo.Column("l_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblSection.put("fave", new TableInfo.Column("fave", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTblSection = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTblSection = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTblSection = new TableInfo("tbl_section", _columnsTblSection, _foreignKeysTblSection, _indicesTblSection);
                // Reads the real table from the file; any difference in a column's name, type,
                // nullability or key position makes equals false and the open fails with this
                // message.
                final TableInfo _existingTblSection = TableInfo.read(db, "tbl_section");
                if (!_infoTblSection.equals(_existingTblSection)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_section(com.obravio.HezaroYekShab.DataBase.Entities.Episode).\n"
                                    + " Expected:\n" + _infoTblSection + "\n"
                                    + " Found:\n" + _existingTblSection);
                }
                // Same check for tbl_book, whose 8 columns follow Book's fields.
                final HashMap<String, TableInfo.Column> _columnsTblBook = new HashMap<String, TableInfo.Column>(8);
                _columnsTblBook.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblBook.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblBook.put("name_en", new TableInfo.Column("name_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblBook.put("cat", new TableInfo.Column("cat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblBook.put("cat_en", new TableInfo.Column("cat_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblBook.put("count", new TableInfo.Column("count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblBook.put("sub", new TableInfo.Column("sub", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTblBook.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTblBook = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTblBook = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTblBook = new TableInfo("tbl_book", _columnsTblBook, _foreignKeysTblBook, _indicesTblBook);
                final TableInfo _existingTblBook = TableInfo.read(db, "tbl_book");
                if (!_infoTblBook.equals(_existingTblBook)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_book(com.obravio.HezaroYekShab.DataBase.Entities.Book).\n"
                                    + " Expected:\n" + _infoTblBook + "\n"
                                    + " Found:\n" + _existingTblBook);
                }
                // Both tables matched, so there is no error message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2394a95a167b0f9209fc05b8acfc1ec2", "2394a95a167b0f9209fc05b8acfc1ec2");
        // The helper uses the configured factory, the database name from config, and the callback
        // above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so the tracker watches only the two entity tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_section","tbl_book");
    }

    @Override
    public void clearAllTables() {
        // Room's check returns early when main-thread queries are allowed, as AppDatabase's
        // builder sets.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tbl_section`");
            _db.execSQL("DELETE FROM `tbl_book`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after the transaction ends. VACUUM is skipped while an
            // outer transaction is still open, since SQLite rejects it inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO reports the type converters it needs, keyed by the DAO interface.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(SectionDao.class, SectionDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(BookDao.class, BookDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations are declared, so both the spec set and the migration list are empty.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public SectionDao sectionDao() {
        // Double-checked creation: the volatile read avoids the lock once the DAO exists, and the
        // second check inside the lock stops two threads from each creating one.
        if (_sectionDao != null) {
            return _sectionDao;
        } else {
            synchronized(this) {
                if(_sectionDao == null) {
                    _sectionDao = new SectionDao_Impl(this);
                }
                return _sectionDao;
            }
        }
    }

    @Override
    public BookDao bookDao() {
        // Same lazy creation as sectionDao, sharing the same lock on this.
        if (_bookDao != null) {
            return _bookDao;
        } else {
            synchronized(this) {
                if(_bookDao == null) {
                    _bookDao = new BookDao_Impl(this);
                }
                return _bookDao;
            }
        }
    }
}
