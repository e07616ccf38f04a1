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
  abstract fun callDao(): CallDao
  abstract fun blockedNumberDao(): BlockedNumberDao
  abstract fun threadDao(): ThreadDao
  abstract fun settingDao(): SettingDao

  abstract fun voicemailDao(): VoicemailDao

  /**
   * Deletes the call, voicemail, setting, blocked-number and thread rows one DAO after another on
   * the calling thread.
   */
  fun clearAll() {
    callDao().deleteAll()
    voicemailDao().deleteAll()
    settingDao().deleteAll()
    blockedNumberDao().deleteAll()
    threadDao().deleteAll()
  }
}
