/*
 * Room access to the thread table, where lookups are keyed by conversation_id. It offers one-off
 * list reads and LiveData reads, which Room re-runs whenever the table changes.
 */
package com.rennotec.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.rennotec.rest.api.data.model.Thread

@Dao
interface ThreadDao {
    @Query("SELECT * FROM thread")
    fun getAll(): List<Thread>?

    @Query("SELECT * FROM thread")
    fun getAllLive(): LiveData<List<Thread>>

    /**
     * Returns one row even if several share the conversation id, and null when none match.
     */
    @Query("SELECT * FROM thread WHERE conversation_id = :conversationId LIMIT 1")
    fun select(conversationId: String): Thread?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(thread: Thread)

    @Update
    fun update(thread: Thread)

    @Delete
    fun delete(thread: Thread)

    @Query("DELETE FROM thread")
    fun deleteAll()

    @Query("UPDATE thread SET is_read = :read WHERE conversation_id = :conversationId")
    fun markThreadAsRead(conversationId: String, read: Boolean)

    /**
     * Counts threads whose is_read equals read; the default false gives the unread count, and
     * passing true counts read threads.
     */
    @Query("SELECT count(*) FROM thread WHERE is_read = :read")
    fun getUnreadThreads(read: Boolean = false): Int

    @Query("SELECT * FROM thread WHERE rennotec_number = :rennotecNumber")
    fun getThreadsFor(rennotecNumber: String): LiveData<List<Thread>>
}
