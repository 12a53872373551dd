/*
 * Stores and looks up CommonResource rows keyed by an integer id. save writes one or more records
 * in a single transaction using INSERT OR REPLACE, so saving a record whose id already exists
 * overwrites the old row instead of failing. getRecord fetches the row for one id and rebuilds it
 * through the entity constructor, returning null when no such row exists.
 */
package com.evdanix.module_library.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdanix.module_library.db.entity.CommonResource;

public final class CommonResourceDao_Impl implements CommonResourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CommonResource> __insertionAdapterOfCommonResource;

  public CommonResourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommonResource = new EntityInsertionAdapter<CommonResource>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves id clashes by overwriting. For example, saving id 1 twice leaves one
        // row holding the second record's URLs.
        return "INSERT OR REPLACE INTO `CommonResource` (`id`,`begin_video_bak_url`,`begin_video_url`,`letter_video_bak_url`,`letter_video_url`,`zip_url`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonResource value) {
        // The id is bound as given, with no nullif, because this table has no auto-assigned ids.
        // An id of 0 is stored as key 0.
        stmt.bindLong(1, value.getId());
        // Each URL getter may return null. A NULL bound into these NOT NULL columns, which have no
        // default, makes the statement fail rather than store it.
        if (value.getBeginVideoBakUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBeginVideoBakUrl());
        }
        if (value.getBeginVideoUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBeginVideoUrl());
        }
        if (value.getLetterVideoBakUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLetterVideoBakUrl());
        }
        if (value.getLetterVideoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLetterVideoUrl());
        }
        if (value.getZipUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getZipUrl());
        }
      }
    };
  }

  @Override
  public void save(final CommonResource... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommonResource.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CommonResource getRecord(final int id) {
    final String _sql = "SELECT * FROM CommonResource WHERE id = ?";
    // A pooled query with one parameter slot, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBeginVideoBakUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_video_bak_url");
      final int _cursorIndexOfBeginVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_video_url");
      final int _cursorIndexOfLetterVideoBakUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "letter_video_bak_url");
      final int _cursorIndexOfLetterVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "letter_video_url");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_url");
      final CommonResource _result;
      // Because id is the primary key there is at most one row. For example, getRecord(5) with no
      // row 5 never enters this branch and returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpBeginVideoBakUrl;
        _tmpBeginVideoBakUrl = _cursor.getString(_cursorIndexOfBeginVideoBakUrl);
        final String _tmpBeginVideoUrl;
        _tmpBeginVideoUrl = _cursor.getString(_cursorIndexOfBeginVideoUrl);
        final String _tmpLetterVideoBakUrl;
        _tmpLetterVideoBakUrl = _cursor.getString(_cursorIndexOfLetterVideoBakUrl);
        final String _tmpLetterVideoUrl;
        _tmpLetterVideoUrl = _cursor.getString(_cursorIndexOfLetterVideoUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _result = new CommonResource(_tmpId,_tmpBeginVideoBakUrl,_tmpBeginVideoUrl,_tmpLetterVideoBakUrl,_tmpLetterVideoUrl,_tmpZipUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are always released, whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }
}
