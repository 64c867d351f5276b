/*
 * Maps SplashAdvertisement objects to and from the SPLASH_ADVERTISEMENT table for greenDAO's
 * AbstractDao, which provides the generic insert, update, load and query operations and calls
 * these methods per row. Parameter positions are column ordinal plus one, and cursor reads use
 * offset plus ordinal, both following Properties and createTable. Every non-key column is nullable
 * text, so each value is bound only when non-null and is read back with an isNull check.
 */
package com.velnodex.redline.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SPLASH_ADVERTISEMENT".
 */
public class SplashAdvertisementDao extends AbstractDao<SplashAdvertisement, Long> {

    public static final String TABLENAME = "SPLASH_ADVERTISEMENT";

    /**
     * Properties of entity SplashAdvertisement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * None of these four String properties has a NOT NULL column, so a null field round-trips
         * as NULL.
         */
        public final static Property Pic_id = new Property(1, String.class, "pic_id", false, "PIC_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
    }


    public SplashAdvertisementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, the CREATE fails if SPLASH_ADVERTISEMENT already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"SPLASH_ADVERTISEMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PIC_ID\" TEXT," + // 1: pic_id
                "\"URL\" TEXT," + // 2: url
                "\"PATH\" TEXT," + // 3: path
                "\"TYPE\" TEXT);"); // 4: type
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SplashAdvertisement entity) {
        // The statement is reused between entities. Clearing makes each skipped null field bind as
        // NULL rather than as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so AUTOINCREMENT assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Skipping the bind for a null string leaves that parameter NULL after clearBindings. The
        // same rule applies to url, path and type.
        String pic_id = entity.getPic_id();
        if (pic_id != null) {
            stmt.bindString(2, pic_id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SplashAdvertisement entity) {
        // Same four-column binding as the DatabaseStatement overload, and the two must be changed
        // together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pic_id = entity.getPic_id();
        if (pic_id != null) {
            stmt.bindString(2, pic_id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset + 0, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SplashAdvertisement readEntity(Cursor cursor, int offset) {
        // Arguments follow columns 0 to 4 in order. Because all four trailing columns are Strings,
        // a swapped order would compile and silently misplace values.
        SplashAdvertisement entity = new SplashAdvertisement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pic_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SplashAdvertisement entity, int offset) {
        // Refreshes an existing instance through its setters, using the same indexes as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPic_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(SplashAdvertisement entity, long rowId) {
        // Stores the new rowid in the entity so that later update and delete calls address the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SplashAdvertisement entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SplashAdvertisement entity) {
        // Throws NullPointerException for a null entity, and is false until the entity has been
        // inserted or given an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO overwrite an existing instance's fields through the
        // three-argument readEntity.
        return true;
    }

}
