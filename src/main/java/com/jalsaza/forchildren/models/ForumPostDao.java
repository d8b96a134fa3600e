/*
 * Maps ForumPost entities to the FORUM_POST table, keyed by a caller-supplied String id. It
 * creates and drops the table, binds entity fields to statement parameters for writes, and
 * rebuilds entities from cursor rows for reads. The column order defined by the Properties
 * ordinals, the CREATE TABLE statement, both bindValues variants and both readEntity methods must
 * agree. The cursor offset is Property ordinal plus the caller's offset, and the bind index is
 * ordinal plus one. When built with a session, it hands that session to each entity it attaches,
 * which gives the entity its active operations.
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
 * DAO for table "FORUM_POST".
 */
public class ForumPostDao extends AbstractDao<ForumPost, String> {

    /**
     * The table name shared by createTable, dropTable and the generated SQL.
     */
    public static final String TABLENAME = "FORUM_POST";

    /**
     * Properties of entity ForumPost.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in a row (the readEntity offset). The bind index is
         * that ordinal plus one: Id is ordinal 0 and bind parameter 1. Only Id is flagged as the
         * primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdOnServer = new Property(1, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property User_thumbnail_url = new Property(3, String.class, "user_thumbnail_url", false, "USER_THUMBNAIL_URL");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * user_id is a Long, while created_timestamp is an Integer. Both are stored in INTEGER
         * columns.
         */
        public final static Property User_id = new Property(5, Long.class, "user_id", false, "USER_ID");
        public final static Property Created = new Property(6, String.class, "created", false, "CREATED");
        public final static Property Created_timestamp = new Property(7, Integer.class, "created_timestamp", false, "CREATED_TIMESTAMP");
        public final static Property Created_naturaltime = new Property(8, String.class, "created_naturaltime", false, "CREATED_NATURALTIME");
        public final static Property Server = new Property(9, String.class, "server", false, "SERVER");
        public final static Property Topic_id = new Property(10, String.class, "topic_id", false, "TOPIC_ID");
    }

    /**
     * Stays null when the single-argument constructor is used, and in that case attachEntity hands
     * entities a null session.
     */
    private DaoSession daoSession;


    /**
     * Without a session, attached ForumPost objects get no DAO of their own, so their active
     * operations are unavailable.
     */
    public ForumPostDao(DaoConfig config) {
        super(config);
    }
    
    public ForumPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals. ID is TEXT NOT NULL, so every
        // stored post needs a non-null id.
        db.execSQL("CREATE TABLE " + constraint + "\"FORUM_POST\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ID_ON_SERVER\" TEXT," + // 1: idOnServer
                "\"USERNAME\" TEXT," + // 2: username
                "\"USER_THUMBNAIL_URL\" TEXT," + // 3: user_thumbnail_url
                "\"CONTENT\" TEXT," + // 4: content
                "\"USER_ID\" INTEGER," + // 5: user_id
                "\"CREATED\" TEXT," + // 6: created
                "\"CREATED_TIMESTAMP\" INTEGER," + // 7: created_timestamp
                "\"CREATED_NATURALTIME\" TEXT," + // 8: created_naturaltime
                "\"SERVER\" TEXT," + // 9: server
                "\"TOPIC_ID\" TEXT);"); // 10: topic_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FORUM_POST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ForumPost entity) {
        // Statements are reused across entities, and null fields below are skipped rather than
        // bound. Clearing first makes skipped parameters bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // The key is bound without a null check, matching the NOT NULL primary key, so an entity
        // with a null id cannot be written.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        // A null field is left unbound, which after clearBindings stores SQL NULL. readEntity
        // turns that back into null.
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String user_thumbnail_url = entity.getUser_thumbnail_url();
        if (user_thumbnail_url != null) {
            stmt.bindString(4, user_thumbnail_url);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            // Parameter 6 corresponds to Property ordinal 5, following the bind index = ordinal +
            // 1 rule.
            stmt.bindLong(6, user_id);
        }
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(7, created);
        }
 
        Integer created_timestamp = entity.getCreated_timestamp();
        if (created_timestamp != null) {
            // The Integer is widened to long for binding, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(8, created_timestamp);
        }
 
        String created_naturaltime = entity.getCreated_naturaltime();
        if (created_naturaltime != null) {
            stmt.bindString(9, created_naturaltime);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(10, server);
        }
 
        String topic_id = entity.getTopic_id();
        if (topic_id != null) {
            stmt.bindString(11, topic_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ForumPost entity) {
        // The same binding as the DatabaseStatement variant, but for the Android statement type.
        // Both must change together when a column is added or reordered.
        stmt.clearBindings();
 
        // Android's SQLiteStatement.bindString rejects null with an IllegalArgumentException, so a
        // null id fails here before reaching SQLite.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String user_thumbnail_url = entity.getUser_thumbnail_url();
        if (user_thumbnail_url != null) {
            stmt.bindString(4, user_thumbnail_url);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(6, user_id);
        }
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(7, created);
        }
 
        Integer created_timestamp = entity.getCreated_timestamp();
        if (created_timestamp != null) {
            stmt.bindLong(8, created_timestamp);
        }
 
        String created_naturaltime = entity.getCreated_naturaltime();
        if (created_naturaltime != null) {
            stmt.bindString(9, created_naturaltime);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(10, server);
        }
 
        String topic_id = entity.getTopic_id();
        if (topic_id != null) {
            stmt.bindString(11, topic_id);
        }
    }

    @Override
    protected final void attachEntity(ForumPost entity) {
        // The superclass registers the entity first, and then the session is passed so the
        // entity's own DAO-backed methods can work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. offset shifts all reads when the
        // entity's columns start later in a joined row.
        return cursor.getString(offset + 0);
    }    

    @Override
    public ForumPost readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal. With offset 0, content is column 4, and with
        // offset 3 it would be column 7.
        ForumPost entity = new ForumPost( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idOnServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_thumbnail_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // user_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // created
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // created_timestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // created_naturaltime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // server
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // topic_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ForumPost entity, int offset) {
        // Overwrites every field of an existing object in place, with the same column layout as
        // the constructor-based readEntity. A NULL column sets the field to null rather than
        // leaving the old value.
        entity.setId(cursor.getString(offset + 0));
        entity.setIdOnServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_thumbnail_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreated(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreated_timestamp(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCreated_naturaltime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setServer(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTopic_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ForumPost entity, long rowId) {
        // The key is the caller's String id, so SQLite's rowId is ignored and the key is unchanged
        // by the insert.
        return entity.getId();
    }
    
    @Override
    public String getKey(ForumPost entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ForumPost entity) {
        // Always throws: the key is a non-null String supplied before insert.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities can be rewritten by key through update.
        return true;
    }
    
}
