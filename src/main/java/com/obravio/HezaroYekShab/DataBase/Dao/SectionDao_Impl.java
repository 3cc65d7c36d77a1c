/*
 * Implements SectionDao on the RoomDatabase passed to the constructor. The two reads bind their
 * arguments into pooled queries, walk the cursor and copy each row's nine columns into Episode
 * objects, releasing cursor and query in finally blocks. The write reuses one compiled UPDATE
 * statement held by the instance and runs it inside its own transaction, so the change is
 * committed only if the statement completes.
 */
package com.obravio.HezaroYekShab.DataBase.Dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obravio.HezaroYekShab.DataBase.Entities.Episode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SectionDao_Impl implements SectionDao {
    private final RoomDatabase __db;

    // Holds the compiled UPDATE for updateEpisode so repeated calls reuse it instead of
    // recompiling the SQL each time.
    private final SharedSQLiteStatement __preparedStmtOfUpdateEpisode;

    public SectionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The SQL is supplied through createQuery and compiled by Room when a statement is first
        // acquired.
        this.__preparedStmtOfUpdateEpisode = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is l_time first, then id, which the binding in updateEpisode
                // must follow.
                final String _query = "UPDATE tbl_section SET l_time =? where id = ?";
                return _query;
            }
        };
    }

    // Sets l_time for the row with the given id; for example updateEpisode(5, 120) runs UPDATE
    // tbl_section SET l_time = 120 where id = 5. An id with no row changes nothing and raises no
    // error, since the affected-row count is discarded.
    @Override
    public void updateEpisode(final int id, final int time) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisode.acquire();
        int _argIndex = 1;
        // time is bound to position 1 and id to position 2 to match the placeholder order in the
        // SQL; swapping them would update the row whose id equals the time value.
        _stmt.bindLong(_argIndex, time);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // The transaction is marked successful only after the update completes, so an exception
        // ends it without committing.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // Ending the transaction and releasing the statement both sit in finally, so a failed
            // update still leaves the shared statement free for the next call.
            __db.endTransaction();
            __preparedStmtOfUpdateEpisode.release(_stmt);
        }
    }

    // Reads every tbl_section row into a new list in cursor order; an empty table yields an empty
    // list, never null.
    @Override
    public List<Episode> getAllItems() {
        final String _sql = "SELECT * from tbl_section";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Throws if the database is in a suspending transaction, before the query is run.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "name_en");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfLTime = CursorUtil.getColumnIndexOrThrow(_cursor, "l_time");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfFave = CursorUtil.getColumnIndexOrThrow(_cursor, "fave");
            // Sizing the list to the row count avoids regrowth while rows are added.
            final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext visits each row once and
            // stops after the last.
            while(_cursor.moveToNext()) {
                final Episode _item;
                _item = new Episode();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                // Integer columns (p_id, duration, l_time, fave) are read with getInt without a
                // NULL check, unlike the text columns, which turn SQL NULL into Java null.
                final int _tmpP_id;
                _tmpP_id = _cursor.getInt(_cursorIndexOfPId);
                _item.setP_id(_tmpP_id);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpName_en;
                if (_cursor.isNull(_cursorIndexOfNameEn)) {
                    _tmpName_en = null;
                } else {
                    _tmpName_en = _cursor.getString(_cursorIndexOfNameEn);
                }
                _item.setName_en(_tmpName_en);
                final String _tmpLink;
                if (_cursor.isNull(_cursorIndexOfLink)) {
                    _tmpLink = null;
                } else {
                    _tmpLink = _cursor.getString(_cursorIndexOfLink);
                }
                _item.setLink(_tmpLink);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                final int _tmpL_time;
                _tmpL_time = _cursor.getInt(_cursorIndexOfLTime);
                _item.setL_time(_tmpL_time);
                final String _tmpImg;
                if (_cursor.isNull(_cursorIndexOfImg)) {
                    _tmpImg = null;
                } else {
                    _tmpImg = _cursor.getString(_cursorIndexOfImg);
                }
                _item.setImg(_tmpImg);
                final int _tmpFave;
                _tmpFave = _cursor.getInt(_cursorIndexOfFave);
                _item.setFave(_tmpFave);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the row with the given id as an Episode, reading only the first row if several
    // match, or null when none does.
    @Override
    public Episode getSection(final int id) {
        final String _sql = "SELECT * from tbl_section where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "name_en");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfLTime = CursorUtil.getColumnIndexOrThrow(_cursor, "l_time");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfFave = CursorUtil.getColumnIndexOrThrow(_cursor, "fave");
            final Episode _result;
            if(_cursor.moveToFirst()) {
                _result = new Episode();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpP_id;
                _tmpP_id = _cursor.getInt(_cursorIndexOfPId);
                _result.setP_id(_tmpP_id);
                final String _tmpName;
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
                final String _tmpLink;
                if (_cursor.isNull(_cursorIndexOfLink)) {
                    _tmpLink = null;
                } else {
                    _tmpLink = _cursor.getString(_cursorIndexOfLink);
                }
                _result.setLink(_tmpLink);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
                final int _tmpL_time;
                _tmpL_time = _cursor.getInt(_cursorIndexOfLTime);
                _result.setL_time(_tmpL_time);
                final String _tmpImg;
                if (_cursor.isNull(_cursorIndexOfImg)) {
                    _tmpImg = null;
                } else {
                    _tmpImg = _cursor.getString(_cursorIndexOfImg);
                }
                _result.setImg(_tmpImg);
                final int _tmpFave;
                _tmpFave = _cursor.getInt(_cursorIndexOfFave);
                _result.setFave(_tmpFave);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed because each Episode column maps to an int or String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
