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

    private final DaoConfig apiCallQueueDaoConfig;
    private final DaoConfig courseDaoConfig;
    private final DaoConfig documentDaoConfig;
    private final DaoConfig documentCategoryDaoConfig;
    private final DaoConfig trendingDaoConfig;

    private final ApiCallQueueDao apiCallQueueDao;
    private final CourseDao courseDao;
    private final DocumentDao documentDao;
    private final DocumentCategoryDao documentCategoryDao;
    private final TrendingDao trendingDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        apiCallQueueDaoConfig = daoConfigMap.get(ApiCallQueueDao.class).clone();
        apiCallQueueDaoConfig.initIdentityScope(type);

        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        documentCategoryDaoConfig = daoConfigMap.get(DocumentCategoryDao.class).clone();
        documentCategoryDaoConfig.initIdentityScope(type);

        trendingDaoConfig = daoConfigMap.get(TrendingDao.class).clone();
        trendingDaoConfig.initIdentityScope(type);

        apiCallQueueDao = new ApiCallQueueDao(apiCallQueueDaoConfig, this);
        courseDao = new CourseDao(courseDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        documentCategoryDao = new DocumentCategoryDao(documentCategoryDaoConfig, this);
        trendingDao = new TrendingDao(trendingDaoConfig, this);

        registerDao(ApiCallQueue.class, apiCallQueueDao);
        registerDao(Course.class, courseDao);
        registerDao(Document.class, documentDao);
        registerDao(DocumentCategory.class, documentCategoryDao);
        registerDao(Trending.class, trendingDao);
    }
    
    public void clear() {
        apiCallQueueDaoConfig.clearIdentityScope();
        courseDaoConfig.clearIdentityScope();
        documentDaoConfig.clearIdentityScope();
        documentCategoryDaoConfig.clearIdentityScope();
        trendingDaoConfig.clearIdentityScope();
    }

    public ApiCallQueueDao getApiCallQueueDao() {
        return apiCallQueueDao;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public DocumentCategoryDao getDocumentCategoryDao() {
        return documentCategoryDao;
    }

    public TrendingDao getTrendingDao() {
        return trendingDao;
    }

}
