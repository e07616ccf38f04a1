/*
 * Backs BlockedNumberDao with SQL run through a RoomDatabase. The constructor prepares an insert
 * adapter and a reusable delete statement once, and keeps them for the life of the object. insert
 * and deleteAll run those inside a transaction. findByNumber builds a pooled one-argument query,
 * maps the first matching row into a BlockedNumber, and always closes the cursor and frees the
 * query in a finally block. Booleans are stored as 1 or 0, and nullable strings bind as SQL NULL.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rennotec.api.model.BlockedNumber;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlockedNumberDaoImpl implements BlockedNumberDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBlockedNumber;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BlockedNumberDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    __insertionAdapterOfBlockedNumber = new EntityInsertionAdapter<BlockedNumber>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a key or unique constraint is replaced instead of failing the
        // insert. Placeholder positions 1 to 5 match the bind calls below in order.
        return "INSERT OR REPLACE INTO `BlockedNumber`(`id`,`number`,`isEnabled`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedNumber value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        final int _tmp;
        // isEnabled is stored as an integer: true binds 1 and false binds 0. findByNumber reads
        // any nonzero value back as true.
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getCreatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUpdatedAt());
        }
      }
    };
    __preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table names regardless of case, so this empties the same table the insert
        // writes to.
        final String _query = "DELETE FROM blockedNumber";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // The compiled statement is shared between calls. Each acquire must be paired with release,
    // which the finally block does so that a failed delete still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // If the update throws, this line is skipped and endTransaction rolls the delete back,
      // leaving the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insert(BlockedNumber blockedNumber) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedNumber.insert(blockedNumber);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BlockedNumber findByNumber(String number) {
    final String _sql = "SELECT * FROM blockedNumber WHERE number = ?";
    // The pooled query is sized for exactly one placeholder. It is released only after the cursor
    // built from it has closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds SQL NULL, and number = NULL is never true, so the lookup then returns
    // null.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfIsEnabled = _cursor.getColumnIndexOrThrow("isEnabled");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final BlockedNumber _result;
      // Only the first row is read. The query has no ORDER BY, so which row is returned among rows
      // with the same number is not fixed.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final boolean _tmpIsEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
        _tmpIsEnabled = _tmp != 0;
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _result = new BlockedNumber(_tmpId,_tmpNumber,_tmpIsEnabled,_tmpCreatedAt,_tmpUpdatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
