/*
 * Persists Voicemail rows in the Room SQLite database. Writes go through four statement adapters
 * built in the constructor: replace-on-conflict for upsert, abort-on-conflict for insertAll,
 * delete by id, and full-row update by id. A shared DELETE statement clears the table. Every write
 * runs in its own transaction that commits only if the adapter call returns. The read methods map
 * cursor columns by name into new Voicemail objects. The boolean read field is stored as 1 or 0,
 * and on reading, any nonzero value counts as true.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rennotec.rest.api.data.model.Voicemail;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calls on them raise unchecked warnings, which
 * this annotation silences.
 */
@SuppressWarnings("unchecked")
public final class VoicemailDao_Impl implements VoicemailDao {
  private final RoomDatabase __db;

  /**
   * upsert uses this adapter. A row that conflicts on a key or unique constraint is replaced
   * instead of raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVoicemail;

  /**
   * insertAll uses this adapter. A conflicting row makes the insert throw, so
   * setTransactionSuccessful is skipped and the whole batch rolls back.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVoicemailAbort;

  /**
   * This adapter deletes by id only, so the other fields of the passed Voicemail are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVoicemail;

  /**
   * This adapter rewrites every column of the row whose id matches. Under UPDATE OR ABORT, a
   * constraint violation throws instead of being skipped.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVoicemail;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VoicemailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoicemail = new EntityInsertionAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Voicemail`(`id`,`mailboxId`,`date`,`length`,`callerCName`,`callerNumber`,`read`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voicemail value) {
        // id, mailboxId and length are primitives, so they are bound directly with no null branch.
        // Only the three String fields can be NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMailboxId());
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        stmt.bindLong(4, value.getLength());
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
        // The boolean is stored as an integer: true binds 1 and false binds 0. The read methods
        // reverse this mapping.
        final int _tmp;
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__insertionAdapterOfVoicemailAbort = new EntityInsertionAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        // The column list and bind body are identical to the replacing adapter, so a column change
        // has to be made in both places.
        return "INSERT OR ABORT INTO `Voicemail`(`id`,`mailboxId`,`date`,`length`,`callerCName`,`callerNumber`,`read`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voicemail value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMailboxId());
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        stmt.bindLong(4, value.getLength());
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
        final int _tmp;
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__deletionAdapterOfVoicemail = new EntityDeletionOrUpdateAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Voicemail` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voicemail value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfVoicemail = new EntityDeletionOrUpdateAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Voicemail` SET `id` = ?,`mailboxId` = ?,`date` = ?,`length` = ?,`callerCName` = ?,`callerNumber` = ?,`read` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voicemail value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMailboxId());
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        stmt.bindLong(4, value.getLength());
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
        final int _tmp;
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // The eighth parameter feeds the WHERE clause with the same id that is written into the
        // SET clause, so the row keeps its key. If no row has that id, nothing is changed.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM voicemail";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final Voicemail voicemail) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoicemail.insert(voicemail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Voicemail... voicemails) {
    __db.beginTransaction();
    try {
      // Every element of the varargs array is inserted within this single transaction. An empty
      // array inserts nothing and commits.
      __insertionAdapterOfVoicemailAbort.insert(voicemails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Voicemail voicemail) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected. It is discarded here, so deleting a Voicemail
      // that has no stored row passes silently.
      __deletionAdapterOfVoicemail.handle(voicemail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Voicemail voicemail) {
    __db.beginTransaction();
    try {
      __updateAdapterOfVoicemail.handle(voicemail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete fails.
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
  public List<Voicemail> getAll() {
    // date is a text column, so DESC sorts by string comparison. This matches time order only for
    // fixed-width formats that put the most significant field first. Rows with a NULL date come
    // last, because SQLite ranks NULL below all other values.
    final String _sql = "SELECT * FROM voicemail ORDER BY date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMailboxId = _cursor.getColumnIndexOrThrow("mailboxId");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      // The list is pre-sized to the cursor's row count. An empty table therefore returns an empty
      // list, never null.
      final List<Voicemail> _result = new ArrayList<Voicemail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Voicemail _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpMailboxId;
        _tmpMailboxId = _cursor.getLong(_cursorIndexOfMailboxId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        final String _tmpCallerCName;
        _tmpCallerCName = _cursor.getString(_cursorIndexOfCallerCName);
        final String _tmpCallerNumber;
        _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
        final boolean _tmpRead;
        final int _tmp;
        // Any nonzero stored value maps to true. For example, both 1 and 2 would read back as
        // read.
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item = new Voicemail(_tmpId,_tmpMailboxId,_tmpDate,_tmpLength,_tmpCallerCName,_tmpCallerNumber,_tmpRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Voicemail> getVoicemailsForMailbox(final int mailboxId) {
    final String _sql = "SELECT * FROM voicemail WHERE mailboxId = ? ORDER BY date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int mailboxId is widened to long for binding, matching how the column is read back with
    // getLong.
    _statement.bindLong(_argIndex, mailboxId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMailboxId = _cursor.getColumnIndexOrThrow("mailboxId");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final List<Voicemail> _result = new ArrayList<Voicemail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Voicemail _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpMailboxId;
        _tmpMailboxId = _cursor.getLong(_cursorIndexOfMailboxId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        final String _tmpCallerCName;
        _tmpCallerCName = _cursor.getString(_cursorIndexOfCallerCName);
        final String _tmpCallerNumber;
        _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item = new Voicemail(_tmpId,_tmpMailboxId,_tmpDate,_tmpLength,_tmpCallerCName,_tmpCallerNumber,_tmpRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnreadVoicemails(final boolean read) {
    // This counts rows whose read column equals the given flag, so passing false counts rows
    // stored with read 0.
    final String _sql = "SELECT count(*) FROM voicemail WHERE read = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = read ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) without GROUP BY returns exactly one row, even for an empty table, where it holds
      // 0. The fallback to 0 covers only a cursor that has no row at all.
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
}
