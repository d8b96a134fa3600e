/*
 * Holds one course as stored in the COURSE table and as received from a server. It is keyed by the
 * server's course id joined to a server key, so courses from several servers can share one table.
 * loadAttributesFromJsonObject fills it from JSON and can also build its sections; otherwise
 * getSections loads them once from the database through the DaoSession that greenDAO attaches with
 * __setDaoSession. The display helpers turn stored values into text for the UI. delete, refresh
 * and update act through the attached CourseDao, so they need a session to have been attached
 * first.
 */
package com.jalsaza.forchildren.models;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.jalsaza.forchildren.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "COURSE".
 */
public class Course {

    public static String TAG = "Course";

    /**
     * Local key: the server's id, a dash, then the server key.
     */
    private String id;
    private String idOnServer;
    private String title;
    private String summary;
    private Integer categoryId;
    private Integer categorySortOrder;
    private Integer sortOrder;
    private Integer sectionCount;
    private String thumbnailUrl;
    private String thumbnailLandscapeUrl;
    private Boolean isEnrolled;
    private Boolean isCompleted;
    private Date startDate;
    private Integer filesize;
    private Boolean isDownloaded;
    private Date downloadDate;
    private Date lastAccessedDate;
    private Date completionDate;
    private Boolean isDesignedForMobile;
    /**
     * Server key this course came from; it is also the suffix of id.
     */
    private String server;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CourseDao myDao;

    /**
     * Cached sections; null means not yet loaded, which makes getSections query the database.
     */
    private List<CourseSection> sections;

    public Course() {
    }

    public Course(String id, String idOnServer, String title, String summary, Integer categoryId, Integer categorySortOrder, Integer sortOrder, Integer sectionCount, String thumbnailUrl, String thumbnailLandscapeUrl, Boolean isEnrolled, Boolean isCompleted, Date startDate, Integer filesize, Boolean isDownloaded, Date downloadDate, Date lastAccessedDate, Date completionDate, Boolean isDesignedForMobile, String server) {
        this.id = id;
        this.idOnServer = idOnServer;
        this.title = title;
        this.summary = summary;
        this.categoryId = categoryId;
        this.categorySortOrder = categorySortOrder;
        this.sortOrder = sortOrder;
        this.sectionCount = sectionCount;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailLandscapeUrl = thumbnailLandscapeUrl;
        this.isEnrolled = isEnrolled;
        this.isCompleted = isCompleted;
        this.startDate = startDate;
        this.filesize = filesize;
        this.isDownloaded = isDownloaded;
        this.downloadDate = downloadDate;
        this.lastAccessedDate = lastAccessedDate;
        this.completionDate = completionDate;
        this.isDesignedForMobile = isDesignedForMobile;
        this.server = server;
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object; sections (with
    // their modules) are built only when the JSON has them, reusing stored ones
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String serverKey) {
        try {
            // Built the same way as the section keys looked up below, so a course fetched again
            // from one server matches its stored row rather than adding another; id 12 with key
            // "main" gives "12-main".
            setId(jsonObject.getString("id") + "-" + serverKey);
            setIdOnServer(jsonObject.getString("id"));
            setServer(serverKey);
            // Optional keys are guarded by has, so a JSON object carrying only some keys updates
            // just those fields.
            if (jsonObject.has("title")) {
                setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("summary")) {
                // A JSON null summary becomes an empty string, while an absent key leaves the
                // current summary as it is.
                setSummary(jsonObject.isNull("summary") ? "" : jsonObject.getString("summary"));
            }
            // category_id is also skipped when null, but the sort orders are read with getInt,
            // which throws on a JSON null and so ends parsing.
            if (jsonObject.has("category_id") && !jsonObject.isNull("category_id")) {
                setCategoryId(jsonObject.getInt("category_id"));
            }
            if (jsonObject.has("category_sort_order")) {
                setCategorySortOrder(jsonObject.getInt("category_sort_order"));
            }
            if (jsonObject.has("sort_order")) {
                setSortOrder(jsonObject.getInt("sort_order"));
            }
            if (jsonObject.has("section_count")) {
                setSectionCount(jsonObject.getInt("section_count"));
            }
            // Not guarded by has: org.json's isNull is also true for an absent key, so a missing
            // thumbnail field clears any stored URL.
            setThumbnailUrl(jsonObject.isNull("thumbnail_url") ? null : jsonObject.getString("thumbnail_url"));
            setThumbnailLandscapeUrl(jsonObject.isNull("thumbnail_landscape_url") ? null : jsonObject.getString("thumbnail_landscape_url"));
            // A value of 1,000 seconds becomes 1,000,000 milliseconds.
            if (jsonObject.has("start_date") && !jsonObject.isNull("start_date")) {
                // seconds since the epoch
                setStartDate(new Date(jsonObject.getLong("start_date") * 1000L));
            }
            if (jsonObject.has("filesize")) {
                setFilesize(jsonObject.getInt("filesize"));
            }
            if (jsonObject.has("is_designed_for_mobile")) {
                setIsDesignedForMobile(jsonObject.getBoolean("is_designed_for_mobile"));
            }

            // Sections are rebuilt only when the JSON lists them; without the key the cached list
            // and any stored rows are left alone.
            if (jsonObject.has("sections")) {
                JSONArray array = jsonObject.getJSONArray("sections");
                List<CourseSection> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sectionJson = array.getJSONObject(i);
                    CourseSection section = null;
                    // When attached, a section already stored under "<section id>-<server key>" is
                    // reused so its row is updated; a detached course always makes new sections.
                    if (daoSession != null) {
                        section = daoSession.getCourseSectionDao().load(sectionJson.getString("id") + "-" + serverKey);
                    }
                    if (section == null) {
                        section = new CourseSection();
                    }
                    section.loadAttributesFromJsonObject(sectionJson, this, daoSession);
                    list.add(section);
                }
                // Replacing the cache here means getSections returns these objects instead of
                // querying the database.
                sections = list;
            }
        } catch (JSONException e) {
            // A JSON error stops parsing at the failing key and is only logged, so fields set
            // before it keep their new values and later ones keep their old.
            Log.e(TAG, "", e);
        }
    }

    public boolean isCompleted() {
        // Null counts as false, as in isDownloaded.
        return Boolean.TRUE.equals(isCompleted);
    }

    public boolean isDownloaded() {
        return Boolean.TRUE.equals(isDownloaded);
    }

    /** Courses that don't say otherwise are taken as made for mobile. */
    public boolean isDesignedForMobile() {
        return isDesignedForMobile == null || isDesignedForMobile;
    }

    /** The landscape thumbnail if there is one, else the square one; null for none. */
    public String getListViewThumbnailUrl() {
        if (!TextUtils.isEmpty(thumbnailLandscapeUrl)) {
            return thumbnailLandscapeUrl;
        }
        // An empty URL counts as none, so callers get null instead of an empty string.
        return TextUtils.isEmpty(thumbnailUrl) ? null : thumbnailUrl;
    }

    public String getFilesizeDisplay(Context context) {
        // A null filesize shows as zero bytes.
        return Formatter.formatShortFileSize(context, filesize == null ? 0 : filesize);
    }

    public String getLastAccessedDisplay(Resources r) {
        if (lastAccessedDate == null) {
            return r.getString(R.string.never);
        }
        // Relative to now with minute resolution, giving text such as "5 minutes ago".
        return DateUtils.getRelativeTimeSpanString(lastAccessedDate.getTime(),
                new Date().getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public String getCompletionDateDisplay(Resources r) {
        // Formats with the first locale of the given resources' configuration, so the date follows
        // that configuration rather than the JVM default.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, ConfigurationCompat.getLocales(r.getConfiguration()).get(0)).format(completionDate);
    }

    /** The section at this position (its sortOrder, from 1), or null. */
    public CourseSection getSectionAtPosition(Integer position) {
        // Linear scan matching sortOrder; getSections may query the database here, or throw if the
        // course is detached and its sections are not loaded.
        for (CourseSection section : getSections()) {
            if (position.equals(section.getSortOrder())) {
                return section;
            }
        }
        return null;
    }

    /** The server ids of the course's modules, joined with commas. */
    public String getModuleIdsString() {
        // A LinkedHashSet drops repeats but keeps first-seen order, so modules with cm ids 5, 7
        // and 5 give "5,7".
        Set<String> ids = new LinkedHashSet<>();
        for (CourseSection section : getSections()) {
            for (CourseModule module : section.getModules()) {
                ids.add(module.getCmId());
            }
        }
        return TextUtils.join(",", ids);
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<CourseSection> getSections() {
        if (sections == null) {
            // Reads the session into a local so the check and the query use the same value.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // A detached course without preloaded sections cannot load them, so this throws
                // rather than returning an empty list.
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseSectionDao targetDao = daoSession.getCourseSectionDao();
            // The query runs outside the lock, so two threads may both query, but the inner check
            // keeps whichever list was stored first.
            List<CourseSection> sectionsNew = targetDao._queryCourse_Sections(id);
            synchronized (this) {
                if (sections == null) {
                    sections = sectionsNew;
                }
            }
        }
        return sections;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getCategorySortOrder() {
        return categorySortOrder;
    }

    public void setCategorySortOrder(Integer categorySortOrder) {
        this.categorySortOrder = categorySortOrder;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(Integer sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailLandscapeUrl() {
        return thumbnailLandscapeUrl;
    }

    public void setThumbnailLandscapeUrl(String thumbnailLandscapeUrl) {
        this.thumbnailLandscapeUrl = thumbnailLandscapeUrl;
    }

    public Boolean getIsEnrolled() {
        return isEnrolled;
    }

    public void setIsEnrolled(Boolean isEnrolled) {
        this.isEnrolled = isEnrolled;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(Boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Integer getFilesize() {
        return filesize;
    }

    public void setFilesize(Integer filesize) {
        this.filesize = filesize;
    }

    public Boolean getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(Boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public Date getLastAccessedDate() {
        return lastAccessedDate;
    }

    public void setLastAccessedDate(Date lastAccessedDate) {
        this.lastAccessedDate = lastAccessedDate;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public Boolean getIsDesignedForMobile() {
        return isDesignedForMobile;
    }

    public void setIsDesignedForMobile(Boolean isDesignedForMobile) {
        this.isDesignedForMobile = isDesignedForMobile;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Thrown when no session has been attached, such as for a course only made with new and
        // filled from JSON.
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
        // Clearing the session also clears myDao, after which delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getCourseDao() : null;
    }
}
