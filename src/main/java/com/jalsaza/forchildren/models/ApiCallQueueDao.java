/*
 * Maps queued calls to and from the API_CALL_QUEUE table for greenDAO. createTable and dropTable
 * manage the schema. On insert the library calls bindValues to fill a statement and then
 * updateKeyAfterInsert to copy the new row id into the entity. On load it calls readKey and
 * readEntity with the cursor offset where this entity's columns start. Column order is fixed by
 * Properties: ordinal n is cursor column offset + n and statement parameter n + 1.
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
 * DAO for table "API_CALL_QUEUE".
 */
public class ApiCallQueueDao extends AbstractDao<ApiCallQueue, Long> {

    public static final String TABLENAME = "API_CALL_QUEUE";

    /**
     * Properties of entity ApiCallQueue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The _id column is the key; its ordinal 0 matches the first column created and the first
         * bound parameter.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Params = new Property(2, String.class, "params", false, "PARAMS");
        public final static Property Added = new Property(3, java.util.Date.class, "added", false, "ADDED");
    }


    public ApiCallQueueDao(DaoConfig config) {
        super(config);
    }
    
    public ApiCallQueueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite pick the _id for rows inserted without one; ADDED holds the
        // date as milliseconds since the epoch.
        db.execSQL("CREATE TABLE " + constraint + "\"API_CALL_QUEUE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"PARAMS\" TEXT," + // 2: params
                "\"ADDED\" INTEGER);"); // 3: added
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"API_CALL_QUEUE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApiCallQueue entity) {
        // Statements are reused, so clearing first makes every field skipped below for being null
        // go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A new entity has a null id, so parameter 1 stays unbound and SQLite assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(3, params);
        }
 
        java.util.Date added = entity.getAdded();
        if (added != null) {
            // Stores the date as epoch milliseconds, the form readEntity turns back into a Date.
            stmt.bindLong(4, added.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ApiCallQueue entity) {
        // Same binding as the DatabaseStatement overload above, for the framework statement type;
        // the two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(3, params);
        }
 
        java.util.Date added = entity.getAdded();
        if (added != null) {
            stmt.bindLong(4, added.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ApiCallQueue readEntity(Cursor cursor, int offset) {
        // Each column is null-checked so a NULL cell becomes a null field rather than 0 or a date
        // at the epoch.
        ApiCallQueue entity = new ApiCallQueue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // params
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // added
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ApiCallQueue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParams(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdded(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ApiCallQueue entity, long rowId) {
        // Writes the SQLite row id back into the entity so later update or delete calls can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ApiCallQueue entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ApiCallQueue entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
