/*
 * Maps Book objects to and from the BOOK table for greenDAO's AbstractDao, which supplies insert,
 * update, load and query and calls back into the methods here. Statement parameters use column
 * ordinal plus one, and cursor reads use offset plus ordinal, so both must follow the order in
 * Properties and createTable. The two bindValues overloads serve greenDAO's statement wrapper and
 * the raw Android statement, and they bind identical values. Unlike the other DAOs, this one reads
 * and writes Book's public fields directly instead of through getters and setters.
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
 * DAO for table "BOOK".
 */
public class BookDao extends AbstractDao<Book, Long> {

    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal shared by bindValues and readEntity. True marks
         * the primary key, and "_id" is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property LocalPath = new Property(3, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property CoverPath = new Property(4, String.class, "coverPath", false, "COVER_PATH");
        /**
         * Declared boolean, but stored as an INTEGER column holding 1 or 0.
         */
        public final static Property Is_first = new Property(5, boolean.class, "is_first", false, "IS_FIRST");
        public final static Property Loading = new Property(6, String.class, "loading", false, "LOADING");
        public final static Property LastTime = new Property(7, String.class, "lastTime", false, "LAST_TIME");
        public final static Property Book_progress = new Property(8, String.class, "book_progress", false, "BOOK_PROGRESS");
        public final static Property Begin = new Property(9, int.class, "begin", false, "BEGIN");
    }


    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails if BOOK already exists. OpenHelper passes false
        // only from onCreate, when the database is new.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" TEXT," + // 1: bookId
                "\"NAME\" TEXT," + // 2: name
                "\"LOCAL_PATH\" TEXT," + // 3: localPath
                "\"COVER_PATH\" TEXT," + // 4: coverPath
                "\"IS_FIRST\" INTEGER NOT NULL," + // 5: is_first
                "\"LOADING\" TEXT," + // 6: loading
                "\"LAST_TIME\" TEXT," + // 7: lastTime
                "\"BOOK_PROGRESS\" TEXT," + // 8: book_progress
                "\"BEGIN\" INTEGER NOT NULL);"); // 9: begin
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // The statement is reused across entities. Without clearing, a null field would keep the
        // previous entity's value instead of going in as NULL.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id leaves parameter 1 unbound, which is NULL, so SQLite's AUTOINCREMENT picks the
        // key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bookId = entity.bookId;
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(3, name);
        }

        String localPath = entity.localPath;
        if (localPath != null) {
            stmt.bindString(4, localPath);
        }

        String coverPath = entity.coverPath;
        if (coverPath != null) {
            stmt.bindString(5, coverPath);
        }
        // Primitive fields have no null case and are bound every time: true becomes 1L and false
        // becomes 0L.
        stmt.bindLong(6, entity.is_first ? 1L: 0L);

        String loading = entity.loading;
        if (loading != null) {
            stmt.bindString(7, loading);
        }

        String lastTime = entity.lastTime;
        if (lastTime != null) {
            stmt.bindString(8, lastTime);
        }

        String book_progress = entity.book_progress;
        if (book_progress != null) {
            stmt.bindString(9, book_progress);
        }
        // begin is an int and is widened to long for binding. The column is NOT NULL, so 0 is
        // stored rather than NULL.
        stmt.bindLong(10, entity.begin);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // Binds the same positions and values as the DatabaseStatement overload above. A change to
        // one must be made in the other.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bookId = entity.bookId;
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(3, name);
        }

        String localPath = entity.localPath;
        if (localPath != null) {
            stmt.bindString(4, localPath);
        }

        String coverPath = entity.coverPath;
        if (coverPath != null) {
            stmt.bindString(5, coverPath);
        }
        stmt.bindLong(6, entity.is_first ? 1L: 0L);

        String loading = entity.loading;
        if (loading != null) {
            stmt.bindString(7, loading);
        }

        String lastTime = entity.lastTime;
        if (lastTime != null) {
            stmt.bindString(8, lastTime);
        }

        String book_progress = entity.book_progress;
        if (book_progress != null) {
            stmt.bindString(9, book_progress);
        }
        stmt.bindLong(10, entity.begin);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which can be above 0 when
        // the row holds other columns first. The key is at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        Book entity = new Book();
        // Delegates to the filling overload, so a new instance and a refreshed one share one
        // column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.bookId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.localPath = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.coverPath = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        // Any non-zero value reads as true. Columns 5 and 9 are NOT NULL in the schema, so they
        // are read without an isNull check.
        entity.is_first = cursor.getShort(offset + 5) != 0;
        entity.loading = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.lastTime = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.book_progress = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.begin = cursor.getInt(offset + 9);
    }

    @Override
    protected final Long updateKeyAfterInsert(Book entity, long rowId) {
        // Copies SQLite's rowid into the entity so that later update or delete calls find the row.
        // For example, an insert returning rowId 7 leaves entity.id at 7.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Book entity) {
        // Returns null for a null entity, unlike hasKey below, which dereferences its argument and
        // throws NullPointerException on null.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Book entity) {
        // False for a Book built but not yet inserted, whose id is still null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO overwrite an existing Book's fields through the
        // three-argument readEntity, as refresh does.
        return true;
    }

}
