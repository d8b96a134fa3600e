/*
 * Holds one module-completion record and fills it either from a server JSON object or as a
 * completion made now. Both paths go through setKey, which builds the string primary key from the
 * module, account, server key and source. As a result, the same module and account yield one row
 * per server and per source. ModuleCompletionDao stores and reloads these objects.
 */
package com.jalsaza.forchildren.models;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "MODULE_COMPLETION".
 * Whether an account has completed a course module, as the server ("website") or this app ("app")
 * recorded it; each source keeps its own row.
 */
public class ModuleCompletion {

    public static String TAG = "ModuleCompletion";

    private String id;
    private String moduleId;
    private String accountId;
    private String server;
    private String source;
    private Boolean completed;
    private Date completionDate;

    public ModuleCompletion() {
    }

    public ModuleCompletion(String id, String moduleId, String accountId, String server, String source, Boolean completed, Date completionDate) {
        this.id = id;
        this.moduleId = moduleId;
        this.accountId = accountId;
        this.server = server;
        this.source = source;
        this.completed = completed;
        this.completionDate = completionDate;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String accountId, String serverKey, String source) {
        try {
            // getString runs before setKey, so a missing module_id throws before any field changes
            // and the catch leaves the object untouched.
            setKey(jsonObject.getString("module_id"), accountId, serverKey, source);
            // optBoolean yields false when completed is absent or cannot be read as a boolean.
            setCompleted(jsonObject.optBoolean("completed"));
            // A missing or null time_completed leaves the date as it was. Otherwise the value is
            // scaled to milliseconds, so 60 becomes a Date of 60000 ms.
            if (jsonObject.has("time_completed") && !jsonObject.isNull("time_completed")) {
                // seconds since the epoch
                setCompletionDate(new Date(jsonObject.getLong("time_completed") * 1000L));
            }
        } catch (JSONException e) {
            // A JSONException from a later step can leave the key and completed flag set without a
            // date; the error is only logged.
            Log.e(TAG, "", e);
        }
    }

    /** Records a completion made now. */
    public void loadAttributes(String moduleId, String accountId, String serverKey, String source) {
        setKey(moduleId, accountId, serverKey, source);
        setCompleted(true);
        // Uses the current device time, in the millisecond form that ModuleCompletionDao writes to
        // the table.
        setCompletionDate(new Date());
    }

    private void setKey(String moduleId, String accountId, String serverKey, String source) {
        // For example, module m7, account a3, server s1 and source app give the id m7-a3-s1-app; a
        // null part appears as the text null.
        setId(moduleId + "-" + accountId + "-" + serverKey + "-" + source);
        setModuleId(moduleId);
        setAccountId(accountId);
        setServer(serverKey);
        setSource(source);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }
}
