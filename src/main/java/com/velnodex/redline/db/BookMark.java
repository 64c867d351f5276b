package com.velnodex.redline.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class BookMark {
    @Id(autoincrement = true)
    private Long id;
    private String chapter_name;
    private String progress;
    private int start_position;
    private int end_position;
    private int book_id;
    private long time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public int getEnd_position() {
        return end_position;
    }

    public void setEnd_position(int end_position) {
        this.end_position = end_position;
    }

    public int getStart_position() {
        return start_position;
    }

    public void setStart_position(int start_position) {
        this.start_position = start_position;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }


    public int getBook_id() {
        return this.book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    @Generated(hash = 1237145666)
    public BookMark(Long id, String chapter_name, String progress,
                    int start_position, int end_position, int book_id, long time) {
        this.id = id;
        this.chapter_name = chapter_name;
        this.progress = progress;
        this.start_position = start_position;
        this.end_position = end_position;
        this.book_id = book_id;
        this.time = time;
    }

    @Generated(hash = 1552718003)
    public BookMark() {
    }


}
