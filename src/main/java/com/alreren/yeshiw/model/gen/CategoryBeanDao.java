/*
 * greenDAO data access object for CategoryBean in CATEGORY_BEAN, a three-column table keyed by the
 * category id text. The base AbstractDao drives insert, update, load and query through the hooks
 * below. The property ordinals, CREATE TABLE order, bind indexes and cursor offsets must therefore
 * all list id, name, icon in that order.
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

import com.alreren.yeshiw.model.bean.CategoryBean;

/**
 * DAO for table "CATEGORY_BEAN".
 */
public class CategoryBeanDao extends AbstractDao<CategoryBean, String> {

    public static final String TABLENAME = "CATEGORY_BEAN";

    /**
     * Properties of entity CategoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Ordinal 2 must equal the ICON column's position and the offset + 2 read in readEntity.
         */
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
    }


    public CategoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ID is NOT NULL; NAME and ICON accept NULL for a category missing either value.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" TEXT);"); // 2: icon
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryBean entity) {
        // Clearing first means a null name or icon is stored as NULL rather than a value left
        // bound from an earlier row.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Parameter indexes start at 1 while cursor offsets start at 0, so id binds at 1 but
            // is read at offset + 0.
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
    }

    /**
     * Raw SQLiteStatement variant; it must bind the same way as the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the row's starting offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CategoryBean readEntity(Cursor cursor, int offset) {
        CategoryBean entity = new CategoryBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CategoryBean entity, int offset) {
        // With offset 0 the columns are read as id 0, name 1, icon 2; a nonzero offset shifts all
        // three.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(CategoryBean entity, long rowId) {
        // The text key is supplied by the caller, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(CategoryBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CategoryBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True since the entity has setters for all fields.
        return true;
    }

}
