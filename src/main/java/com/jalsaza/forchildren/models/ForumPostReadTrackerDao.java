/*
 * Maps ForumPostReadTracker entities to the FORUM_POST_READ_TRACKER table, keyed by the String id
 * that setAutoId builds. It creates and drops the table, binds fields to statement parameters and
 * rebuilds entities from cursor rows. The column order in the Properties ordinals, CREATE TABLE,
 * both bindValues variants and both readEntity methods must agree. The added Date is stored as
 * epoch milliseconds. This DAO keeps no session and does not attach one to its entities.
 */
package com.jalsaza.forchildren.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FORUM_POST_READ_TRACKER".
 */
public class ForumPostReadTrackerDao extends AbstractDao<ForumPostReadTracker, String> {

    public static final String TABLENAME = "FORUM_POST_READ_TRACKER";

    /**
     * Properties of entity ForumPostReadTracker.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column offset in a row, and the bind index is that ordinal plus one.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Server = new Property(1, String.class, "server", false, "SERVER");
        public final static Property Topic_id = new Property(2, String.class, "topic_id", false, "TOPIC_ID");
        public final static Property Account_id = new Property(3, String.class, "account_id", false, "ACCOUNT_ID");
        public final static Property PostIdOnServer = new Property(4, String.class, "postIdOnServer", false, "POST_ID_ON_SERVER");
        /**
         * A java.util.Date property. The table stores it as an INTEGER of milliseconds, converted
         * in bindValues and readEntity.
         */
        public final static Property Added = new Property(5, java.util.Date.class, "added", false, "ADDED");
    }


    public ForumPostReadTrackerDao(DaoConfig config) {
        super(config);
    }
    
    public ForumPostReadTrackerDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the superclass. No field keeps it and attachEntity is not
        // overridden, because the tracker entity has no session-backed methods.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT NOT NULL, so setAutoId or setId must run before the entity is stored.
        db.execSQL("CREATE TABLE " + constraint + "\"FORUM_POST_READ_TRACKER\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"SERVER\" TEXT," + // 1: server
                "\"TOPIC_ID\" TEXT," + // 2: topic_id
                "\"ACCOUNT_ID\" TEXT," + // 3: account_id
                "\"POST_ID_ON_SERVER\" TEXT," + // 4: postIdOnServer
                "\"ADDED\" INTEGER);"); // 5: added
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FORUM_POST_READ_TRACKER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ForumPostReadTracker entity) {
        // Cleared so that null fields skipped below bind as NULL rather than as the values left
        // from the previous entity on this reused statement.
        stmt.clearBindings();
 
        // The key is bound without a null check, matching the NOT NULL primary key column.
        stmt.bindString(1, entity.getId());
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(2, server);
        }
 
        String topic_id = entity.getTopic_id();
        if (topic_id != null) {
            stmt.bindString(3, topic_id);
        }
 
        String account_id = entity.getAccount_id();
        if (account_id != null) {
            stmt.bindString(4, account_id);
        }
 
        String postIdOnServer = entity.getPostIdOnServer();
        if (postIdOnServer != null) {
            stmt.bindString(5, postIdOnServer);
        }
 
        java.util.Date added = entity.getAdded();
        if (added != null) {
            // The Date is stored as milliseconds since the epoch via getTime.
            stmt.bindLong(6, added.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ForumPostReadTracker entity) {
        // Mirrors the DatabaseStatement variant for Android's SQLiteStatement, and the two must
        // stay in step. Its bindString rejects a null id with an IllegalArgumentException.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(2, server);
        }
 
        String topic_id = entity.getTopic_id();
        if (topic_id != null) {
            stmt.bindString(3, topic_id);
        }
 
        String account_id = entity.getAccount_id();
        if (account_id != null) {
            stmt.bindString(4, account_id);
        }
 
        String postIdOnServer = entity.getPostIdOnServer();
        if (postIdOnServer != null) {
            stmt.bindString(5, postIdOnServer);
        }
 
        java.util.Date added = entity.getAdded();
        if (added != null) {
            stmt.bindLong(6, added.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, shifted by offset when the entity's
        // columns do not start at 0.
        return cursor.getString(offset + 0);
    }    

    @Override
    public ForumPostReadTracker readEntity(Cursor cursor, int offset) {
        // Builds a new tracker from columns offset+0 through offset+5. Each nullable column is
        // checked with isNull, so SQL NULL becomes null.
        ForumPostReadTracker entity = new ForumPostReadTracker( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // server
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // topic_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // account_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // postIdOnServer
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // added
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ForumPostReadTracker entity, int offset) {
        // Overwrites all fields of an existing object in place with the same column layout,
        // setting null for NULL columns.
        entity.setId(cursor.getString(offset + 0));
        entity.setServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTopic_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccount_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostIdOnServer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdded(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ForumPostReadTracker entity, long rowId) {
        // The id is supplied by the caller, so the SQLite rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(ForumPostReadTracker entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ForumPostReadTracker entity) {
        // Always throws: keys come from setAutoId or setId and are never generated on insert.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Existing rows can be rewritten by key through update.
        return true;
    }
    
}
