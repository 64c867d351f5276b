/*
 * Downloads the update apk from Config.UPDATE_URL into Config.FILE_PATH and reports progress,
 * errors and completion to an optional OnLoading listener. On start it registers itself on the
 * application object so other code can reach it and set the listener. The shared "is_finish"
 * preference is false while downloading and after any failure, and true only after the file passes
 * the package and signature check; SplashFragment reads it to decide whether an existing file can
 * be installed. The service stops itself after every outcome.
 */
package com.velnodex.redline.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.utils.CommonUtils;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.constant.Config;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

public class AppUpdateService extends Service {

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Used as a started service only; binding returns no interface.
        return null;
    }

    /**
     * Called from the download callbacks; loading receives the progress value passed to
     * inProgress.
     */
    public interface OnLoading {
        void error();

        void finish();

        void loading(float process);
    }

    public OnLoading onLoading = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registered before the URL check, so the reference is set even when the service stops at
        // once.
        RedApplication.getApplication().appUpdateService = this;
        if (TextUtils.isEmpty(Config.UPDATE_URL)) {
            this.stopSelf();
        } else {
            loading();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void loading() {
        // Cleared before the request so an interrupted download is not taken as finished.
        SPUtils.commonSetting(this).edit().putBoolean("is_finish", false).apply();
        LogUtils.i("测试0", "" + Config.UPDATE_URL);
        final RequestCall call = OkHttpUtils.get().url(Config.UPDATE_URL).build();
        call.execute(new FileCallBack(Config.FILE_PATH, "hongsidai.apk") {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Losing Wi-Fi mid-download cancels the call, reports an error and stops the
                // service.
                if (!CommonUtils.isWifi(AppUpdateService.this)) {
                    call.cancel();
                    SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", false).apply();
                    if (onLoading != null) {
                        onLoading.error();
                    }
                    AppUpdateService.this.stopSelf();
                    return;
                }
                if (onLoading != null)
                    onLoading.loading(progress);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", false).apply();
                if (onLoading != null) {
                    onLoading.error();
                }
                AppUpdateService.this.stopSelf();
            }

            @Override
            public void onResponse(File response, int id) {
                LogUtils.i("response", response.getAbsolutePath());
                // A file that fails the check is deleted, so SplashFragment finds no apk and the
                // flag stays false.
                if (!isSignedLikeThisApp(response)) {
                    if (response.exists())
                        response.delete();
                    SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", false).apply();
                    if (onLoading != null) {
                        onLoading.error();
                    }
                    AppUpdateService.this.stopSelf();
                    return;
                }
                SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", true).apply();
                if (onLoading != null) {
                    onLoading.finish();
                }
                AppUpdateService.this.stopSelf();
            }
        });
    }

    public void setOnLoading(OnLoading onLoading) {
        this.onLoading = onLoading;
    }

    /**
     * Accepts the archive only if it parses, has at least one signature, declares this app's
     * package name, and its signature array equals the installed one element by element in the
     * same order.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
