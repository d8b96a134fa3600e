/*
 * Maps CourseModule objects to the COURSE_MODULE table through greenDAO's AbstractDao, keyed by
 * the text id. The Properties indexes 0 to 13 fix one column order for all the code: createTable
 * declares the columns in it, both bindValues bind at index plus 1, and both readEntity read at
 * offset plus index. attachEntity passes the session to each entity, which CourseModule needs for
 * its lazy section and completion queries. _queryCourseSection_Modules returns the ordered module
 * list that CourseSection.getModules loads.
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
 * DAO for table "COURSE_MODULE".
 */
public class CourseModuleDao extends AbstractDao<CourseModule, String> {

    public static final String TABLENAME = "COURSE_MODULE";

    /**
     * Properties of entity CourseModule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. Only Id
         * is the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdOnServer = new Property(1, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ModName = new Property(3, String.class, "modName", false, "MOD_NAME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * Integer is stored as SQLite INTEGER.
         */
        public final static Property SortOrder = new Property(5, Integer.class, "sortOrder", false, "SORT_ORDER");
        /**
         * Booleans are stored as INTEGER 0 or 1 and read back as null when the column is NULL.
         */
        public final static Property SkipModuleDetail = new Property(6, Boolean.class, "skipModuleDetail", false, "SKIP_MODULE_DETAIL");
        public final static Property CompletionTracking = new Property(7, Boolean.class, "completionTracking", false, "COMPLETION_TRACKING");
        public final static Property AllowedAccountIds = new Property(8, String.class, "allowedAccountIds", false, "ALLOWED_ACCOUNT_IDS");
        public final static Property QuestionType = new Property(9, String.class, "questionType", false, "QUESTION_TYPE");
        public final static Property QuestionChoices = new Property(10, String.class, "questionChoices", false, "QUESTION_CHOICES");
        /**
         * Holds the JSON array text that processContent parses.
         */
        public final static Property Files = new Property(11, String.class, "files", false, "FILES");
        public final static Property IsContentProcessed = new Property(12, Boolean.class, "isContentProcessed", false, "IS_CONTENT_PROCESSED");
        public final static Property Section_id = new Property(13, String.class, "section_id", false, "SECTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands null to
     * every entity.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and shared by all threads through forCurrentThread.
     */
    private Query<CourseModule> courseSection_ModulesQuery;

    public CourseModuleDao(DaoConfig config) {
        super(config);
    }
    
    public CourseModuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL. Every other column may hold NULL, matching the nullable wrapper
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_MODULE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ID_ON_SERVER\" TEXT," + // 1: idOnServer
                "\"NAME\" TEXT," + // 2: name
                "\"MOD_NAME\" TEXT," + // 3: modName
                "\"CONTENT\" TEXT," + // 4: content
                "\"SORT_ORDER\" INTEGER," + // 5: sortOrder
                "\"SKIP_MODULE_DETAIL\" INTEGER," + // 6: skipModuleDetail
                "\"COMPLETION_TRACKING\" INTEGER," + // 7: completionTracking
                "\"ALLOWED_ACCOUNT_IDS\" TEXT," + // 8: allowedAccountIds
                "\"QUESTION_TYPE\" TEXT," + // 9: questionType
                "\"QUESTION_CHOICES\" TEXT," + // 10: questionChoices
                "\"FILES\" TEXT," + // 11: files
                "\"IS_CONTENT_PROCESSED\" INTEGER," + // 12: isContentProcessed
                "\"SECTION_ID\" TEXT);"); // 13: section_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does not raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_MODULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CourseModule entity) {
        // Clearing first means a field skipped below for being null binds as NULL, not as a value
        // left from the previous entity.
        stmt.clearBindings();
 
        // The key is bound without a null check, so every stored entity needs an id.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        // Null fields are left unbound and so stored as NULL.
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String modName = entity.getModName();
        if (modName != null) {
            stmt.bindString(4, modName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // The Integer is unboxed and widened to a long for binding.
            stmt.bindLong(6, sortOrder);
        }
 
        Boolean skipModuleDetail = entity.getSkipModuleDetail();
        if (skipModuleDetail != null) {
            // true is stored as 1 and false as 0. readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(7, skipModuleDetail ? 1L: 0L);
        }
 
        Boolean completionTracking = entity.getCompletionTracking();
        if (completionTracking != null) {
            stmt.bindLong(8, completionTracking ? 1L: 0L);
        }
 
        String allowedAccountIds = entity.getAllowedAccountIds();
        if (allowedAccountIds != null) {
            stmt.bindString(9, allowedAccountIds);
        }
 
        String questionType = entity.getQuestionType();
        if (questionType != null) {
            stmt.bindString(10, questionType);
        }
 
        String questionChoices = entity.getQuestionChoices();
        if (questionChoices != null) {
            stmt.bindString(11, questionChoices);
        }
 
        String files = entity.getFiles();
        if (files != null) {
            stmt.bindString(12, files);
        }
 
        Boolean isContentProcessed = entity.getIsContentProcessed();
        if (isContentProcessed != null) {
            stmt.bindLong(13, isContentProcessed ? 1L: 0L);
        }
 
        String section_id = entity.getSection_id();
        if (section_id != null) {
            // Position 14 is Properties index 13 plus 1, as for every bound column.
            stmt.bindString(14, section_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CourseModule entity) {
        // Same binding as the DatabaseStatement version, for the raw Android statement. Both must
        // change together when a column changes.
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
 
        String modName = entity.getModName();
        if (modName != null) {
            stmt.bindString(4, modName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(6, sortOrder);
        }
 
        Boolean skipModuleDetail = entity.getSkipModuleDetail();
        if (skipModuleDetail != null) {
            stmt.bindLong(7, skipModuleDetail ? 1L: 0L);
        }
 
        Boolean completionTracking = entity.getCompletionTracking();
        if (completionTracking != null) {
            stmt.bindLong(8, completionTracking ? 1L: 0L);
        }
 
        String allowedAccountIds = entity.getAllowedAccountIds();
        if (allowedAccountIds != null) {
            stmt.bindString(9, allowedAccountIds);
        }
 
        String questionType = entity.getQuestionType();
        if (questionType != null) {
            stmt.bindString(10, questionType);
        }
 
        String questionChoices = entity.getQuestionChoices();
        if (questionChoices != null) {
            stmt.bindString(11, questionChoices);
        }
 
        String files = entity.getFiles();
        if (files != null) {
            stmt.bindString(12, files);
        }
 
        Boolean isContentProcessed = entity.getIsContentProcessed();
        if (isContentProcessed != null) {
            stmt.bindLong(13, isContentProcessed ? 1L: 0L);
        }
 
        String section_id = entity.getSection_id();
        if (section_id != null) {
            stmt.bindString(14, section_id);
        }
    }

    @Override
    protected final void attachEntity(CourseModule entity) {
        super.attachEntity(entity);
        // Gives each loaded or stored entity the session, so its getSection, isCompleted and
        // markCompleted can reach other tables.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's range.
        return cursor.getString(offset + 0);
    }    

    @Override
    public CourseModule readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 14 columns start in the cursor row, so the same code can
        // read rows that carry other columns before them.
        CourseModule entity = new CourseModule( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idOnServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // modName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sortOrder
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // skipModuleDetail
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // completionTracking
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // allowedAccountIds
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // questionType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // questionChoices
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // files
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isContentProcessed
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // section_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CourseModule entity, int offset) {
        // Refills an existing object in place, keeping its session and cached section.
        entity.setId(cursor.getString(offset + 0));
        entity.setIdOnServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSortOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSkipModuleDetail(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCompletionTracking(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAllowedAccountIds(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setQuestionType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setQuestionChoices(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFiles(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsContentProcessed(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setSection_id(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CourseModule entity, long rowId) {
        // The rowId is ignored because the key is the text id the entity already carries.
        return entity.getId();
    }
    
    @Override
    public String getKey(CourseModule entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseModule entity) {
        // Keys are assigned by loadAttributesFromJsonObject, so an entity without one is never
        // expected.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities can be updated in place by key.
        return true;
    }
    
    /** Internal query to resolve the "modules" to-many relationship of CourseSection. */
    public List<CourseModule> _queryCourseSection_Modules(String section_id) {
        // The lock ensures the shared query is built only once even when threads call in together.
        synchronized (this) {
            if (courseSection_ModulesQuery == null) {
                QueryBuilder<CourseModule> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is set to the section id below.
                queryBuilder.where(Properties.Section_id.eq(null));
                // Modules come back in ascending SORT_ORDER, the position order that CourseSection
                // relies on. T is the alias greenDAO gives the main table.
                queryBuilder.orderRaw("T.'SORT_ORDER' ASC");
                courseSection_ModulesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb other threads using the query.
        Query<CourseModule> query = courseSection_ModulesQuery.forCurrentThread();
        query.setParameter(0, section_id);
        // A section with no modules gives an empty list, not null.
        return query.list();
    }

}
