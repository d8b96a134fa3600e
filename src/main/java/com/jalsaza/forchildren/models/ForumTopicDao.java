/*
 * Maps ForumTopic objects to rows of the FORUM_TOPIC SQLite table for greenDAO. createTable and
 * dropTable manage the schema, the two bindValues overloads write an object's fields into an
 * insert or update statement, and the two readEntity overloads build or refill an object from a
 * cursor row. Each field's ordinal in Properties is both its column position in createTable and
 * its cursor offset, and its bind index is that ordinal plus one. The string primary key comes
 * from the entity itself, not from SQLite's row id. Entities that greenDAO attaches through this
 * DAO are handed the DAO's session.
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
 * DAO for table "FORUM_TOPIC".
 */
public class ForumTopicDao extends AbstractDao<ForumTopic, String> {

    public static final String TABLENAME = "FORUM_TOPIC";

    /**
     * Properties of entity ForumTopic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with true marks the primary key. Ordinals 0 to 11 must stay in step with the
         * column order in createTable, the bind index (ordinal plus one) in bindValues and the
         * offset in readEntity. For example, Title is ordinal 2, bind index 3 and cursor offset+2.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdOnServer = new Property(1, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Post_count = new Property(3, Integer.class, "post_count", false, "POST_COUNT");
        public final static Property View_count = new Property(4, Integer.class, "view_count", false, "VIEW_COUNT");
        /**
         * Boolean fields such as Stickied and Read have no SQLite type of their own, so they are
         * kept as 1 or 0 in INTEGER columns.
         */
        public final static Property Stickied = new Property(5, Boolean.class, "stickied", false, "STICKIED");
        public final static Property Read = new Property(6, Boolean.class, "read", false, "READ");
        public final static Property Created_timestamp = new Property(7, Integer.class, "created_timestamp", false, "CREATED_TIMESTAMP");
        public final static Property Updated_timestamp = new Property(8, Integer.class, "updated_timestamp", false, "UPDATED_TIMESTAMP");
        public final static Property Updated_naturaltime = new Property(9, String.class, "updated_naturaltime", false, "UPDATED_NATURALTIME");
        public final static Property Server = new Property(10, String.class, "server", false, "SERVER");
        public final static Property Forum_id = new Property(11, String.class, "forum_id", false, "FORUM_ID");
    }

    /**
     * Only the two-argument constructor sets this field. It stays null when the DAO is built from
     * a config alone, and attachEntity passes it on as it is.
     */
    private DaoSession daoSession;


    public ForumTopicDao(DaoConfig config) {
        super(config);
    }
    
    public ForumTopicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false,
        // SQLite fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted. Only the TEXT primary key is NOT NULL; every other column
        // accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FORUM_TOPIC\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ID_ON_SERVER\" TEXT," + // 1: idOnServer
                "\"TITLE\" TEXT," + // 2: title
                "\"POST_COUNT\" INTEGER," + // 3: post_count
                "\"VIEW_COUNT\" INTEGER," + // 4: view_count
                "\"STICKIED\" INTEGER," + // 5: stickied
                "\"READ\" INTEGER," + // 6: read
                "\"CREATED_TIMESTAMP\" INTEGER," + // 7: created_timestamp
                "\"UPDATED_TIMESTAMP\" INTEGER," + // 8: updated_timestamp
                "\"UPDATED_NATURALTIME\" TEXT," + // 9: updated_naturaltime
                "\"SERVER\" TEXT," + // 10: server
                "\"FORUM_ID\" TEXT);"); // 11: forum_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FORUM_TOPIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ForumTopic entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is then stored as NULL, instead of keeping the value bound for the previous entity on a
        // reused statement.
        stmt.clearBindings();
 
        // The id is bound with no null check, so it must be set before an insert or update,
        // matching the NOT NULL key column.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Integer post_count = entity.getPost_count();
        if (post_count != null) {
            stmt.bindLong(4, post_count);
        }
 
        Integer view_count = entity.getView_count();
        if (view_count != null) {
            stmt.bindLong(5, view_count);
        }
 
        Boolean stickied = entity.getStickied();
        if (stickied != null) {
            // true binds 1 and false binds 0; readEntity reads any non-zero value back as true.
            stmt.bindLong(6, stickied ? 1L: 0L);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(7, read ? 1L: 0L);
        }
 
        Integer created_timestamp = entity.getCreated_timestamp();
        if (created_timestamp != null) {
            // The Integer is widened to long here, and readEntity reads it back with getInt.
            stmt.bindLong(8, created_timestamp);
        }
 
        Integer updated_timestamp = entity.getUpdated_timestamp();
        if (updated_timestamp != null) {
            stmt.bindLong(9, updated_timestamp);
        }
 
        String updated_naturaltime = entity.getUpdated_naturaltime();
        if (updated_naturaltime != null) {
            stmt.bindString(10, updated_naturaltime);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(11, server);
        }
 
        String forum_id = entity.getForum_id();
        if (forum_id != null) {
            stmt.bindString(12, forum_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ForumTopic entity) {
        // Same binding as the DatabaseStatement overload, for greenDAO paths that use a platform
        // SQLiteStatement. Both overloads must be changed together or the two paths will store
        // different columns.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Integer post_count = entity.getPost_count();
        if (post_count != null) {
            stmt.bindLong(4, post_count);
        }
 
        Integer view_count = entity.getView_count();
        if (view_count != null) {
            stmt.bindLong(5, view_count);
        }
 
        Boolean stickied = entity.getStickied();
        if (stickied != null) {
            stmt.bindLong(6, stickied ? 1L: 0L);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(7, read ? 1L: 0L);
        }
 
        Integer created_timestamp = entity.getCreated_timestamp();
        if (created_timestamp != null) {
            stmt.bindLong(8, created_timestamp);
        }
 
        Integer updated_timestamp = entity.getUpdated_timestamp();
        if (updated_timestamp != null) {
            stmt.bindLong(9, updated_timestamp);
        }
 
        String updated_naturaltime = entity.getUpdated_naturaltime();
        if (updated_naturaltime != null) {
            stmt.bindString(10, updated_naturaltime);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(11, server);
        }
 
        String forum_id = entity.getForum_id();
        if (forum_id != null) {
            stmt.bindString(12, forum_id);
        }
    }

    @Override
    protected final void attachEntity(ForumTopic entity) {
        // greenDAO's own attach step runs first; then the entity receives this DAO's session,
        // which is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, so the ID column is read
        // at offset + 0.
        return cursor.getString(offset + 0);
    }    

    @Override
    public ForumTopic readEntity(Cursor cursor, int offset) {
        // Builds a new object from the row. Each nullable column is checked with isNull first
        // because getInt or getShort may return 0 for NULL, which would turn a missing count into
        // 0 or a missing flag into false.
        ForumTopic entity = new ForumTopic( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idOnServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // post_count
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // view_count
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // stickied
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // read
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // created_timestamp
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // updated_timestamp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // updated_naturaltime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // server
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // forum_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ForumTopic entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor-based
        // readEntity. A NULL column sets the field to null rather than leaving its old value.
        entity.setId(cursor.getString(offset + 0));
        entity.setIdOnServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPost_count(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setView_count(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStickied(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setRead(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCreated_timestamp(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdated_timestamp(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUpdated_naturaltime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setServer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setForum_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ForumTopic entity, long rowId) {
        // The key is the entity's own string id, so the SQLite rowId passed in is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(ForumTopic entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ForumTopic entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares ForumTopic objects mutable, which matches the readEntity overload that
        // overwrites an existing object through its setters.
        return true;
    }
    
}
