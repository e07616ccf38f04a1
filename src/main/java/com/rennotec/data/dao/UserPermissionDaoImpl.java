/*
 * Stores and reads UserPermissions rows through Room, using statements that the constructor builds
 * once and the three overridden methods reuse. The insertion adapter copies thirteen nullable
 * strings into bind positions 1 to 13, and findByKey reads the same thirteen columns back by name
 * into the UserPermissions constructor. save and deleteAll each run their single statement inside
 * a transaction on __db, which commits only if the statement returns without throwing. findByKey
 * returns at most one object and returns null when no row matches.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import com.rennotec.api.model.UserPermissions;

public final class UserPermissionDaoImpl implements SettingDao {
   /**
    * Every adapter, query and transaction in this class runs against this database, and each
    * adapter is handed it so its statement is built there.
    */
   private final androidx.room.RoomDatabase __db;
   /**
    * Under INSERT OR REPLACE, a row that conflicts on a unique or primary key constraint is
    * replaced instead of raising an error, so save also overwrites an existing row.
    */
   private final androidx.room.EntityInsertionAdapter<UserPermissions> __insertionAdapterOfUserPermissions;
   /**
    * Cached DELETE statement used by deleteAll; each acquire must be matched by a release so the
    * statement can be handed out again.
    */
   private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

   public UserPermissionDaoImpl(androidx.room.RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfUserPermissions = new androidx.room.EntityInsertionAdapter<UserPermissions>(__db) {
         @Override
         public String createQuery() {
            // This column list fixes bind positions 1 to 13 used in bind. Adding or reordering a
            // column means renumbering every bind below to match.
            return "INSERT OR REPLACE INTO `UserPermissions`(`userId`,`accountBilling`,`accountUser`,`audioFile`,`blockedNumber`,`callMenu`,`extension`,`forwardingDevice`,`forwardingSchedule`,`hoursOfOperation`,`itemDid`,`textMessaging`,`vmbox`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, UserPermissions value) {
            // Each getter is checked for null first because bindString does not accept null; a
            // null field is stored as SQL NULL instead.
            if (value.getUserId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getUserId());
            }

            if (value.getAccountBilling() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getAccountBilling());
            }

            if (value.getAccountUser() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getAccountUser());
            }

            if (value.getAudioFile() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getAudioFile());
            }

            if (value.getBlockedNumber() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getBlockedNumber());
            }

            if (value.getCallMenu() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.getCallMenu());
            }

            if (value.getExtension() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getExtension());
            }

            if (value.getForwardingDevice() == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindString(8, value.getForwardingDevice());
            }

            if (value.getForwardingSchedule() == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.getForwardingSchedule());
            }

            if (value.getHoursOfOperation() == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindString(10, value.getHoursOfOperation());
            }

            if (value.getItemDid() == null) {
               stmt.bindNull(11);
            } else {
               stmt.bindString(11, value.getItemDid());
            }

            if (value.getTextMessaging() == null) {
               stmt.bindNull(12);
            } else {
               stmt.bindString(12, value.getTextMessaging());
            }

            if (value.getVmbox() == null) {
               stmt.bindNull(13);
            } else {
               stmt.bindString(13, value.getVmbox());
            }

         }
      };
      // The lowercase table name still reaches `UserPermissions` because SQLite table names are
      // not case sensitive.
      this.__preparedStmtOfDeleteAll = new androidx.room.SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM userpermissions";
         }
      };
   }

   /**
    * A null key is bound as NULL, and userId = NULL is never true in SQL, so findByKey(null)
    * returns null even if a row with a null userId exists.
    */
   @Override
   public UserPermissions findByKey(String key) {
      androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM userpermissions WHERE userId = ?", 1);
      if (key == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, key);
      }

      Cursor _cursor = this.__db.query(_statement);

      try {
         // Column positions are looked up by name once, before any row is read;
         // getColumnIndexOrThrow throws if the table lacks any of the thirteen columns.
         int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
         int _cursorIndexOfAccountBilling = _cursor.getColumnIndexOrThrow("accountBilling");
         int _cursorIndexOfAccountUser = _cursor.getColumnIndexOrThrow("accountUser");
         int _cursorIndexOfAudioFile = _cursor.getColumnIndexOrThrow("audioFile");
         int _cursorIndexOfBlockedNumber = _cursor.getColumnIndexOrThrow("blockedNumber");
         int _cursorIndexOfCallMenu = _cursor.getColumnIndexOrThrow("callMenu");
         int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
         int _cursorIndexOfForwardingDevice = _cursor.getColumnIndexOrThrow("forwardingDevice");
         int _cursorIndexOfForwardingSchedule = _cursor.getColumnIndexOrThrow("forwardingSchedule");
         int _cursorIndexOfHoursOfOperation = _cursor.getColumnIndexOrThrow("hoursOfOperation");
         int _cursorIndexOfItemDid = _cursor.getColumnIndexOrThrow("itemDid");
         int _cursorIndexOfTextMessaging = _cursor.getColumnIndexOrThrow("textMessaging");
         int _cursorIndexOfVmbox = _cursor.getColumnIndexOrThrow("vmbox");
         UserPermissions _result;
         // Only the first row is read and any further matches are ignored; an empty cursor gives
         // null, so findByKey("u1") with no stored row returns null.
         if (_cursor.moveToFirst()) {
            String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            String _tmpAccountBilling = _cursor.getString(_cursorIndexOfAccountBilling);
            String _tmpAccountUser = _cursor.getString(_cursorIndexOfAccountUser);
            String _tmpAudioFile = _cursor.getString(_cursorIndexOfAudioFile);
            String _tmpBlockedNumber = _cursor.getString(_cursorIndexOfBlockedNumber);
            String _tmpCallMenu = _cursor.getString(_cursorIndexOfCallMenu);
            String _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            String _tmpForwardingDevice = _cursor.getString(_cursorIndexOfForwardingDevice);
            String _tmpForwardingSchedule = _cursor.getString(_cursorIndexOfForwardingSchedule);
            String _tmpHoursOfOperation = _cursor.getString(_cursorIndexOfHoursOfOperation);
            String _tmpItemDid = _cursor.getString(_cursorIndexOfItemDid);
            String _tmpTextMessaging = _cursor.getString(_cursorIndexOfTextMessaging);
            String _tmpVmbox = _cursor.getString(_cursorIndexOfVmbox);
            // Values are passed by position, so the argument order must match the constructor's
            // parameter order; swapping two here would silently swap those fields.
            _result = new UserPermissions(_tmpUserId, _tmpAccountBilling, _tmpAccountUser, _tmpAudioFile, _tmpBlockedNumber, _tmpCallMenu, _tmpExtension, _tmpForwardingDevice, _tmpForwardingSchedule, _tmpHoursOfOperation, _tmpItemDid, _tmpTextMessaging, _tmpVmbox);
         } else {
            _result = null;
         }

         return _result;
      } finally {
         // Runs even when reading throws; release hands the RoomSQLiteQuery back to Room's pool,
         // so it must not be touched after this.
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Writes through the INSERT OR REPLACE adapter. The call after insert is reached only when the
    * insert did not throw, while the call in finally runs either way.
    */
   @Override
   public void save(UserPermissions userPermission) {
      // Without setTransactionSuccessful, endTransaction rolls back, so an insert that throws
      // leaves the table unchanged.
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfUserPermissions.insert(userPermission);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void deleteAll() {
      // The statement is acquired before the transaction begins and released only after it ends,
      // so it is held for the whole delete.
      final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
      this.__db.beginTransaction();
      try {
         // Removes every row whatever its userId; on an empty table it deletes zero rows and the
         // transaction still commits.
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteAll.release(_stmt);
      }
   }
}
