/*
 * Holds one row of the DOCUMENT_CATEGORY table and fills itself from a server's JSON.
 * loadAttributesFromJsonObject builds the local primary key from the server id plus a server key,
 * so the same server id from two servers becomes two distinct rows. The plain server id and the
 * server key are also kept in their own fields.
 */
package com.jalsaza.forchildren.models;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "DOCUMENT_CATEGORY".
 */
public class DocumentCategory {

    /**
     * Log tag used when JSON parsing fails.
     */
    public static String TAG = "DocumentCategory";

    private String id;
    private String idOnServer;
    private String title;
    private Integer level;
    private Integer position;
    private String server;

    public DocumentCategory() {
    }

    public DocumentCategory(String id, String idOnServer, String title, Integer level, Integer position, String server) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.title = title;
        this.level = level;
        this.position = position;
        this.server = server;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String serverKey) {
        try {
            // Without an "id" entry, id and idOnServer keep their previous values.
            if (jsonObject.has("id")) {
                // The server key is appended so ids from different servers stay distinct.
                setId(jsonObject.getString("id") + "-" + serverKey);
                // For example, id 12 with serverKey "east" gives id "12-east" and idOnServer "12".
                setIdOnServer(jsonObject.getString("id"));
            }
            if (jsonObject.has("title")) {
                String s = jsonObject.getString("title");
                // An empty title and the literal text "null" are both stored as an empty string,
                // so a present title never becomes null. A missing "title" key leaves the field
                // unchanged.
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setTitle(s);
                } else {
                    setTitle("");
                }
            }
            // Absent or JSON-null values leave level and position as they were. A value that is
            // not a number makes getInt throw, which skips every later field, server included, and
            // only logs the error.
            if (jsonObject.has("level") && !jsonObject.isNull("level")) {
                setLevel(jsonObject.getInt("level"));
            }
            if (jsonObject.has("position") && !jsonObject.isNull("position")) {
                setPosition(jsonObject.getInt("position"));
            }
            // Set last and unconditionally, so the server key is lost only when parsing fails
            // above.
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

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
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
}
