package com.velnodex.redline.db;

import android.content.Context;

/**
 * Opens the database "redline.db" once per application context and hands out its DaoSession.
 */
public class DBManager {
    private static final String DB_NAME = "redline.db";
    private static DBManager mInstance;

    private final Context appContext;
    private final DaoMaster.OpenHelper openHelper;
    private final DaoSession daoSession;

    private DBManager(Context appContext) {
        this.appContext = appContext;
        openHelper = new DaoMaster.OpenHelper(appContext, DB_NAME);
        daoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
    }

    /**
     * The same instance for every call with the same application context. When a different
     * application context comes, the old database is closed and the new one opened.
     */
    public static synchronized DBManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.appContext != appContext) {
            if (mInstance != null) {
                mInstance.openHelper.close();
            }
            mInstance = new DBManager(appContext);
        }
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
