package com.jalsaza.forchildren.models;

import android.content.Context;
import android.util.Log;

import com.jalsaza.forchildren.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "COURSE_SECTION".
 * A section of a course; its modules are numbered from 1 by sortOrder.
 */
public class CourseSection {

    public static String TAG = "CourseSection";

    private String id;
    private String idOnServer;
    private String name;
    private Integer sortOrder;
    /** Comma-separated ids of the accounts that may open the section; null when open to all. */
    private String allowedAccountIds;
    private String course_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Course course;
    private transient String course__resolvedKey;

    private List<CourseModule> modules;

    public CourseSection() {
    }

    public CourseSection(String id, String idOnServer, String name, Integer sortOrder, String allowedAccountIds, String course_id) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.name = name;
        this.sortOrder = sortOrder;
        this.allowedAccountIds = allowedAccountIds;
        this.course_id = course_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object, and builds its
    // modules; stored modules are reused so their downloaded content stays
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, Course course, DaoSession daoSession) {
        try {
            // The local id is the server id plus the course's server, e.g. "7" on server "3" gives
            // "7-3". CourseModule takes its id suffix from the part after the last '-'.
            setId(jsonObject.getString("id") + "-" + course.getServer());
            setIdOnServer(jsonObject.getString("id"));
            // Sets course_id, which names the folder for the modules' files.
            setCourse(course);
            // Name and sort order keep their old values when the keys are missing.
            if (jsonObject.has("name")) {
                setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("sort_order")) {
                setSortOrder(jsonObject.getInt("sort_order"));
            }
            // No array gives null, which means open to all.
            setAllowedAccountIds(CourseModule.joinAccountIds(jsonObject.optJSONArray("allowed_account_ids")));

            if (jsonObject.has("modules")) {
                JSONArray array = jsonObject.getJSONArray("modules");
                List<CourseModule> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject moduleJson = array.getJSONObject(i);
                    CourseModule module = null;
                    if (daoSession != null) {
                        // Uses the same key form as the CourseModule id, so a stored module, with
                        // its downloaded content and processed flag, is updated instead of
                        // replaced.
                        module = daoSession.getCourseModuleDao().load(moduleJson.getString("id") + "-" + course.getServer());
                    }
                    if (module == null) {
                        module = new CourseModule();
                    }
                    module.loadAttributesFromJsonObject(moduleJson, this);
                    list.add(module);
                }
                // Assigned only after every module has loaded; a JSON error stops before this and
                // leaves the old list. The modules are not saved here.
                modules = list;
            }
        } catch (JSONException e) {
            // The error is only logged; fields set before it keep their new values.
            Log.e(TAG, "", e);
        }
    }

    public boolean hasAccess(String accountId) {
        return allowedAccountIds == null || Arrays.asList(allowedAccountIds.split(",")).contains(accountId);
    }

    /**
     * "Locked" for a section the account may not open; otherwise how many of its tracked modules
     * the account has completed, e.g. "1 of 3 done", or nothing when none is tracked.
     */
    public String getStatusLabel(String accountId, Context context) {
        if (!hasAccess(accountId)) {
            return context.getString(R.string.sectionLocked);
        }
        int tracked = 0;
        int done = 0;
        for (CourseModule module : getModules()) {
            // Counted per module, while completion is stored per cm id, so questions of one
            // activity are counted separately but complete together.
            if (module.hasCompletionTracking()) {
                tracked++;
                if (module.isCompleted(accountId)) {
                    done++;
                }
            }
        }
        // No tracked module gives an empty label.
        return tracked == 0 ? "" : context.getString(R.string.section_status, done, tracked);
    }

    /** The module at this position (its sortOrder, from 1), or null. */
    public CourseModule getModuleAtPosition(int position) {
        for (CourseModule module : getModules()) {
            // Null sort orders are skipped, which also avoids unboxing null. The first match wins.
            if (module.getSortOrder() != null && module.getSortOrder() == position) {
                return module;
            }
        }
        return null;
    }

    /** The course's id on its server. */
    public String getOrigCourseId() {
        // Takes the text before the first '-', e.g. "5-3" gives "5".
        return course_id.split("-")[0];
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

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getAllowedAccountIds() {
        return allowedAccountIds;
    }

    public void setAllowedAccountIds(String allowedAccountIds) {
        this.allowedAccountIds = allowedAccountIds;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    /** To-one relationship, resolved on first access. */
    public Course getCourse() {
        String __key = this.course_id;
        // Reloads whenever course_id has been set since the last resolve. Throws when the entity
        // is not attached to a session.
        if (course__resolvedKey == null || course__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseDao targetDao = daoSession.getCourseDao();
            Course courseNew = targetDao.load(__key);
            synchronized (this) {
                course = courseNew;
                course__resolvedKey = __key;
            }
        }
        return course;
    }

    public void setCourse(Course course) {
        synchronized (this) {
            this.course = course;
            course_id = course == null ? null : course.getId();
            course__resolvedKey = course_id;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<CourseModule> getModules() {
        // Loaded once and cached. A list set by loadAttributesFromJsonObject is returned as it is,
        // without a query.
        if (modules == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseModuleDao targetDao = daoSession.getCourseModuleDao();
            List<CourseModule> modulesNew = targetDao._queryCourseSection_Modules(id);
            synchronized (this) {
                // Another thread may have filled the list meanwhile; that list is kept.
                if (modules == null) {
                    modules = modulesNew;
                }
            }
        }
        return modules;
    }
}
