/*
 * Maps course categories to and from the COURSE_CATEGORY table for greenDAO. The key is the
 * entity's own string id rather than a SQLite-assigned number, so the entity must have its id
 * before insert, and updateKeyAfterInsert just returns it. bindValues writes the fields as
 * statement parameters 1 to 5, and readEntity reads them back from the cursor offset, both in the
 * order Properties gives as ordinals 0 to 4.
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
 * DAO for table "COURSE_CATEGORY".
 */
public class CourseCategoryDao extends AbstractDao<CourseCategory, String> {

    public static final String TABLENAME = "COURSE_CATEGORY";

    /**
     * Properties of entity CourseCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The string id is both the key and the ID column; that column is created NOT NULL, so
         * readKey skips the null check.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdOnServer = new Property(1, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public final static Property Server = new Property(4, String.class, "server", false, "SERVER");
    }


    public CourseCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CourseCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POSITION is an integer column, so a null position leaves the cell NULL rather than 0.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_CATEGORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ID_ON_SERVER\" TEXT," + // 1: idOnServer
                "\"TITLE\" TEXT," + // 2: title
                "\"POSITION\" INTEGER," + // 3: position
                "\"SERVER\" TEXT);"); // 4: server
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CourseCategory entity) {
        // Clearing first keeps a reused statement from carrying the previous entity's values into
        // columns skipped below for being null.
        stmt.clearBindings();
 
        // Bound without a null check: the id column is NOT NULL and is the key, so an entity
        // without an id cannot be written.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer is widened to long for binding; readEntity narrows it back with getInt.
            stmt.bindLong(4, position);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(5, server);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CourseCategory entity) {
        // Mirrors the DatabaseStatement overload for the framework's statement type; both must
        // change together.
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
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(5, server);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    @Override
    public CourseCategory readEntity(Cursor cursor, int offset) {
        // Column 0 is read directly since it cannot be NULL; the others are null-checked so NULL
        // cells stay null fields.
        CourseCategory entity = new CourseCategory( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idOnServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // server
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CourseCategory entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setIdOnServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setServer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CourseCategory entity, long rowId) {
        // The row id SQLite returns is ignored, since the entity's string key is already set.
        return entity.getId();
    }
    
    @Override
    public String getKey(CourseCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseCategory entity) {
        // Throws UnsupportedOperationException instead of answering, so callers must not ask
        // whether a category has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
