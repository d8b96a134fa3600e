package com.jalsaza.forchildren.models;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "COURSE".
 */
public class Course {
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
    private String server;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CourseDao myDao;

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
        myDao = daoSession != null ? daoSession.getCourseDao() : null;
    }
}
