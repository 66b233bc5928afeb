/*
 * Maps CollBookBean objects to rows of the COLL_BOOK_BEAN SQLite table for greenDAO, keyed by the
 * String id. createTable defines nineteen columns in the same order as the ordinals in Properties.
 * bindValues writes an entity into a prepared statement at ordinal plus one, and readEntity reads
 * a cursor row back at offset plus ordinal, so all three must change together when a column is
 * added or moved. The three primitive fields are stored as NOT NULL integers, with the booleans as
 * 0 or 1, and every other field is nullable TEXT.
 */
package com.alreren.yeshiw.model.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import app.db.session.DaoSession;

import com.alreren.yeshiw.model.bean.CollBookBean;

/**
 * DAO for table "COLL_BOOK_BEAN".
 * Its chapters are kept in the chapter table (by bookId), not in this row.
 */
public class CollBookBeanDao extends AbstractDao<CollBookBean, String> {

    /**
     * greenDAO builds its SQL with this table name, and it must match the name quoted in
     * createTable.
     */
    public static final String TABLENAME = "COLL_BOOK_BEAN";

    /**
     * Properties of entity CollBookBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key. Each ordinal is also the column index
         * that readEntity adds to its offset, and one less than the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property Introduction = new Property(4, String.class, "introduction", false, "INTRODUCTION");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property Local_image = new Property(6, String.class, "local_image", false, "LOCAL_IMAGE");
        /**
         * Full is an int property, so unlike the String properties it never holds null, and
         * readEntity reads it with getInt without an isNull check.
         */
        public final static Property Full = new Property(7, int.class, "full", false, "FULL");
        public final static Property Flag = new Property(8, String.class, "flag", false, "FLAG");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        public final static Property Chapter_total = new Property(10, String.class, "chapter_total", false, "CHAPTER_TOTAL");
        public final static Property Reading = new Property(11, String.class, "reading", false, "READING");
        public final static Property Word_len = new Property(12, String.class, "word_len", false, "WORD_LEN");
        public final static Property Update_time = new Property(13, String.class, "update_time", false, "UPDATE_TIME");
        public final static Property Last_chapter_name = new Property(14, String.class, "last_chapter_name", false, "LAST_CHAPTER_NAME");
        public final static Property Last_chapter_sort = new Property(15, String.class, "last_chapter_sort", false, "LAST_CHAPTER_SORT");
        public final static Property LastRead = new Property(16, String.class, "lastRead", false, "LAST_READ");
        /**
         * IsUpdate and IsLocal are booleans kept in INTEGER columns as 1 or 0.
         */
        public final static Property IsUpdate = new Property(17, boolean.class, "isUpdate", false, "IS_UPDATE");
        public final static Property IsLocal = new Property(18, boolean.class, "isLocal", false, "IS_LOCAL");
    }


    public CollBookBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false, a
        // table that already exists makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so a plain insert with an id already present violates
        // the key. FULL, IS_UPDATE and IS_LOCAL are NOT NULL because they hold Java primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"COLL_BOOK_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CID\" TEXT," + // 1: cid
                "\"TITLE\" TEXT," + // 2: title
                "\"AUTHOR\" TEXT," + // 3: author
                "\"INTRODUCTION\" TEXT," + // 4: introduction
                "\"IMAGE\" TEXT," + // 5: image
                "\"LOCAL_IMAGE\" TEXT," + // 6: local_image
                "\"FULL\" INTEGER NOT NULL ," + // 7: full
                "\"FLAG\" TEXT," + // 8: flag
                "\"STATUS\" TEXT," + // 9: status
                "\"CHAPTER_TOTAL\" TEXT," + // 10: chapter_total
                "\"READING\" TEXT," + // 11: reading
                "\"WORD_LEN\" TEXT," + // 12: word_len
                "\"UPDATE_TIME\" TEXT," + // 13: update_time
                "\"LAST_CHAPTER_NAME\" TEXT," + // 14: last_chapter_name
                "\"LAST_CHAPTER_SORT\" TEXT," + // 15: last_chapter_sort
                "\"LAST_READ\" TEXT," + // 16: lastRead
                "\"IS_UPDATE\" INTEGER NOT NULL ," + // 17: isUpdate
                "\"IS_LOCAL\" INTEGER NOT NULL );"); // 18: isLocal
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollBookBean entity) {
        // Clearing first resets every parameter to NULL. When a prepared statement is reused for
        // another entity, a field that is null now is then stored as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        // Bind indexes are 1-based, one above each property ordinal: id (ordinal 0) goes to 1,
        // lastRead (16) to 17 and isLocal (18) to 19.
        String id = entity.getId();
        // A null id is left unbound and so becomes NULL, which the NOT NULL primary key rejects on
        // insert.
        if (id != null) {
            stmt.bindString(1, id);
        }

        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }

        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(5, introduction);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        String local_image = entity.getLocal_image();
        if (local_image != null) {
            stmt.bindString(7, local_image);
        }
        // Primitive getters cannot return null, so these are bound without a check, and the int
        // widens to the long that bindLong takes.
        stmt.bindLong(8, entity.getFull());

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(9, flag);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        String chapter_total = entity.getChapter_total();
        if (chapter_total != null) {
            stmt.bindString(11, chapter_total);
        }

        String reading = entity.getReading();
        if (reading != null) {
            stmt.bindString(12, reading);
        }

        String word_len = entity.getWord_len();
        if (word_len != null) {
            stmt.bindString(13, word_len);
        }

        String update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindString(14, update_time);
        }

        String last_chapter_name = entity.getLast_chapter_name();
        if (last_chapter_name != null) {
            stmt.bindString(15, last_chapter_name);
        }

        String last_chapter_sort = entity.getLast_chapter_sort();
        if (last_chapter_sort != null) {
            stmt.bindString(16, last_chapter_sort);
        }

        String lastRead = entity.getLastRead();
        if (lastRead != null) {
            stmt.bindString(17, lastRead);
        }
        // Booleans are stored as 1 for true and 0 for false, which matches the non-zero test in
        // readEntity.
        stmt.bindLong(18, entity.getIsUpdate() ? 1L : 0L);
        stmt.bindLong(19, entity.getIsLocal() ? 1L : 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, for callers holding an Android
     * SQLiteStatement instead of greenDAO's wrapper. A change to one overload must be made in the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollBookBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }

        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(5, introduction);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        String local_image = entity.getLocal_image();
        if (local_image != null) {
            stmt.bindString(7, local_image);
        }
        stmt.bindLong(8, entity.getFull());

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(9, flag);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        String chapter_total = entity.getChapter_total();
        if (chapter_total != null) {
            stmt.bindString(11, chapter_total);
        }

        String reading = entity.getReading();
        if (reading != null) {
            stmt.bindString(12, reading);
        }

        String word_len = entity.getWord_len();
        if (word_len != null) {
            stmt.bindString(13, word_len);
        }

        String update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindString(14, update_time);
        }

        String last_chapter_name = entity.getLast_chapter_name();
        if (last_chapter_name != null) {
            stmt.bindString(15, last_chapter_name);
        }

        String last_chapter_sort = entity.getLast_chapter_sort();
        if (last_chapter_sort != null) {
            stmt.bindString(16, last_chapter_sort);
        }

        String lastRead = entity.getLastRead();
        if (lastRead != null) {
            stmt.bindString(17, lastRead);
        }
        stmt.bindLong(18, entity.getIsUpdate() ? 1L : 0L);
        stmt.bindLong(19, entity.getIsLocal() ? 1L : 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, and a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CollBookBean readEntity(Cursor cursor, int offset) {
        // Builds an empty bean with the no-argument constructor and fills every field through the
        // three-argument overload, so the column mapping lives in one place.
        CollBookBean entity = new CollBookBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollBookBean entity, int offset) {
        // offset is where this table's columns start in the cursor row. With offset 0, id is
        // column 0 and isLocal is column 18; a query that puts other columns first passes a larger
        // offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIntroduction(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocal_image(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // FULL, IS_UPDATE and IS_LOCAL are NOT NULL columns, so they are read without an isNull
        // check.
        entity.setFull(cursor.getInt(offset + 7));
        entity.setFlag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChapter_total(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReading(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWord_len(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdate_time(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLast_chapter_name(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLast_chapter_sort(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLastRead(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Any non-zero value reads as true, so the 1 written by bindValues round-trips.
        entity.setIsUpdate(cursor.getShort(offset + 17) != 0);
        entity.setIsLocal(cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(CollBookBean entity, long rowId) {
        // The key is the id the caller set, so the SQLite rowId from the insert is ignored and the
        // entity is left unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(CollBookBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollBookBean entity) {
        // greenDAO's save uses this to choose an update when the id is set and an insert when it
        // is null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
