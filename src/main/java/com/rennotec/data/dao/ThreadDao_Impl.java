/*
 * Stores and reads conversation threads in the SQLite table thread through Room, mapping each
 * Thread and its optional last ThreadMessage onto one flat row of fifteen columns. The constructor
 * builds reusable statement objects for insert-or-replace, delete, update, delete-all and
 * mark-read. Each write method wraps one of them in a database transaction, so a throw rolls the
 * write back. The read methods run a SELECT, look up column positions by name and rebuild Thread
 * objects row by row, treating a row whose ten last_message_ columns are all NULL as having no
 * last message. getAllLive and getThreadsFor return LiveData that reruns its query on the
 * database's query executor when the invalidation tracker reports a change to thread.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rennotec.rest.api.data.model.ThreadMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements ThreadDao over one RoomDatabase. Every field is set once in the constructor and
 * shared by all calls, so the adapters and shared statements are reused instead of being rebuilt
 * for each write.
 */
@SuppressWarnings("unchecked")
public final class ThreadDao_Impl implements ThreadDao {
  /**
   * Database that every statement and query runs against; it also supplies the transaction calls,
   * the query executor and the invalidation tracker used by the live queries.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Thread with INSERT OR REPLACE; only upsert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfThread;

  /**
   * Deletes the row matching a thread's conversationId; only delete uses it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfThread;

  /**
   * Rewrites all fifteen columns of the row matching a thread's conversationId; only update uses
   * it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfThread;

  /**
   * Shared compiled DELETE over the whole table; each acquire must be paired with a release so the
   * next deleteAll can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared compiled statement with two parameters, the read flag first and then the
   * conversationId; acquire and release must pair as for the delete-all statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkThreadAsRead;

  public ThreadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // SQLite table names are case-insensitive, so the quoted Thread here and the plain thread in
    // the other statements name the same table. On a clash with a unique or primary key, OR
    // REPLACE removes the old row and inserts this one, so upsert both adds and overwrites.
    this.__insertionAdapterOfThread = new EntityInsertionAdapter<com.rennotec.rest.api.data.model.Thread>(__db) {
      @Override
      public String createQuery() {
        // bind fills these fifteen placeholders in exactly this column order. A new column must be
        // added here, in bind, in the update statement and in every read mapping, or values land
        // in the wrong columns.
        return "INSERT OR REPLACE INTO `Thread`(`conversationId`,`contactNumber`,`rennotecNumber`,`lastMessageAt`,`lastMessageHasAttachment`,`last_message_body`,`last_message_read`,`last_message_createdAtMicroSeconds`,`last_message_emailAddress`,`last_message_rennotecNumber`,`last_message_contactNumber`,`last_message_direction`,`last_message_createdAt`,`last_message_updatedAt`,`last_message_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.rennotec.rest.api.data.model.Thread value) {
        if (value.getConversationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversationId());
        }
        if (value.getContactNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactNumber());
        }
        if (value.getRennotecNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRennotecNumber());
        }
        if (value.getLastMessageAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastMessageAt());
        }
        final int _tmp;
        // Booleans are stored as integers: true writes 1 and false writes 0.
        _tmp = value.getLastMessageHasAttachment() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // The last message is flattened into columns 6 to 15 under the last_message_ prefix rather
        // than kept in a table of its own.
        final ThreadMessage _tmpLast_message = value.getLastMessage();
        if (_tmpLast_message != null) {
          if (_tmpLast_message.getBody() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpLast_message.getBody());
          }
          final int _tmp_1;
          // read and createdAtMicroSeconds are bound without a null check, so a present message
          // either writes non-NULL values to columns 7 and 8 or throws. The read path relies on
          // this to tell a stored message from an absent one.
          _tmp_1 = _tmpLast_message.getRead() ? 1 : 0;
          stmt.bindLong(7, _tmp_1);
          stmt.bindDouble(8, _tmpLast_message.getCreatedAtMicroSeconds());
          if (_tmpLast_message.getEmailAddress() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpLast_message.getEmailAddress());
          }
          if (_tmpLast_message.getRennotecNumber() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpLast_message.getRennotecNumber());
          }
          if (_tmpLast_message.getContactNumber() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpLast_message.getContactNumber());
          }
          if (_tmpLast_message.getDirection() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpLast_message.getDirection());
          }
          if (_tmpLast_message.getCreatedAt() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpLast_message.getCreatedAt());
          }
          if (_tmpLast_message.getUpdatedAt() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpLast_message.getUpdatedAt());
          }
          if (_tmpLast_message.getId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpLast_message.getId());
          }
        } else {
          // An absent last message writes NULL to all ten message columns, and the read methods
          // turn that back into a null lastMessage.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
      }
    };
    // Matches on conversationId alone. A thread whose conversationId is null binds NULL, and =
    // NULL is never true in SQL, so no row is deleted.
    this.__deletionAdapterOfThread = new EntityDeletionOrUpdateAdapter<com.rennotec.rest.api.data.model.Thread>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Thread` WHERE `conversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.rennotec.rest.api.data.model.Thread value) {
        if (value.getConversationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversationId());
        }
      }
    };
    // With OR ABORT, a constraint violation makes this statement fail with an error and undo its
    // own changes. update then skips setTransactionSuccessful, so the transaction rolls back. Only
    // an existing row is changed: a thread that is not yet stored is not inserted.
    this.__updateAdapterOfThread = new EntityDeletionOrUpdateAdapter<com.rennotec.rest.api.data.model.Thread>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Thread` SET `conversationId` = ?,`contactNumber` = ?,`rennotecNumber` = ?,`lastMessageAt` = ?,`lastMessageHasAttachment` = ?,`last_message_body` = ?,`last_message_read` = ?,`last_message_createdAtMicroSeconds` = ?,`last_message_emailAddress` = ?,`last_message_rennotecNumber` = ?,`last_message_contactNumber` = ?,`last_message_direction` = ?,`last_message_createdAt` = ?,`last_message_updatedAt` = ?,`last_message_id` = ? WHERE `conversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.rennotec.rest.api.data.model.Thread value) {
        if (value.getConversationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversationId());
        }
        if (value.getContactNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactNumber());
        }
        if (value.getRennotecNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRennotecNumber());
        }
        if (value.getLastMessageAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastMessageAt());
        }
        final int _tmp;
        _tmp = value.getLastMessageHasAttachment() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final ThreadMessage _tmpLast_message = value.getLastMessage();
        if (_tmpLast_message != null) {
          if (_tmpLast_message.getBody() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpLast_message.getBody());
          }
          final int _tmp_1;
          _tmp_1 = _tmpLast_message.getRead() ? 1 : 0;
          stmt.bindLong(7, _tmp_1);
          stmt.bindDouble(8, _tmpLast_message.getCreatedAtMicroSeconds());
          if (_tmpLast_message.getEmailAddress() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpLast_message.getEmailAddress());
          }
          if (_tmpLast_message.getRennotecNumber() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpLast_message.getRennotecNumber());
          }
          if (_tmpLast_message.getContactNumber() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpLast_message.getContactNumber());
          }
          if (_tmpLast_message.getDirection() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpLast_message.getDirection());
          }
          if (_tmpLast_message.getCreatedAt() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpLast_message.getCreatedAt());
          }
          if (_tmpLast_message.getUpdatedAt() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpLast_message.getUpdatedAt());
          }
          if (_tmpLast_message.getId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpLast_message.getId());
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        // conversationId is bound both as the new value (parameter 1) and as the WHERE key
        // (parameter 16), so update cannot change a row's conversationId. For example, a thread
        // with id "a" runs SET conversationId = "a" ... WHERE conversationId = "a".
        if (value.getConversationId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getConversationId());
        }
      }
    };
    // With no WHERE clause, every row of the table is removed.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM thread";
        return _query;
      }
    };
    this.__preparedStmtOfMarkThreadAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only last_message_read; the other nine message columns keep their values.
        final String _query = "UPDATE thread SET last_message_read = ? WHERE conversationId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the thread, or replaces the stored row it clashes with, in a single transaction.
   */
  @Override
  public void upsert(final com.rennotec.rest.api.data.model.Thread thread) {
    // endTransaction in finally commits only if setTransactionSuccessful was reached. If insert
    // throws, the insert is rolled back and the exception still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfThread.insert(thread);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the stored row with the same conversationId as the thread and ignores the thread's
   * other fields. A missing row is not an error; nothing changes.
   */
  @Override
  public void delete(final com.rennotec.rest.api.data.model.Thread thread) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfThread.handle(thread);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row with the same conversationId using every field of the thread,
   * including a null lastMessage, which clears all ten message columns.
   */
  @Override
  public void update(final com.rennotec.rest.api.data.model.Thread thread) {
    __db.beginTransaction();
    try {
      __updateAdapterOfThread.handle(thread);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every thread in one transaction.
   */
  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction opens and returned in finally after
    // endTransaction, so it is handed back even when the delete throws.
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

  /**
   * Sets last_message_read to 1 for true or 0 for false on the row with this conversationId; a
   * null id binds NULL and matches no row. A row that had no last message reads back afterward
   * with a non-null lastMessage, because last_message_read is no longer NULL.
   */
  @Override
  public void markThreadAsRead(final String conversationId, final boolean isRead) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkThreadAsRead.acquire();
    __db.beginTransaction();
    try {
      // Parameter 1 is the read flag and parameter 2 the id, matching the order of the
      // placeholders in the shared statement's SQL.
      int _argIndex = 1;
      final int _tmp;
      _tmp = isRead ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (conversationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkThreadAsRead.release(_stmt);
    }
  }

  /**
   * Returns a LiveData of every thread, ordered by lastMessageAt descending. The query runs on the
   * database's query executor, not on the caller's thread, and runs again after each reported
   * change to the thread table.
   */
  @Override
  public LiveData<List<com.rennotec.rest.api.data.model.Thread>> getAllLive() {
    final String _sql = "SELECT * FROM thread ORDER BY lastMessageAt desc";
    // Acquired once and reused by every compute call, so it is released only in finalize and not
    // after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<com.rennotec.rest.api.data.model.Thread>>(__db.getQueryExecutor()) {
      // Created on the first compute and kept in this field. The tracker's registration is weak,
      // so this reference keeps the observer alive for as long as this source object is reachable.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<com.rennotec.rest.api.data.model.Thread> compute() {
        // Registers the observer only once; later computes skip this, so the tracker never
        // receives duplicates from this source.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("thread") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale; ComputableLiveData then runs compute again on the executor
              // while the LiveData is active and posts the new list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally, even when a column lookup or a row mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. A table
          // without one of these fifteen columns therefore fails here instead of reading the wrong
          // data.
          final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
          final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contactNumber");
          final int _cursorIndexOfRennotecNumber = _cursor.getColumnIndexOrThrow("rennotecNumber");
          final int _cursorIndexOfLastMessageAt = _cursor.getColumnIndexOrThrow("lastMessageAt");
          final int _cursorIndexOfLastMessageHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("last_message_body");
          final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("last_message_read");
          final int _cursorIndexOfCreatedAtMicroSeconds = _cursor.getColumnIndexOrThrow("last_message_createdAtMicroSeconds");
          final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("last_message_emailAddress");
          // The _1 suffix keeps the last message's rennotecNumber and contactNumber columns apart
          // from the thread's own columns with the same base name.
          final int _cursorIndexOfRennotecNumber_1 = _cursor.getColumnIndexOrThrow("last_message_rennotecNumber");
          final int _cursorIndexOfContactNumber_1 = _cursor.getColumnIndexOrThrow("last_message_contactNumber");
          final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("last_message_direction");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("last_message_createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("last_message_updatedAt");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("last_message_id");
          // Presized to the row count; an empty table yields an empty list, not null.
          final List<com.rennotec.rest.api.data.model.Thread> _result = new ArrayList<com.rennotec.rest.api.data.model.Thread>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final com.rennotec.rest.api.data.model.Thread _item;
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpRennotecNumber;
            _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
            final String _tmpLastMessageAt;
            _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
            final boolean _tmpLastMessageHasAttachment;
            final int _tmp;
            // Any non-zero integer reads as true, so the 1 written by the adapters maps back to
            // true.
            _tmp = _cursor.getInt(_cursorIndexOfLastMessageHasAttachment);
            _tmpLastMessageHasAttachment = _tmp != 0;
            final ThreadMessage _tmpLastMessage;
            // The last message is null only when all ten of its columns are NULL. One non-NULL
            // column, for example last_message_read alone after markThreadAsRead, builds a
            // ThreadMessage from the mix of set and NULL columns.
            if (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId)) {
              _tmpLastMessage = null;
            } else {
              _tmpLastMessage = new ThreadMessage();
              _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
              final boolean _tmpRead;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
              _tmpRead = _tmp_1 != 0;
              _tmpLastMessage.setRead(_tmpRead);
              _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
              _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
              _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
              _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
              _tmpLastMessage.setDirection(_cursor.getString(_cursorIndexOfDirection));
              _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
              _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
              _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
            }
            // The constructor takes lastMessage before lastMessageHasAttachment, which differs
            // from the column order. The attachment flag belongs to the thread row, not to the
            // message.
            _item = new com.rennotec.rest.api.data.model.Thread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpLastMessageHasAttachment);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement to Room when this source is garbage collected, since compute
      // reuses it for the object's whole life.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs the same query as getAllLive once, synchronously on the calling thread, and returns a new
   * list each time; an empty table gives an empty list.
   */
  @Override
  public List<com.rennotec.rest.api.data.model.Thread> getAll() {
    final String _sql = "SELECT * FROM thread ORDER BY lastMessageAt desc";
    // Taken from Room's query pool with no arguments to bind and released in finally, after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contactNumber");
      final int _cursorIndexOfRennotecNumber = _cursor.getColumnIndexOrThrow("rennotecNumber");
      final int _cursorIndexOfLastMessageAt = _cursor.getColumnIndexOrThrow("lastMessageAt");
      final int _cursorIndexOfLastMessageHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("last_message_body");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("last_message_read");
      final int _cursorIndexOfCreatedAtMicroSeconds = _cursor.getColumnIndexOrThrow("last_message_createdAtMicroSeconds");
      final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("last_message_emailAddress");
      final int _cursorIndexOfRennotecNumber_1 = _cursor.getColumnIndexOrThrow("last_message_rennotecNumber");
      final int _cursorIndexOfContactNumber_1 = _cursor.getColumnIndexOrThrow("last_message_contactNumber");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("last_message_direction");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("last_message_createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("last_message_updatedAt");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("last_message_id");
      final List<com.rennotec.rest.api.data.model.Thread> _result = new ArrayList<com.rennotec.rest.api.data.model.Thread>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.rennotec.rest.api.data.model.Thread _item;
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpRennotecNumber;
        _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
        final String _tmpLastMessageAt;
        _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
        final boolean _tmpLastMessageHasAttachment;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLastMessageHasAttachment);
        _tmpLastMessageHasAttachment = _tmp != 0;
        final ThreadMessage _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = new ThreadMessage();
          _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
          final boolean _tmpRead;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
          _tmpRead = _tmp_1 != 0;
          _tmpLastMessage.setRead(_tmpRead);
          _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
          _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
          _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
          _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
          _tmpLastMessage.setDirection(_cursor.getString(_cursorIndexOfDirection));
          _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
          _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
          _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
        }
        _item = new com.rennotec.rest.api.data.model.Thread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpLastMessageHasAttachment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the cursor closes because this statement serves a single query.
      _statement.release();
    }
  }

  /**
   * Returns the thread whose conversationId equals the argument, or null when none matches. A null
   * argument binds NULL, which never matches, so that call also returns null. If several rows
   * matched, only the first row the cursor returns is used.
   */
  @Override
  public com.rennotec.rest.api.data.model.Thread select(final String conversationId) {
    final String _sql = "SELECT * FROM thread WHERE conversationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contactNumber");
      final int _cursorIndexOfRennotecNumber = _cursor.getColumnIndexOrThrow("rennotecNumber");
      final int _cursorIndexOfLastMessageAt = _cursor.getColumnIndexOrThrow("lastMessageAt");
      final int _cursorIndexOfLastMessageHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("last_message_body");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("last_message_read");
      final int _cursorIndexOfCreatedAtMicroSeconds = _cursor.getColumnIndexOrThrow("last_message_createdAtMicroSeconds");
      final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("last_message_emailAddress");
      final int _cursorIndexOfRennotecNumber_1 = _cursor.getColumnIndexOrThrow("last_message_rennotecNumber");
      final int _cursorIndexOfContactNumber_1 = _cursor.getColumnIndexOrThrow("last_message_contactNumber");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("last_message_direction");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("last_message_createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("last_message_updatedAt");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("last_message_id");
      final com.rennotec.rest.api.data.model.Thread _result;
      // moveToFirst returns false on an empty result, which selects the null branch below.
      if(_cursor.moveToFirst()) {
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpRennotecNumber;
        _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
        final String _tmpLastMessageAt;
        _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
        final boolean _tmpLastMessageHasAttachment;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLastMessageHasAttachment);
        _tmpLastMessageHasAttachment = _tmp != 0;
        final ThreadMessage _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = new ThreadMessage();
          _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
          final boolean _tmpRead;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
          _tmpRead = _tmp_1 != 0;
          _tmpLastMessage.setRead(_tmpRead);
          _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
          _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
          _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
          _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
          _tmpLastMessage.setDirection(_cursor.getString(_cursorIndexOfDirection));
          _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
          _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
          _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
        }
        _result = new com.rennotec.rest.api.data.model.Thread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpLastMessageHasAttachment);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows whose last_message_read equals the flag: true counts rows stored as 1 and false
   * counts rows stored as 0. Rows whose last_message_read is NULL, as an absent last message
   * writes it, are counted by neither call. For three rows holding 1, 0 and NULL, true gives 1 and
   * false gives 1.
   */
  @Override
  public int getUnreadThreads(final boolean isRead) {
    final String _sql = "SELECT count(*) FROM thread WHERE last_message_read = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRead ? 1 : 0;
    // The flag is bound as 1 or 0 to match how the adapters and markThreadAsRead store it.
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) without GROUP BY always yields one row, even on an empty table, so a result of 0
      // normally comes from the count itself.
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

  /**
   * Live list of the threads for one rennotecNumber, newest lastMessageAt first, compared as
   * text. A null argument matches no row, so the list stays empty.
   */
  @Override
  public LiveData<List<com.rennotec.rest.api.data.model.Thread>> getThreadsFor(
      final String rennotecNumber) {
    // Filters on the thread's own rennotecNumber column, not on last_message_rennotecNumber.
    final String _sql = "SELECT * FROM thread WHERE rennotecNumber = ? ORDER BY lastMessageAt desc";
    // Bound once here. Every later compute reuses this binding, so one LiveData follows a single
    // number for its whole life; a different number needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rennotecNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rennotecNumber);
    }
    // Uses the same lazy observer, row mapping and finalize release as getAllLive, but over the
    // filtered, pre-bound statement.
    return new ComputableLiveData<List<com.rennotec.rest.api.data.model.Thread>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<com.rennotec.rest.api.data.model.Thread> compute() {
        // The observer watches the whole thread table, so a change to threads of any number also
        // reruns this query.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("thread") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the pre-bound statement; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
          final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contactNumber");
          final int _cursorIndexOfRennotecNumber = _cursor.getColumnIndexOrThrow("rennotecNumber");
          final int _cursorIndexOfLastMessageAt = _cursor.getColumnIndexOrThrow("lastMessageAt");
          final int _cursorIndexOfLastMessageHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("last_message_body");
          final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("last_message_read");
          final int _cursorIndexOfCreatedAtMicroSeconds = _cursor.getColumnIndexOrThrow("last_message_createdAtMicroSeconds");
          final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("last_message_emailAddress");
          final int _cursorIndexOfRennotecNumber_1 = _cursor.getColumnIndexOrThrow("last_message_rennotecNumber");
          final int _cursorIndexOfContactNumber_1 = _cursor.getColumnIndexOrThrow("last_message_contactNumber");
          final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("last_message_direction");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("last_message_createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("last_message_updatedAt");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("last_message_id");
          // Presized to the row count; a number with no threads leaves the list empty.
          final List<com.rennotec.rest.api.data.model.Thread> _result = new ArrayList<com.rennotec.rest.api.data.model.Thread>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final com.rennotec.rest.api.data.model.Thread _item;
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpRennotecNumber;
            _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
            final String _tmpLastMessageAt;
            _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
            final boolean _tmpLastMessageHasAttachment;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLastMessageHasAttachment);
            _tmpLastMessageHasAttachment = _tmp != 0;
            final ThreadMessage _tmpLastMessage;
            // The same all-NULL rule as in the other reads decides whether the thread has a last
            // message.
            if (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId)) {
              _tmpLastMessage = null;
            } else {
              _tmpLastMessage = new ThreadMessage();
              _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
              final boolean _tmpRead;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
              _tmpRead = _tmp_1 != 0;
              _tmpLastMessage.setRead(_tmpRead);
              _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
              _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
              _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
              _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
              _tmpLastMessage.setDirection(_cursor.getString(_cursorIndexOfDirection));
              _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
              _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
              _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
            }
            // Uses the same argument order as the other read methods: lastMessage comes before the
            // attachment flag.
            _item = new com.rennotec.rest.api.data.model.Thread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpLastMessageHasAttachment);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement's lifetime is tied to this source object, as in getAllLive, because each
        // compute reuses the same binding.
        _statement.release();
      }
    }.getLiveData();
  }
}
