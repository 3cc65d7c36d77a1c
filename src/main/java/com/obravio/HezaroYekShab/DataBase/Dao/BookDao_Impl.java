/*
 * Implements BookDao against the RoomDatabase handed to its constructor: getBookInfo binds the id
 * into a pooled query, runs it, and copies the first matching row into a new Book one column at a
 * time. The pooled query and its cursor are both released in a finally block, so they are returned
 * on every path, including when a column lookup throws.
 */
package com.obravio.HezaroYekShab.DataBase.Dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.obravio.HezaroYekShab.DataBase.Entities.Book;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDao_Impl implements BookDao {
    // Database every query runs on, supplied by the caller and held for the object's lifetime.
    private final RoomDatabase __db;

    public BookDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public Book getBookInfo(final int ID) {
        final String _sql = "SELECT * FROM tbl_book WHERE id = ?";
        // Takes a query object from Room's shared pool, sized for one bound argument; it must be
        // released when done, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // SQLite parameters count from 1, so the id fills the single ? placeholder.
        _statement.bindLong(_argIndex, ID);
        // Throws if the database is currently in a suspending transaction, before any query is
        // run.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before reading; a missing column throws
            // instead of reading a wrong slot.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "name_en");
            final int _cursorIndexOfCat = CursorUtil.getColumnIndexOrThrow(_cursor, "cat");
            final int _cursorIndexOfCatEn = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_en");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfSub = CursorUtil.getColumnIndexOrThrow(_cursor, "sub");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final Book _result;
            // Only the first row is read; with no matching id the cursor is empty and the method
            // returns null rather than throwing.
            if(_cursor.moveToFirst()) {
                _result = new Book();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpName;
                // Text columns check for SQL NULL first, so a NULL value reaches the Book as Java
                // null.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setName(_tmpName);
                final String _tmpName_en;
                if (_cursor.isNull(_cursorIndexOfNameEn)) {
                    _tmpName_en = null;
                } else {
                    _tmpName_en = _cursor.getString(_cursorIndexOfNameEn);
                }
                _result.setName_en(_tmpName_en);
                final String _tmpCat;
                if (_cursor.isNull(_cursorIndexOfCat)) {
                    _tmpCat = null;
                } else {
                    _tmpCat = _cursor.getString(_cursorIndexOfCat);
                }
                _result.setCat(_tmpCat);
                final String _tmpCat_en;
                if (_cursor.isNull(_cursorIndexOfCatEn)) {
                    _tmpCat_en = null;
                } else {
                    _tmpCat_en = _cursor.getString(_cursorIndexOfCatEn);
                }
                _result.setCat_en(_tmpCat_en);
                final String _tmpCount;
                if (_cursor.isNull(_cursorIndexOfCount)) {
                    _tmpCount = null;
                } else {
                    _tmpCount = _cursor.getString(_cursorIndexOfCount);
                }
                _result.setCount(_tmpCount);
                final int _tmpSub;
                _tmpSub = _cursor.getInt(_cursorIndexOfSub);
                _result.setSub(_tmpSub);
                final String _tmpImg;
                if (_cursor.isNull(_cursorIndexOfImg)) {
                    _tmpImg = null;
                } else {
                    _tmpImg = _cursor.getString(_cursorIndexOfImg);
                }
                _result.setImg(_tmpImg);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both run even when a column lookup or read throws, so neither the cursor nor the
            // pooled query is left open.
            _cursor.close();
            _statement.release();
        }
    }

    // Reports that no type converters are needed, since every column maps to an int or String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
