/*
 * Holds one forum post as stored in the FORUM_POST table, fills itself from a server JSON object,
 * and links lazily to its ForumTopic. loadAttributesFromJsonObject copies the known JSON keys into
 * fields, builds a local id that also carries the server key, and sets the topic link. topic_id
 * and the cached forumTopic are kept in step by setForumTopic, while getForumTopic loads the topic
 * through the DaoSession when the cache does not match. The session and DAO are injected by
 * __setDaoSession; until then delete, refresh, update and an uncached topic lookup throw
 * DaoException.
 */
package com.jalsaza.forchildren.models;

import android.util.Log;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "FORUM_POST".
 */
public class ForumPost {

    /**
     * Log tag used when JSON parsing fails.
     */
    public static String TAG = "ForumPost";

    /**
     * Local primary key, built as the server's post id plus "-" and the server key, so equal
     * server ids from different servers do not collide.
     */
    private String id;
    private String idOnServer;
    private String username;
    private String user_thumbnail_url;
    private String content;
    private Long user_id;
    private String created;
    private Integer created_timestamp;
    private String created_naturaltime;
    private String server;
    /**
     * Foreign key to the owning ForumTopic's id; set through setForumTopic so it matches the
     * cached topic object.
     */
    private String topic_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ForumPostDao myDao;

    private ForumTopic forumTopic;
    /**
     * The topic_id value that forumTopic was last loaded or set for; getForumTopic compares
     * against it to decide whether to reload.
     */
    private transient String forumTopic__resolvedKey;

    public ForumPost(String id, String idOnServer, String username, String user_thumbnail_url, String content, Long user_id, String created, Integer created_timestamp, String created_naturaltime, String server, String topic_id) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.username = username;
        this.user_thumbnail_url = user_thumbnail_url;
        this.content = content;
        this.user_id = user_id;
        this.created = created;
        this.created_timestamp = created_timestamp;
        this.created_naturaltime = created_naturaltime;
        this.server = server;
        this.topic_id = topic_id;
    }

    public ForumPost() {
    }

    /**
     * Keys absent from the JSON leave their fields unchanged; for example, id "42" with server_key
     * "s1" gives id "42-s1" and idOnServer "42". A JSONException, such as a non-numeric user_id,
     * is logged and ends the method early, so later fields and the server and topic links stay
     * unset.
     */
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String server_key, ForumTopic forumTopic) {
        try {
            if (jsonObject.has("id")) {
                this.setId(jsonObject.getString("id") + "-" + server_key);
                this.setIdOnServer(jsonObject.getString("id"));
            }
            if (jsonObject.has("user_id")) {
                this.setUser_id(jsonObject.getLong("user_id"));
            }
            if (jsonObject.has("username")) {
                this.setUsername(jsonObject.getString("username"));
            }
            if (jsonObject.has("user_thumbnail")) {
                this.setUser_thumbnail_url(jsonObject.getString("user_thumbnail"));
            }
            if (jsonObject.has("content")) {
                this.setContent(jsonObject.getString("content"));
            }
            if (jsonObject.has("created_naturaltime")) {
                this.setCreated_naturaltime(jsonObject.getString("created_naturaltime"));
            }
            if (jsonObject.has("created_timestamp")) {
                this.setCreated_timestamp(jsonObject.getInt("created_timestamp"));
            }
            if (jsonObject.has("created")) {
                this.setCreated(jsonObject.getString("created"));
            }
            // Server and topic are set on every successful call, even when the JSON held none of
            // the known keys.
            this.setServer(server_key);
            this.setForumTopic(forumTopic);


        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ForumTopic getForumTopic() {
        String __key = this.topic_id;
        // Reloads when nothing has been resolved yet or when the resolved key is not the same
        // String object as topic_id; setForumTopic stores that same object in both fields, so the
        // next read skips the load.
        if (forumTopic__resolvedKey == null || forumTopic__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ForumTopicDao targetDao = daoSession.getForumTopicDao();
            ForumTopic forumTopicNew = targetDao.load(__key);
            // Field writes are synchronized on this object, as in setForumTopic, so the object and
            // its resolved key change together; the load itself runs outside the lock.
            synchronized (this) {
                forumTopic = forumTopicNew;
                forumTopic__resolvedKey = __key;
            }
        }
        return forumTopic;
    }

    public void setForumTopic(ForumTopic forumTopic) {
        synchronized (this) {
            this.forumTopic = forumTopic;
            // A null topic clears topic_id as well, and recording the new id as resolved stops the
            // next getForumTopic from reloading it.
            topic_id = forumTopic == null ? null : forumTopic.getId();
            forumTopic__resolvedKey = topic_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is null until __setDaoSession receives a non-null session, and these active-record
        // calls need it.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public String getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(String idOnServer) {
        this.idOnServer = idOnServer;
    }

    public Integer getCreated_timestamp() {
        return created_timestamp;
    }

    public void setCreated_timestamp(Integer created_timestamp) {
        this.created_timestamp = created_timestamp;
    }

    public String getCreated_naturaltime() {
        return created_naturaltime;
    }

    public void setCreated_naturaltime(String created_naturaltime) {
        this.created_naturaltime = created_naturaltime;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUser_thumbnail_url() {
        return user_thumbnail_url;
    }

    public void setUser_thumbnail_url(String user_thumbnail_url) {
        this.user_thumbnail_url = user_thumbnail_url;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which puts the entity back in the detached state where
        // delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getForumPostDao() : null;
    }
}
