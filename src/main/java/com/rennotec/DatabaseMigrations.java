/*
 * Holds the Room schema migrations that take the database from version 1 to version 6 one step at
 * a time, each step running one SQL statement, and hands them out through static getters. A
 * database builder given these objects can chain them, for example 2→3→4 for a version 2 file.
 * Steps 1→2 and 2→3 add nullable text columns to Call, steps 3→4 and 4→5 create new tables, and
 * step 5→6 adds a required flag to Thread.
 */
package com.rennotec;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DatabaseMigrations {
  /**
   * ADD COLUMN with no default leaves callResult NULL in every existing Call row.
   */
  private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("ALTER TABLE Call ADD COLUMN callResult TEXT");
    }
  };

  private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("ALTER TABLE Call ADD COLUMN numberDialed TEXT");
    }
  };

  /**
   * IF NOT EXISTS means the statement does nothing if blockedNumber is already there; rows are
   * keyed by id, so two entries may share a number.
   */
  private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      // Add the table
      database.execSQL("CREATE TABLE IF NOT EXISTS `blockedNumber` (`number` TEXT NOT NULL,`id` TEXT NOT NULL,`isEnabled` INTEGER NOT NULL,`createdAt` TEXT NOT NULL,`updatedAt` TEXT NOT NULL,PRIMARY KEY(`id`))");
    }
  };

  private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      // Add the table
      database.execSQL("CREATE TABLE IF NOT EXISTS `userPermissions` (`userId` TEXT NOT NULL,`accountBilling` TEXT NOT NULL,`accountUser` TEXT NOT NULL,`audioFile` TEXT NOT NULL,`blockedNumber` TEXT NOT NULL,`callMenu` TEXT NOT NULL,`extension` TEXT NOT NULL,`forwardingDevice` TEXT NOT NULL,`forwardingSchedule` TEXT NOT NULL,`hoursOfOperation` TEXT NOT NULL,`itemDid` TEXT NOT NULL,`textMessaging` TEXT NOT NULL,`vmbox` TEXT NOT NULL,PRIMARY KEY(`userId`))");
    }
  };

  private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      // SQLite refuses to add a NOT NULL column that has no default, so DEFAULT 0 is required, and
      // every existing thread starts with 0.
      database.execSQL("ALTER TABLE Thread ADD COLUMN lastMessageHasAttachment INT DEFAULT 0 NOT NULL");
    }
  };

  /**
   * Each getter returns the same shared instance on every call.
   */
  public static final Migration getMIGRATION_1_2() {
    return MIGRATION_1_2;
  }

  public static final Migration getMIGRATION_2_3() {
    return MIGRATION_2_3;
  }

  public static final Migration getMIGRATION_3_4() {
    return MIGRATION_3_4;
  }

  public static final Migration getMIGRATION_4_5() {
    return MIGRATION_4_5;
  }

  public static final Migration getMIGRATION_5_6() {
    return MIGRATION_5_6;
  }
}
