/*
 * Reads and writes AudioUploadTask rows through the database passed to the constructor. The
 * constructor prepares three statement adapters (insert, delete by id and update by id), each
 * binding an entity's fields to positional parameters in column order. insert, delete and update
 * each wrap their adapter call in one transaction, so a batch either commits as a whole or rolls
 * back. getAll runs a plain select and rebuilds each row through the entity constructor, and every
 * method first asserts it is not inside a suspending transaction.
 */
package com.evdanix.module_library.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdanix.module_library.db.entity.AudioUploadTask;

import java.util.ArrayList;
import java.util.List;

public final class AudioUploadTaskDao_Impl implements AudioUploadTaskDao {
  private final RoomDatabase __db;

  /**
   * The adapter compiles its INSERT once and reuses the statement for each task in a batch.
   */
  private final EntityInsertionAdapter<AudioUploadTask> __insertionAdapterOfAudioUploadTask;

  private final EntityDeletionOrUpdateAdapter<AudioUploadTask> __deletionAdapterOfAudioUploadTask;

  private final EntityDeletionOrUpdateAdapter<AudioUploadTask> __updateAdapterOfAudioUploadTask;

  public AudioUploadTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioUploadTask = new EntityInsertionAdapter<AudioUploadTask>(__db) {
      // OR ABORT means a row whose nonzero id already exists makes the statement throw, so insert
      // never marks its transaction successful and the whole batch rolls back.
      @Override
      public String createQuery() {
        // An id of 0 is stored as NULL so that SQLite assigns a new row id
        return "INSERT OR ABORT INTO `AudioUploadTask` (`playId`,`type`,`file_name`,`file_path`,`id`,`attempts_count`) VALUES (?,?,?,?,nullif(?, 0),?)";
      }

      // Parameter positions follow the column list. For example, id 0 goes to position 5 and
      // becomes NULL through nullif, so SQLite assigns the next id, while id 7 is stored as row 7.
      @Override
      public void bind(SupportSQLiteStatement stmt, AudioUploadTask value) {
        stmt.bindLong(1, value.getPlayId());
        stmt.bindLong(2, value.getType());
        // File name and path must not be null. A null is bound as NULL, which these NOT NULL
        // columns refuse, aborting the statement.
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getAttemptsCount());
      }
    };
    // Rows are matched by id alone and all other fields are ignored. A task whose id is absent
    // deletes nothing and raises no error.
    this.__deletionAdapterOfAudioUploadTask = new EntityDeletionOrUpdateAdapter<AudioUploadTask>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AudioUploadTask` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioUploadTask value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // id appears both in SET and in WHERE, and both take the same getId value, so an update
    // rewrites every other field but never moves a row to a new id.
    this.__updateAdapterOfAudioUploadTask = new EntityDeletionOrUpdateAdapter<AudioUploadTask>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AudioUploadTask` SET `playId` = ?,`type` = ?,`file_name` = ?,`file_path` = ?,`id` = ?,`attempts_count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioUploadTask value) {
        stmt.bindLong(1, value.getPlayId());
        stmt.bindLong(2, value.getType());
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getAttemptsCount());
        // Position 7 is the WHERE key that chooses which row is rewritten.
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public void insert(final AudioUploadTask... taskList) {
    // Room's assertion rejects this blocking call when it is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Tasks are inserted in array order. An empty array writes nothing and commits an empty
      // transaction.
      __insertionAdapterOfAudioUploadTask.insert(taskList);
      // This is only reached when no row failed. endTransaction in finally then commits, or rolls
      // back if this line was skipped.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AudioUploadTask task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAudioUploadTask.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AudioUploadTask... taskList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the prepared UPDATE once for each task, all inside this one
      // transaction.
      __updateAdapterOfAudioUploadTask.handleMultiple(taskList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AudioUploadTask> getAll() {
    final String _sql = "SELECT * FROM AudioUploadTask";
    // The query is taken from Room's shared pool with no parameters and must be released back once
    // the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is used directly rather than first copied into memory. No
    // cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop, and any missing column throws here
      // instead of partway through the rows.
      final int _cursorIndexOfPlayId = CursorUtil.getColumnIndexOrThrow(_cursor, "playId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAttemptsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts_count");
      // Sized from the row count so the list does not grow while the loop fills it. An empty table
      // gives an empty list, not null.
      final List<AudioUploadTask> _result = new ArrayList<AudioUploadTask>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AudioUploadTask _item;
        final int _tmpPlayId;
        _tmpPlayId = _cursor.getInt(_cursorIndexOfPlayId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpAttemptsCount;
        _tmpAttemptsCount = _cursor.getInt(_cursorIndexOfAttemptsCount);
        // The argument order playId, type, fileName, filePath, id, attemptsCount must match the
        // entity constructor exactly.
        _item = new AudioUploadTask(_tmpPlayId,_tmpType,_tmpFileName,_tmpFilePath,_tmpId,_tmpAttemptsCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
