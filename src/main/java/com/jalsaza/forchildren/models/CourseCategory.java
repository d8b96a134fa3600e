/*
 * Holds one course category from a server, keyed by the server's category id joined to a server
 * key. loadAttributesFromJsonObject fills it from JSON, and getCategoryNameMap reads every stored
 * category into a title lookup keyed the way courses name their category.
 */
package com.jalsaza.forchildren.models;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "COURSE_CATEGORY".
 */
public class CourseCategory {

    public static String TAG = "CourseCategory";

    /**
     * Local key "<id on server>-<server key>", e.g. "3-main".
     */
    private String id;
    private String idOnServer;
    private String title;
    private Integer position;
    private String server;

    public CourseCategory() {
    }

    public CourseCategory(String id, String idOnServer, String title, Integer position, String server) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.title = title;
        this.position = position;
        this.server = server;
    }

    /**
     * Category titles of every server, keyed by "<id on server>-<server key>", the form that
     * courses give with their category id and server.
     */
    public static HashMap<String, String> getCategoryNameMap(DaoSession daoSession) {
        HashMap<String, String> names = new HashMap<>();
        for (CourseCategory category : daoSession.getCourseCategoryDao().loadAll()) {
            names.put(category.getIdOnServer() + "-" + category.getServer(), category.getTitle());
        }
        return names;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String serverKey) {
        try {
            // Without an id the key fields keep their values, which for a new object means null,
            // and the DAO cannot write a category with a null id.
            if (jsonObject.has("id")) {
                setId(jsonObject.getString("id") + "-" + serverKey);
                setIdOnServer(jsonObject.getString("id"));
            }
            if (jsonObject.has("title")) {
                String s = jsonObject.getString("title");
                // Both an empty title and the literal text "null" become "", so a non-null title
                // is stored whenever the key is present.
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setTitle(s);
                } else {
                    setTitle("");
                }
            }
            // A JSON null or absent position keeps the current value.
            if (jsonObject.has("position") && !jsonObject.isNull("position")) {
                setPosition(jsonObject.getInt("position"));
            }
            // Set last, so a JSON error in an earlier key leaves server unset or at its old value.
            setServer(serverKey);
        } catch (JSONException e) {
            // Errors are only logged; fields parsed before the failure keep their new values.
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
