/*
 * Room queries over the call table: counts of missed or hung-up calls, bulk and single writes, and
 * per-number call histories. Number lookups take an outside number and optionally a Rennotec
 * number. A row matches when each given number appears as either from_number or to_number, so call
 * direction is ignored.
 */
package com.rennotec.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.rennotec.rest.api.data.model.Call

@Dao
interface CallDao {
    @Query("SELECT * FROM call")
    fun getAll(): List<Call>?

    @Query("SELECT count(id) FROM call WHERE status = :missed OR status = :hangup")
    fun getCallsWithStatus(missed: String = "missed", hangup: String = "hangup"): Int

    /**
     * Since is bound as a String, so this cut-off only orders by time if it uses the same sortable
     * text format as created_at.
     */
    @Query("SELECT count(id) FROM call WHERE (status = :missed OR status = :hangup) AND created_at >= :since")
    fun getCallsWithStatus(missed: String = "missed", hangup: String = "hangup", since: String): Int

    /**
     * Plain insert with Room's default abort strategy, so a duplicate key throws; upsert below
     * replaces the row instead.
     */
    @Insert
    fun insertAll(vararg calls: Call)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(call: Call)

    @Update
    fun update(call: Call)

    @Delete
    fun delete(call: Call)

    @Query("DELETE FROM call")
    fun deleteAll()

    /**
     * Returns the newest calls first, at most limit rows (5 by default), and counts a call between
     * the two numbers in either direction.
     */
    @Query("SELECT * FROM call WHERE (from_number = :nonRennotecNumber OR to_number = :nonRennotecNumber) AND (from_number = :rennotecNumber OR to_number = :rennotecNumber) ORDER BY created_at DESC LIMIT :limit")
    fun getCallsRelatedTo(nonRennotecNumber: String, rennotecNumber: String, limit: Int = 5) : List<Call>

    @Query("SELECT count(*) FROM call WHERE (from_number = :nonRennotecNumber OR to_number = :nonRennotecNumber) AND (from_number = :rennotecNumber OR to_number = :rennotecNumber)")
    fun getCountOfRelatedCalls(nonRennotecNumber: String, rennotecNumber: String) : Int

    /**
     * Counts calls with this number in either direction, whatever Rennotec number took part.
     */
    @Query("SELECT count(*) FROM call WHERE (from_number = :nonRennotecNumber OR to_number = :nonRennotecNumber)")
    fun getCountOfRelatedCalls(nonRennotecNumber: String) : Int

    @Query("SELECT * FROM call WHERE (from_number = :nonRennotecNumber OR to_number = :nonRennotecNumber) ORDER BY created_at DESC LIMIT :limit")
    fun getCallsRelatedTo(nonRennotecNumber: String, limit: Int = 5): List<Call>

    /**
     * Filters on the rennotec_number column instead of from/to numbers, and returns the newest
     * calls first.
     */
    @Query("SELECT * FROM call WHERE rennotec_number = :rennotecNumber ORDER BY created_at DESC")
    fun getCallsFor(rennotecNumber: String): List<Call>
}
