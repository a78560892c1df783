package com.prilano.BigBoss.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One downloaded (or downloading) voice message: its broadcast id, whether the file is complete
 * and where it was saved.
 */
@Entity
public class MessageDB {
    @PrimaryKey
    public int messageId;

    public boolean downloaded;

    public String path;
}
