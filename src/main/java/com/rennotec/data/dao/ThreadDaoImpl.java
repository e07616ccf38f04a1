/*
 * Stores conversation threads in one SQLite table through Room, flattening each thread's optional
 * last message into ten last_message_ columns beside five thread columns. Writes go through
 * adapters and shared statements built once in the constructor, and each write runs in a
 * transaction that commits only if its statement returns normally. Reads rebuild MessageThread
 * objects from cursors, and the same column-to-field mapping is repeated in four methods. Two
 * methods return LiveData that re-runs its query on the query executor after the invalidation
 * tracker reports a change to the thread table. The other reads run synchronously on the calling
 * thread.
 */
package com.rennotec.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.rennotec.api.model.MessageThread;
import com.rennotec.api.model.ThreadMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ThreadDaoImpl implements ThreadDao {
  /**
   * Every method uses this handle for transactions, queries, the query executor or the
   * invalidation tracker, and every adapter and shared statement below is bound to this same
   * instance.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Writes a whole MessageThread with INSERT OR REPLACE. On a uniqueness conflict SQLite removes
   * the clashing row and inserts the new one instead of failing.
   */
  private final androidx.room.EntityInsertionAdapter<MessageThread> __insertionAdapterOfMessageThread;

  /**
   * Deletes by conversationId alone; the passed object's other fields are ignored.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<MessageThread> __deletionAdapterOfMessageThread;

  /**
   * Rewrites all fifteen columns of the row matched by conversationId.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<MessageThread> __updateAdapterOfMessageThread;

  /**
   * Parameterless statement shared by deleteAll calls.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Statement for setReadState with two parameters: the read flag first, then the conversation id.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfMarkRead;

  public ThreadDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageThread = new androidx.room.EntityInsertionAdapter<MessageThread>(__db) {
      @Override
      public String createQuery() {
        // Placeholder k pairs with the k-th listed column, and bind fills indices 1 to 15 in the
        // same order. Adding or reordering a column means changing this list, both bind methods
        // and all four cursor readers together. SQLite matches table names case-insensitively, so
        // `Thread` here and thread in the read queries name the same table.
        return "INSERT OR REPLACE INTO `Thread`(`conversationId`,`contactNumber`,`rennotecNumber`,`lastMessageAt`,`lastMessageHasAttachment`,`last_message_body`,`last_message_read`,`last_message_createdAtMicroSeconds`,`last_message_emailAddress`,`last_message_rennotecNumber`,`last_message_contactNumber`,`last_message_direction`,`last_message_createdAt`,`last_message_updatedAt`,`last_message_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, MessageThread value) {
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
        // The flag is a primitive boolean, so column 5 is never NULL: true binds 1 and false binds
        // 0.
        _tmp = value.getLastMessageHasAttachment() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Columns 6 to 15 come from the embedded message, which is read once into a local so every
        // bind below works on the same object.
        final ThreadMessage _tmpLastMessage = value.getLastMessage();
        if (_tmpLastMessage != null) {
          if (_tmpLastMessage.getBody() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpLastMessage.getBody());
          }
          // When a last message exists, this column is always bound to 0 or 1. That keeps the ten
          // columns from all being NULL, so a present message is rebuilt as non-null on read.
          stmt.bindLong(7, _tmpLastMessage.getRead() ? 1 : 0);
          // The microsecond timestamp is stored as a double, and the readers restore it with
          // getDouble.
          stmt.bindDouble(8, _tmpLastMessage.getCreatedAtMicroSeconds());
          if (_tmpLastMessage.getEmailAddress() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpLastMessage.getEmailAddress());
          }
          if (_tmpLastMessage.getRennotecNumber() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpLastMessage.getRennotecNumber());
          }
          if (_tmpLastMessage.getContactNumber() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpLastMessage.getContactNumber());
          }
          if (_tmpLastMessage.getMessageDirection() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpLastMessage.getMessageDirection());
          }
          if (_tmpLastMessage.getCreatedAt() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpLastMessage.getCreatedAt());
          }
          if (_tmpLastMessage.getUpdatedAt() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpLastMessage.getUpdatedAt());
          }
          if (_tmpLastMessage.getId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpLastMessage.getId());
          }
        } else {
          // With no last message, all ten embedded columns become NULL, so reading this row back
          // gives a null last message.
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
    this.__deletionAdapterOfMessageThread = new androidx.room.EntityDeletionOrUpdateAdapter<MessageThread>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and `= NULL` is never true in SQL, so nothing is deleted.
        return "DELETE FROM `Thread` WHERE `conversationId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, MessageThread value) {
        if (value.getConversationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConversationId());
        }
      }
    };
    this.__updateAdapterOfMessageThread = new androidx.room.EntityDeletionOrUpdateAdapter<MessageThread>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so update never reaches
        // setTransactionSuccessful and the transaction rolls back. The id is both the first SET
        // value and the WHERE parameter, so this path can't change a row's conversationId.
        return "UPDATE OR ABORT `Thread` SET `conversationId` = ?,`contactNumber` = ?,`rennotecNumber` = ?,`lastMessageAt` = ?,`lastMessageHasAttachment` = ?,`last_message_body` = ?,`last_message_read` = ?,`last_message_createdAtMicroSeconds` = ?,`last_message_emailAddress` = ?,`last_message_rennotecNumber` = ?,`last_message_contactNumber` = ?,`last_message_direction` = ?,`last_message_createdAt` = ?,`last_message_updatedAt` = ?,`last_message_id` = ? WHERE `conversationId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, MessageThread value) {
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
        final ThreadMessage _tmpLastMessage = value.getLastMessage();
        if (_tmpLastMessage != null) {
          if (_tmpLastMessage.getBody() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpLastMessage.getBody());
          }
          stmt.bindLong(7, _tmpLastMessage.getRead() ? 1 : 0);
          stmt.bindDouble(8, _tmpLastMessage.getCreatedAtMicroSeconds());
          if (_tmpLastMessage.getEmailAddress() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpLastMessage.getEmailAddress());
          }
          if (_tmpLastMessage.getRennotecNumber() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpLastMessage.getRennotecNumber());
          }
          if (_tmpLastMessage.getContactNumber() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpLastMessage.getContactNumber());
          }
          if (_tmpLastMessage.getMessageDirection() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpLastMessage.getMessageDirection());
          }
          if (_tmpLastMessage.getCreatedAt() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpLastMessage.getCreatedAt());
          }
          if (_tmpLastMessage.getUpdatedAt() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpLastMessage.getUpdatedAt());
          }
          if (_tmpLastMessage.getId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpLastMessage.getId());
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
        // Parameter 16 feeds the WHERE clause with the same id as parameter 1, so the matched row
        // is rewritten in place.
        if (value.getConversationId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getConversationId());
        }
      }
    };
    this.__preparedStmtOfClearAll = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of the table in a single statement.
        final String _query = "DELETE FROM thread";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only the read flag and leaves the other embedded columns as stored.
        final String _query = "UPDATE thread SET last_message_read = ? WHERE conversationId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MessageThread conversation) {
    // endTransaction commits only if setTransactionSuccessful was called and otherwise rolls back,
    // so a failed insert leaves the table unchanged. delete and update follow the same pattern.
    __db.beginTransaction();
    try {
      // __db.setTransactionSuccessful() is reached only if the adapter call returns without
      // throwing. __db.endTransaction() sits in finally so it runs on both paths.
      __insertionAdapterOfMessageThread.insert(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MessageThread conversation) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is dropped here. An id that matches no
      // row is not an error.
      __deletionAdapterOfMessageThread.handle(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MessageThread conversation) {
    __db.beginTransaction();
    try {
      // If no row has this conversationId, the update changes nothing and adds no row; insert is
      // the path that creates rows.
      __updateAdapterOfMessageThread.handle(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // _stmt is obtained before the try, so the finally block below always has a statement to hand
    // back through release().
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is handed back after __db.endTransaction(), and this happens even when
      // executeUpdateDelete throws.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void setReadState(final String conversationId, final boolean isRead) {
    // Follows the same acquire, transaction and release order as deleteAll. Both parameters are
    // bound on every call, so values left on the shared statement by an earlier call never reach
    // this one.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Example: isRead true binds 1 and false binds 0, the same encoding the adapters use for
      // this column.
      final int _tmp = isRead ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      // A null id binds NULL, which matches no row, so the update changes nothing.
      if (conversationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationId);
      }
      // If the thread had no last message, this puts a non-null flag into an otherwise all-NULL
      // group. Later reads then build a ThreadMessage that has only the read flag set and null
      // string fields.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkRead.release(_stmt);
    }
  }

  @Override
  public LiveData<List<MessageThread>> getAllLive() {
    // Newest first by lastMessageAt. The value is bound as a string, so rows are ordered by
    // SQLite's comparison of the stored values. SQLite ranks NULL below every other value, so
    // threads without lastMessageAt come last in this descending order.
    final String _sql = "SELECT * FROM thread ORDER BY lastMessageAt desc";
    // Acquired with zero arguments and kept for the LiveData's lifetime. It is handed back only in
    // finalize.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the query executor, away from the caller's thread, and
    // runs it again after each invalidate(), passing every new list to observers.
    return new androidx.lifecycle.ComputableLiveData<List<MessageThread>>(__db.getQueryExecutor()) {
      // Held in a field because the tracker keeps only a weak reference to it. This strong
      // reference keeps the observer alive as long as the LiveData object, so change notifications
      // keep arriving.
      private androidx.room.InvalidationTracker.Observer _observer;

      @Override
      protected List<MessageThread> compute() {
        if (_observer == null) {
          _observer = new androidx.room.InvalidationTracker.Observer("thread") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to the thread table marks the list stale, and the next compute pass
              // reads the whole list again.
              invalidate();
            }
          };
          // The observer on the thread table is created and registered only on the first compute()
          // call. Later calls reuse it instead of adding another one.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each pass reuses the same statement and its bindings.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per query, not once per row. A missing column
          // throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
          final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contactNumber");
          final int _cursorIndexOfRennotecNumber = _cursor.getColumnIndexOrThrow("rennotecNumber");
          final int _cursorIndexOfLastMessageAt = _cursor.getColumnIndexOrThrow("lastMessageAt");
          final int _cursorIndexOfHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("last_message_body");
          final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("last_message_read");
          final int _cursorIndexOfCreatedAtMicroSeconds = _cursor.getColumnIndexOrThrow("last_message_createdAtMicroSeconds");
          final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("last_message_emailAddress");
          // The _1 suffix separates the embedded message's number and contact columns from the
          // thread's own columns with similar names.
          final int _cursorIndexOfRennotecNumber_1 = _cursor.getColumnIndexOrThrow("last_message_rennotecNumber");
          final int _cursorIndexOfContactNumber_1 = _cursor.getColumnIndexOrThrow("last_message_contactNumber");
          final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("last_message_direction");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("last_message_createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("last_message_updatedAt");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("last_message_id");
          // Sized to the row count, so adding rows never grows the list; an empty table gives an
          // empty list, not null.
          final List<MessageThread> _result = new ArrayList<MessageThread>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageThread _item;
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpRennotecNumber;
            _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
            final String _tmpLastMessageAt;
            _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
            final boolean _tmpHasAttachment;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasAttachment);
            // Any non-zero stored value reads as true.
            _tmpHasAttachment = _tmp != 0;
            // The embedded last message is absent only when all of its columns are null.
            final ThreadMessage _tmpLastMessage;
            // Example: a row with all ten columns NULL gives a null last message. A row where only
            // last_message_read is set, as after setReadState on such a thread, gives a message
            // with that flag and null text.
            if (! (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId))) {
              _tmpLastMessage = new ThreadMessage();
              _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
              // A stored 1 reads as read and a stored 0 as unread.
              _tmpLastMessage.setRead(_cursor.getInt(_cursorIndexOfRead) != 0);
              _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
              _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
              _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
              _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
              _tmpLastMessage.setMessageDirection(_cursor.getString(_cursorIndexOfDirection));
              _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
              _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
              _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
            }  else  {
              _tmpLastMessage = null;
            }
            // Constructor arguments don't follow column order: the last message comes before the
            // attachment flag.
            _item = new MessageThread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpHasAttachment);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or row read throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // _statement is bound once and reused by every compute() call. That is why _statement.release() runs
        // here and not in the finally block of each query.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<MessageThread>> getLiveForNumber(final String rennotecNumber) {
    // Uses the same newest-first ordering as getAllLive.
    final String _sql = "SELECT * FROM thread WHERE rennotecNumber = ? ORDER BY lastMessageAt desc";
    // The argument is matched against the rennotecNumber column. It is bound once here, so the
    // returned LiveData keeps this filter for its whole life. A null argument matches no rows.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rennotecNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rennotecNumber);
    }
    // Uses the same recompute scheme as getAllLive. The observer watches the whole table, so a
    // change to a thread with a different number also triggers a re-query of this filtered list.
    return new androidx.lifecycle.ComputableLiveData<List<MessageThread>>(__db.getQueryExecutor()) {
      private androidx.room.InvalidationTracker.Observer _observer;

      @Override
      protected List<MessageThread> compute() {
        if (_observer == null) {
          _observer = new androidx.room.InvalidationTracker.Observer("thread") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Registered once, on the first compute pass, and kept alive by the field as in
          // getAllLive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
          final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contactNumber");
          final int _cursorIndexOfRennotecNumber = _cursor.getColumnIndexOrThrow("rennotecNumber");
          final int _cursorIndexOfLastMessageAt = _cursor.getColumnIndexOrThrow("lastMessageAt");
          final int _cursorIndexOfHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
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
          final List<MessageThread> _result = new ArrayList<MessageThread>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageThread _item;
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpRennotecNumber;
            _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
            final String _tmpLastMessageAt;
            _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
            final boolean _tmpHasAttachment;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasAttachment);
            _tmpHasAttachment = _tmp != 0;
            final ThreadMessage _tmpLastMessage;
            // A last message is built when any one of its ten columns holds a value.
            if (! (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId))) {
              _tmpLastMessage = new ThreadMessage();
              _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
              _tmpLastMessage.setRead(_cursor.getInt(_cursorIndexOfRead) != 0);
              _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
              _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
              _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
              _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
              _tmpLastMessage.setMessageDirection(_cursor.getString(_cursorIndexOfDirection));
              _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
              _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
              _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
            }  else  {
              _tmpLastMessage = null;
            }
            _item = new MessageThread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpHasAttachment);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The filtered statement goes back to the pool only when this LiveData object is
        // finalized.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public MessageThread findByConversationId(final String conversationId) {
    // Runs synchronously on the calling thread and returns one thread or null.
    final String _sql = "SELECT * FROM thread WHERE conversationId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method returns null.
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
      final int _cursorIndexOfHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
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
      final MessageThread _result;
      // Only the first row the cursor yields is read, and any further matches are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpRennotecNumber;
        _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
        final String _tmpLastMessageAt;
        _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
        final boolean _tmpHasAttachment;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasAttachment);
        _tmpHasAttachment = _tmp != 0;
        final ThreadMessage _tmpLastMessage;
        if (! (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId))) {
          _tmpLastMessage = new ThreadMessage();
          _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
          _tmpLastMessage.setRead(_cursor.getInt(_cursorIndexOfRead) != 0);
          _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
          _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
          _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
          _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
          _tmpLastMessage.setMessageDirection(_cursor.getString(_cursorIndexOfDirection));
          _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
          _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
          _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
        }  else  {
          _tmpLastMessage = null;
        }
        _result = new MessageThread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpHasAttachment);
      } else {
        // No row matched the id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement serves a single call, so it is handed to release() in finally together with the
      // cursor close, whether or not reading throws.
      _statement.release();
    }
  }

  @Override
  public int countUnread(final boolean isRead) {
    // Counts threads whose stored read flag equals the argument: false counts rows holding 0 and
    // true counts rows holding 1. Threads with no last message hold NULL there and are counted
    // under neither value.
    final String _sql = "SELECT count(*) FROM thread WHERE last_message_read = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isRead ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) without GROUP BY always yields exactly one row, so the zero fallback only guards
      // against an empty cursor.
      if (_cursor.moveToFirst()) {
        // Column 0 is the single count column.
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
  public List<MessageThread> getAll() {
    // Same query and mapping as getAllLive, but read once, synchronously, into a plain list with
    // no change tracking.
    final String _sql = "SELECT * FROM thread ORDER BY lastMessageAt desc";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contactNumber");
      final int _cursorIndexOfRennotecNumber = _cursor.getColumnIndexOrThrow("rennotecNumber");
      final int _cursorIndexOfLastMessageAt = _cursor.getColumnIndexOrThrow("lastMessageAt");
      final int _cursorIndexOfHasAttachment = _cursor.getColumnIndexOrThrow("lastMessageHasAttachment");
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
      final List<MessageThread> _result = new ArrayList<MessageThread>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageThread _item;
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpRennotecNumber;
        _tmpRennotecNumber = _cursor.getString(_cursorIndexOfRennotecNumber);
        final String _tmpLastMessageAt;
        _tmpLastMessageAt = _cursor.getString(_cursorIndexOfLastMessageAt);
        final boolean _tmpHasAttachment;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasAttachment);
        _tmpHasAttachment = _tmp != 0;
        final ThreadMessage _tmpLastMessage;
        // Uses the same all-NULL test as the other readers to decide whether the thread has a last
        // message.
        if (! (_cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfCreatedAtMicroSeconds) && _cursor.isNull(_cursorIndexOfEmailAddress) && _cursor.isNull(_cursorIndexOfRennotecNumber_1) && _cursor.isNull(_cursorIndexOfContactNumber_1) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfId))) {
          _tmpLastMessage = new ThreadMessage();
          _tmpLastMessage.setBody(_cursor.getString(_cursorIndexOfBody));
          _tmpLastMessage.setRead(_cursor.getInt(_cursorIndexOfRead) != 0);
          _tmpLastMessage.setCreatedAtMicroSeconds(_cursor.getDouble(_cursorIndexOfCreatedAtMicroSeconds));
          _tmpLastMessage.setEmailAddress(_cursor.getString(_cursorIndexOfEmailAddress));
          _tmpLastMessage.setRennotecNumber(_cursor.getString(_cursorIndexOfRennotecNumber_1));
          _tmpLastMessage.setContactNumber(_cursor.getString(_cursorIndexOfContactNumber_1));
          _tmpLastMessage.setMessageDirection(_cursor.getString(_cursorIndexOfDirection));
          _tmpLastMessage.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
          _tmpLastMessage.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
          _tmpLastMessage.setId(_cursor.getString(_cursorIndexOfId));
        }  else  {
          _tmpLastMessage = null;
        }
        _item = new MessageThread(_tmpConversationId,_tmpContactNumber,_tmpRennotecNumber,_tmpLastMessageAt,_tmpLastMessage,_tmpHasAttachment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to the pool after each call, unlike the live queries that keep
      // theirs until finalize.
      _statement.release();
    }
  }
}
