/*
 * Sets up the SQLite storage for three tables (AudioUploadTask, CommonResource, PhonicsResource)
 * on top of Room and hands out one shared data-access object per table. createOpenHelper connects
 * a RoomOpenHelper delegate to the platform helper factory. On first creation the delegate runs
 * the CREATE statements and records the identity hash. On open it stores the database handle and
 * starts change tracking. Before it accepts an existing file it checks each table's columns
 * against the expected layout. createInvalidationTracker names the same three tables so observers
 * hear about writes to them, and each DAO getter builds its object once and then reuses it.
 */
package com.evdanix.module_library.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evdanix.module_library.db.dao.AudioUploadTaskDao;
import com.evdanix.module_library.db.dao.AudioUploadTaskDao_Impl;
import com.evdanix.module_library.db.dao.CommonResourceDao;
import com.evdanix.module_library.db.dao.CommonResourceDao_Impl;
import com.evdanix.module_library.db.dao.PhonicsResourceDao;
import com.evdanix.module_library.db.dao.PhonicsResourceDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StarkidsDatabase_Impl extends StarkidsDatabase {
  /**
   * Cached DAO instance, null until the first getter call. It is volatile so the unlocked first
   * check in the getter sees a fully built object published by another thread.
   */
  private volatile AudioUploadTaskDao _audioUploadTaskDao;

  private volatile CommonResourceDao _commonResourceDao;

  private volatile PhonicsResourceDao _phonicsResourceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version that RoomOpenHelper compares with the file's version to choose
    // between creating, migrating or just opening. The first hash string passed after the delegate
    // must equal the one that createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id column is AUTOINCREMENT, so SQLite picks ids for rows inserted with NULL there.
        // The insert adapter relies on this when it turns an id of 0 into NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AudioUploadTask` (`playId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attempts_count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CommonResource` (`id` INTEGER NOT NULL, `begin_video_bak_url` TEXT NOT NULL, `begin_video_url` TEXT NOT NULL, `letter_video_bak_url` TEXT NOT NULL, `letter_video_url` TEXT NOT NULL, `zip_url` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The primary key is the triple (plate, content, template), not id, so two rows may share
        // an id but never the same triple. Lookups and INSERT OR REPLACE in
        // PhonicsResourceDao_Impl both work on this triple.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PhonicsResource` (`id` INTEGER NOT NULL, `plate` TEXT NOT NULL, `content` INTEGER NOT NULL, `template` TEXT NOT NULL, `video_bak_url` TEXT NOT NULL, `video_url` TEXT NOT NULL, `can_get_star_num` INTEGER NOT NULL, `zip_url` TEXT NOT NULL, PRIMARY KEY(`plate`, `content`, `template`))");
        // Room keeps a single row with id 42 here. On later opens RoomOpenHelper reads
        // identity_hash back and compares it with the expected hash to detect a schema mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a2f3bbf3440c8b2bb7de04b67d3125d')");
      }

      // Used for destructive migration. Only the three entity tables are dropped,
      // room_master_table stays, and every registered callback is then told about the wipe.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AudioUploadTask`");
        _db.execSQL("DROP TABLE IF EXISTS `CommonResource`");
        _db.execSQL("DROP TABLE IF EXISTS `PhonicsResource`");
        // mCallbacks is null when no callbacks were registered, so the loop is skipped rather than
        // failing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before tracking starts and before user callbacks run, so that
        // anything they trigger already runs against the opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room removes its full-text-search sync triggers before any migration so they cannot fire
        // on half-migrated tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout for AudioUploadTask. Each Column takes a name, a type affinity, a
        // not-null flag, its position in the primary key (0 means not in the key, so id with 1 is
        // the sole key column) and no default value.
        final HashMap<String, TableInfo.Column> _columnsAudioUploadTask = new HashMap<String, TableInfo.Column>(6);
        _columnsAudioUploadTask.put("playId", new TableInfo.Column("playId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioUploadTask.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioUploadTask.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioUploadTask.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioUploadTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioUploadTask.put("attempts_count", new TableInfo.Column("attempts_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioUploadTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioUploadTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioUploadTask = new TableInfo("AudioUploadTask", _columnsAudioUploadTask, _foreignKeysAudioUploadTask, _indicesAudioUploadTask);
        // TableInfo.read reads the table's real columns, foreign keys and indices from the file.
        // equals compares them with the expected set, and any difference returns an invalid result
        // carrying both descriptions, which RoomOpenHelper then rejects.
        final TableInfo _existingAudioUploadTask = TableInfo.read(_db, "AudioUploadTask");
        // Validation stops at the first table that differs, so tables after it are not checked in
        // that run.
        if (! _infoAudioUploadTask.equals(_existingAudioUploadTask)) {
          return new RoomOpenHelper.ValidationResult(false, "AudioUploadTask(com.evdanix.module_library.db.entity.AudioUploadTask).\n"
                  + " Expected:\n" + _infoAudioUploadTask + "\n"
                  + " Found:\n" + _existingAudioUploadTask);
        }
        final HashMap<String, TableInfo.Column> _columnsCommonResource = new HashMap<String, TableInfo.Column>(6);
        _columnsCommonResource.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonResource.put("begin_video_bak_url", new TableInfo.Column("begin_video_bak_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonResource.put("begin_video_url", new TableInfo.Column("begin_video_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonResource.put("letter_video_bak_url", new TableInfo.Column("letter_video_bak_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonResource.put("letter_video_url", new TableInfo.Column("letter_video_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonResource.put("zip_url", new TableInfo.Column("zip_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommonResource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommonResource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommonResource = new TableInfo("CommonResource", _columnsCommonResource, _foreignKeysCommonResource, _indicesCommonResource);
        final TableInfo _existingCommonResource = TableInfo.read(_db, "CommonResource");
        if (! _infoCommonResource.equals(_existingCommonResource)) {
          return new RoomOpenHelper.ValidationResult(false, "CommonResource(com.evdanix.module_library.db.entity.CommonResource).\n"
                  + " Expected:\n" + _infoCommonResource + "\n"
                  + " Found:\n" + _existingCommonResource);
        }
        // The key positions 1, 2 and 3 for plate, content and template follow the PRIMARY KEY
        // order in the CREATE statement. id has position 0 here because it is not part of this
        // key.
        final HashMap<String, TableInfo.Column> _columnsPhonicsResource = new HashMap<String, TableInfo.Column>(8);
        _columnsPhonicsResource.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonicsResource.put("plate", new TableInfo.Column("plate", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonicsResource.put("content", new TableInfo.Column("content", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonicsResource.put("template", new TableInfo.Column("template", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonicsResource.put("video_bak_url", new TableInfo.Column("video_bak_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonicsResource.put("video_url", new TableInfo.Column("video_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonicsResource.put("can_get_star_num", new TableInfo.Column("can_get_star_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonicsResource.put("zip_url", new TableInfo.Column("zip_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhonicsResource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhonicsResource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhonicsResource = new TableInfo("PhonicsResource", _columnsPhonicsResource, _foreignKeysPhonicsResource, _indicesPhonicsResource);
        final TableInfo _existingPhonicsResource = TableInfo.read(_db, "PhonicsResource");
        if (! _infoPhonicsResource.equals(_existingPhonicsResource)) {
          return new RoomOpenHelper.ValidationResult(false, "PhonicsResource(com.evdanix.module_library.db.entity.PhonicsResource).\n"
                  + " Expected:\n" + _infoPhonicsResource + "\n"
                  + " Found:\n" + _existingPhonicsResource);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "9a2f3bbf3440c8b2bb7de04b67d3125d", "90b4f8cc33a5bb8e85f1f561f66cd4c0");
    // The platform configuration reuses the context and file name from Room's configuration and
    // sets _openCallback as the callback, so the delegate's hooks run whenever the helper opens
    // the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from the Room configuration picks the helper implementation. RoomDatabase later
    // asks this helper for the database, which is when the open hooks above run.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text shadow tables and no views, so the
    // tracker watches only the three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables. A table left out here would not notify observers
    // when its rows change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AudioUploadTask","CommonResource","PhonicsResource");
  }

  /**
   * Double-checked locking: the fast path returns the cached DAO without locking. Inside the lock
   * the field is tested again, so two threads racing here still end up with one instance. Every
   * DAO receives this database, so all of them share its connection and transactions.
   */
  @Override
  public AudioUploadTaskDao getAudioUploadTaskDao() {
    if (_audioUploadTaskDao != null) {
      return _audioUploadTaskDao;
    } else {
      synchronized(this) {
        if(_audioUploadTaskDao == null) {
          _audioUploadTaskDao = new AudioUploadTaskDao_Impl(this);
        }
        return _audioUploadTaskDao;
      }
    }
  }

  /**
   * Same lazy, locked single-instance pattern as the AudioUploadTask getter.
   */
  @Override
  public CommonResourceDao getCommonResourceDataDao() {
    if (_commonResourceDao != null) {
      return _commonResourceDao;
    } else {
      synchronized(this) {
        if(_commonResourceDao == null) {
          _commonResourceDao = new CommonResourceDao_Impl(this);
        }
        return _commonResourceDao;
      }
    }
  }

  /**
   * Same lazy, locked single-instance pattern as the AudioUploadTask getter.
   */
  @Override
  public PhonicsResourceDao getPhonicsResourceDataDao() {
    if (_phonicsResourceDao != null) {
      return _phonicsResourceDao;
    } else {
      synchronized(this) {
        if(_phonicsResourceDao == null) {
          _phonicsResourceDao = new PhonicsResourceDao_Impl(this);
        }
        return _phonicsResourceDao;
      }
    }
  }
}
