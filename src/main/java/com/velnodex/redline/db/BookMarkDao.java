/*
 * Maps BookMark objects to and from the BOOK_MARK table for greenDAO's AbstractDao, which provides
 * the generic insert, update, load and query operations and calls these methods for each row.
 * Parameter positions are column ordinal plus one, and cursor reads use offset plus ordinal, both
 * following the order in Properties and createTable. Fields go through BookMark's getters and
 * setters. New instances are built with its seven-argument constructor, so that constructor's
 * parameter order is tied to the column order.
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
 * DAO for table "BOOK_MARK".
 */
public class BookMarkDao extends AbstractDao<BookMark, Long> {

    public static final String TABLENAME = "BOOK_MARK";

    /**
     * Properties of entity BookMark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Chapter_name = new Property(1, String.class, "chapter_name", false, "CHAPTER_NAME");
        public final static Property Progress = new Property(2, String.class, "progress", false, "PROGRESS");
        /**
         * START_POSITION, END_POSITION, BOOK_ID and TIME are primitives, so their columns are NOT
         * NULL and are read without null checks.
         */
        public final static Property Start_position = new Property(3, int.class, "start_position", false, "START_POSITION");
        public final static Property End_position = new Property(4, int.class, "end_position", false, "END_POSITION");
        public final static Property Book_id = new Property(5, int.class, "book_id", false, "BOOK_ID");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
    }


    public BookMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, the CREATE fails if BOOK_MARK already exists. That is why
        // OpenHelper uses false only when the database is first created.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_MARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHAPTER_NAME\" TEXT," + // 1: chapter_name
                "\"PROGRESS\" TEXT," + // 2: progress
                "\"START_POSITION\" INTEGER NOT NULL," + // 3: start_position
                "\"END_POSITION\" INTEGER NOT NULL," + // 4: end_position
                "\"BOOK_ID\" INTEGER NOT NULL," + // 5: book_id
                "\"TIME\" INTEGER NOT NULL);"); // 6: time
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookMark entity) {
        // The statement is reused, so clearing prevents a null chapter_name or progress from
        // inheriting the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so AUTOINCREMENT assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String chapter_name = entity.getChapter_name();
        if (chapter_name != null) {
            stmt.bindString(2, chapter_name);
        }

        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(3, progress);
        }
        // The four primitive values are bound every time. The ints are widened to long, and time
        // is a long already.
        stmt.bindLong(4, entity.getStart_position());
        stmt.bindLong(5, entity.getEnd_position());
        stmt.bindLong(6, entity.getBook_id());
        stmt.bindLong(7, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookMark entity) {
        // Same bindings as the DatabaseStatement overload, and the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String chapter_name = entity.getChapter_name();
        if (chapter_name != null) {
            stmt.bindString(2, chapter_name);
        }

        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(3, progress);
        }
        stmt.bindLong(4, entity.getStart_position());
        stmt.bindLong(5, entity.getEnd_position());
        stmt.bindLong(6, entity.getBook_id());
        stmt.bindLong(7, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0, and it is null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookMark readEntity(Cursor cursor, int offset) {
        // Arguments follow columns 0 to 6 in order. Swapping two int columns here would compile
        // but store positions under the wrong fields.
        BookMark entity = new BookMark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chapter_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // progress
            cursor.getInt(offset + 3), // start_position
            cursor.getInt(offset + 4), // end_position
            cursor.getInt(offset + 5), // book_id
            cursor.getLong(offset + 6) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookMark entity, int offset) {
        // Overwrites an existing entity through its setters, reading the same columns as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChapter_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProgress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart_position(cursor.getInt(offset + 3));
        entity.setEnd_position(cursor.getInt(offset + 4));
        entity.setBook_id(cursor.getInt(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(BookMark entity, long rowId) {
        // Stores SQLite's new rowid in the entity so that later update or delete calls can address
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookMark entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookMark entity) {
        // Throws NullPointerException for a null entity. It is true only once an id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing BookMark in place through the
        // three-argument readEntity.
        return true;
    }

}
