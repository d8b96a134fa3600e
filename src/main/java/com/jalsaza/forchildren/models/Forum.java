/*
 * Holds one forum as parsed from a server's JSON and persisted through greenDAO in the FORUM
 * table. loadAttributesFromJsonObject fills the fields from one JSON object and tags them with the
 * server key. The display helpers turn missing counts into "0" for the UI. delete, refresh and
 * update only work once __setDaoSession has attached the entity to a session, which supplies the
 * ForumDao they forward to. textOrEmpty is package-visible, and ForumTopic reuses it for its own
 * text fields.
 */
package com.jalsaza.forchildren.models;

import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "FORUM".
 */
public class Forum {

    /**
     * Log tag used when a JSON parse error is caught in loadAttributesFromJsonObject.
     */
    public static String TAG = "Forum";

    /**
     * Local primary key, built from the server id and the server key: id "12" with key "main"
     * gives "12-main".
     */
    private String id;
    /**
     * The raw id as the server sends it, with no server suffix.
     */
    private String idOnServer;
    private String name;
    private String category_id;
    private String category_name;
    /**
     * Counts and timestamps are nullable Integers, because the loader leaves them unset when the
     * key is absent or JSON null.
     */
    private Integer topic_count;
    private Integer post_count;
    private Integer updated_timestamp;
    private String updated_naturaltime;
    private Integer position;
    private String server;
    /**
     * Nullable, so null means the server never sent a read flag, which is different from false.
     */
    private Boolean read;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ForumDao myDao;

    public Forum() {
    }

    public Forum(String id, String idOnServer, String name, String category_id, String category_name, Integer topic_count, Integer post_count, Integer updated_timestamp, String updated_naturaltime, Integer position, String server, Boolean read) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.name = name;
        this.category_id = category_id;
        this.category_name = category_name;
        this.topic_count = topic_count;
        this.post_count = post_count;
        this.updated_timestamp = updated_timestamp;
        this.updated_naturaltime = updated_naturaltime;
        this.position = position;
        this.server = server;
        this.read = read;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String serverKey) {
        // Each key is copied only when present, so a key missing from the JSON leaves the field's
        // current value in place. That lets the same object be refreshed from a partial payload.
        try {
            if (jsonObject.has("id")) {
                // The server key is appended so ids from different servers stay distinct.
                setId(jsonObject.getString("id") + "-" + serverKey);
                setIdOnServer(jsonObject.getString("id"));
            }
            if (jsonObject.has("name")) {
                // The name goes through textOrEmpty, so a null, empty or literal "null" name is
                // stored as "".
                setName(textOrEmpty(jsonObject.getString("name")));
            }
            // Nullable keys also skip JSON null explicitly, so a null category leaves category_id
            // unchanged instead of storing text.
            if (jsonObject.has("category_id") && !jsonObject.isNull("category_id")) {
                setCategory_id(jsonObject.getString("category_id"));
            }
            if (jsonObject.has("category_name")) {
                setCategory_name(textOrEmpty(jsonObject.getString("category_name")));
            }
            if (jsonObject.has("topic_count") && !jsonObject.isNull("topic_count")) {
                // getInt throws JSONException for a value it cannot turn into a number. That
                // exception aborts the rest of the method.
                setTopic_count(jsonObject.getInt("topic_count"));
            }
            if (jsonObject.has("post_count") && !jsonObject.isNull("post_count")) {
                setPost_count(jsonObject.getInt("post_count"));
            }
            if (jsonObject.has("updated_timestamp") && !jsonObject.isNull("updated_timestamp")) {
                setUpdated_timestamp(jsonObject.getInt("updated_timestamp"));
            }
            if (jsonObject.has("updated_naturaltime")) {
                setUpdated_naturaltime(textOrEmpty(jsonObject.getString("updated_naturaltime")));
            }
            if (jsonObject.has("position") && !jsonObject.isNull("position")) {
                setPosition(jsonObject.getInt("position"));
            }
            if (jsonObject.has("read") && !jsonObject.isNull("read")) {
                setRead(jsonObject.getBoolean("read"));
            }
            // The server is assigned last, so it stays unset if any earlier key fails to parse.
            setServer(serverKey);
        } catch (JSONException e) {
            // The exception is logged and swallowed, so the object keeps every field set before
            // the failing key and the caller is not told.
            Log.e(TAG, "", e);
        }
    }

    /**
     * Normalises text for storage: null, "" and the four-letter string "null" all become "", and
     * anything else is returned unchanged.
     */
    static String textOrEmpty(String s) {
        return (!TextUtils.isEmpty(s) && !s.equals("null")) ? s : "";
    }

    public String getTopicCountDisplay() {
        // A null count displays as "0", and 7 displays as "7".
        return String.valueOf(topic_count == null ? 0 : topic_count);
    }

    public String getPostCountDisplay() {
        return String.valueOf(post_count == null ? 0 : post_count);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public Integer getTopic_count() {
        return topic_count;
    }

    public void setTopic_count(Integer topic_count) {
        this.topic_count = topic_count;
    }

    public Integer getPost_count() {
        return post_count;
    }

    public void setPost_count(Integer post_count) {
        this.post_count = post_count;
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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Active operations need the DAO that __setDaoSession assigned. A detached entity, one
        // built by a constructor and never loaded or inserted through a session, fails here.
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
        // Passing null detaches the entity, so delete, refresh and update throw afterwards.
        myDao = daoSession != null ? daoSession.getForumDao() : null;
    }
}
