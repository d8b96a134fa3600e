/*
 * Maps ModuleCompletion objects to the MODULE_COMPLETION SQLite table for greenDAO. createTable
 * and dropTable manage the schema, the two bindValues overloads write an object into an insert or
 * update statement, and the two readEntity overloads rebuild or refill an object from a cursor
 * row. Each field's ordinal in Properties gives its column position and cursor offset, and its
 * bind index is that ordinal plus one. The primary key is the composite string id that the entity
 * builds itself, so SQLite's row id plays no part. Unlike ForumTopicDao, this DAO gives its
 * entities no session.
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
 * DAO for table "MODULE_COMPLETION".
 */
public class ModuleCompletionDao extends AbstractDao<ModuleCompletion, String> {

    public static final String TABLENAME = "MODULE_COMPLETION";

    /**
     * Properties of entity ModuleCompletion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must stay in step with createTable's column order, the bind index (ordinal plus
         * one) and the readEntity offset. For example, Source is ordinal 4, bind index 5 and
         * cursor offset+4.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ModuleId = new Property(1, String.class, "moduleId", false, "MODULE_ID");
        public final static Property AccountId = new Property(2, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Server = new Property(3, String.class, "server", false, "SERVER");
        public final static Property Source = new Property(4, String.class, "source", false, "SOURCE");
        public final static Property Completed = new Property(5, Boolean.class, "completed", false, "COMPLETED");
        /**
         * A Date is stored as an INTEGER holding the milliseconds from Date.getTime().
         */
        public final static Property CompletionDate = new Property(6, java.util.Date.class, "completionDate", false, "COMPLETION_DATE");
    }


    public ModuleCompletionDao(DaoConfig config) {
        super(config);
    }
    
    public ModuleCompletionDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; this DAO keeps no field for it and does not
        // override attachEntity.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false, creating the table
        // twice fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the TEXT primary key is NOT NULL. COMPLETED and COMPLETION_DATE are INTEGER columns
        // that hold a Boolean and a Date.
        db.execSQL("CREATE TABLE " + constraint + "\"MODULE_COMPLETION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"MODULE_ID\" TEXT," + // 1: moduleId
                "\"ACCOUNT_ID\" TEXT," + // 2: accountId
                "\"SERVER\" TEXT," + // 3: server
                "\"SOURCE\" TEXT," + // 4: source
                "\"COMPLETED\" INTEGER," + // 5: completed
                "\"COMPLETION_DATE\" INTEGER);"); // 6: completionDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODULE_COMPLETION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ModuleCompletion entity) {
        // Clearing first resets every parameter to NULL. Fields skipped below because they are
        // null are stored as NULL, not as values left over from the previous entity on a reused
        // statement.
        stmt.clearBindings();
 
        // Bound with no null check, so the entity's id must already be built, for example by
        // setKey in ModuleCompletion.
        stmt.bindString(1, entity.getId());
 
        String moduleId = entity.getModuleId();
        if (moduleId != null) {
            stmt.bindString(2, moduleId);
        }
 
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(3, accountId);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(4, server);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(5, source);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            // true becomes 1 and false becomes 0. A null Boolean leaves the column NULL, and
            // readEntity turns that back into null, not false.
            stmt.bindLong(6, completed ? 1L: 0L);
        }
 
        java.util.Date completionDate = entity.getCompletionDate();
        if (completionDate != null) {
            // Stored in milliseconds. A completion whose JSON time_completed was 60 holds the Date
            // 60000 and is written as 60000.
            stmt.bindLong(7, completionDate.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ModuleCompletion entity) {
        // Same binding as the DatabaseStatement overload; keep the two in step so both statement
        // paths store identical columns.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        String moduleId = entity.getModuleId();
        if (moduleId != null) {
            stmt.bindString(2, moduleId);
        }
 
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(3, accountId);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(4, server);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(5, source);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(6, completed ? 1L: 0L);
        }
 
        java.util.Date completionDate = entity.getCompletionDate();
        if (completionDate != null) {
            stmt.bindLong(7, completionDate.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so the ID column is read
        // at offset + 0.
        return cursor.getString(offset + 0);
    }    

    @Override
    public ModuleCompletion readEntity(Cursor cursor, int offset) {
        // Builds a new object from the row. Each nullable column is checked with isNull first so
        // that NULL stays null instead of being read as 0 or false.
        ModuleCompletion entity = new ModuleCompletion( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // moduleId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // server
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // source
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // completed
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // completionDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ModuleCompletion entity, int offset) {
        // Overwrites every field of an existing object in place, using the same offsets as the
        // constructor-based overload.
        entity.setId(cursor.getString(offset + 0));
        entity.setModuleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSource(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompleted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        // getLong reads the stored milliseconds back, so a written 60000 returns as the same Date.
        entity.setCompletionDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ModuleCompletion entity, long rowId) {
        // The key is the composite string id, so the SQLite rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(ModuleCompletion entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ModuleCompletion entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares ModuleCompletion objects mutable, which matches the setter-based readEntity
        // overload.
        return true;
    }
    
}
