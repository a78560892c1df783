/*
 * Declares the Room database with MessageDB as its single table at schema version 1. Room
 * generates the implementation, and messageDao gives access to the table.
 */
package com.prilano.BigBoss.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * Local Room database ("database-bigboss") recording which voice messages are already downloaded.
 */
@Database(entities = {MessageDB.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract MessageDao messageDao();
}
