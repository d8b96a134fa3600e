/*
 * Maps Trending objects to the TRENDING SQLite table for greenDAO. createTable and dropTable
 * manage the schema, the two bindValues overloads write an object into an insert or update
 * statement, and the two readEntity overloads rebuild or refill an object from a cursor row. Each
 * field's ordinal in Properties gives its column position and cursor offset, and its bind index is
 * that ordinal plus one. The primary key is the server-suffixed string id that Trending builds, so
 * SQLite's row id is not used. Entities receive no session from this DAO.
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
 * DAO for table "TRENDING".
 */
public class TrendingDao extends AbstractDao<Trending, String> {

    public static final String TABLENAME = "TRENDING";

    /**
     * Properties of entity Trending.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must stay in step with createTable's column order, the bind index (ordinal plus
         * one) and the readEntity offset. For example, DocId is ordinal 5, bind index 6 and cursor
         * offset+5.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ServerId = new Property(1, String.class, "serverId", false, "SERVER_ID");
        /**
         * ORDER is an SQL keyword, so this column is a legal name only because createTable quotes
         * it.
         */
        public final static Property Order = new Property(2, Integer.class, "order", false, "ORDER");
        public final static Property Server = new Property(3, String.class, "server", false, "SERVER");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property DocId = new Property(5, String.class, "docId", false, "DOC_ID");
        public final static Property Link = new Property(6, String.class, "link", false, "LINK");
        public final static Property ListViewThumbnailUrl = new Property(7, String.class, "listViewThumbnailUrl", false, "LIST_VIEW_THUMBNAIL_URL");
    }


    public TrendingDao(DaoConfig config) {
        super(config);
    }
    
    public TrendingDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; this DAO keeps no field for it and does not
        // override attachEntity.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false, a second create
        // fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the TEXT primary key is NOT NULL, so every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TRENDING\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"SERVER_ID\" TEXT," + // 1: serverId
                "\"ORDER\" INTEGER," + // 2: order
                "\"SERVER\" TEXT," + // 3: server
                "\"TITLE\" TEXT," + // 4: title
                "\"DOC_ID\" TEXT," + // 5: docId
                "\"LINK\" TEXT," + // 6: link
                "\"LIST_VIEW_THUMBNAIL_URL\" TEXT);"); // 7: listViewThumbnailUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRENDING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Trending entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is stored as NULL, not as a value left over from the previous entity on a reused
        // statement.
        stmt.clearBindings();
 
        // Bound with no null check, so the id must be set before an insert or update; Trending
        // sets it only when the JSON has an id.
        stmt.bindString(1, entity.getId());
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            // The Integer is widened to long here, and readEntity reads it back with getInt.
            stmt.bindLong(3, order);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(4, server);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String docId = entity.getDocId();
        if (docId != null) {
            // A null docId leaves DOC_ID NULL, which is how an item without a document is stored.
            stmt.bindString(6, docId);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(7, link);
        }
 
        String listViewThumbnailUrl = entity.getListViewThumbnailUrl();
        if (listViewThumbnailUrl != null) {
            stmt.bindString(8, listViewThumbnailUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Trending entity) {
        // Same binding as the DatabaseStatement overload; keep the two in step so both statement
        // paths store identical columns.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(3, order);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(4, server);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(6, docId);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(7, link);
        }
 
        String listViewThumbnailUrl = entity.getListViewThumbnailUrl();
        if (listViewThumbnailUrl != null) {
            stmt.bindString(8, listViewThumbnailUrl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, so the ID column is read
        // at offset + 0.
        return cursor.getString(offset + 0);
    }    

    @Override
    public Trending readEntity(Cursor cursor, int offset) {
        // Builds a new object from the row. Each nullable column is checked with isNull first, so
        // a NULL order stays null instead of reading as 0.
        Trending entity = new Trending( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // order
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // server
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // docId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // link
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // listViewThumbnailUrl
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Trending entity, int offset) {
        // Overwrites every field of an existing object in place, using the same offsets as the
        // constructor-based overload; a NULL column sets the field to null.
        entity.setId(cursor.getString(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setServer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDocId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setListViewThumbnailUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Trending entity, long rowId) {
        // The key is the entity's own string id, so the SQLite rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(Trending entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Trending entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares Trending objects mutable, which matches the setter-based readEntity overload.
        return true;
    }
    
}
