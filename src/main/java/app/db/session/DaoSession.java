/*
 * Holds one DAO per entity for a single session: the constructor copies each registered config
 * from the master's map, gives the copy its own identity scope, builds the DAO on it, and
 * registers the DAO under its entity class. The getters and the public fields expose the same five
 * DAO instances.
 */
package app.db.session;

import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.BookRecordBean;
import com.alreren.yeshiw.model.bean.CategoryBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.model.bean.DownloadTaskBean;
import com.alreren.yeshiw.model.gen.BookChapterBeanDao;
import com.alreren.yeshiw.model.gen.BookRecordBeanDao;
import com.alreren.yeshiw.model.gen.CategoryBeanDao;
import com.alreren.yeshiw.model.gen.CollBookBeanDao;
import com.alreren.yeshiw.model.gen.DownloadTaskBeanDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding the DAOs of all entities.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries the identity scope chosen for this
     * session.
     */
    public final DaoConfig bookChapterBeanConfig;
    public final DaoConfig bookRecordBeanConfig;
    public final DaoConfig categoryBeanConfig;
    public final DaoConfig collBookBeanConfig;
    public final DaoConfig downloadTaskBeanConfig;

    public final BookChapterBeanDao bookChapterBeanDao;
    public final BookRecordBeanDao bookRecordBeanDao;
    public final CategoryBeanDao categoryBeanDao;
    public final CollBookBeanDao collBookBeanDao;
    public final DownloadTaskBeanDao downloadTaskBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity cache separate per session; without it, sessions built from
        // one DaoMaster would share cached entities. If DaoMaster had not registered
        // BookChapterBeanDao, get would return null and clone would throw a NullPointerException.
        bookChapterBeanConfig = daoConfigMap.get(BookChapterBeanDao.class).clone();
        // Every scope is set up here before any DAO below is built on its config.
        bookChapterBeanConfig.initIdentityScope(type);

        bookRecordBeanConfig = daoConfigMap.get(BookRecordBeanDao.class).clone();
        bookRecordBeanConfig.initIdentityScope(type);

        categoryBeanConfig = daoConfigMap.get(CategoryBeanDao.class).clone();
        categoryBeanConfig.initIdentityScope(type);

        collBookBeanConfig = daoConfigMap.get(CollBookBeanDao.class).clone();
        collBookBeanConfig.initIdentityScope(type);

        downloadTaskBeanConfig = daoConfigMap.get(DownloadTaskBeanDao.class).clone();
        downloadTaskBeanConfig.initIdentityScope(type);

        // Each DAO receives this session, so the session must be far enough constructed (super and
        // configs done) before these lines run.
        bookChapterBeanDao = new BookChapterBeanDao(bookChapterBeanConfig, this);
        bookRecordBeanDao = new BookRecordBeanDao(bookRecordBeanConfig, this);
        categoryBeanDao = new CategoryBeanDao(categoryBeanConfig, this);
        collBookBeanDao = new CollBookBeanDao(collBookBeanConfig, this);
        downloadTaskBeanDao = new DownloadTaskBeanDao(downloadTaskBeanConfig, this);

        // Maps each entity class to its DAO so the generic AbstractDaoSession methods can find the
        // right DAO from an entity's class.
        registerDao(BookChapterBean.class, bookChapterBeanDao);
        registerDao(BookRecordBean.class, bookRecordBeanDao);
        registerDao(CategoryBean.class, categoryBeanDao);
        registerDao(CollBookBean.class, collBookBeanDao);
        registerDao(DownloadTaskBean.class, downloadTaskBeanDao);
    }

    /**
     * Returns the same instance as the public field; no new DAO is made per call.
     */
    public BookChapterBeanDao getBookChapterBeanDao() {
        return bookChapterBeanDao;
    }

    public BookRecordBeanDao getBookRecordBeanDao() {
        return bookRecordBeanDao;
    }

    public CategoryBeanDao getCategoryBeanDao() {
        return categoryBeanDao;
    }

    public CollBookBeanDao getCollBookBeanDao() {
        return collBookBeanDao;
    }

    public DownloadTaskBeanDao getDownloadTaskBeanDao() {
        return downloadTaskBeanDao;
    }

}
