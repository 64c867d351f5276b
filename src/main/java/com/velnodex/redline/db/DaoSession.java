/*
 * Holds one DAO per entity for a single session, each built from its own copy of the configs
 * DaoMaster registered. The constructor clones each DaoConfig before initIdentityScope, so every
 * session gets its own entity cache instead of sharing one with other sessions made from the same
 * map. It then creates the DAOs and registers each under its entity class, which lets
 * AbstractDaoSession's generic insert, load and delete methods find the DAO by an entity's type.
 */
package com.velnodex.redline.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig aIDSDaoConfig;
    private final DaoConfig bookDaoConfig;
    private final DaoConfig bookMarkDaoConfig;
    private final DaoConfig chapterDaoConfig;
    private final DaoConfig splashAdvertisementDaoConfig;

    private final AIDSDao aIDSDao;
    private final BookDao bookDao;
    private final BookMarkDao bookMarkDao;
    private final ChapterDao chapterDao;
    private final SplashAdvertisementDao splashAdvertisementDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // If AIDSDao was not registered by DaoMaster, get returns null and clone throws
        // NullPointerException. The same holds for each config below.
        aIDSDaoConfig = daoConfigMap.get(AIDSDao.class).clone();
        aIDSDaoConfig.initIdentityScope(type);

        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);

        bookMarkDaoConfig = daoConfigMap.get(BookMarkDao.class).clone();
        bookMarkDaoConfig.initIdentityScope(type);

        chapterDaoConfig = daoConfigMap.get(ChapterDao.class).clone();
        chapterDaoConfig.initIdentityScope(type);

        splashAdvertisementDaoConfig = daoConfigMap.get(SplashAdvertisementDao.class).clone();
        splashAdvertisementDaoConfig.initIdentityScope(type);

        aIDSDao = new AIDSDao(aIDSDaoConfig, this);
        bookDao = new BookDao(bookDaoConfig, this);
        bookMarkDao = new BookMarkDao(bookMarkDaoConfig, this);
        chapterDao = new ChapterDao(chapterDaoConfig, this);
        splashAdvertisementDao = new SplashAdvertisementDao(splashAdvertisementDaoConfig, this);

        // Keyed by entity class. AbstractDaoSession methods that receive an entity object look its
        // DAO up here.
        registerDao(AIDS.class, aIDSDao);
        registerDao(Book.class, bookDao);
        registerDao(BookMark.class, bookMarkDao);
        registerDao(Chapter.class, chapterDao);
        registerDao(SplashAdvertisement.class, splashAdvertisementDao);
    }

    public AIDSDao getAIDSDao() {
        return aIDSDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public BookMarkDao getBookMarkDao() {
        return bookMarkDao;
    }

    public ChapterDao getChapterDao() {
        return chapterDao;
    }

    public SplashAdvertisementDao getSplashAdvertisementDao() {
        return splashAdvertisementDao;
    }

}
