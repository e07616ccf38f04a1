/*
 * Opens the app's SQLite database through Room with five tables: Call, Voicemail, Thread,
 * BlockedNumber and UserPermissions. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates, drops and checks those tables, then hands it to the configured open-helper factory.
 * When the database opens, onOpen stores the handle and starts the invalidation tracker that
 * watches the same five tables. Each DAO getter builds its implementation once, under a lock on
 * this database, and passes this database to it. A table added to the schema has to be added to
 * the create, drop, validate, tracker and clear lists, which are kept by hand.
 */
package com.rennotec.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.rennotec.data.dao.BlockedNumberDao;
import com.rennotec.data.dao.CallDao;
import com.rennotec.data.dao.SettingDao;
import com.rennotec.data.dao.ThreadDao;
import com.rennotec.data.dao.VoicemailDao;
import com.rennotec.data.dao.VoicemailDaoImpl;
import com.rennotec.data.dao.BlockedNumberDaoImpl;
import com.rennotec.data.dao.CallDaoImpl;
import com.rennotec.data.dao.ThreadDaoImpl;
import com.rennotec.data.dao.UserPermissionDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database for schema version 6. The abstract DAO methods of RennotecDatabase are
 * implemented here by the cached getters below.
 */
public final class RennotecDatabase_Impl extends RennotecDatabase {
  /**
   * Each DAO field is volatile because the getters read it outside the lock. Without volatile,
   * another thread could get a reference to an object whose construction it has not yet seen.
   */
  private volatile CallDao callDao;

  private volatile VoicemailDao voicemailDao;

  private volatile ThreadDao threadDao;

  private volatile BlockedNumberDao blockedNumberDao;

  private volatile SettingDao settingDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the SQL table names exactly, UserPermissions included, so the tracker
    // can follow writes to each of the five tables.
    return new InvalidationTracker(this, "Call","Voicemail","Thread","BlockedNumber","UserPermissions");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version. Room compares the two hash strings passed at the end of this
    // call with the one stored in room_master_table to spot a schema that changed without a
    // version bump.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree exactly with the Column entries in
        // validateMigration. For example, Call.callerCName is nullable here and declared with
        // notNull false there, while Voicemail.callerCName is NOT NULL in both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Call` (`id` INTEGER NOT NULL, `direction` TEXT NOT NULL, `duration` INTEGER NOT NULL, `date` TEXT NOT NULL, `callerCName` TEXT, `callerNumber` TEXT, `calledNumber` TEXT, `callResult` TEXT, `numberDialed` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Voicemail` (`id` INTEGER NOT NULL, `mailboxId` INTEGER NOT NULL, `date` TEXT NOT NULL, `length` INTEGER NOT NULL, `callerCName` TEXT NOT NULL, `callerNumber` TEXT NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Thread` (`conversationId` TEXT NOT NULL, `contactNumber` TEXT NOT NULL, `rennotecNumber` TEXT NOT NULL, `lastMessageAt` TEXT NOT NULL, `lastMessageHasAttachment` INTEGER NOT NULL, `last_message_body` TEXT NOT NULL, `last_message_read` INTEGER NOT NULL, `last_message_createdAtMicroSeconds` REAL NOT NULL, `last_message_emailAddress` TEXT, `last_message_rennotecNumber` TEXT NOT NULL, `last_message_contactNumber` TEXT NOT NULL, `last_message_direction` TEXT NOT NULL, `last_message_createdAt` TEXT NOT NULL, `last_message_updatedAt` TEXT NOT NULL, `last_message_id` TEXT NOT NULL, PRIMARY KEY(`conversationId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedNumber` (`id` TEXT NOT NULL, `number` TEXT NOT NULL, `isEnabled` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserPermissions` (`userId` TEXT NOT NULL, `accountBilling` TEXT NOT NULL, `accountUser` TEXT NOT NULL, `audioFile` TEXT NOT NULL, `blockedNumber` TEXT NOT NULL, `callMenu` TEXT NOT NULL, `extension` TEXT NOT NULL, `forwardingDevice` TEXT NOT NULL, `forwardingSchedule` TEXT NOT NULL, `hoursOfOperation` TEXT NOT NULL, `itemDid` TEXT NOT NULL, `textMessaging` TEXT NOT NULL, `vmbox` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written under row id 42 must equal the first hash string passed to
        // RoomOpenHelper at the end of this call. If they differ, Room treats the stored schema as
        // a different one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ffd2c5f3d68582f90df54657522c7e4b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables. room_master_table is left alone because
        // createAllTables overwrites its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `Call`");
        _db.execSQL("DROP TABLE IF EXISTS `Voicemail`");
        _db.execSQL("DROP TABLE IF EXISTS `Thread`");
        _db.execSQL("DROP TABLE IF EXISTS `BlockedNumber`");
        _db.execSQL("DROP TABLE IF EXISTS `UserPermissions`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null when no callbacks were registered, so the loop is guarded.
        // Callbacks run in list order.
        if (RennotecDatabase_Impl.this.mCallbacks != null) {
          int _size = RennotecDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RennotecDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is set up and before user callbacks run, so an
        // onOpen callback that uses this database finds it already assigned.
        RennotecDatabase_Impl.this.mDatabase = _db;
        // Ties the tracker from createInvalidationTracker to this connection so it can follow
        // writes to the five tables.
        RennotecDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (RennotecDatabase_Impl.this.mCallbacks != null) {
          int _size = RennotecDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RennotecDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations to this version and compares the expected shape of each of the five
      // tables with the one actually on disk.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table's expected shape is built in code and compared with what TableInfo.read
        // finds. The first table that differs throws an IllegalStateException carrying both
        // descriptions, and the tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsCall = new HashMap<String, TableInfo.Column>(9);
        // The last argument is the column's position in the primary key: 1 for the single key
        // column and 0 for every other column.
        _columnsCall.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCall.put("direction", new TableInfo.Column("direction", "TEXT", true, 0));
        _columnsCall.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsCall.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        _columnsCall.put("callerCName", new TableInfo.Column("callerCName", "TEXT", false, 0));
        _columnsCall.put("callerNumber", new TableInfo.Column("callerNumber", "TEXT", false, 0));
        _columnsCall.put("calledNumber", new TableInfo.Column("calledNumber", "TEXT", false, 0));
        _columnsCall.put("callResult", new TableInfo.Column("callResult", "TEXT", false, 0));
        _columnsCall.put("numberDialed", new TableInfo.Column("numberDialed", "TEXT", false, 0));
        // No foreign keys or indices are declared for any table, so each expected set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCall = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCall = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCall = new TableInfo("Call", _columnsCall, _foreignKeysCall, _indicesCall);
        final TableInfo _existingCall = TableInfo.read(_db, "Call");
        // Equality covers the table name and each column's type, NOT NULL flag and key position. A
        // migration that renames, retypes or changes the nullability of a column without matching
        // this map throws here.
        if (! _infoCall.equals(_existingCall)) {
          throw new IllegalStateException("Migration didn't properly handle Call(com.rennotec.rest.api.data.model.Call).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        final HashMap<String, TableInfo.Column> _columnsVoicemail = new HashMap<String, TableInfo.Column>(7);
        _columnsVoicemail.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVoicemail.put("mailboxId", new TableInfo.Column("mailboxId", "INTEGER", true, 0));
        _columnsVoicemail.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        _columnsVoicemail.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        // Unlike in the Call table, callerCName and callerNumber are required here, which matches
        // the NOT NULL columns created for Voicemail.
        _columnsVoicemail.put("callerCName", new TableInfo.Column("callerCName", "TEXT", true, 0));
        _columnsVoicemail.put("callerNumber", new TableInfo.Column("callerNumber", "TEXT", true, 0));
        _columnsVoicemail.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoicemail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoicemail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoicemail = new TableInfo("Voicemail", _columnsVoicemail, _foreignKeysVoicemail, _indicesVoicemail);
        final TableInfo _existingVoicemail = TableInfo.read(_db, "Voicemail");
        if (! _infoVoicemail.equals(_existingVoicemail)) {
          throw new IllegalStateException("Migration didn't properly handle Voicemail(com.rennotec.rest.api.data.model.Voicemail).\n"
                  + " Expected:\n" + _infoVoicemail + "\n"
                  + " Found:\n" + _existingVoicemail);
        }
        // Thread keeps a flattened copy of its last message in last_message_* columns beside its
        // own fields, 15 columns in all, with the TEXT conversationId as its key.
        final HashMap<String, TableInfo.Column> _columnsThread = new HashMap<String, TableInfo.Column>(15);
        _columnsThread.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 1));
        _columnsThread.put("contactNumber", new TableInfo.Column("contactNumber", "TEXT", true, 0));
        _columnsThread.put("rennotecNumber", new TableInfo.Column("rennotecNumber", "TEXT", true, 0));
        _columnsThread.put("lastMessageAt", new TableInfo.Column("lastMessageAt", "TEXT", true, 0));
        _columnsThread.put("lastMessageHasAttachment", new TableInfo.Column("lastMessageHasAttachment", "INTEGER", true, 0));
        _columnsThread.put("last_message_body", new TableInfo.Column("last_message_body", "TEXT", true, 0));
        _columnsThread.put("last_message_read", new TableInfo.Column("last_message_read", "INTEGER", true, 0));
        // This is the only REAL column in the schema, so it must stay REAL in both the CREATE
        // statement and this map.
        _columnsThread.put("last_message_createdAtMicroSeconds", new TableInfo.Column("last_message_createdAtMicroSeconds", "REAL", true, 0));
        // This is the only nullable Thread column; every other Thread column is declared non-null
        // in both places.
        _columnsThread.put("last_message_emailAddress", new TableInfo.Column("last_message_emailAddress", "TEXT", false, 0));
        _columnsThread.put("last_message_rennotecNumber", new TableInfo.Column("last_message_rennotecNumber", "TEXT", true, 0));
        _columnsThread.put("last_message_contactNumber", new TableInfo.Column("last_message_contactNumber", "TEXT", true, 0));
        _columnsThread.put("last_message_direction", new TableInfo.Column("last_message_direction", "TEXT", true, 0));
        _columnsThread.put("last_message_createdAt", new TableInfo.Column("last_message_createdAt", "TEXT", true, 0));
        _columnsThread.put("last_message_updatedAt", new TableInfo.Column("last_message_updatedAt", "TEXT", true, 0));
        _columnsThread.put("last_message_id", new TableInfo.Column("last_message_id", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThread = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThread = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThread = new TableInfo("Thread", _columnsThread, _foreignKeysThread, _indicesThread);
        final TableInfo _existingThread = TableInfo.read(_db, "Thread");
        if (! _infoThread.equals(_existingThread)) {
          throw new IllegalStateException("Migration didn't properly handle Thread(com.rennotec.rest.api.data.model.Thread).\n"
                  + " Expected:\n" + _infoThread + "\n"
                  + " Found:\n" + _existingThread);
        }
        final HashMap<String, TableInfo.Column> _columnsBlockedNumber = new HashMap<String, TableInfo.Column>(5);
        // BlockedNumber uses a TEXT id as its key, while Call and Voicemail use INTEGER ids.
        _columnsBlockedNumber.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsBlockedNumber.put("number", new TableInfo.Column("number", "TEXT", true, 0));
        _columnsBlockedNumber.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0));
        _columnsBlockedNumber.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0));
        _columnsBlockedNumber.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedNumber = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedNumber = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlockedNumber = new TableInfo("BlockedNumber", _columnsBlockedNumber, _foreignKeysBlockedNumber, _indicesBlockedNumber);
        final TableInfo _existingBlockedNumber = TableInfo.read(_db, "BlockedNumber");
        if (! _infoBlockedNumber.equals(_existingBlockedNumber)) {
          throw new IllegalStateException("Migration didn't properly handle BlockedNumber(com.rennotec.rest.api.data.model.BlockedNumber).\n"
                  + " Expected:\n" + _infoBlockedNumber + "\n"
                  + " Found:\n" + _existingBlockedNumber);
        }
        // UserPermissions has one row per userId, and every permission field is stored as non-null
        // TEXT.
        final HashMap<String, TableInfo.Column> _columnsUserPermissions = new HashMap<String, TableInfo.Column>(13);
        _columnsUserPermissions.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUserPermissions.put("accountBilling", new TableInfo.Column("accountBilling", "TEXT", true, 0));
        _columnsUserPermissions.put("accountUser", new TableInfo.Column("accountUser", "TEXT", true, 0));
        _columnsUserPermissions.put("audioFile", new TableInfo.Column("audioFile", "TEXT", true, 0));
        _columnsUserPermissions.put("blockedNumber", new TableInfo.Column("blockedNumber", "TEXT", true, 0));
        _columnsUserPermissions.put("callMenu", new TableInfo.Column("callMenu", "TEXT", true, 0));
        _columnsUserPermissions.put("extension", new TableInfo.Column("extension", "TEXT", true, 0));
        _columnsUserPermissions.put("forwardingDevice", new TableInfo.Column("forwardingDevice", "TEXT", true, 0));
        _columnsUserPermissions.put("forwardingSchedule", new TableInfo.Column("forwardingSchedule", "TEXT", true, 0));
        _columnsUserPermissions.put("hoursOfOperation", new TableInfo.Column("hoursOfOperation", "TEXT", true, 0));
        _columnsUserPermissions.put("itemDid", new TableInfo.Column("itemDid", "TEXT", true, 0));
        _columnsUserPermissions.put("textMessaging", new TableInfo.Column("textMessaging", "TEXT", true, 0));
        _columnsUserPermissions.put("vmbox", new TableInfo.Column("vmbox", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserPermissions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserPermissions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserPermissions = new TableInfo("UserPermissions", _columnsUserPermissions, _foreignKeysUserPermissions, _indicesUserPermissions);
        final TableInfo _existingUserPermissions = TableInfo.read(_db, "UserPermissions");
        if (! _infoUserPermissions.equals(_existingUserPermissions)) {
          throw new IllegalStateException("Migration didn't properly handle UserPermissions(com.rennotec.rest.api.data.model.UserPermissions).\n"
                  + " Expected:\n" + _infoUserPermissions + "\n"
                  + " Found:\n" + _existingUserPermissions);
        }
      }
    }, "ffd2c5f3d68582f90df54657522c7e4b", "5a894f99ed1eda96f1f022e19ef3e766");
    // The helper gets the database name from the configuration and the callback above, so the
    // create, open and validation steps run whenever the factory's helper opens the file.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    // The helper comes from the factory in the configuration rather than being built directly, so
    // whichever SQLite open-helper implementation was configured runs these callbacks.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }

  /**
   * Returns a BlockedNumberDaoImpl cached in blockedNumberDao. The unlocked check serves later calls, and
   * the locked re-check ensures only one instance is ever built.
   */
  @Override
  public BlockedNumberDao blockedNumberDao() {
    if (blockedNumberDao != null) {
      return blockedNumberDao;
    }
    synchronized(this) {
      if(blockedNumberDao == null) {
        blockedNumberDao = new BlockedNumberDaoImpl(this);
      }
      return blockedNumberDao;
    }
  }

  /**
   * Uses the same lazy, lock-guarded caching as blockedNumberDao. The first caller builds
   * CallDaoImpl, and every later caller gets that same instance.
   */
  @Override
  public CallDao callDao() {
    if (callDao != null) {
      return callDao;
    }
    synchronized(this) {
      if(callDao == null) {
        callDao = new CallDaoImpl(this);
      }
      return callDao;
    }
  }

  /**
   * Caches one ThreadDaoImpl the same way. All DAO getters lock on this database object, so a
   * first call to one getter can briefly wait while another getter builds its DAO.
   */
  @Override
  public ThreadDao threadDao() {
    if (threadDao != null) {
      return threadDao;
    }
    synchronized(this) {
      if(threadDao == null) {
        threadDao = new ThreadDaoImpl(this);
      }
      return threadDao;
    }
  }

  @Override
  public SettingDao settingDao() {
    if (settingDao != null) {
      return settingDao;
    }
    synchronized(this) {
      if(settingDao == null) {
        // UserPermissionDaoImpl is stored as a SettingDao in settingDao, and every call to
        // this getter returns that one instance.
        settingDao = new UserPermissionDaoImpl(this);
      }
      return settingDao;
    }
  }

  @Override
  public VoicemailDao voicemailDao() {
    if (voicemailDao != null) {
      return voicemailDao;
    }
    synchronized(this) {
      if(voicemailDao == null) {
        // VoicemailDaoImpl is cached in voicemailDao, and this getter returns it.
        voicemailDao = new VoicemailDaoImpl(this);
      }
      return voicemailDao;
    }
  }

  /**
   * Deletes every row from the five entity tables but keeps the tables themselves and
   * room_master_table, so the schema and its stored hash stay in place.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes below are blocking writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All the deletes share one transaction, so a failure partway through leaves every table as
      // it was.
      super.beginTransaction();
      // This list has to name the same five tables as createAllTables. A table left out here would
      // keep its rows after a clear.
      for (String table : new String[] {"Call", "Voicemail", "Thread", "BlockedNumber", "UserPermissions"}) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      // Marks the transaction for commit only after every DELETE has succeeded.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction always ends. It commits only if
      // setTransactionSuccessful ran; if any DELETE throws, that call is skipped and the work is
      // rolled back.
      super.endTransaction();
    }
  }
}
