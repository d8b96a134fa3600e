/*
 * Holds one trending item for one server and fills it from a server JSON object.
 * loadAttributesFromJsonObject adds the server key to the item id and the document id, so items
 * from different servers get distinct keys, and it keeps the bare server id separately. Empty text
 * or the text null becomes an empty title, or a null link or thumbnail. TrendingDao stores and
 * reloads these objects.
 */
package com.jalsaza.forchildren.models;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "TRENDING".
 */
public class Trending {

    public static String TAG = "Trending";

    private String id;
    private String serverId;
    private Integer order;
    private String server;
    private String title;
    private String docId;
    private String link;
    private String listViewThumbnailUrl;

    public Trending() {
    }

    public Trending(String id, String serverId, Integer order, String server, String title, String docId, String link, String listViewThumbnailUrl) {
        this.id = id;
        this.serverId = serverId;
        this.order = order;
        this.server = server;
        this.title = title;
        this.docId = docId;
        this.link = link;
        this.listViewThumbnailUrl = listViewThumbnailUrl;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String serverKey) {
        try {
            if (jsonObject.has("id")) {
                // For example, id 42 from server s1 gives the key 42-s1 and the serverId 42.
                // Without an id key, both fields are left unchanged.
                setId(jsonObject.getString("id") + "-" + serverKey);
                setServerId(jsonObject.getString("id"));
            }
            if (jsonObject.has("title")) {
                String s = jsonObject.getString("title");
                // Empty text and the literal text null give an empty title, never null. A missing
                // title key leaves the field unchanged.
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setTitle(s);
                } else {
                    setTitle("");
                }
            }
            // order is set only when it is present and non-null. A value that getInt cannot read
            // throws, and the catch then skips every later field, including server.
            if (jsonObject.has("order") && !jsonObject.isNull("order")) {
                setOrder(jsonObject.getInt("order"));
            }
            // docId holds the local Document id "<doc_id>-<serverKey>"; an item without a
            // document is a web link.
            String docId = jsonObject.has("doc_id") ? jsonObject.getString("doc_id") : null;
            // Unlike the other fields, a missing doc_id also clears docId. For example, doc_id 7
            // on server s1 gives 7-s1.
            if ((!TextUtils.isEmpty(docId)) && (!docId.equals("null"))) {
                setDocId(docId + "-" + serverKey);
            } else {
                setDocId(null);
            }
            if (jsonObject.has("link")) {
                String s = jsonObject.getString("link");
                // Empty text or the text null clears the link; a missing link key keeps the old
                // value.
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setLink(s);
                } else {
                    setLink(null);
                }
            }
            if (jsonObject.has("thumbnail_url")) {
                String s = jsonObject.getString("thumbnail_url");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setListViewThumbnailUrl(s);
                } else {
                    // null lets the card fall back to the document's thumbnail
                    setListViewThumbnailUrl(null);
                }
            }
            // Set last, so the server is written only when every JSON read above succeeded.
            setServer(serverKey);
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getListViewThumbnailUrl() {
        return listViewThumbnailUrl;
    }

    public void setListViewThumbnailUrl(String listViewThumbnailUrl) {
        this.listViewThumbnailUrl = listViewThumbnailUrl;
    }
}
