/*
 * Room access to the blocked_number table: lookup by phone number, insert-or-replace, read all
 * rows, and delete every row.
 */
package com.rennotec.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.rennotec.rest.api.data.model.BlockedNumber

@Dao
interface BlockedNumberDao {
    /**
     * Returns null when no row has exactly this phone number, because the match is plain string
     * equality.
     */
    @Query("SELECT * FROM blocked_number WHERE phone_number = :phoneNumber")
    fun getBlockedNumber(phoneNumber: String): BlockedNumber?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(blockedNumber: BlockedNumber)

    @Query("SELECT * FROM blocked_number")
    fun getAll(): List<BlockedNumber>?

    @Query("DELETE FROM blocked_number")
    fun deleteAll()
}
