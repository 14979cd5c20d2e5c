/*
 * Gives each session its own copies of the DAO configurations and the DAOs built on them. They are
 * registered by entity class, so the session's generic calls find the right DAO.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.database.entities;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session and their identity scopes, as greenDAO's generator writes it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appDataDaoConfig;
    private final DaoConfig videoDaoConfig;

    private final AppDataDao appDataDao;
    private final VideoDao videoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from those of other sessions made from
        // the same DaoMaster.
        appDataDaoConfig = daoConfigMap.get(AppDataDao.class).clone();
        appDataDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        appDataDao = new AppDataDao(appDataDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);

        // These mappings let AbstractDaoSession's generic calls, such as insert(entity), pick the
        // DAO from the entity's class.
        registerDao(AppData.class, appDataDao);
        registerDao(Video.class, videoDao);
    }

    /** Empties the identity scopes, so that later queries build entities afresh. */
    public void clear() {
        // Only the cached objects go; the rows in the database stay.
        appDataDaoConfig.clearIdentityScope();
        videoDaoConfig.clearIdentityScope();
    }

    public AppDataDao getAppDataDao() {
        return appDataDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }
}
