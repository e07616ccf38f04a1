/*
 * Stores and reads Call records in the SQLite table `Call` through Room's RoomDatabase,
 * implementing CallDao. The constructor builds five reusable statement helpers on the same
 * database: an insert-or-replace adapter, an insert-or-abort adapter, a delete-by-id adapter, an
 * update-by-id adapter and a shared whole-table delete. Each write method runs its helper between
 * beginTransaction, setTransactionSuccessful and endTransaction, so an exception skips the success
 * mark and the work is rolled back. Each read method acquires a RoomSQLiteQuery, binds arguments
 * by position, runs it, and either maps every row to a new Call in a fixed nine-column order or
 * reads one count. It then closes the cursor and releases the query in a finally block.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rennotec.rest.api.data.model.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method goes through the single database handle given to the constructor, so all of them
 * share its connection and transaction state.
 */
public final class CallDao_Impl implements CallDao {
  /**
   * Owner of transactions and queries; each adapter below is also created against this same
   * instance, so their statements join the transactions opened here.
   */
  private final RoomDatabase __db;

  /**
   * Used only by upsert: with REPLACE conflict resolution, a new row that collides with an
   * existing row on a unique or primary key deletes the old row and writes the new one instead of
   * failing.
   */
  private final EntityInsertionAdapter __upsertionAdapterOfCall;

  /**
   * Used only by insertAll: with ABORT, a collision makes the statement throw, and because
   * setTransactionSuccessful is then skipped, rows already inserted in the same call are rolled
   * back too.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCall;

  /**
   * Used only by delete; it matches rows by id alone, so the other fields of the passed Call do
   * not affect which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCall;

  /**
   * Used only by update; it rewrites all nine columns of the row whose id equals the Call's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCall;

  /**
   * Used only by deleteAll; a SharedSQLiteStatement is compiled once and handed out through
   * acquire and release so repeated calls reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CallDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfCall = new EntityInsertionAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the placeholder positions, so bind indices 1 to 9 below must
        // follow exactly this order; adding a column means changing both the list and every bind
        // method.
        return "INSERT OR REPLACE INTO `Call`(`id`,`direction`,`duration`,`date`,`callerCName`,`callerNumber`,`calledNumber`,`callResult`,`numberDialed`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        // id and duration are bound with bindLong and no null branch, unlike the text columns, so
        // their getters must always yield a number.
        stmt.bindLong(1, value.getId());
        // bindString does not take null, so every text column branches: a null field is stored as
        // SQL NULL rather than failing the bind.
        if (value.getDirection() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDirection());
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
    // Binding is identical to the upsert adapter; only the conflict clause in the SQL differs, so
    // both bind methods must be kept in step when the table changes.
    this.__insertionAdapterOfCall = new EntityInsertionAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Call`(`id`,`direction`,`duration`,`date`,`callerCName`,`callerNumber`,`calledNumber`,`callResult`,`numberDialed`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        stmt.bindLong(1, value.getId());
        if (value.getDirection() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDirection());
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
    // Only placeholder 1 exists here, so only the id is bound.
    this.__deletionAdapterOfCall = new EntityDeletionOrUpdateAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Call` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCall = new EntityDeletionOrUpdateAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine SET values followed by the id in the WHERE clause, which is why
        // bind writes the id twice.
        return "UPDATE OR ABORT `Call` SET `id` = ?,`direction` = ?,`duration` = ?,`date` = ?,`callerCName` = ?,`callerNumber` = ?,`calledNumber` = ?,`callResult` = ?,`numberDialed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        stmt.bindLong(1, value.getId());
        if (value.getDirection() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDirection());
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
        // Index 10 is the WHERE id, taken from the same getter as index 1; for a Call with id 7
        // the statement becomes SET id = 7 ... WHERE id = 7, so this path can never move a row to
        // a new id.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table names without regard to case, so the lowercase `call` here and in
        // the queries below names the same table as the quoted `Call` in the adapters.
        final String _query = "DELETE FROM call";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final Call call) {
    __db.beginTransaction();
    try {
      __upsertionAdapterOfCall.insert(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Call... calls) {
    __db.beginTransaction();
    try {
      // The varargs array is inserted row by row inside one transaction; an empty array inserts
      // nothing and commits an empty transaction, and any collision undoes the whole batch.
      __insertionAdapterOfCall.insert(calls);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Call call) {
    __db.beginTransaction();
    try {
      // The count of affected rows that handle returns is ignored, so deleting a Call whose id is
      // not stored does nothing and raises no error.
      __deletionAdapterOfCall.handle(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Call call) {
    __db.beginTransaction();
    try {
      // Like delete, an id with no stored row changes nothing; unlike upsert, update never inserts
      // a missing row.
      __updateAdapterOfCall.handle(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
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
  public List<Call> getAll() {
    // Dates are stored as text, so `ORDER BY date desc` compares strings character by character;
    // newest-first holds only if the stored format sorts in time order as text, since for example
    // "9:00" sorts above "10:00".
    final String _sql = "SELECT * FROM call ORDER BY date desc";
    // The 0 is the number of placeholders in the SQL; a mismatch with the placeholders actually
    // present would leave arguments unbound or out of range.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the row loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks any of the nine names, instead of reading a
      // wrong column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfCalledNumber = _cursor.getColumnIndexOrThrow("calledNumber");
      final int _cursorIndexOfCallResult = _cursor.getColumnIndexOrThrow("callResult");
      final int _cursorIndexOfNumberDialed = _cursor.getColumnIndexOrThrow("numberDialed");
      // The list is sized to the cursor's row count, so an empty table yields an empty list, never
      // null.
      final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Call _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDirection;
        // getString returns null for an SQL NULL, so fields stored as NULL by the bind methods
        // come back as null.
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
        // Arguments go to the Call constructor by position, so their order must stay the same as
        // the constructor's parameters, which matches the column order of the insert SQL.
        _item = new Call(_tmpId,_tmpDirection,_tmpDuration,_tmpDate,_tmpCallerCName,_tmpCallerNumber,_tmpCalledNumber,_tmpCallResult,_tmpNumberDialed);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every exit, including when a
      // missing column throws above.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCallsWithStatus(final String status1, final String status2) {
    // Counts rows whose callResult equals either argument; a row matching both is counted once
    // because the test is an OR. A null argument binds SQL NULL, and `callResult = NULL` is never
    // true, so that alternative matches nothing.
    final String _sql = "SELECT count(*) FROM call where callResult = ? or callResult = ?";
    // Two placeholders, bound below at indices 1 and 2 in the order they appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (status1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status1);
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
      // count(*) always yields exactly one row, so the 0 branch only covers a cursor that
      // unexpectedly has none.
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
  public int getCallsWithStatus(final String status1, final String status2, final String fromDate) {
    // Same status test as the two-argument overload, narrowed by `date > ?`. The comparison is
    // between strings and is strict, so a call whose date text equals fromDate exactly is not
    // counted. A null fromDate makes the comparison never true, so the count is 0.
    final String _sql = "SELECT count(*) FROM call where (callResult = ? or callResult = ?) and date > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (status1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status1);
    }
    _argIndex = 2;
    if (status2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status2);
    }
    _argIndex = 3;
    if (fromDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromDate);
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
  public List<Call> getCallsRelatedTo(final String caller, final String tfn, final int limit) {
    // Selects calls where the given number is on either side (caller or called) and numberDialed
    // equals tfn, newest first, capped at limit rows.
    final String _sql = "SELECT * FROM call WHERE (callerNumber = ? AND numberDialed = ?) OR (calledNumber = ? AND numberDialed = ?) ORDER BY date desc LIMIT ?";
    // Five placeholders: caller and tfn each occur twice in the SQL, so they are bound twice, at 1
    // and 3 and at 2 and 4, following the placeholder order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (caller == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, caller);
    }
    _argIndex = 2;
    if (tfn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tfn);
    }
    _argIndex = 3;
    if (caller == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, caller);
    }
    _argIndex = 4;
    if (tfn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tfn);
    }
    _argIndex = 5;
    // The limit is bound as a number; in SQLite a LIMIT of 0 returns no rows and a negative LIMIT
    // means no cap, so for example -1 returns every matching call.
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
  public int getCountOfRelatedCalls(final String caller, final String tfn) {
    // Uses the same WHERE clause as the three-argument getCallsRelatedTo, but with no LIMIT, so it
    // gives the full total that that list may be cut down from. The ORDER BY has no effect on the
    // single count row.
    final String _sql = "SELECT count(*) FROM call WHERE (callerNumber = ? AND numberDialed = ?) OR (calledNumber = ? AND numberDialed = ?) ORDER BY date desc";
    // Four placeholders, bound with the caller at 1 and 3 and tfn at 2 and 4, matching the filter
    // of the list query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (caller == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, caller);
    }
    _argIndex = 2;
    if (tfn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tfn);
    }
    _argIndex = 3;
    if (caller == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, caller);
    }
    _argIndex = 4;
    if (tfn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tfn);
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
  public List<Call> getCallsRelatedTo(final String phoneNumber, final int limit) {
    // Matches the number on either side of a call regardless of numberDialed, so it returns a
    // superset of what the three-argument overload returns for the same number and limit.
    final String _sql = "SELECT * FROM call WHERE (callerNumber = ?) OR (calledNumber = ?) ORDER BY date desc LIMIT ?";
    // Three placeholders: the phone number at 1 and 2 and the limit at 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    _argIndex = 2;
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    _argIndex = 3;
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
  public int getCountOfRelatedCalls(final String phoneNumber) {
    // Same filter as the two-argument getCallsRelatedTo but uncapped, giving the total behind that
    // limited list; a null phoneNumber matches no rows and gives 0.
    final String _sql = "SELECT count(*) FROM call WHERE (callerNumber = ?) OR (calledNumber = ?) ORDER BY date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    _argIndex = 2;
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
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
  public List<Call> getCallsFor(final String tfn) {
    // Returns every call whose numberDialed equals tfn, newest first by text order of date, with
    // no row limit; a null tfn binds NULL and therefore returns an empty list.
    final String _sql = "SELECT * FROM call WHERE numberDialed = ? ORDER BY date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tfn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tfn);
    }
    // Row mapping below repeats the same nine-column order as the other list queries; a column
    // change must be made in all four of them.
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
}
