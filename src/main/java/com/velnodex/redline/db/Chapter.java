/*
 * Entity for one row of the CHAPTER table, with private fields reached through the getters and
 * setters that ChapterDao calls when binding and refreshing. ChapterDao builds new instances with
 * the five-argument constructor, so that constructor's parameter order must stay id, book_id,
 * chapter_name, start, progress.
 */
package com.velnodex.redline.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Chapter {
    @Id(autoincrement = true)
    private Long id;
    private int book_id;
    private String chapter_name;
    private int start;
    private String progress;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getBook_id() {
        return this.book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getChapter_name() {
        return this.chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public int getStart() {
        return this.start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getProgress() {
        return this.progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * Pass id as null for a chapter not yet stored. After ChapterDao inserts it, the rowid is
     * written back through setId.
     */
    public Chapter(Long id, int book_id, String chapter_name, int start, String progress) {
        this.id = id;
        this.book_id = book_id;
        this.chapter_name = chapter_name;
        this.start = start;
        this.progress = progress;
    }

    public Chapter() {
    }


}
