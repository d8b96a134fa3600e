/*
 * Maps Forum objects to rows of the FORUM table for greenDAO and back again. The Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind indexes and the 0-based cursor offsets
 * all describe the same twelve columns in the same order, so adding or moving a column means
 * changing every one of them together. On write, bindValues copies each non-null field into a
 * prepared statement; on read, readEntity rebuilds a Forum from a cursor row. Rows are keyed by a
 * caller-supplied String id rather than the SQLite row id, and attachEntity passes this DAO's
 * session to each entity it manages.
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
 * DAO for table "FORUM".
*/
public class ForumDao extends AbstractDao<Forum, String> {

    /**
     * Table name used in the CREATE and DROP statements below; it must match the quoted name in
     * that SQL.
     */
    public static final String TABLENAME = "FORUM";

    /**
     * Properties of entity Forum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal (first argument) equals the column's cursor offset and is one less than its
         * bind index; the true flag marks id as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdOnServer = new Property(1, String.class, "idOnServer", false, "ID_ON_SERVER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Category_id = new Property(3, String.class, "category_id", false, "CATEGORY_ID");
        public final static Property Category_name = new Property(4, String.class, "category_name", false, "CATEGORY_NAME");
        /**
         * The Integer columns hold Java int values; when written through bindLong they are widened
         * to long, and readEntity narrows them back with getInt.
         */
        public final static Property Topic_count = new Property(5, Integer.class, "topic_count", false, "TOPIC_COUNT");
        public final static Property Post_count = new Property(6, Integer.class, "post_count", false, "POST_COUNT");
        public final static Property Updated_timestamp = new Property(7, Integer.class, "updated_timestamp", false, "UPDATED_TIMESTAMP");
        public final static Property Updated_naturaltime = new Property(8, String.class, "updated_naturaltime", false, "UPDATED_NATURALTIME");
        public final static Property Position = new Property(9, Integer.class, "position", false, "POSITION");
        public final static Property Server = new Property(10, String.class, "server", false, "SERVER");
        /**
         * Read is a Boolean but is stored in an INTEGER column as 1 or 0, with NULL for an unset
         * value.
         */
        public final static Property Read = new Property(11, Boolean.class, "read", false, "READ");
    }

    /**
     * Stays null when the single-argument constructor is used, in which case attachEntity hands
     * entities a null session and leaves them detached.
     */
    private DaoSession daoSession;


    public ForumDao(DaoConfig config) {
        super(config);
    }
    
    public ForumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this prefix makes the call a no-op when the table already exists,
        // instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL; every other column accepts NULL, which bindValues produces by
        // skipping a null field.
        db.execSQL("CREATE TABLE " + constraint + "\"FORUM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ID_ON_SERVER\" TEXT," + // 1: idOnServer
                "\"NAME\" TEXT," + // 2: name
                "\"CATEGORY_ID\" TEXT," + // 3: category_id
                "\"CATEGORY_NAME\" TEXT," + // 4: category_name
                "\"TOPIC_COUNT\" INTEGER," + // 5: topic_count
                "\"POST_COUNT\" INTEGER," + // 6: post_count
                "\"UPDATED_TIMESTAMP\" INTEGER," + // 7: updated_timestamp
                "\"UPDATED_NATURALTIME\" TEXT," + // 8: updated_naturaltime
                "\"POSITION\" INTEGER," + // 9: position
                "\"SERVER\" TEXT," + // 10: server
                "\"READ\" INTEGER);"); // 11: read
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FORUM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Forum entity) {
        // Statements are reused across entities, so clearing first is what makes a skipped (null)
        // field land as NULL; without it the value bound for the previous entity would be written
        // again.
        stmt.clearBindings();
 
        // Bound without a null check because ID is the NOT NULL primary key; a Forum with a null
        // id cannot be stored.
        stmt.bindString(1, entity.getId());
 
        String idOnServer = entity.getIdOnServer();
        if (idOnServer != null) {
            stmt.bindString(2, idOnServer);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindString(4, category_id);
        }
 
        String category_name = entity.getCategory_name();
        if (category_name != null) {
            stmt.bindString(5, category_name);
        }
 
        Integer topic_count = entity.getTopic_count();
        if (topic_count != null) {
            stmt.bindLong(6, topic_count);
        }
 
        Integer post_count = entity.getPost_count();
        if (post_count != null) {
            stmt.bindLong(7, post_count);
        }
 
        Integer updated_timestamp = entity.getUpdated_timestamp();
        if (updated_timestamp != null) {
            stmt.bindLong(8, updated_timestamp);
        }
 
        String updated_naturaltime = entity.getUpdated_naturaltime();
        if (updated_naturaltime != null) {
            stmt.bindString(9, updated_naturaltime);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(10, position);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(11, server);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // A Boolean true is written as 1 and false as 0; readEntity treats any non-zero value
            // as true.
            stmt.bindLong(12, read ? 1L: 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the raw Android statement type; the two
     * must be edited in step or writes will differ by path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Forum entity) {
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
 
        String category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindString(4, category_id);
        }
 
        String category_name = entity.getCategory_name();
        if (category_name != null) {
            stmt.bindString(5, category_name);
        }
 
        Integer topic_count = entity.getTopic_count();
        if (topic_count != null) {
            stmt.bindLong(6, topic_count);
        }
 
        Integer post_count = entity.getPost_count();
        if (post_count != null) {
            stmt.bindLong(7, post_count);
        }
 
        Integer updated_timestamp = entity.getUpdated_timestamp();
        if (updated_timestamp != null) {
            stmt.bindLong(8, updated_timestamp);
        }
 
        String updated_naturaltime = entity.getUpdated_naturaltime();
        if (updated_naturaltime != null) {
            stmt.bindString(9, updated_naturaltime);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(10, position);
        }
 
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(11, server);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(12, read ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(Forum entity) {
        super.attachEntity(entity);
        // Gives the entity its session so its delete, refresh and update calls can reach the DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first FORUM column, read at the caller's offset into a possibly wider
        // cursor row.
        return cursor.getString(offset + 0);
    }    

    @Override
    public Forum readEntity(Cursor cursor, int offset) {
        // The offset locates the first FORUM column in the row; with offset 3, for example, name
        // is read from column 5. Each nullable column is checked with isNull first so an SQL NULL
        // becomes Java null instead of 0 or an empty string.
        Forum entity = new Forum( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idOnServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // category_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // category_name
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // topic_count
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // post_count
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // updated_timestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // updated_naturaltime
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // position
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // server
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // read
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Forum entity, int offset) {
        // Fills an existing Forum in place, as a refresh needs, using the same offsets and null
        // handling as the constructing overload above.
        entity.setId(cursor.getString(offset + 0));
        entity.setIdOnServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTopic_count(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPost_count(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUpdated_timestamp(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdated_naturaltime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPosition(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setServer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort(...) != 0 turns the stored 1 or 0 back into true or false; NULL stays null.
        entity.setRead(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(Forum entity, long rowId) {
        // The row id SQLite assigns is ignored because the key is the String id the caller set
        // before inserting.
        return entity.getId();
    }
    
    @Override
    public String getKey(Forum entity) {
        // Returns null for a null entity instead of throwing, so callers may pass null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Forum entity) {
        // Calling this always throws; whether a Forum has a key cannot be asked through this
        // method.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows updates to existing rows through this DAO.
        return true;
    }
    
}
