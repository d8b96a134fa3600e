/*
 * Maps Course objects to and from rows of the COURSE SQLite table by extending greenDAO's
 * AbstractDao with a String primary key. Properties, the CREATE TABLE statement, both bindValues
 * overloads and both readEntity methods use one column order, 0 to 19. A column's ordinal is its
 * cursor offset and its statement parameter is that ordinal plus one, so all five places must
 * change together. The key is the entity's own text id, not the SQLite row id. Entities that pass
 * through attachEntity are linked to the DaoSession held by this DAO.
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
 * DAO for table "COURSE".
 */
public class CourseDao extends AbstractDao<Course, String> {

    /**
     * Table name, written out again as the quoted "COURSE" in the createTable and dropTable SQL,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used for cursor offsets; the fourth argument
         * true marks Id as the primary key, and it is the only property with that flag.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdOnServer = new Property(1, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(3, String.class, "summary", false, "SUMMARY");
        /**
         * Integer properties are stored in INTEGER columns and read back with getInt, so a stored
         * value outside the int range would not come back intact.
         */
        public final static Property CategoryId = new Property(4, Integer.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CategorySortOrder = new Property(5, Integer.class, "categorySortOrder", false, "CATEGORY_SORT_ORDER");
        public final static Property SortOrder = new Property(6, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property SectionCount = new Property(7, Integer.class, "sectionCount", false, "SECTION_COUNT");
        public final static Property ThumbnailUrl = new Property(8, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property ThumbnailLandscapeUrl = new Property(9, String.class, "thumbnailLandscapeUrl", false, "THUMBNAIL_LANDSCAPE_URL");
        /**
         * Boolean properties are stored as INTEGER, 1 for true and 0 for false, with SQL NULL for
         * an unset value.
         */
        public final static Property IsEnrolled = new Property(10, Boolean.class, "isEnrolled", false, "IS_ENROLLED");
        public final static Property IsCompleted = new Property(11, Boolean.class, "isCompleted", false, "IS_COMPLETED");
        /**
         * Date properties are stored as INTEGER milliseconds from Date.getTime and rebuilt with
         * new Date(long) on read.
         */
        public final static Property StartDate = new Property(12, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property Filesize = new Property(13, Integer.class, "filesize", false, "FILESIZE");
        public final static Property IsDownloaded = new Property(14, Boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property DownloadDate = new Property(15, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        public final static Property LastAccessedDate = new Property(16, java.util.Date.class, "lastAccessedDate", false, "LAST_ACCESSED_DATE");
        public final static Property CompletionDate = new Property(17, java.util.Date.class, "completionDate", false, "COMPLETION_DATE");
        public final static Property IsDesignedForMobile = new Property(18, Boolean.class, "isDesignedForMobile", false, "IS_DESIGNED_FOR_MOBILE");
        public final static Property Server = new Property(19, String.class, "server", false, "SERVER");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands that null
     * to each entity.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so attached entities get no DaoSession.
     */
    public CourseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own copy of the session so attachEntity can pass it on to each entity.
     */
    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "COURSE" and does
        // nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is declared NOT NULL; every other column accepts NULL, which matches the null
        // checks in bindValues and the isNull checks in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ID_ON_SERVER\" TEXT," + // 1: idOnServer
                "\"TITLE\" TEXT," + // 2: title
                "\"SUMMARY\" TEXT," + // 3: summary
                "\"CATEGORY_ID\" INTEGER," + // 4: categoryId
                "\"CATEGORY_SORT_ORDER\" INTEGER," + // 5: categorySortOrder
                "\"SORT_ORDER\" INTEGER," + // 6: sortOrder
                "\"SECTION_COUNT\" INTEGER," + // 7: sectionCount
                "\"THUMBNAIL_URL\" TEXT," + // 8: thumbnailUrl
                "\"THUMBNAIL_LANDSCAPE_URL\" TEXT," + // 9: thumbnailLandscapeUrl
                "\"IS_ENROLLED\" INTEGER," + // 10: isEnrolled
                "\"IS_COMPLETED\" INTEGER," + // 11: isCompleted
                "\"START_DATE\" INTEGER," + // 12: startDate
                "\"FILESIZE\" INTEGER," + // 13: filesize
                "\"IS_DOWNLOADED\" INTEGER," + // 14: isDownloaded
                "\"DOWNLOAD_DATE\" INTEGER," + // 15: downloadDate
                "\"LAST_ACCESSED_DATE\" INTEGER," + // 16: lastAccessedDate
                "\"COMPLETION_DATE\" INTEGER," + // 17: completionDate
                "\"IS_DESIGNED_FOR_MOBILE\" INTEGER," + // 18: isDesignedForMobile
                "\"SERVER\" TEXT);"); // 19: server
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Null fields are skipped below instead of bound, so clearing first makes those parameters
        // NULL; without it a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        // Bound without a null check because ID is a NOT NULL primary key; a Course must carry an
        // id before it is written.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(4, summary);
        }
 
        // Integer values are unboxed and widened to long for bindLong; for example, categoryId 7
        // binds as 7L to parameter 5.
        Integer categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(5, categoryId);
        }
 
        Integer categorySortOrder = entity.getCategorySortOrder();
        if (categorySortOrder != null) {
            stmt.bindLong(6, categorySortOrder);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(7, sortOrder);
        }
 
        Integer sectionCount = entity.getSectionCount();
        if (sectionCount != null) {
            stmt.bindLong(8, sectionCount);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(9, thumbnailUrl);
        }
 
        String thumbnailLandscapeUrl = entity.getThumbnailLandscapeUrl();
        if (thumbnailLandscapeUrl != null) {
            stmt.bindString(10, thumbnailLandscapeUrl);
        }
 
        Boolean isEnrolled = entity.getIsEnrolled();
        if (isEnrolled != null) {
            // Booleans become 1L or 0L; for example, isEnrolled true binds 1 to parameter 11, and
            // readEntity turns it back into true.
            stmt.bindLong(11, isEnrolled ? 1L: 0L);
        }
 
        Boolean isCompleted = entity.getIsCompleted();
        if (isCompleted != null) {
            stmt.bindLong(12, isCompleted ? 1L: 0L);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Dates are bound as epoch milliseconds; for example, new Date(0) binds 0, and
            // readEntity rebuilds it as new Date(0).
            stmt.bindLong(13, startDate.getTime());
        }
 
        Integer filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindLong(14, filesize);
        }
 
        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            stmt.bindLong(15, isDownloaded ? 1L: 0L);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(16, downloadDate.getTime());
        }
 
        java.util.Date lastAccessedDate = entity.getLastAccessedDate();
        if (lastAccessedDate != null) {
            stmt.bindLong(17, lastAccessedDate.getTime());
        }
 
        java.util.Date completionDate = entity.getCompletionDate();
        if (completionDate != null) {
            stmt.bindLong(18, completionDate.getTime());
        }
 
        Boolean isDesignedForMobile = entity.getIsDesignedForMobile();
        if (isDesignedForMobile != null) {
            stmt.bindLong(19, isDesignedForMobile ? 1L: 0L);
        }
 
        String server = entity.getServer();
        if (server != null) {
            // Parameter 20 is the last one and matches SERVER, the twentieth column in
            // createTable.
            stmt.bindString(20, server);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for Android's SQLiteStatement; any
     * change to one overload must be made in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        // Cleared for the same reason as in the other overload: skipped nulls must not inherit the
        // last entity's bindings.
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
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(4, summary);
        }
 
        Integer categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(5, categoryId);
        }
 
        Integer categorySortOrder = entity.getCategorySortOrder();
        if (categorySortOrder != null) {
            stmt.bindLong(6, categorySortOrder);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(7, sortOrder);
        }
 
        Integer sectionCount = entity.getSectionCount();
        if (sectionCount != null) {
            stmt.bindLong(8, sectionCount);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(9, thumbnailUrl);
        }
 
        String thumbnailLandscapeUrl = entity.getThumbnailLandscapeUrl();
        if (thumbnailLandscapeUrl != null) {
            stmt.bindString(10, thumbnailLandscapeUrl);
        }
 
        Boolean isEnrolled = entity.getIsEnrolled();
        if (isEnrolled != null) {
            stmt.bindLong(11, isEnrolled ? 1L: 0L);
        }
 
        Boolean isCompleted = entity.getIsCompleted();
        if (isCompleted != null) {
            stmt.bindLong(12, isCompleted ? 1L: 0L);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(13, startDate.getTime());
        }
 
        Integer filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindLong(14, filesize);
        }
 
        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            stmt.bindLong(15, isDownloaded ? 1L: 0L);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(16, downloadDate.getTime());
        }
 
        java.util.Date lastAccessedDate = entity.getLastAccessedDate();
        if (lastAccessedDate != null) {
            stmt.bindLong(17, lastAccessedDate.getTime());
        }
 
        java.util.Date completionDate = entity.getCompletionDate();
        if (completionDate != null) {
            stmt.bindLong(18, completionDate.getTime());
        }
 
        Boolean isDesignedForMobile = entity.getIsDesignedForMobile();
        if (isDesignedForMobile != null) {
            stmt.bindLong(19, isDesignedForMobile ? 1L: 0L);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(20, server);
        }
    }

    @Override
    protected final void attachEntity(Course entity) {
        // The base class does its attach work first; then the entity gets this DAO's session,
        // which is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor row, so the key is read
        // from offset + 0, the ID column.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before reading, so SQL NULL becomes a Java
        // null and not 0, false or an empty string. Booleans are read as getShort(...) != 0, so
        // any nonzero stored value, such as 2, reads as true. Dates are rebuilt from their stored
        // milliseconds.
        Course entity = new Course( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idOnServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // summary
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // categoryId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // categorySortOrder
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sortOrder
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sectionCount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbnailUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbnailLandscapeUrl
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isEnrolled
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isCompleted
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // startDate
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // filesize
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isDownloaded
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // downloadDate
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // lastAccessedDate
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // completionDate
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isDesignedForMobile
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // server
        );
        // Only the values read here set the new object's fields; no session is attached in this
        // method.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Overwrites every field of an existing entity, including with nulls; a field whose column
        // is NULL loses its old value instead of keeping it.
        entity.setId(cursor.getString(offset + 0));
        entity.setIdOnServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSummary(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategoryId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCategorySortOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSortOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSectionCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setThumbnailUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumbnailLandscapeUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Uses the same nonzero-is-true rule as the constructor-based readEntity, so both read
        // paths decode booleans alike.
        entity.setIsEnrolled(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsCompleted(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setStartDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setFilesize(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIsDownloaded(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setDownloadDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setLastAccessedDate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setCompletionDate(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setIsDesignedForMobile(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setServer(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Course entity, long rowId) {
        // rowId is ignored because the key is the entity's text id, which is already set before
        // insert; the SQLite row id plays no part in identity.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Course entity) {
        // Returns null for a null entity instead of throwing, so callers can pass a missing entity
        // and get no key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Course entity) {
        // Every call throws; callers must use getKey and test the result for null instead of
        // asking this method.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports Course entities as mutable, which fits the three-argument readEntity writing
        // fields into an existing instance through its setters.
        return true;
    }
    
}
