/*
 * Plain greenDAO entity for one row of the BOOK table. BookDao reads and writes these public
 * fields directly, so any rename or type change here must match that DAO's column mapping.
 */
package com.velnodex.redline.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Book {
    @Id(autoincrement = true)
    public Long id;
    public String bookId;
    public String name;
    public String localPath;
    public String coverPath;
    public boolean is_first;
    public String loading;
    public String lastTime;
    public String book_progress;
    public int begin;

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Book() {
    }
}
