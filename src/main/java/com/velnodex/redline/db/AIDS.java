package com.velnodex.redline.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class AIDS {
    @Id(autoincrement = true)
    private Long id;
    private String myid;
    private String location;

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMyid() {
        return this.myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Generated(hash = 683903765)
    public AIDS(Long id, String myid, String location) {
        this.id = id;
        this.myid = myid;
        this.location = location;
    }

    @Generated(hash = 1888100436)
    public AIDS() {
    }


}
