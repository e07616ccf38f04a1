/*
 * Room access to per-user permission rows: fetch by user_id (null if absent), insert or replace,
 * and clear the table.
 */
package com.rennotec.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.rennotec.rest.api.data.model.UserPermissions

@Dao
interface UserPermissionsDao {
    @Query("SELECT * FROM user_permissions WHERE user_id = :userId")
    fun getPermissions(userId: String): UserPermissions?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(userPermissions: UserPermissions)

    @Query("DELETE FROM user_permissions")
    fun deleteAll()
}
