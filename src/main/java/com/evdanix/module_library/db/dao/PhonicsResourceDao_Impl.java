/*
 * Saves and looks up PhonicsResource rows whose key is the (plate, content, template) triple. save
 * writes a whole list in one transaction with INSERT OR REPLACE, so a row with an existing triple
 * replaces the old one even if its id differs. getRecord binds the three key parts, reads at most
 * one matching row and rebuilds it through the entity constructor, or returns null when nothing
 * matches.
 */
package com.evdanix.module_library.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdanix.module_library.db.entity.PhonicsResource;

import java.util.List;

public final class PhonicsResourceDao_Impl implements PhonicsResourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PhonicsResource> __insertionAdapterOfPhonicsResource;

  public PhonicsResourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhonicsResource = new EntityInsertionAdapter<PhonicsResource>(__db) {
      @Override
      public String createQuery() {
        // Conflicts are decided on the key triple, not on id. Two resources with the same plate,
        // content and template but ids 3 and 4 leave only the row with id 4, while two with id 3
        // and different templates both stay.
        return "INSERT OR REPLACE INTO `PhonicsResource` (`id`,`plate`,`content`,`template`,`video_bak_url`,`video_url`,`can_get_star_num`,`zip_url`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhonicsResource value) {
        // id is not part of the key, so it is stored as given and may repeat across rows.
        stmt.bindLong(1, value.getId());
        if (value.getPlate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlate());
        }
        // content is the integer middle part of the key and is always bound, so it cannot be null.
        stmt.bindLong(3, value.getContent());
        if (value.getTemplate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTemplate());
        }
        if (value.getVideoBakUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoBakUrl());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideoUrl());
        }
        stmt.bindLong(7, value.getCanGetStarNum());
        if (value.getZipUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getZipUrl());
        }
      }
    };
  }

  @Override
  public void save(final List<PhonicsResource> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is written in order. When two entries in the same list share a triple, the later
      // one replaces the earlier, and an empty list commits nothing.
      __insertionAdapterOfPhonicsResource.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PhonicsResource getRecord(final String plate, final int content,
      final String template) {
    // Plain = comparison is used, so a NULL bound for plate or template never matches any row, and
    // the call then returns null.
    final String _sql = "SELECT * FROM PhonicsResource WHERE plate = ? AND content = ? AND template = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null plate is bound as NULL, which by the rule above finds nothing.
    if (plate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, plate);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, content);
    _argIndex = 3;
    if (template == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, template);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlate = CursorUtil.getColumnIndexOrThrow(_cursor, "plate");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "template");
      final int _cursorIndexOfVideoBakUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_bak_url");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfCanGetStarNum = CursorUtil.getColumnIndexOrThrow(_cursor, "can_get_star_num");
      final int _cursorIndexOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_url");
      final PhonicsResource _result;
      // The key triple allows at most one row, so only the first row is read.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPlate;
        _tmpPlate = _cursor.getString(_cursorIndexOfPlate);
        final int _tmpContent;
        _tmpContent = _cursor.getInt(_cursorIndexOfContent);
        final String _tmpTemplate;
        _tmpTemplate = _cursor.getString(_cursorIndexOfTemplate);
        final String _tmpVideoBakUrl;
        _tmpVideoBakUrl = _cursor.getString(_cursorIndexOfVideoBakUrl);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        final int _tmpCanGetStarNum;
        _tmpCanGetStarNum = _cursor.getInt(_cursorIndexOfCanGetStarNum);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        // The argument order must match the entity constructor: id, plate, content, template,
        // video backup URL, video URL, star count, then zip URL.
        _result = new PhonicsResource(_tmpId,_tmpPlate,_tmpContent,_tmpTemplate,_tmpVideoBakUrl,_tmpVideoUrl,_tmpCanGetStarNum,_tmpZipUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are always released, including when no row matched.
      _cursor.close();
      _statement.release();
    }
  }
}
