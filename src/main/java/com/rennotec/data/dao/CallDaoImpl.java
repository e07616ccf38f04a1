/*
 * Implements CallDao against a RoomDatabase, writing and reading rows of the call table. The
 * constructor builds one insertion adapter and one shared delete statement and keeps them in
 * fields. Writes run inside a transaction, so a failure rolls them back. Each read acquires a
 * pooled query sized to its placeholders, binds arguments in placeholder order with NULL for null
 * strings, and opens a cursor. It then maps the rows, or a single count, and closes the cursor
 * before releasing the query in finally. The four row-reading methods share the same
 * column-to-constructor mapping, so a schema change must touch each of them.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rennotec.api.model.Call;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallDaoImpl implements CallDao {
  // Every statement, query and transaction in this class runs through this database.
  private final RoomDatabase __db;

  // Raw-typed adapter whose SQL and binding are supplied in the constructor. insert is the only
  // method that calls it.
  private final EntityInsertionAdapter __insertionAdapterOfCall;

  // Compiled once and reused across deleteAll calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CallDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCall = new EntityInsertionAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        // On a key or unique conflict the existing row is removed and the new one written, so
        // inserting a Call whose key is already stored overwrites that row instead of throwing.
        return "INSERT OR REPLACE INTO `Call`(`id`,`direction`,`duration`,`date`,`callerCName`,`callerNumber`,`calledNumber`,`callResult`,`numberDialed`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        // Bind positions must follow the column list above. Position 1 is id, 2 is the direction
        // column fed from getType, and so on to numberDialed at 9.
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        // id and duration are bound with bindLong and have no null branch. Each other column binds
        // NULL when its getter returns null.
        stmt.bindLong(3, value.getDuration());
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        if (value.getCallerCName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCallerCName());
        }
        if (value.getCallerNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCallerNumber());
        }
        if (value.getCalledNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCalledNumber());
        }
        if (value.getCallResult() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCallResult());
        }
        if (value.getNumberDialed() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNumberDialed());
        }
      }
    };
    // The following adapters are built but never used by this DAO
    new EntityInsertionAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Call`(`id`,`direction`,`duration`,`date`,`callerCName`,`callerNumber`,`calledNumber`,`callResult`,`numberDialed`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getDuration());
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        if (value.getCallerCName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCallerCName());
        }
        if (value.getCallerNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCallerNumber());
        }
        if (value.getCalledNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCalledNumber());
        }
        if (value.getCallResult() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCallResult());
        }
        if (value.getNumberDialed() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNumberDialed());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Call` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Call` SET `id` = ?,`direction` = ?,`duration` = ?,`date` = ?,`callerCName` = ?,`callerNumber` = ?,`calledNumber` = ?,`callResult` = ?,`numberDialed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getDuration());
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        if (value.getCallerCName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCallerCName());
        }
        if (value.getCallerNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCallerNumber());
        }
        if (value.getCalledNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCalledNumber());
        }
        if (value.getCallResult() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCallResult());
        }
        if (value.getNumberDialed() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNumberDialed());
        }
        // Position 10 fills the WHERE clause, so the row is located by the same id that position 1
        // writes back.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table names regardless of case, so this empties the `Call` table that the
        // insert adapter writes.
        final String _query = "DELETE FROM call";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Each acquire of the shared statement must be matched by release. The finally block does this
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // If the delete throws, this is skipped and endTransaction rolls back, so the table stays as
      // it was.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Call> getAll() {
    // date holds strings, so the sort follows text order of the stored values. Newest-first holds
    // only when those strings sort as text in time order.
    final String _sql = "SELECT * FROM call ORDER BY date desc";
    // The query has no placeholders, so nothing is bound before querying.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so these
      // names must match the table's columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfCalledNumber = _cursor.getColumnIndexOrThrow("calledNumber");
      final int _cursorIndexOfCallResult = _cursor.getColumnIndexOrThrow("callResult");
      final int _cursorIndexOfNumberDialed = _cursor.getColumnIndexOrThrow("numberDialed");
      // Presized to the row count. An empty table yields an empty list, never null.
      final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Call _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDirection;
        // The direction column fills the second constructor argument, the same slot that insert
        // reads from getType.
        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpCallerCName;
        _tmpCallerCName = _cursor.getString(_cursorIndexOfCallerCName);
        final String _tmpCallerNumber;
        _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
        final String _tmpCalledNumber;
        _tmpCalledNumber = _cursor.getString(_cursorIndexOfCalledNumber);
        final String _tmpCallResult;
        _tmpCallResult = _cursor.getString(_cursorIndexOfCallResult);
        final String _tmpNumberDialed;
        _tmpNumberDialed = _cursor.getString(_cursorIndexOfNumberDialed);
        // Argument order mirrors the insert bind order, from id through numberDialed.
        _item = new Call(_tmpId,_tmpDirection,_tmpDuration,_tmpDate,_tmpCallerCName,_tmpCallerNumber,_tmpCalledNumber,_tmpCallResult,_tmpNumberDialed);
        _result.add(_item);
      }
      // Rows are appended in cursor order, so the list keeps the date-descending order of the
      // query.
      return _result;
    } finally {
      _cursor.close();
      // Released only after the cursor built from this query has closed.
      _statement.release();
    }
  }

  @Override
  public int countByStatus(String status, String status2) {
    // Counts rows whose callResult equals either argument, so passing the same value twice counts
    // a single status. A null argument binds NULL, and callResult = NULL never matches, so that
    // half adds nothing.
    final String _sql = "SELECT count(*) FROM call where callResult = ? or callResult = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (status2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status2);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate with no GROUP BY returns one row, so the zero fallback only covers a cursor
      // with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByPeerAndNumberDialed(String contactNumber, String numberDialed) {
    // Counts calls in which the contact is the caller or the called party, and numberDialed
    // matches in either case.
    final String _sql = "SELECT count(*) FROM call WHERE (callerNumber = ? AND numberDialed = ?) OR (calledNumber = ? AND numberDialed = ?) ORDER BY date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // contactNumber fills placeholders 1 and 3, and numberDialed fills 2 and 4, so the same pair
    // is tested against both the caller and called columns.
    int _argIndex = 1;
    if (contactNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactNumber);
    }
    _argIndex = 2;
    if (numberDialed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, numberDialed);
    }
    _argIndex = 3;
    if (contactNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactNumber);
    }
    _argIndex = 4;
    if (numberDialed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, numberDialed);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByStatusSince(String status, String status2, String date) {
    // date > ? compares the bound string with the stored date strings, so only rows later in text
    // order count. A null date binds NULL, and the comparison never holds, giving 0.
    final String _sql = "SELECT count(*) FROM call where (callResult = ? or callResult = ?) and date > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (status2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status2);
    }
    // The date is the third placeholder, after the two status values; acquire was sized to 3 to
    // match.
    _argIndex = 3;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(Call call) {
    // Wraps the adapter's insert so the write commits only if setTransactionSuccessful is reached.
    // An exception rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCall.insert(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Call> getRecentCallsWith(String number, int limit) {
    // Returns up to limit calls in which number is either the caller or the called party, ordered
    // by date string descending.
    final String _sql = "SELECT * FROM call WHERE (callerNumber = ?) OR (calledNumber = ?) ORDER BY date desc LIMIT ?";
    // Three placeholders: number fills 1 and 2, and limit fills 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 2;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 3;
    // LIMIT is bound as an integer. A limit of 0 gives an empty list, and in SQLite a negative
    // limit means no upper bound.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfCalledNumber = _cursor.getColumnIndexOrThrow("calledNumber");
      final int _cursorIndexOfCallResult = _cursor.getColumnIndexOrThrow("callResult");
      final int _cursorIndexOfNumberDialed = _cursor.getColumnIndexOrThrow("numberDialed");
      final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Call _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDirection;
        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpCallerCName;
        _tmpCallerCName = _cursor.getString(_cursorIndexOfCallerCName);
        final String _tmpCallerNumber;
        _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
        final String _tmpCalledNumber;
        _tmpCalledNumber = _cursor.getString(_cursorIndexOfCalledNumber);
        final String _tmpCallResult;
        _tmpCallResult = _cursor.getString(_cursorIndexOfCallResult);
        final String _tmpNumberDialed;
        _tmpNumberDialed = _cursor.getString(_cursorIndexOfNumberDialed);
        _item = new Call(_tmpId,_tmpDirection,_tmpDuration,_tmpDate,_tmpCallerCName,_tmpCallerNumber,_tmpCalledNumber,_tmpCallResult,_tmpNumberDialed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countCallsWith(String number) {
    // Uses the same match as getRecentCallsWith but has no limit, so the count can exceed the size
    // of any list that method returns.
    final String _sql = "SELECT count(*) FROM call WHERE (callerNumber = ?) OR (calledNumber = ?) ORDER BY date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 2;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // Returns the single count(*) value, or 0 if the cursor has no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Call> getCallsByNumberDialed(String numberDialed) {
    // Exact match on numberDialed. A null argument returns an empty list because = NULL never
    // holds.
    final String _sql = "SELECT * FROM call WHERE numberDialed = ? ORDER BY date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (numberDialed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, numberDialed);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfCalledNumber = _cursor.getColumnIndexOrThrow("calledNumber");
      final int _cursorIndexOfCallResult = _cursor.getColumnIndexOrThrow("callResult");
      final int _cursorIndexOfNumberDialed = _cursor.getColumnIndexOrThrow("numberDialed");
      // Presized from the cursor's row count. No match yields an empty list, not null.
      final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Call _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDirection;
        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpCallerCName;
        _tmpCallerCName = _cursor.getString(_cursorIndexOfCallerCName);
        final String _tmpCallerNumber;
        _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
        final String _tmpCalledNumber;
        _tmpCalledNumber = _cursor.getString(_cursorIndexOfCalledNumber);
        final String _tmpCallResult;
        _tmpCallResult = _cursor.getString(_cursorIndexOfCallResult);
        final String _tmpNumberDialed;
        _tmpNumberDialed = _cursor.getString(_cursorIndexOfNumberDialed);
        _item = new Call(_tmpId,_tmpDirection,_tmpDuration,_tmpDate,_tmpCallerCName,_tmpCallerNumber,_tmpCalledNumber,_tmpCallResult,_tmpNumberDialed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Call> getRecentCallsForNumberDialed(String contactNumber, String numberDialed,
      int limit) {
    // Combines the pair filter of countByPeerAndNumberDialed with a limit. With limit 5 and twelve
    // matching rows, the five with the greatest date strings come back, in descending order.
    final String _sql = "SELECT * FROM call WHERE (callerNumber = ? AND numberDialed = ?) OR (calledNumber = ? AND numberDialed = ?) ORDER BY date desc LIMIT ?";
    // Five placeholders: the contact at 1 and 3, numberDialed at 2 and 4, and limit at 5. The
    // count passed to acquire must equal this.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (contactNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactNumber);
    }
    _argIndex = 2;
    if (numberDialed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, numberDialed);
    }
    _argIndex = 3;
    if (contactNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactNumber);
    }
    _argIndex = 4;
    if (numberDialed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, numberDialed);
    }
    _argIndex = 5;
    // The limit is bound last, matching the final placeholder. The CallDaoDefaults bridge passes 5
    // here when bit 4 is set.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfCalledNumber = _cursor.getColumnIndexOrThrow("calledNumber");
      final int _cursorIndexOfCallResult = _cursor.getColumnIndexOrThrow("callResult");
      final int _cursorIndexOfNumberDialed = _cursor.getColumnIndexOrThrow("numberDialed");
      final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Call _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDirection;
        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpCallerCName;
        _tmpCallerCName = _cursor.getString(_cursorIndexOfCallerCName);
        final String _tmpCallerNumber;
        _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
        final String _tmpCalledNumber;
        _tmpCalledNumber = _cursor.getString(_cursorIndexOfCalledNumber);
        final String _tmpCallResult;
        _tmpCallResult = _cursor.getString(_cursorIndexOfCallResult);
        final String _tmpNumberDialed;
        _tmpNumberDialed = _cursor.getString(_cursorIndexOfNumberDialed);
        // The same nine-column mapping as the other list methods. Changing the Call constructor
        // means updating all four of them.
        _item = new Call(_tmpId,_tmpDirection,_tmpDuration,_tmpDate,_tmpCallerCName,_tmpCallerNumber,_tmpCalledNumber,_tmpCallResult,_tmpNumberDialed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to its pool. It must not be reused after this point.
      _statement.release();
    }
  }
}
