/*
 * Maps CourseSection objects to rows of the COURSE_SECTION table and back, on top of greenDAO's
 * AbstractDao. The Properties ordinals serve as the cursor offsets in both readEntity methods and,
 * plus one, as the parameter indexes in bindValues, so all three must follow the CREATE TABLE
 * column order. The key is the text ID the entity already carries, not a generated row id. When
 * built by a DaoSession, the DAO hands that session to each entity it attaches.
 * _queryCourse_Sections lists one course's sections in sort order, through a query compiled once
 * and then reused.
 */
package com.jalsaza.forchildren.models;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "COURSE_SECTION".
 */
public class CourseSectionDao extends AbstractDao<CourseSection, String> {

    public static final String TABLENAME = "COURSE_SECTION";

    /**
     * Properties of entity CourseSection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index: Id is 0, so it is read at offset + 0 and bound
         * at parameter 1. Adding or reordering a property means changing createTable, both
         * bindValues and both readEntity methods the same way.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdOnServer = new Property(1, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(3, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property AllowedAccountIds = new Property(4, String.class, "allowedAccountIds", false, "ALLOWED_ACCOUNT_IDS");
        public final static Property Course_id = new Property(5, String.class, "course_id", false, "COURSE_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryCourse_Sections and reused for every course id after that.
     */
    private Query<CourseSection> course_SectionsQuery;

    public CourseSectionDao(DaoConfig config) {
        super(config);
    }
    
    public CourseSectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_SECTION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ID_ON_SERVER\" TEXT," + // 1: idOnServer
                "\"NAME\" TEXT," + // 2: name
                "\"SORT_ORDER\" INTEGER," + // 3: sortOrder
                "\"ALLOWED_ACCOUNT_IDS\" TEXT," + // 4: allowedAccountIds
                "\"COURSE_ID\" TEXT);"); // 5: course_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_SECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CourseSection entity) {
        // The statement is reused between rows, so old bindings are cleared first. A field skipped
        // below because it is null then stays unbound and is stored as SQL NULL, not as the
        // previous row's value.
        stmt.clearBindings();
 
        // Bound without a null check because ID is the NOT NULL primary key, so an entity's id
        // must be set before it is written.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(4, sortOrder);
        }
 
        String allowedAccountIds = entity.getAllowedAccountIds();
        if (allowedAccountIds != null) {
            stmt.bindString(5, allowedAccountIds);
        }
 
        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(6, course_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CourseSection entity) {
        // Binds the same columns at the same indexes as the DatabaseStatement variant, for a raw
        // Android SQLiteStatement; keep the two in step.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(4, sortOrder);
        }
 
        String allowedAccountIds = entity.getAllowedAccountIds();
        if (allowedAccountIds != null) {
            stmt.bindString(5, allowedAccountIds);
        }
 
        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(6, course_id);
        }
    }

    @Override
    protected final void attachEntity(CourseSection entity) {
        // The base class registers the entity first; the entity then receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    @Override
    public CourseSection readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull, so SQL NULL comes back as Java null rather
        // than as a number or text. The id column is read unchecked because it cannot be NULL.
        CourseSection entity = new CourseSection( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idOnServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sortOrder
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // allowedAccountIds
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // course_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CourseSection entity, int offset) {
        // Refills an existing object in place, using the same offsets and null rules as the
        // constructing readEntity.
        entity.setId(cursor.getString(offset + 0));
        entity.setIdOnServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSortOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAllowedAccountIds(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourse_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CourseSection entity, long rowId) {
        // The key is the string id the entity already holds, so the SQLite rowId from the insert
        // is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(CourseSection entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseSection entity) {
        // Every entity of this type is treated as having a key, so any call fails at runtime.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "sections" to-many relationship of Course. */
    public List<CourseSection> _queryCourse_Sections(String course_id) {
        // Locking only around the build stops two threads from compiling the query twice; the
        // compiled query is then shared.
        synchronized (this) {
            if (course_SectionsQuery == null) {
                QueryBuilder<CourseSection> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real course id is set on each call
                // below.
                queryBuilder.where(Properties.Course_id.eq(null));
                // T is the alias the query builder gives this table. In SQLite an ascending order
                // puts NULL sort orders before all numbered ones.
                queryBuilder.orderRaw("T.'SORT_ORDER' ASC");
                course_SectionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting parameter 0
        // cannot disturb another thread's query. For example, a call with "c7" lists every row
        // whose COURSE_ID is "c7", lowest SORT_ORDER first.
        Query<CourseSection> query = course_SectionsQuery.forCurrentThread();
        query.setParameter(0, course_id);
        return query.list();
    }

}
