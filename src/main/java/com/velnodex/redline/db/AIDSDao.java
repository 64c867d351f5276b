/*
 * greenDAO data-access object that maps AIDS entities to the AIDS table with columns _id, MYID and
 * LOCATION. Writes bind values by 1-based parameter index, and reads take columns from a cursor by
 * 0-based offset, in the same order. An entity inserted without an id gets its key from SQLite,
 * and that key is copied back into the entity.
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
 * DAO for table "AIDS".
 */
public class AIDSDao extends AbstractDao<AIDS, Long> {

    public static final String TABLENAME = "AIDS";

    /**
     * Properties of entity AIDS.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable and the cursor offsets in
         * readEntity; adding a column needs matching changes there and in both bindValues methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Myid = new Property(1, String.class, "myid", false, "MYID");
        public final static Property Location = new Property(2, String.class, "location", false, "LOCATION");
    }


    public AIDSDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AIDS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MYID\" TEXT," + // 1: myid
                "\"LOCATION\" TEXT);"); // 2: location
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AIDS entity) {
        // Clearing first makes each skipped null bind as SQL NULL rather than a value left from
        // the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so the AUTOINCREMENT key gets a fresh value, such as 5,
            // which updateKeyAfterInsert then stores in the entity.
            stmt.bindLong(1, id);
        }

        String myid = entity.getMyid();
        if (myid != null) {
            stmt.bindString(2, myid);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(3, location);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AIDS entity) {
        // Same bindings as the DatabaseStatement overload; the two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String myid = entity.getMyid();
        if (myid != null) {
            stmt.bindString(2, myid);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(3, location);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the id is read from offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AIDS readEntity(Cursor cursor, int offset) {
        AIDS entity = new AIDS( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // myid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // location
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AIDS entity, int offset) {
        // Refreshes an existing object in place, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMyid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(AIDS entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AIDS entity) {
        // Returns null for a null entity; hasKey, by contrast, needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AIDS entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
