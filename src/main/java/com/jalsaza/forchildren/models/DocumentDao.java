/*
 * Maps the Document entity to and from the SQLite table DOCUMENT for greenDAO, whose AbstractDao
 * base class calls the hooks defined here. Writes go through one of the two bindValues methods,
 * which copy each entity field into a prepared statement at a one-based parameter index. Reads go
 * through readKey and the two readEntity methods, which pull the same fields back out of a Cursor
 * at offset plus the column ordinal. The ordinals in Properties, the column order in createTable,
 * the bind indexes and the cursor offsets all describe one 42-column layout, so a change to one
 * must be made in all of them. Dates travel as epoch milliseconds and Booleans as 1 or 0, and SQL
 * NULL stands for a null field in every column except ID.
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
 * DAO for table "DOCUMENT".
 */
public class DocumentDao extends AbstractDao<Document, String> {

    /**
     * Bare table name without quotes; the SQL strings below write the same name inline in double
     * quotes rather than reading this constant, so a rename has to touch both.
     */
    public static final String TABLENAME = "DOCUMENT";

    /**
     * Properties of entity Document.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, entity field name, primary-key flag and
         * column name. The ordinal equals the column's position in createTable, and the bind index
         * in bindValues is always the ordinal plus one. Id is the only property flagged as primary
         * key, and the key type is String, matching the String type argument of AbstractDao.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property CopyrightHolder = new Property(4, String.class, "copyrightHolder", false, "COPYRIGHT_HOLDER");
        /**
         * Declared as java.util.Date but stored in an INTEGER column. bindValues writes getTime(),
         * and readEntity rebuilds the value with new Date(long), so only millisecond precision
         * survives a round trip.
         */
        public final static Property PublishDate = new Property(5, java.util.Date.class, "publishDate", false, "PUBLISH_DATE");
        public final static Property Language = new Property(6, String.class, "language", false, "LANGUAGE");
        public final static Property WebSiteUrl = new Property(7, String.class, "webSiteUrl", false, "WEB_SITE_URL");
        public final static Property DocumentUrl = new Property(8, String.class, "documentUrl", false, "DOCUMENT_URL");
        public final static Property DocumentType = new Property(9, String.class, "documentType", false, "DOCUMENT_TYPE");
        /**
         * Boolean properties use INTEGER columns. A stored 1 or 0 reads back as true or false, and
         * NULL reads back as null, so the field keeps three states.
         */
        public final static Property DocIsDownloaded = new Property(10, Boolean.class, "docIsDownloaded", false, "DOC_IS_DOWNLOADED");
        public final static Property DownloadDate = new Property(11, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        public final static Property LastAccessedDate = new Property(12, java.util.Date.class, "lastAccessedDate", false, "LAST_ACCESSED_DATE");
        public final static Property DocFilePath = new Property(13, String.class, "docFilePath", false, "DOC_FILE_PATH");
        public final static Property IsSeries = new Property(14, Boolean.class, "isSeries", false, "IS_SERIES");
        /**
         * Size and SizeBytes are separate columns, TEXT and INTEGER, that are bound and read
         * independently; nothing in this class keeps them consistent with each other.
         */
        public final static Property Size = new Property(15, String.class, "size", false, "SIZE");
        public final static Property SizeBytes = new Property(16, Long.class, "sizeBytes", false, "SIZE_BYTES");
        public final static Property ThumbnailUrl = new Property(17, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property ThumbnailIsDownloaded = new Property(18, Boolean.class, "thumbnailIsDownloaded", false, "THUMBNAIL_IS_DOWNLOADED");
        public final static Property ThumbnailFilePath = new Property(19, String.class, "thumbnailFilePath", false, "THUMBNAIL_FILE_PATH");
        public final static Property ThumbnailLandscapeUrl = new Property(20, String.class, "thumbnailLandscapeUrl", false, "THUMBNAIL_LANDSCAPE_URL");
        /**
         * Float property in a REAL column. It is bound with bindDouble, which widens the float to
         * a double, and read back with getFloat, so a value that began as a float comes back
         * unchanged.
         */
        public final static Property Rating = new Property(21, Float.class, "rating", false, "RATING");
        public final static Property UserRating = new Property(22, Integer.class, "userRating", false, "USER_RATING");
        public final static Property KeepLocal = new Property(23, Boolean.class, "keepLocal", false, "KEEP_LOCAL");
        public final static Property TopicId = new Property(24, Integer.class, "topicId", false, "TOPIC_ID");
        public final static Property SeriesParent = new Property(25, String.class, "seriesParent", false, "SERIES_PARENT");
        public final static Property SeriesSortOrder = new Property(26, Integer.class, "seriesSortOrder", false, "SERIES_SORT_ORDER");
        public final static Property CategoryId = new Property(27, Integer.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CategoryName = new Property(28, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property CurriculumId = new Property(29, Integer.class, "curriculumId", false, "CURRICULUM_ID");
        public final static Property CurriculumName = new Property(30, String.class, "curriculumName", false, "CURRICULUM_NAME");
        public final static Property TagsSerialized = new Property(31, String.class, "tagsSerialized", false, "TAGS_SERIALIZED");
        public final static Property StreamUrl = new Property(32, String.class, "streamUrl", false, "STREAM_URL");
        public final static Property SubtitlesJson = new Property(33, String.class, "subtitlesJson", false, "SUBTITLES_JSON");
        public final static Property DocAuthId = new Property(34, Integer.class, "docAuthId", false, "DOC_AUTH_ID");
        public final static Property ResponsiveUrl = new Property(35, String.class, "responsiveUrl", false, "RESPONSIVE_URL");
        public final static Property DocumentTypeKey = new Property(36, String.class, "documentTypeKey", false, "DOCUMENT_TYPE_KEY");
        public final static Property ExternalResourceUrl = new Property(37, String.class, "externalResourceUrl", false, "EXTERNAL_RESOURCE_URL");
        public final static Property Server = new Property(38, String.class, "server", false, "SERVER");
        public final static Property ApprovalDate = new Property(39, java.util.Date.class, "approvalDate", false, "APPROVAL_DATE");
        public final static Property CreationDate = new Property(40, java.util.Date.class, "creationDate", false, "CREATION_DATE");
        /**
         * Highest ordinal, 41, which makes 42 columns in all. A new field needs a Property with
         * ordinal 42, a column at the end of createTable, a bind at index 43 in both bindValues
         * methods, and a cursor read at offset + 42 in both readEntity methods.
         */
        public final static Property NumComments = new Property(41, Integer.class, "numComments", false, "NUM_COMMENTS");
    }


    /**
     * Builds the DAO from a DaoConfig that carries the table's statements and properties, with no
     * session attached.
     */
    public DocumentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only constructor, but also hands the DaoSession to the base class so the
     * DAO belongs to that session.
     */
    public DocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes a no-op when the table already exists. With
        // false, SQLite raises an error if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, 0 through 41, and that order must match the
        // Properties ordinals and cursor offsets. ID is TEXT PRIMARY KEY NOT NULL, so each row
        // needs a distinct, non-null id. Dates and Booleans are INTEGER and Rating is REAL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOCUMENT\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"AUTHOR\" TEXT," + // 3: author
                "\"COPYRIGHT_HOLDER\" TEXT," + // 4: copyrightHolder
                "\"PUBLISH_DATE\" INTEGER," + // 5: publishDate
                "\"LANGUAGE\" TEXT," + // 6: language
                "\"WEB_SITE_URL\" TEXT," + // 7: webSiteUrl
                "\"DOCUMENT_URL\" TEXT," + // 8: documentUrl
                "\"DOCUMENT_TYPE\" TEXT," + // 9: documentType
                "\"DOC_IS_DOWNLOADED\" INTEGER," + // 10: docIsDownloaded
                "\"DOWNLOAD_DATE\" INTEGER," + // 11: downloadDate
                "\"LAST_ACCESSED_DATE\" INTEGER," + // 12: lastAccessedDate
                "\"DOC_FILE_PATH\" TEXT," + // 13: docFilePath
                "\"IS_SERIES\" INTEGER," + // 14: isSeries
                "\"SIZE\" TEXT," + // 15: size
                "\"SIZE_BYTES\" INTEGER," + // 16: sizeBytes
                "\"THUMBNAIL_URL\" TEXT," + // 17: thumbnailUrl
                "\"THUMBNAIL_IS_DOWNLOADED\" INTEGER," + // 18: thumbnailIsDownloaded
                "\"THUMBNAIL_FILE_PATH\" TEXT," + // 19: thumbnailFilePath
                "\"THUMBNAIL_LANDSCAPE_URL\" TEXT," + // 20: thumbnailLandscapeUrl
                "\"RATING\" REAL," + // 21: rating
                "\"USER_RATING\" INTEGER," + // 22: userRating
                "\"KEEP_LOCAL\" INTEGER," + // 23: keepLocal
                "\"TOPIC_ID\" INTEGER," + // 24: topicId
                "\"SERIES_PARENT\" TEXT," + // 25: seriesParent
                "\"SERIES_SORT_ORDER\" INTEGER," + // 26: seriesSortOrder
                "\"CATEGORY_ID\" INTEGER," + // 27: categoryId
                "\"CATEGORY_NAME\" TEXT," + // 28: categoryName
                "\"CURRICULUM_ID\" INTEGER," + // 29: curriculumId
                "\"CURRICULUM_NAME\" TEXT," + // 30: curriculumName
                "\"TAGS_SERIALIZED\" TEXT," + // 31: tagsSerialized
                "\"STREAM_URL\" TEXT," + // 32: streamUrl
                "\"SUBTITLES_JSON\" TEXT," + // 33: subtitlesJson
                "\"DOC_AUTH_ID\" INTEGER," + // 34: docAuthId
                "\"RESPONSIVE_URL\" TEXT," + // 35: responsiveUrl
                "\"DOCUMENT_TYPE_KEY\" TEXT," + // 36: documentTypeKey
                "\"EXTERNAL_RESOURCE_URL\" TEXT," + // 37: externalResourceUrl
                "\"SERVER\" TEXT," + // 38: server
                "\"APPROVAL_DATE\" INTEGER," + // 39: approvalDate
                "\"CREATION_DATE\" INTEGER," + // 40: creationDate
                "\"NUM_COMMENTS\" INTEGER);"); // 41: numComments
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing; with false, SQLite
        // reports an error. All stored rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOCUMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Document entity) {
        // Prepared statements are reused between entities, so old bindings are cleared first. A
        // field that is null below is then skipped, and its parameter stays unbound, which SQLite
        // treats as NULL. Without the clear, a null field would inherit the previous entity's
        // value.
        stmt.clearBindings();
 
        // The id is bound at index 1 without a null check, unlike every other field. The caller
        // must set a non-null id before insert or update, since the column is the NOT NULL primary
        // key.
        stmt.bindString(1, entity.getId());
 
        String title = entity.getTitle();
        // Every nullable field follows this pattern: fetch once, bind only when non-null, and
        // otherwise rely on the cleared binding to produce NULL. The index is the ordinal plus
        // one; title has ordinal 1 and binds at 2.
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String copyrightHolder = entity.getCopyrightHolder();
        if (copyrightHolder != null) {
            stmt.bindString(5, copyrightHolder);
        }
 
        java.util.Date publishDate = entity.getPublishDate();
        if (publishDate != null) {
            // A Date is stored as epoch milliseconds. For example, a date whose getTime() is
            // 86400000 is written as 86400000 and later rebuilt by readEntity as new
            // Date(86400000).
            stmt.bindLong(6, publishDate.getTime());
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(7, language);
        }
 
        String webSiteUrl = entity.getWebSiteUrl();
        if (webSiteUrl != null) {
            stmt.bindString(8, webSiteUrl);
        }
 
        String documentUrl = entity.getDocumentUrl();
        if (documentUrl != null) {
            stmt.bindString(9, documentUrl);
        }
 
        String documentType = entity.getDocumentType();
        if (documentType != null) {
            stmt.bindString(10, documentType);
        }
 
        Boolean docIsDownloaded = entity.getDocIsDownloaded();
        if (docIsDownloaded != null) {
            // Boolean becomes 1L for true and 0L for false. The same conversion is used for
            // isSeries, thumbnailIsDownloaded and keepLocal.
            stmt.bindLong(11, docIsDownloaded ? 1L: 0L);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(12, downloadDate.getTime());
        }
 
        java.util.Date lastAccessedDate = entity.getLastAccessedDate();
        if (lastAccessedDate != null) {
            stmt.bindLong(13, lastAccessedDate.getTime());
        }
 
        String docFilePath = entity.getDocFilePath();
        if (docFilePath != null) {
            stmt.bindString(14, docFilePath);
        }
 
        Boolean isSeries = entity.getIsSeries();
        if (isSeries != null) {
            stmt.bindLong(15, isSeries ? 1L: 0L);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(16, size);
        }
 
        Long sizeBytes = entity.getSizeBytes();
        if (sizeBytes != null) {
            // The Long is unboxed straight into bindLong, which is safe here only because the null
            // check has already passed.
            stmt.bindLong(17, sizeBytes);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(18, thumbnailUrl);
        }
 
        Boolean thumbnailIsDownloaded = entity.getThumbnailIsDownloaded();
        if (thumbnailIsDownloaded != null) {
            stmt.bindLong(19, thumbnailIsDownloaded ? 1L: 0L);
        }
 
        String thumbnailFilePath = entity.getThumbnailFilePath();
        if (thumbnailFilePath != null) {
            stmt.bindString(20, thumbnailFilePath);
        }
 
        String thumbnailLandscapeUrl = entity.getThumbnailLandscapeUrl();
        if (thumbnailLandscapeUrl != null) {
            stmt.bindString(21, thumbnailLandscapeUrl);
        }
 
        Float rating = entity.getRating();
        if (rating != null) {
            // Float is widened to double for the REAL column.
            stmt.bindDouble(22, rating);
        }
 
        Integer userRating = entity.getUserRating();
        if (userRating != null) {
            // Integer fields such as userRating, topicId and the ids that follow are unboxed and
            // widened to long for the INTEGER column.
            stmt.bindLong(23, userRating);
        }
 
        Boolean keepLocal = entity.getKeepLocal();
        if (keepLocal != null) {
            stmt.bindLong(24, keepLocal ? 1L: 0L);
        }
 
        Integer topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindLong(25, topicId);
        }
 
        String seriesParent = entity.getSeriesParent();
        if (seriesParent != null) {
            stmt.bindString(26, seriesParent);
        }
 
        Integer seriesSortOrder = entity.getSeriesSortOrder();
        if (seriesSortOrder != null) {
            stmt.bindLong(27, seriesSortOrder);
        }
 
        Integer categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(28, categoryId);
        }
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(29, categoryName);
        }
 
        Integer curriculumId = entity.getCurriculumId();
        if (curriculumId != null) {
            stmt.bindLong(30, curriculumId);
        }
 
        String curriculumName = entity.getCurriculumName();
        if (curriculumName != null) {
            stmt.bindString(31, curriculumName);
        }
 
        String tagsSerialized = entity.getTagsSerialized();
        if (tagsSerialized != null) {
            stmt.bindString(32, tagsSerialized);
        }
 
        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(33, streamUrl);
        }
 
        String subtitlesJson = entity.getSubtitlesJson();
        if (subtitlesJson != null) {
            stmt.bindString(34, subtitlesJson);
        }
 
        Integer docAuthId = entity.getDocAuthId();
        if (docAuthId != null) {
            stmt.bindLong(35, docAuthId);
        }
 
        String responsiveUrl = entity.getResponsiveUrl();
        if (responsiveUrl != null) {
            stmt.bindString(36, responsiveUrl);
        }
 
        String documentTypeKey = entity.getDocumentTypeKey();
        if (documentTypeKey != null) {
            stmt.bindString(37, documentTypeKey);
        }
 
        String externalResourceUrl = entity.getExternalResourceUrl();
        if (externalResourceUrl != null) {
            stmt.bindString(38, externalResourceUrl);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(39, server);
        }
 
        java.util.Date approvalDate = entity.getApprovalDate();
        if (approvalDate != null) {
            stmt.bindLong(40, approvalDate.getTime());
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(41, creationDate.getTime());
        }
 
        Integer numComments = entity.getNumComments();
        if (numComments != null) {
            // Last parameter, index 42, for ordinal 41. The statement greenDAO prepares must have
            // exactly 42 parameters in this order.
            stmt.bindLong(42, numComments);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Document entity) {
        // Same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement.
        // greenDAO picks one overload depending on the statement it holds, so both must stay
        // identical; a field or index changed in only one of them would be written differently
        // depending on the path.
        stmt.clearBindings();
 
        // Id is again bound without a null check, so the non-null id precondition applies here
        // too.
        stmt.bindString(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String copyrightHolder = entity.getCopyrightHolder();
        if (copyrightHolder != null) {
            stmt.bindString(5, copyrightHolder);
        }
 
        java.util.Date publishDate = entity.getPublishDate();
        if (publishDate != null) {
            // Milliseconds since the epoch, matching the other overload and the Date rebuild in
            // readEntity.
            stmt.bindLong(6, publishDate.getTime());
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(7, language);
        }
 
        String webSiteUrl = entity.getWebSiteUrl();
        if (webSiteUrl != null) {
            stmt.bindString(8, webSiteUrl);
        }
 
        String documentUrl = entity.getDocumentUrl();
        if (documentUrl != null) {
            stmt.bindString(9, documentUrl);
        }
 
        String documentType = entity.getDocumentType();
        if (documentType != null) {
            stmt.bindString(10, documentType);
        }
 
        Boolean docIsDownloaded = entity.getDocIsDownloaded();
        if (docIsDownloaded != null) {
            // Booleans map to 1L and 0L exactly as in the other overload, so rows written by
            // either path read back the same.
            stmt.bindLong(11, docIsDownloaded ? 1L: 0L);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(12, downloadDate.getTime());
        }
 
        java.util.Date lastAccessedDate = entity.getLastAccessedDate();
        if (lastAccessedDate != null) {
            stmt.bindLong(13, lastAccessedDate.getTime());
        }
 
        String docFilePath = entity.getDocFilePath();
        if (docFilePath != null) {
            stmt.bindString(14, docFilePath);
        }
 
        Boolean isSeries = entity.getIsSeries();
        if (isSeries != null) {
            stmt.bindLong(15, isSeries ? 1L: 0L);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(16, size);
        }
 
        Long sizeBytes = entity.getSizeBytes();
        if (sizeBytes != null) {
            stmt.bindLong(17, sizeBytes);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(18, thumbnailUrl);
        }
 
        Boolean thumbnailIsDownloaded = entity.getThumbnailIsDownloaded();
        if (thumbnailIsDownloaded != null) {
            stmt.bindLong(19, thumbnailIsDownloaded ? 1L: 0L);
        }
 
        String thumbnailFilePath = entity.getThumbnailFilePath();
        if (thumbnailFilePath != null) {
            stmt.bindString(20, thumbnailFilePath);
        }
 
        String thumbnailLandscapeUrl = entity.getThumbnailLandscapeUrl();
        if (thumbnailLandscapeUrl != null) {
            stmt.bindString(21, thumbnailLandscapeUrl);
        }
 
        Float rating = entity.getRating();
        if (rating != null) {
            // Widening float to double, as in the other overload.
            stmt.bindDouble(22, rating);
        }
 
        Integer userRating = entity.getUserRating();
        if (userRating != null) {
            stmt.bindLong(23, userRating);
        }
 
        Boolean keepLocal = entity.getKeepLocal();
        if (keepLocal != null) {
            stmt.bindLong(24, keepLocal ? 1L: 0L);
        }
 
        Integer topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindLong(25, topicId);
        }
 
        String seriesParent = entity.getSeriesParent();
        if (seriesParent != null) {
            stmt.bindString(26, seriesParent);
        }
 
        Integer seriesSortOrder = entity.getSeriesSortOrder();
        if (seriesSortOrder != null) {
            stmt.bindLong(27, seriesSortOrder);
        }
 
        Integer categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(28, categoryId);
        }
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(29, categoryName);
        }
 
        Integer curriculumId = entity.getCurriculumId();
        if (curriculumId != null) {
            stmt.bindLong(30, curriculumId);
        }
 
        String curriculumName = entity.getCurriculumName();
        if (curriculumName != null) {
            stmt.bindString(31, curriculumName);
        }
 
        String tagsSerialized = entity.getTagsSerialized();
        if (tagsSerialized != null) {
            stmt.bindString(32, tagsSerialized);
        }
 
        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(33, streamUrl);
        }
 
        String subtitlesJson = entity.getSubtitlesJson();
        if (subtitlesJson != null) {
            stmt.bindString(34, subtitlesJson);
        }
 
        Integer docAuthId = entity.getDocAuthId();
        if (docAuthId != null) {
            stmt.bindLong(35, docAuthId);
        }
 
        String responsiveUrl = entity.getResponsiveUrl();
        if (responsiveUrl != null) {
            stmt.bindString(36, responsiveUrl);
        }
 
        String documentTypeKey = entity.getDocumentTypeKey();
        if (documentTypeKey != null) {
            stmt.bindString(37, documentTypeKey);
        }
 
        String externalResourceUrl = entity.getExternalResourceUrl();
        if (externalResourceUrl != null) {
            stmt.bindString(38, externalResourceUrl);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(39, server);
        }
 
        java.util.Date approvalDate = entity.getApprovalDate();
        if (approvalDate != null) {
            stmt.bindLong(40, approvalDate.getTime());
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(41, creationDate.getTime());
        }
 
        Integer numComments = entity.getNumComments();
        if (numComments != null) {
            // Final bind, index 42; the indexes in this method run 1 to 42 with no gaps.
            stmt.bindLong(42, numComments);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID column, the first column of the row starting at offset. It is read
        // without an isNull check because the schema forbids a NULL id.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Document readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row whose ID column sits at offset. Each argument reads
        // column offset + ordinal, and every column except ID is checked with isNull first, so SQL
        // NULL becomes a null field rather than 0, false or an epoch date. Arguments are passed
        // positionally in ordinal order, so they have to line up with Document's constructor
        // parameters.
        Document entity = new Document(
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // copyrightHolder
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // publishDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // language
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // webSiteUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // documentUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // documentType
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // docIsDownloaded
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // downloadDate
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // lastAccessedDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // docFilePath
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isSeries
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // size
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // sizeBytes
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // thumbnailUrl
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // thumbnailIsDownloaded
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // thumbnailFilePath
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // thumbnailLandscapeUrl
            cursor.isNull(offset + 21) ? null : cursor.getFloat(offset + 21), // rating
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // userRating
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // keepLocal
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // topicId
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // seriesParent
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // seriesSortOrder
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // categoryId
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // categoryName
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // curriculumId
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // curriculumName
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // tagsSerialized
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // streamUrl
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // subtitlesJson
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // docAuthId
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // responsiveUrl
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // documentTypeKey
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // externalResourceUrl
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // server
            cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)), // approvalDate
            cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)), // creationDate
            cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41) // numComments
        );
        // Returns a fresh instance each time; readEntity with an entity argument fills an existing
        // instance instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, using the same
        // column offsets and conversions as the constructor path. NULL columns set the field to
        // null, so no stale value remains on the instance. The id is also rewritten from the row.
        entity.setId(cursor.getString(offset + 0));
        // Each setter receives null for a NULL column and the converted value otherwise. Title
        // sits at offset + 1, one past the key column.
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCopyrightHolder(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Date fields are rebuilt from milliseconds, so this instance gets a new Date object.
        entity.setPublishDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWebSiteUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDocumentUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDocumentType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // The short-to-Boolean rule matches the constructor path: non-zero is true, zero is false,
        // NULL is null.
        entity.setDocIsDownloaded(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDownloadDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setLastAccessedDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setDocFilePath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsSeries(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setSize(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSizeBytes(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setThumbnailUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setThumbnailIsDownloaded(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setThumbnailFilePath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setThumbnailLandscapeUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // getFloat narrows the REAL column back to a Float.
        entity.setRating(cursor.isNull(offset + 21) ? null : cursor.getFloat(offset + 21));
        entity.setUserRating(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setKeepLocal(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setTopicId(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setSeriesParent(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setSeriesSortOrder(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setCategoryId(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setCategoryName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCurriculumId(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setCurriculumName(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTagsSerialized(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setStreamUrl(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSubtitlesJson(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setDocAuthId(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setResponsiveUrl(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setDocumentTypeKey(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setExternalResourceUrl(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setServer(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setApprovalDate(cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)));
        entity.setCreationDate(cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)));
        // Last setter, offset + 41; the order of setter calls does not matter, but every column
        // needs exactly one.
        entity.setNumComments(cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Document entity, long rowId) {
        // The key is the entity's own string id, not the SQLite rowid, so rowId is ignored and the
        // key stays the value that was bound at index 1.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Document entity) {
        // A null entity gives a null key instead of an exception; otherwise the key is whatever id
        // the entity currently holds.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Document entity) {
        // This DAO never answers whether an entity has a key; any call here fails with
        // UnsupportedOperationException. Code working with this DAO must check getKey or getId
        // instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that stored Document rows may be updated and reloaded into
        // existing instances, which uses bindValues and the entity-filling readEntity.
        return true;
    }
    
}
