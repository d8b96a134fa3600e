/*
 * Holds one forum topic as parsed from a server's JSON and persisted through greenDAO in
 * FORUM_TOPIC. The topic can link to one Forum. loadAttributesFromJsonObject fills the fields,
 * tags them with the server key and sets the forum link. getForum resolves the link on demand
 * through the attached DaoSession and caches the result. setForum keeps the forum_id column and
 * that cache consistent. delete, refresh and update, like the relation lookup, need
 * __setDaoSession to have attached the entity first.
 */
package com.jalsaza.forchildren.models;

import android.util.Log;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "FORUM_TOPIC".
 */
public class ForumTopic {

    /**
     * Log tag for JSON parse errors caught in loadAttributesFromJsonObject.
     */
    public static String TAG = "ForumTopic";

    /**
     * Local key: the server id plus "-" plus the server key, as for Forum.
     */
    private String id;
    private String idOnServer;
    private String title;
    private Integer post_count;
    private Integer view_count;
    private Boolean stickied;
    private Boolean read;
    private Integer created_timestamp;
    private Integer updated_timestamp;
    private String updated_naturaltime;
    private String server;
    /**
     * The stored link to a Forum's local id, for example "12-main". It is null for a topic with no
     * forum.
     */
    private String forum_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ForumTopicDao myDao;

    /**
     * The cached Forum behind forum_id. It is valid only while forum__resolvedKey is the same
     * reference as forum_id.
     */
    private Forum forum;
    /**
     * The forum_id value the cached forum was loaded or set for. It is transient and null until
     * the first setForum or getForum.
     */
    private transient String forum__resolvedKey;

    public ForumTopic() {
    }

    /**
     * Sets forum_id but not the cached forum, so the first getForum call loads it through the
     * session.
     */
    public ForumTopic(String id, String idOnServer, String title, Integer post_count, Integer view_count, Boolean stickied, Boolean read, Integer created_timestamp, Integer updated_timestamp, String updated_naturaltime, String server, String forum_id) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.title = title;
        this.post_count = post_count;
        this.view_count = view_count;
        this.stickied = stickied;
        this.read = read;
        this.created_timestamp = created_timestamp;
        this.updated_timestamp = updated_timestamp;
        this.updated_naturaltime = updated_naturaltime;
        this.server = server;
        this.forum_id = forum_id;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object; forum may be null (a document's
    // comment topic belongs to no forum)
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String serverKey, Forum forum) {
        // Keys missing from the JSON leave the current field values, and numeric and boolean keys
        // also skip JSON null. Text fields reuse Forum.textOrEmpty, so null, empty or literal
        // "null" text becomes "".
        try {
            if (jsonObject.has("id")) {
                // The server key is appended so ids from different servers stay distinct.
                setId(jsonObject.getString("id") + "-" + serverKey);
                setIdOnServer(jsonObject.getString("id"));
            }
            if (jsonObject.has("title")) {
                setTitle(Forum.textOrEmpty(jsonObject.getString("title")));
            }
            if (jsonObject.has("post_count") && !jsonObject.isNull("post_count")) {
                setPost_count(jsonObject.getInt("post_count"));
            }
            if (jsonObject.has("view_count") && !jsonObject.isNull("view_count")) {
                setView_count(jsonObject.getInt("view_count"));
            }
            if (jsonObject.has("stickied") && !jsonObject.isNull("stickied")) {
                // getBoolean throws JSONException for a value it cannot read as a boolean, which
                // skips every later step.
                setStickied(jsonObject.getBoolean("stickied"));
            }
            if (jsonObject.has("read") && !jsonObject.isNull("read")) {
                setRead(jsonObject.getBoolean("read"));
            }
            if (jsonObject.has("created_timestamp") && !jsonObject.isNull("created_timestamp")) {
                setCreated_timestamp(jsonObject.getInt("created_timestamp"));
            }
            if (jsonObject.has("updated_timestamp") && !jsonObject.isNull("updated_timestamp")) {
                setUpdated_timestamp(jsonObject.getInt("updated_timestamp"));
            }
            if (jsonObject.has("updated_naturaltime")) {
                setUpdated_naturaltime(Forum.textOrEmpty(jsonObject.getString("updated_naturaltime")));
            }
            // The server and the forum link are set only after all keys parse, so a parse error
            // leaves both unchanged.
            setServer(serverKey);
            // Unlike the other fields, this always overwrites: a null forum clears forum_id, and a
            // non-null one copies forum.getId() into forum_id.
            setForum(forum);
        } catch (JSONException e) {
            // The error is logged and swallowed, so fields set before the failing key keep their
            // new values.
            Log.e(TAG, "", e);
        }
    }

    public String getPostCountDisplay() {
        // A null post_count displays as "0".
        return String.valueOf(post_count == null ? 0 : post_count);
    }

    public String getViewCountDisplay() {
        return String.valueOf(view_count == null ? 0 : view_count);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(String idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getPost_count() {
        return post_count;
    }

    public void setPost_count(Integer post_count) {
        this.post_count = post_count;
    }

    public Integer getView_count() {
        return view_count;
    }

    public void setView_count(Integer view_count) {
        this.view_count = view_count;
    }

    public Boolean getStickied() {
        return stickied;
    }

    public void setStickied(Boolean stickied) {
        this.stickied = stickied;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Integer getCreated_timestamp() {
        return created_timestamp;
    }

    public void setCreated_timestamp(Integer created_timestamp) {
        this.created_timestamp = created_timestamp;
    }

    public Integer getUpdated_timestamp() {
        return updated_timestamp;
    }

    public void setUpdated_timestamp(Integer updated_timestamp) {
        this.updated_timestamp = updated_timestamp;
    }

    public String getUpdated_naturaltime() {
        return updated_naturaltime;
    }

    public void setUpdated_naturaltime(String updated_naturaltime) {
        this.updated_naturaltime = updated_naturaltime;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getForum_id() {
        return forum_id;
    }

    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Forum getForum() {
        // Resolution runs when nothing has been resolved yet or forum_id differs from the resolved
        // key. Otherwise the cached forum is returned with no session access.
        String __key = this.forum_id;
        // The comparison is by reference. setForum stores the same String in both fields, so it
        // counts as resolved, while a forum_id set through setForum_id or read from the database
        // is looked up again.
        if (forum__resolvedKey == null || forum__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Resolving needs the attached session, so a detached topic whose link is not
                // cached fails here.
                throw new DaoException("Entity is detached from DAO context");
            }
            ForumDao targetDao = daoSession.getForumDao();
            // The DAO lookup runs outside the lock, and only the assignment of the result and its
            // key is synchronized.
            Forum forumNew = targetDao.load(__key);
            // The forum and its resolved key are assigned together under the lock, so a concurrent
            // setForum cannot leave one of them changed without the other.
            synchronized (this) {
                forum = forumNew;
                forum__resolvedKey = __key;
            }
        }
        return forum;
    }

    public void setForum(Forum forum) {
        synchronized (this) {
            this.forum = forum;
            // forum_id is derived from the given forum's local id, so that forum's id must already
            // be set for the link to be stored.
            forum_id = forum == null ? null : forum.getId();
            // The resolved key is the same String as forum_id, so the next getForum returns this
            // forum without a lookup.
            forum__resolvedKey = forum_id;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Active operations need the DAO from __setDaoSession, and this check makes a detached
        // topic fail with a DaoException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the topic, so delete, refresh, update and any uncached getForum
        // throw afterwards.
        myDao = daoSession != null ? daoSession.getForumTopicDao() : null;
    }
}
