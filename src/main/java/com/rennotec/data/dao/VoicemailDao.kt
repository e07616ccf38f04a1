/*
 * Room access to the voicemail table: read all rows or one mailbox's rows, count unread
 * voicemails, and insert, replace, update or delete rows.
 */
package com.rennotec.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.rennotec.rest.api.data.model.Voicemail

@Dao
interface VoicemailDao {
    @Query("SELECT * FROM voicemail")
    fun getAll(): List<Voicemail>?

    @Query("SELECT count(id) FROM voicemail WHERE is_read = :read")
    fun getUnreadVoicemails(read: Boolean = false): Int

    @Query("SELECT * FROM voicemail WHERE mailbox_id = :mailboxId")
    fun getVoicemailsForMailbox(mailboxId: Int): List<Voicemail>?

    @Insert
    fun insertAll(vararg voicemail: Voicemail)

    /**
     * Overwrites any existing row with the same primary key, unlike insertAll, which keeps the
     * default abort-on-conflict behaviour.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(voicemail: Voicemail)

    @Update
    fun update(voicemail: Voicemail)

    @Delete
    fun delete(voicemail: Voicemail)

    @Query("DELETE FROM voicemail")
    fun deleteAll()
}
