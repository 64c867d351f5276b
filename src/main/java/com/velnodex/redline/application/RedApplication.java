/*
 * Keeps the single Application instance in a static field and carries mutable state that screens
 * and services share through it. That state is references to the main activity and two services,
 * plus lists and records of downloads. Nothing in this class fills these fields; other code sets
 * and reads them directly.
 */
package com.velnodex.redline.application;

import android.app.Application;

import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.bean.AidsLoadBean;
import com.velnodex.redline.db.AIDS;
import com.velnodex.redline.download.DownloadBean;
import com.velnodex.redline.service.AppUpdateService;
import com.velnodex.weijiguancha.bean.HandlerItem;
import com.velnodex.weijiguancha.service.LoadService;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用: 保存各界面和服务共用的状态
 */
public class RedApplication extends Application {
    /**
     * Set in onCreate; getApplication returns null if it is called before the Application is
     * created.
     */
    private static RedApplication application;

    public MainActivity mainActivity;
    public AppUpdateService appUpdateService;
    public LoadService loadService;
    //观察视频的下载
    public List<HandlerItem> handlerList = new ArrayList<>();
    public List<String> idList = new ArrayList<>();
    //电子期刊的下载
    public List<DownloadBean> downloadBeanList = new ArrayList<>();
    //大会资料: 正在下载的文件和已下载的记录
    public AidsLoadBean loadBeanMeetingData;
    public List<AIDS> aidsListMeetingData = new ArrayList<>();
    //参会手册: 正在下载的文件
    public AidsLoadBean loadBeanMeetingManual;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static RedApplication getApplication() {
        return application;
    }
}
