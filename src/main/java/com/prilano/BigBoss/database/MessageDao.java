/*
 * Reads and writes MessageDB rows. findById returns null when no row has that id, insertAll aborts
 * on an existing id, and update matches the row by its primary key.
 */
package com.prilano.BigBoss.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public interface MessageDao {
    @Query("SELECT * FROM MessageDB WHERE messageId = :messageId LIMIT 1")
    MessageDB findById(int messageId);

    @Insert
    void insertAll(MessageDB... messageDBs);

    @Update
    void update(MessageDB messageDB);
}
