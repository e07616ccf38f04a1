/*
 * Stores and reads Voicemail rows through Room, with the constructor building each statement once
 * against the database in __db. insert, delete, update and deleteAll each wrap one statement in a
 * transaction that commits only when the statement returns without throwing. getAll,
 * findByMailboxId and getUnreadVoicemails run a RoomSQLiteQuery, and in every case the cursor is
 * closed and the query released in finally. The list readers map the seven columns by name into
 * the Voicemail constructor. The read flag is written as 1 or 0, and any nonzero value is read
 * back as true.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import com.rennotec.api.model.Voicemail;

import java.util.ArrayList;
import java.util.List;

public final class VoicemailDaoImpl implements VoicemailDao {
  private final androidx.room.RoomDatabase __db;

  /**
   * INSERT OR REPLACE: inserting a Voicemail that conflicts on a unique or primary key constraint
   * replaces the stored row instead of throwing.
   */
  private final androidx.room.EntityInsertionAdapter<Voicemail> __insertionAdapterOfVoicemail;

  /**
   * Matches on id alone; every other field of the Voicemail passed to delete is ignored.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<Voicemail> __deletionAdapterOfVoicemail;

  /**
   * UPDATE OR ABORT makes a constraint conflict throw and undoes only this statement, which the
   * enclosing transaction then rolls back.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<Voicemail> __updateAdapterOfVoicemail;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VoicemailDaoImpl(final androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoicemail = new androidx.room.EntityInsertionAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Voicemail`(`id`,`mailboxId`,`date`,`length`,`callerCName`,`callerNumber`,`read`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final Voicemail value) {
        // bindLong takes a primitive long, so these numeric columns need no null check, unlike the
        // three String columns bound below.
        stmt.bindLong(1, value.getVoicemailId());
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
        // SQLite has no boolean type, so the flag is stored as 1 or 0; getUnreadVoicemails binds
        // the same encoding, and the two must stay in step.
        _tmp = value.getMessageRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    new androidx.room.EntityInsertionAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Voicemail`(`id`,`mailboxId`,`date`,`length`,`callerCName`,`callerNumber`,`read`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final Voicemail value) {
        stmt.bindLong(1, value.getVoicemailId());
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
        _tmp = value.getMessageRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__deletionAdapterOfVoicemail = new androidx.room.EntityDeletionOrUpdateAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Voicemail` WHERE `id` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final Voicemail value) {
        stmt.bindLong(1, value.getVoicemailId());
      }
    };
    this.__updateAdapterOfVoicemail = new androidx.room.EntityDeletionOrUpdateAdapter<Voicemail>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: once as a column to set and once in the WHERE clause.
        return "UPDATE OR ABORT `Voicemail` SET `id` = ?,`mailboxId` = ?,`date` = ?,`length` = ?,`callerCName` = ?,`callerNumber` = ?,`read` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final Voicemail value) {
        stmt.bindLong(1, value.getVoicemailId());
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
        _tmp = value.getMessageRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // Position 8 feeds the WHERE clause with the same id set at position 1, so the row keeps
        // its id; a Voicemail whose id matches no row updates nothing and does not throw.
        stmt.bindLong(8, value.getVoicemailId());
      }
    };
    this.__preparedStmtOfDeleteAll = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lowercase name still reaches the `Voicemail` table because SQLite table names are
        // not case sensitive.
        return "DELETE FROM voicemail";
      }
    };
  }

  /**
   * Removes every voicemail row. The statement taken from acquire() is always passed back through
   * release(_stmt) in finally, even if the delete throws.
   */
  @Override
  public void deleteAll() {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Marks the transaction for commit; if executeUpdateDelete throws, this is skipped and
      // endTransaction rolls the delete back.
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Voicemail> getAll() {
    // The date column holds strings, so the descending sort is textual, and it gives newest first
    // only when the stored format sorts in time order when compared as text.
    final String _sql = "SELECT * FROM voicemail ORDER BY date desc";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfVoicemailId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMailboxId = _cursor.getColumnIndexOrThrow("mailboxId");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfMessageRead = _cursor.getColumnIndexOrThrow("read");
      // The list is sized to the row count before reading; an empty table returns an empty list,
      // never null.
      final List<Voicemail> _result = new ArrayList<Voicemail>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits each row exactly once in
      // query order.
      while(_cursor.moveToNext()) {
        final Voicemail _item;
        final long _tmpVoicemailId;
        _tmpVoicemailId = _cursor.getLong(_cursorIndexOfVoicemailId);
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
        final boolean _tmpMessageRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMessageRead);
        // Any nonzero integer reads as true, so a stored 2 becomes read here, while
        // getUnreadVoicemails matches only exactly 1 or 0.
        _tmpMessageRead = _tmp != 0;
        // Values are passed by position, so this order must match the Voicemail constructor's
        // parameters.
        _item = new Voicemail(_tmpVoicemailId,_tmpMailboxId,_tmpDate,_tmpLength,_tmpCallerCName,_tmpCallerNumber,_tmpMessageRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Voicemail voicemail) {
    this.__db.beginTransaction();
    try {
      // Commit happens only if insert returns without throwing; otherwise endTransaction rolls
      // back and the exception propagates.
      this.__insertionAdapterOfVoicemail.insert(voicemail);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final Voicemail voicemail) {
    this.__db.beginTransaction();
    try {
      // handle runs the id-based DELETE; a Voicemail whose id is not stored removes nothing and
      // the transaction still commits.
      this.__deletionAdapterOfVoicemail.handle(voicemail);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void update(final Voicemail voicemail) {
    this.__db.beginTransaction();
    try {
      this.__updateAdapterOfVoicemail.handle(voicemail);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Counts rows whose read column equals the argument encoded as 1 or 0: with stored flags 1, 0,
   * 0, passing false returns 2 and passing true returns 1.
   */
  @Override
  public int getUnreadVoicemails(final boolean read) {
    final String _sql = "SELECT count(*) FROM voicemail WHERE read = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = read ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) always yields one row, so the 0 branch only guards against a cursor with no rows.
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
  public List<Voicemail> findByMailboxId(final int mailboxId) {
    // Rows from other mailboxes are excluded; the rest come newest first by the same textual date
    // ordering as getAll.
    final String _sql = "SELECT * FROM voicemail WHERE mailboxId = ? ORDER BY date desc";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for binding; a mailbox with no rows yields an empty
    // list.
    _statement.bindLong(_argIndex, mailboxId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfVoicemailId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMailboxId = _cursor.getColumnIndexOrThrow("mailboxId");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final int _cursorIndexOfCallerCName = _cursor.getColumnIndexOrThrow("callerCName");
      final int _cursorIndexOfCallerNumber = _cursor.getColumnIndexOrThrow("callerNumber");
      final int _cursorIndexOfMessageRead = _cursor.getColumnIndexOrThrow("read");
      final List<Voicemail> _result = new ArrayList<Voicemail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Voicemail _item;
        final long _tmpVoicemailId;
        _tmpVoicemailId = _cursor.getLong(_cursorIndexOfVoicemailId);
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
        final boolean _tmpMessageRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMessageRead);
        _tmpMessageRead = _tmp != 0;
        _item = new Voicemail(_tmpVoicemailId,_tmpMailboxId,_tmpDate,_tmpLength,_tmpCallerCName,_tmpCallerNumber,_tmpMessageRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when a column lookup
      // or read throws.
      _cursor.close();
      _statement.release();
    }
  }
}
