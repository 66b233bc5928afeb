/*
 * Keeps the reader's data in a greenDAO session on "reader.db". Shelved books, categories,
 * download tasks and reading records are rows keyed by id, and a book's chapters are rows tied to
 * it by bookId. Chapter text is not stored in the database: it goes through BookCache, keyed by
 * book id and chapter title. saveCollBook and removeBook keep a book and its chapter rows together
 * inside one transaction. loadTasks rebuilds each task's chapter list from the chapter table
 * instead of storing it.
 */
package app.reader.core.data;

import android.content.Context;

import app.db.session.DaoMaster;
import app.db.session.DaoSession;
import app.reader.core.utils.BookCache;

import com.alreren.yeshiw.MyApplication;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.BookRecordBean;
import com.alreren.yeshiw.model.bean.CategoryBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.model.bean.DownloadTaskBean;
import com.alreren.yeshiw.model.gen.BookChapterBeanDao;

import java.util.List;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The shelf, chapters, categories, download tasks and reading records in the database; chapter
 * text in BookCache. A book's chapters are rows of the chapter table (bookId), in list order.
 */
public class BookDataManager {

    /**
     * Created on the first getInstance call and then shared.
     */
    public static BookDataManager instance;

    /**
     * Every DAO used here comes from this one session.
     */
    public final DaoSession daoSession;

    public BookDataManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "reader.db", null);
        // No identity scope: every read returns fresh objects from the database.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    /**
     * Double-checked creation. The first caller builds the manager from MyApplication's context,
     * so the application context must exist before this is first called.
     */
    public static BookDataManager getInstance() {
        if (instance == null) {
            synchronized (BookDataManager.class) {
                if (instance == null) {
                    instance = new BookDataManager(MyApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The stored book without its chapters (getBookChapters loads those), or null.
     */
    public CollBookBean getCollBook(String bookId) {
        return daoSession.getCollBookBeanDao().load(bookId);
    }

    /**
     * An unknown bookId gives an empty list.
     */
    public List<BookChapterBean> getBookChapters(String bookId) {
        // rowid keeps the order the chapters were saved in
        return daoSession.getBookChapterBeanDao().queryBuilder()
                .where(BookChapterBeanDao.Properties.BookId.eq(bookId))
                .orderRaw("T.rowid")
                .list();
    }

    /**
     * Saves the book and, when it has them, its chapters in place of the stored ones.
     */
    public void saveCollBook(final CollBookBean book) {
        // The book row and its chapter rows are written in one transaction, so a failure leaves
        // neither half saved.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                daoSession.getCollBookBeanDao().insertOrReplace(book);
                List<BookChapterBean> chapters = book.getBookChapters();
                // A book saved with a null or empty chapter list keeps its stored chapters
                // untouched.
                if (chapters != null && !chapters.isEmpty()) {
                    // Deleting first drops chapters that are no longer in the new list, which
                    // insertOrReplace alone would leave behind.
                    deleteChapters(book.getId());
                    for (BookChapterBean chapter : chapters) {
                        // bookId is the link that getBookChapters and deleteChapters query on, so
                        // every chapter must carry the book's id.
                        chapter.setBookId(book.getId());
                    }
                    daoSession.getBookChapterBeanDao().insertOrReplaceInTx(chapters);
                }
            }
        });
    }

    public void saveBooks(final List<CollBookBean> books) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (CollBookBean book : books) {
                    // Every book's save runs inside this one outer transaction.
                    saveCollBook(book);
                }
            }
        });
    }

    public List<CollBookBean> getAllBooks() {
        return daoSession.getCollBookBeanDao().loadAll();
    }

    /**
     * Removes the book with its chapters, cached text and reading record.
     */
    public void removeBook(final CollBookBean book) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Chapter rows, the book row and the reading record are all keyed by the book's
                // id.
                deleteChapters(book.getId());
                daoSession.getCollBookBeanDao().deleteByKey(book.getId());
                daoSession.getBookRecordBeanDao().deleteByKey(book.getId());
            }
        });
        // Reached only after the transaction returns. The cached files are not part of the
        // database transaction.
        BookCache.deleteBook(book.getId());
    }

    private void deleteChapters(String bookId) {
        // Bulk delete by query. With no identity scope there are no cached entities to detach.
        daoSession.getBookChapterBeanDao().queryBuilder()
                .where(BookChapterBeanDao.Properties.BookId.eq(bookId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public CategoryBean getCategory(String id) {
        return daoSession.getCategoryBeanDao().load(id);
    }

    public void saveCategories(List<CategoryBean> categories) {
        // Categories whose ids are already stored are overwritten.
        daoSession.getCategoryBeanDao().insertOrReplaceInTx(categories);
    }

    /**
     * The stored tasks, each with its book's chapters from the chapter table.
     */
    public List<DownloadTaskBean> loadTasks() {
        // Each task's chapters are read fresh from the chapter table by the task's bookId, so a
        // task whose book has no chapter rows gets an empty list.
        List<DownloadTaskBean> tasks = daoSession.getDownloadTaskBeanDao().loadAll();
        for (DownloadTaskBean task : tasks) {
            task.setBookChapters(getBookChapters(task.getBookId()));
        }
        return tasks;
    }

    /**
     * Saves the task; its chapters are its shelved book's, already in the chapter table.
     */
    public void updateTask(DownloadTaskBean task) {
        // Only the task row is written. Chapters are not saved through a task.
        daoSession.getDownloadTaskBeanDao().insertOrReplace(task);
    }

    public void saveChapter(String bookId, String title, String content) {
        // Text is kept in files, keyed by title, not in the chapter table.
        BookCache.saveChapter(bookId, title, content);
    }

    /**
     * The chapter's cached text, or null when it is not cached.
     */
    public String getChapterContent(String bookId, String title) {
        return BookCache.getChapter(bookId, title);
    }

    public BookRecordBean getBookRecord(String bookId) {
        return daoSession.getBookRecordBeanDao().load(bookId);
    }

    public void saveBookRecord(BookRecordBean record) {
        // insertOrReplace keeps a single record per book id, so each save replaces the last one.
        daoSession.getBookRecordBeanDao().insertOrReplace(record);
    }
}
