package com.rennotec.data

import androidx.room.RoomDatabase
import com.rennotec.data.dao.BlockedNumberDao
import com.rennotec.data.dao.CallDao
import com.rennotec.data.dao.SettingDao
import com.rennotec.data.dao.ThreadDao
import com.rennotec.data.dao.VoicemailDao

/**
 *  Holds instances of the database DAOs
 */
abstract class RennotecDatabase : RoomDatabase() {
  abstract fun messageDao(): CallDao
  abstract fun blockedNumberDao(): BlockedNumberDao
  abstract fun threadDao(): ThreadDao
  abstract fun settingDao(): SettingDao

  abstract fun voicemailDao(): VoicemailDao

  /**
   * Deletes the call, voicemail, setting and blocked-number rows one DAO after another on the
   * calling thread.
   */
  fun clearAll() {
    messageDao().deleteAll()
    voicemailDao().deleteAll()
    settingDao().deleteAll()
    blockedNumberDao().deleteAll()
  }
}
