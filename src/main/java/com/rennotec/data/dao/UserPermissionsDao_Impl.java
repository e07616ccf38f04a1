/*
 * Stores and looks up UserPermissions rows in the Room SQLite database. The constructor binds two
 * reusable statements to the given database: an insert-or-replace adapter used by upsert, and a
 * delete-everything statement used by deleteAll. Both write methods run inside a transaction that
 * commits only when setTransactionSuccessful is reached. getPermissions reads at most one row
 * back, found by userId, and maps its thirteen text columns, matched by name, into a new
 * UserPermissions. It returns null when no row matches.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rennotec.rest.api.data.model.UserPermissions;

/**
 * The adapter fields are declared with raw types, so calls on them raise unchecked warnings, which
 * this annotation silences.
 */
@SuppressWarnings("unchecked")
public final class UserPermissionsDao_Impl implements UserPermissionsDao {
  /**
   * Every statement and transaction in this class runs on this one database handle.
   */
  private final RoomDatabase __db;

  /**
   * This adapter turns a UserPermissions into an INSERT OR REPLACE statement. A row that conflicts
   * on a key or unique constraint is replaced rather than causing an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserPermissions;

  /**
   * This is one prepared DELETE that is reused across calls. Each acquire must be matched by a
   * release so that later calls can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserPermissionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserPermissions = new EntityInsertionAdapter<UserPermissions>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions used by bind. For example,
        // accountBilling is the second column, so it is bound at index 2. Reordering columns
        // requires renumbering every bind call.
        return "INSERT OR REPLACE INTO `UserPermissions`(`userId`,`accountBilling`,`accountUser`,`audioFile`,`blockedNumber`,`callMenu`,`extension`,`forwardingDevice`,`forwardingSchedule`,`hoursOfOperation`,`itemDid`,`textMessaging`,`vmbox`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserPermissions value) {
        // bindString does not accept null, so each nullable field is bound as SQL NULL instead.
        // The same pattern repeats for all thirteen columns, at indexes 1 to 13.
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
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row. The lowercase table name still matches
        // UserPermissions because SQLite compares table names case-insensitively.
        final String _query = "DELETE FROM userpermissions";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final UserPermissions user) {
    // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserPermissions.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. This returns it for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public UserPermissions getPermissions(final String id) {
    final String _sql = "SELECT * FROM userpermissions WHERE userId = ?";
    // The pooled query is sized for one bind argument, matching the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL. Because `userId = NULL` is never true in SQL, a null id always
    // yields no row and a null result.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before any row is read, so the order of
      // columns returned by SELECT * does not matter. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfAccountBilling = _cursor.getColumnIndexOrThrow("accountBilling");
      final int _cursorIndexOfAccountUser = _cursor.getColumnIndexOrThrow("accountUser");
      final int _cursorIndexOfAudioFile = _cursor.getColumnIndexOrThrow("audioFile");
      final int _cursorIndexOfBlockedNumber = _cursor.getColumnIndexOrThrow("blockedNumber");
      final int _cursorIndexOfCallMenu = _cursor.getColumnIndexOrThrow("callMenu");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfForwardingDevice = _cursor.getColumnIndexOrThrow("forwardingDevice");
      final int _cursorIndexOfForwardingSchedule = _cursor.getColumnIndexOrThrow("forwardingSchedule");
      final int _cursorIndexOfHoursOfOperation = _cursor.getColumnIndexOrThrow("hoursOfOperation");
      final int _cursorIndexOfItemDid = _cursor.getColumnIndexOrThrow("itemDid");
      final int _cursorIndexOfTextMessaging = _cursor.getColumnIndexOrThrow("textMessaging");
      final int _cursorIndexOfVmbox = _cursor.getColumnIndexOrThrow("vmbox");
      final UserPermissions _result;
      // Only the first matching row is read, and any further rows are ignored. An empty cursor
      // falls through to the null result.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpAccountBilling;
        _tmpAccountBilling = _cursor.getString(_cursorIndexOfAccountBilling);
        final String _tmpAccountUser;
        _tmpAccountUser = _cursor.getString(_cursorIndexOfAccountUser);
        final String _tmpAudioFile;
        _tmpAudioFile = _cursor.getString(_cursorIndexOfAudioFile);
        final String _tmpBlockedNumber;
        _tmpBlockedNumber = _cursor.getString(_cursorIndexOfBlockedNumber);
        final String _tmpCallMenu;
        _tmpCallMenu = _cursor.getString(_cursorIndexOfCallMenu);
        final String _tmpExtension;
        _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        final String _tmpForwardingDevice;
        _tmpForwardingDevice = _cursor.getString(_cursorIndexOfForwardingDevice);
        final String _tmpForwardingSchedule;
        _tmpForwardingSchedule = _cursor.getString(_cursorIndexOfForwardingSchedule);
        final String _tmpHoursOfOperation;
        _tmpHoursOfOperation = _cursor.getString(_cursorIndexOfHoursOfOperation);
        final String _tmpItemDid;
        _tmpItemDid = _cursor.getString(_cursorIndexOfItemDid);
        final String _tmpTextMessaging;
        _tmpTextMessaging = _cursor.getString(_cursorIndexOfTextMessaging);
        final String _tmpVmbox;
        _tmpVmbox = _cursor.getString(_cursorIndexOfVmbox);
        _result = new UserPermissions(_tmpUserId,_tmpAccountBilling,_tmpAccountUser,_tmpAudioFile,_tmpBlockedNumber,_tmpCallMenu,_tmpExtension,_tmpForwardingDevice,_tmpForwardingSchedule,_tmpHoursOfOperation,_tmpItemDid,_tmpTextMessaging,_tmpVmbox);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query is returned to its pool on every path, including when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
