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

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean getIs_first() {
        return this.is_first;
    }

    public void setIs_first(boolean is_first) {
        this.is_first = is_first;
    }

    public String getLoading() {
        return this.loading;
    }

    public void setLoading(String loading) {
        this.loading = loading;
    }

    public String getLastTime() {
        return this.lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getBook_progress() {
        return this.book_progress;
    }

    public void setBook_progress(String book_progress) {
        this.book_progress = book_progress;
    }

    public int getBegin() {
        return this.begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public Book(Long id, String bookId, String name, String localPath, String coverPath,
                boolean is_first, String loading, String lastTime, String book_progress, int begin) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.localPath = localPath;
        this.coverPath = coverPath;
        this.is_first = is_first;
        this.loading = loading;
        this.lastTime = lastTime;
        this.book_progress = book_progress;
        this.begin = begin;
    }

    public Book() {
    }


}
