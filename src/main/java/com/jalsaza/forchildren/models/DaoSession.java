/*
 * Holds one set of DAOs for a single unit of work against the database. The constructor clones one
 * DaoConfig per DAO class from the master's shared map and gives each clone an identity scope of
 * the requested type. It then builds each DAO on its clone with this session attached, and
 * registers the DAO under its entity class so the base session's generic methods can find it.
 * Because the configs are clones, each session keeps its own entity caches, and clear empties only
 * this session's caches. The getters return the same DAO instances for the whole life of the
 * session.
 */
package com.jalsaza.forchildren.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; each holds the identity scope its DAO uses, and clear resets the
     * scopes through these fields.
     */
    private final DaoConfig apiCallQueueDaoConfig;
    private final DaoConfig courseDaoConfig;
    private final DaoConfig courseCategoryDaoConfig;
    private final DaoConfig courseModuleDaoConfig;
    private final DaoConfig courseSectionDaoConfig;
    private final DaoConfig documentDaoConfig;
    private final DaoConfig documentCategoryDaoConfig;
    private final DaoConfig forumDaoConfig;
    private final DaoConfig forumPostDaoConfig;
    private final DaoConfig forumPostReadTrackerDaoConfig;
    private final DaoConfig forumTopicDaoConfig;
    private final DaoConfig moduleCompletionDaoConfig;
    private final DaoConfig trendingDaoConfig;

    /**
     * Created once in the constructor and returned by the getters below; every one of them carries
     * this session.
     */
    private final ApiCallQueueDao apiCallQueueDao;
    private final CourseDao courseDao;
    private final CourseCategoryDao courseCategoryDao;
    private final CourseModuleDao courseModuleDao;
    private final CourseSectionDao courseSectionDao;
    private final DocumentDao documentDao;
    private final DocumentCategoryDao documentCategoryDao;
    private final ForumDao forumDao;
    private final ForumPostDao forumPostDao;
    private final ForumPostReadTrackerDao forumPostReadTrackerDao;
    private final ForumTopicDao forumTopicDao;
    private final ModuleCompletionDao moduleCompletionDao;
    private final TrendingDao trendingDao;

    /**
     * daoConfigMap must hold an entry for each of the thirteen DAO classes, as DaoMaster's
     * constructor registers them. A missing entry makes get return null and the clone call throw.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope created next private to this session; without it,
        // sessions would share cached entities through the master's config.
        apiCallQueueDaoConfig = daoConfigMap.get(ApiCallQueueDao.class).clone();
        // type decides the caching: for example, IdentityScopeType.Session caches loaded entities
        // by key and IdentityScopeType.None caches nothing.
        apiCallQueueDaoConfig.initIdentityScope(type);

        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        courseCategoryDaoConfig = daoConfigMap.get(CourseCategoryDao.class).clone();
        courseCategoryDaoConfig.initIdentityScope(type);

        courseModuleDaoConfig = daoConfigMap.get(CourseModuleDao.class).clone();
        courseModuleDaoConfig.initIdentityScope(type);

        courseSectionDaoConfig = daoConfigMap.get(CourseSectionDao.class).clone();
        courseSectionDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        documentCategoryDaoConfig = daoConfigMap.get(DocumentCategoryDao.class).clone();
        documentCategoryDaoConfig.initIdentityScope(type);

        forumDaoConfig = daoConfigMap.get(ForumDao.class).clone();
        forumDaoConfig.initIdentityScope(type);

        forumPostDaoConfig = daoConfigMap.get(ForumPostDao.class).clone();
        forumPostDaoConfig.initIdentityScope(type);

        forumPostReadTrackerDaoConfig = daoConfigMap.get(ForumPostReadTrackerDao.class).clone();
        forumPostReadTrackerDaoConfig.initIdentityScope(type);

        forumTopicDaoConfig = daoConfigMap.get(ForumTopicDao.class).clone();
        forumTopicDaoConfig.initIdentityScope(type);

        moduleCompletionDaoConfig = daoConfigMap.get(ModuleCompletionDao.class).clone();
        moduleCompletionDaoConfig.initIdentityScope(type);

        trendingDaoConfig = daoConfigMap.get(TrendingDao.class).clone();
        trendingDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, because each DAO takes
        // its config when constructed. Passing this is what lets CourseSectionDao hand the session
        // to the entities it attaches.
        apiCallQueueDao = new ApiCallQueueDao(apiCallQueueDaoConfig, this);
        courseDao = new CourseDao(courseDaoConfig, this);
        courseCategoryDao = new CourseCategoryDao(courseCategoryDaoConfig, this);
        courseModuleDao = new CourseModuleDao(courseModuleDaoConfig, this);
        courseSectionDao = new CourseSectionDao(courseSectionDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        documentCategoryDao = new DocumentCategoryDao(documentCategoryDaoConfig, this);
        forumDao = new ForumDao(forumDaoConfig, this);
        forumPostDao = new ForumPostDao(forumPostDaoConfig, this);
        forumPostReadTrackerDao = new ForumPostReadTrackerDao(forumPostReadTrackerDaoConfig, this);
        forumTopicDao = new ForumTopicDao(forumTopicDaoConfig, this);
        moduleCompletionDao = new ModuleCompletionDao(moduleCompletionDaoConfig, this);
        trendingDao = new TrendingDao(trendingDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic operations on an entity
        // object reach the right table.
        registerDao(ApiCallQueue.class, apiCallQueueDao);
        registerDao(Course.class, courseDao);
        registerDao(CourseCategory.class, courseCategoryDao);
        registerDao(CourseModule.class, courseModuleDao);
        registerDao(CourseSection.class, courseSectionDao);
        registerDao(Document.class, documentDao);
        registerDao(DocumentCategory.class, documentCategoryDao);
        registerDao(Forum.class, forumDao);
        registerDao(ForumPost.class, forumPostDao);
        registerDao(ForumPostReadTracker.class, forumPostReadTrackerDao);
        registerDao(ForumTopic.class, forumTopicDao);
        registerDao(ModuleCompletion.class, moduleCompletionDao);
        registerDao(Trending.class, trendingDao);
    }
    
    public void clear() {
        // Clears only cached entities, not table rows; later loads of the same key build new
        // objects instead of returning earlier ones.
        apiCallQueueDaoConfig.clearIdentityScope();
        courseDaoConfig.clearIdentityScope();
        courseCategoryDaoConfig.clearIdentityScope();
        courseModuleDaoConfig.clearIdentityScope();
        courseSectionDaoConfig.clearIdentityScope();
        documentDaoConfig.clearIdentityScope();
        documentCategoryDaoConfig.clearIdentityScope();
        forumDaoConfig.clearIdentityScope();
        forumPostDaoConfig.clearIdentityScope();
        forumPostReadTrackerDaoConfig.clearIdentityScope();
        forumTopicDaoConfig.clearIdentityScope();
        moduleCompletionDaoConfig.clearIdentityScope();
        trendingDaoConfig.clearIdentityScope();
    }

    public ApiCallQueueDao getApiCallQueueDao() {
        return apiCallQueueDao;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public CourseCategoryDao getCourseCategoryDao() {
        return courseCategoryDao;
    }

    public CourseModuleDao getCourseModuleDao() {
        return courseModuleDao;
    }

    public CourseSectionDao getCourseSectionDao() {
        return courseSectionDao;
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public DocumentCategoryDao getDocumentCategoryDao() {
        return documentCategoryDao;
    }

    public ForumDao getForumDao() {
        return forumDao;
    }

    public ForumPostDao getForumPostDao() {
        return forumPostDao;
    }

    public ForumPostReadTrackerDao getForumPostReadTrackerDao() {
        return forumPostReadTrackerDao;
    }

    public ForumTopicDao getForumTopicDao() {
        return forumTopicDao;
    }

    public ModuleCompletionDao getModuleCompletionDao() {
        return moduleCompletionDao;
    }

    public TrendingDao getTrendingDao() {
        return trendingDao;
    }

}
