/*
 * Marks one post as seen by one account on one server, stored through greenDAO in
 * FORUM_POST_READ_TRACKER. A caller sets the server, account and post fields and then calls
 * setAutoId, which derives the primary key from them.
 */
package com.jalsaza.forchildren.models;

import java.util.Date;

/**
 * Entity mapped to table "FORUM_POST_READ_TRACKER".
 * Marks one post as seen by one account on one server.
 */
public class ForumPostReadTracker {

    private String id;
    private String server;
    private String topic_id;
    private String account_id;
    private String postIdOnServer;
    /**
     * The time the tracker was created, stored as epoch milliseconds by the DAO.
     */
    private Date added;

    public ForumPostReadTracker() {
    }

    public ForumPostReadTracker(String id, String server, String topic_id, String account_id, String postIdOnServer, Date added) {
        this.id = id;
        this.server = server;
        this.topic_id = topic_id;
        this.account_id = account_id;
        this.postIdOnServer = postIdOnServer;
        this.added = added;
    }

    /**
     * Builds the key from server, account and post, so there is one tracker per post and account.
     */
    public void setAutoId() {
        // Must be called after server, account_id and postIdOnServer are set. Server "main",
        // account "7" and post "42" give "main-7-42". A field still null appears as the text
        // "null". topic_id is not part of the key, so the same post, account and server always map
        // to one row.
        setId(server + "-" + account_id + "-" + postIdOnServer);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getPostIdOnServer() {
        return postIdOnServer;
    }

    public void setPostIdOnServer(String postIdOnServer) {
        this.postIdOnServer = postIdOnServer;
    }

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }
}
