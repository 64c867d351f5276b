/*
 * Maps Chapter objects to and from the CHAPTER table for greenDAO's AbstractDao, which runs the
 * generic insert, update, load and query operations and calls these methods per row. Parameter
 * positions are column ordinal plus one, and cursor reads use offset plus ordinal, matching
 * Properties and createTable. The two bindValues overloads bind the same values, one for
 * greenDAO's statement wrapper and one for the raw Android statement.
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
 * DAO for table "CHAPTER".
 */
public class ChapterDao extends AbstractDao<Chapter, Long> {

    public static final String TABLENAME = "CHAPTER";

    /**
     * Properties of entity Chapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * book_id and start are primitive ints, so their columns are NOT NULL and are read without
         * isNull checks.
         */
        public final static Property Book_id = new Property(1, int.class, "book_id", false, "BOOK_ID");
        public final static Property Chapter_name = new Property(2, String.class, "chapter_name", false, "CHAPTER_NAME");
        public final static Property Start = new Property(3, int.class, "start", false, "START");
        public final static Property Progress = new Property(4, String.class, "progress", false, "PROGRESS");
    }


    public ChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, the CREATE fails if CHAPTER already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" INTEGER NOT NULL," + // 1: book_id
                "\"CHAPTER_NAME\" TEXT," + // 2: chapter_name
                "\"START\" INTEGER NOT NULL," + // 3: start
                "\"PROGRESS\" TEXT);"); // 4: progress
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chapter entity) {
        // Clearing keeps a reused statement from carrying the last entity's chapter_name or
        // progress into this one when those are null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id binds nothing, leaving NULL so AUTOINCREMENT assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound even when 0, since an int field has no null state.
        stmt.bindLong(2, entity.getBook_id());

        String chapter_name = entity.getChapter_name();
        if (chapter_name != null) {
            stmt.bindString(3, chapter_name);
        }
        stmt.bindLong(4, entity.getStart());

        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(5, progress);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chapter entity) {
        // Mirrors the DatabaseStatement overload position for position.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBook_id());

        String chapter_name = entity.getChapter_name();
        if (chapter_name != null) {
            stmt.bindString(3, chapter_name);
        }
        stmt.bindLong(4, entity.getStart());

        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(5, progress);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset + 0, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Chapter readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow column order 0 to 4, matching Chapter's constructor
        // parameters.
        Chapter entity = new Chapter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // book_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // chapter_name
            cursor.getInt(offset + 3), // start
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // progress
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Chapter entity, int offset) {
        // Refreshes an existing Chapter through its setters, with the same column indexes as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBook_id(cursor.getInt(offset + 1));
        entity.setChapter_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart(cursor.getInt(offset + 3));
        entity.setProgress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Chapter entity, long rowId) {
        // Writes the rowid returned by the insert back into the entity so later update or delete
        // calls use it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Chapter entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chapter entity) {
        // Dereferences the entity, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
