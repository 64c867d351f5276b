/*
 * Shows a full-screen splash image for two seconds while two requests run in the background. One
 * asks the server for the start-up advert and, if that advert's id is not yet in the local
 * SplashAdvertisement table, downloads the image to internal storage and records it. The other
 * fetches the latest version info into Config and may start AppUpdateService. The callbacks set
 * has_ad, has_download and pic_id, which TimeCount.onFinish reads when the timer ends to choose
 * between an AdvertisementFragment and the main or login screen; callbacks that have not arrived
 * by then leave those fields at their defaults.
 */
package com.velnodex.redline.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.SplashActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.bean.APPInfo;
import com.velnodex.redline.bean.SplashAdBean;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.DaoSession;
import com.velnodex.redline.db.SplashAdvertisement;
import com.velnodex.redline.db.SplashAdvertisementDao;
import com.velnodex.redline.service.AppUpdateService;
import com.velnodex.redline.utils.CommonUtils;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.constant.Config;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class SplashFragment extends BaseFragment {


    /**
     * Host activity cast once in onCreateView; the fragment must sit in a SplashActivity or that
     * cast throws ClassCastException.
     */
    private SplashActivity mContext;
    /**
     * Becomes true once the current advert image is known to be stored locally, whether it was
     * already in the database or was just downloaded.
     */
    private boolean has_ad = false;
    /**
     * True only when this launch downloaded the image itself; onFinish uses it to skip the random
     * pick among older adverts.
     */
    private boolean has_download = false;
    /**
     * Id of the advert to open when has_ad is true; stays empty until a response sets it.
     */
    private String pic_id = "";
    /**
     * Kept in a field so onDestroyView can cancel the countdown.
     */
    private TimeCount timeCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = (SplashActivity) getActivity();

        ImageView iv = new ImageView(mContext);
        // The view is built in code rather than inflated, and FIT_XY stretches the drawable to
        // fill the screen whatever its aspect ratio.
        iv.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(R.drawable.hsidai_com);
        // Two seconds with one-second ticks; the ticks do nothing, so only onFinish matters.
        timeCount = new TimeCount(2000, 1000);
        timeCount.start();
        // Both requests start after the timer, so their callbacks race it: a response arriving
        // after two seconds still updates the database or Config but no longer changes where this
        // launch goes.
        initData();
        checkVersion();
        return iv;
    }

    private void initData() {
        OkHttpUtils.get()
                .url(UrlConstant.SPLASH_AD)
                .addParams("advert_type", "start_advert")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        // A body that does not parse or carries no data leaves has_ad false, so
                        // onFinish falls back to stored adverts or the next screen.
                        SplashAdBean splashAdBean = GsonUtil.fromJson(response, SplashAdBean.class);
                        if (splashAdBean == null || splashAdBean.data == null)
                            return;
                        //数据库查图的id是否存在，存在则图已经下载,不存在下载图片并保存数据库
                        DaoSession daoSession = DBManager.getInstance(mContext).getDaoSession();
                        SplashAdvertisementDao dao = daoSession.getSplashAdvertisementDao();
                        // Lookup by the advert id; any matching row counts as already downloaded.
                        List<SplashAdvertisement> list = dao.queryBuilder().where(SplashAdvertisementDao.Properties.Pic_id.eq(splashAdBean.data.id)).list();
                        if (list != null && !list.isEmpty()) {
                            LogUtils.i("has_ad", "文件已存在");
                            has_ad = true;
                            pic_id = splashAdBean.data.id;
                        } else {
                            //下载文件
                            downloadAndSave(splashAdBean);
                        }
                    }
                });
    }

    /**
     * Saves the image in the app's internal files directory under the advert id plus ".jpg", so id
     * 42 becomes files/42.jpg, then inserts a row pointing at that absolute path; the row is only
     * written after the file is complete.
     */
    private void downloadAndSave(final SplashAdBean splashAdBean) {
        RequestCall call = OkHttpUtils.get().url(splashAdBean.data.advert_url).build();
        call.execute(new FileCallBack(mContext.getFilesDir().getAbsolutePath(), splashAdBean.data.id.concat(".jpg")) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                // After a failed download both flags are false, so onFinish considers only adverts
                // stored on earlier launches.
                has_ad = false;
                has_download = false;
            }

            @Override
            public void onResponse(File response, int id) {
                LogUtils.i("response", response.getAbsolutePath());
                SplashAdvertisement sa = new SplashAdvertisement();
                sa.setPic_id(splashAdBean.data.id);
                sa.setUrl(splashAdBean.data.advert_url);
                sa.setPath(response.getAbsolutePath());
                sa.setType(splashAdBean.data.advert_type);
                sa.setType(splashAdBean.data.advert_status);

                DaoSession daoSession = DBManager.getInstance(mContext).getDaoSession();
                SplashAdvertisementDao dao = daoSession.getSplashAdvertisementDao();
                dao.insert(sa);
                // Because onFinish checks has_ad first, the fresh image is shown whenever this
                // succeeds before the timer ends.
                pic_id = splashAdBean.data.id;
                has_ad = true;
                has_download = true;
            }
        });

    }

    private void checkVersion() {
        // The token is appended to the query string by hand while platform is added through
        // addParams.
        OkHttpUtils.get().url(HSDUrlConstant.APP_UPDATE + "?token=" + SPUtils.getToken(mContext))
                .addParams("platform", "android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        APPInfo appInfo = GsonUtil.fromJson(response, APPInfo.class);
                        // Anything other than a status_code of 200 with data stops here and leaves
                        // Config untouched.
                        if (appInfo == null || appInfo.status_code != 200 || appInfo.data == null)
                            return;

                        // The server values reach Config before the Wi-Fi check, so they are set
                        // even when no download is considered.
                        Config.serverVersion = appInfo.data.version;
                        Config.FEATURES = appInfo.data.description;
                        Config.UPDATE_URL = appInfo.data.app_url;
                        LogUtils.i("serverVersion", "" + Config.serverVersion);
                        //判断版本号
                        //1.获取本地版本号
                        if (CommonUtils.isWifi(mContext) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File file = new File(Config.FILE_PATH.concat("hongsidai.apk"));
                            try {
                                Config.localVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                                LogUtils.i("localVersion", "" + Config.localVersion);
                                // lastVersion defaults to the installed versionCode when nothing
                                // is saved, so the server version must exceed both; with installed
                                // 10, saved 12 and server 11, nothing happens.
                                Config.lastVersion = SPUtils.commonSetting(mContext).getInt("lastVersion", Config.localVersion);
                                LogUtils.i("lastVersion", "" + Config.lastVersion);
                                if (Config.serverVersion > Config.localVersion && Config.serverVersion > Config.lastVersion) {
                                    if (!file.exists()) {
                                        Intent intent = new Intent(mContext, AppUpdateService.class);
                                        mContext.startService(intent);
                                    } else {
                                        // With a file present and no download running, the
                                        // "is_finish" flag written by AppUpdateService tells a
                                        // complete apk from a partial one.
                                        if (!CommonUtils.isServiceWork(mContext, "com.velnodex.redline.service.AppUpdateService")) {
                                            boolean is_finish = SPUtils.commonSetting(mContext).getBoolean("is_finish", false);
                                            if (is_finish) {
                                                // Only a flag is set here; installing is left to
                                                // whatever reads Config.needInstall.
                                                Config.needInstall = true;
                                            } else {
                                                if (file.exists())
                                                    file.delete();
                                                // The partial file is deleted and the whole check
                                                // repeats, so a pass that reaches the same branch
                                                // finds no file and starts a fresh download.
                                                checkVersion();
                                            }
                                        }
                                    }
                                } else {
                                    // When no newer version is offered, a leftover apk is removed
                                    // and the flag reset so it no longer describes a file that is
                                    // gone.
                                    if (file.exists()) {
                                        file.delete();
                                        SPUtils.commonSetting(mContext).edit().putBoolean("is_finish", false).apply();
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // If the app's own package cannot be found, the stack trace is
                                // printed and nothing further happens.
                                e.printStackTrace();
                            }

                        }

                    }
                });
    }


    /**
     * Inner class so onFinish can read the fragment's fields and call skip2FragmentWithoutBS.
     */
    class TimeCount extends CountDownTimer {
        // 构造 CountDownTimer 对象
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Order of choice: the current advert, then a random stored advert, then the main or
            // login screen.
            if (has_ad) {
                AdvertisementFragment af = new AdvertisementFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", pic_id);
                af.setArguments(bundle);
                // The advert screen receives only the id and replaces this fragment inside
                // fl_splash.
                skip2FragmentWithoutBS(R.id.fl_splash, af);
            } else {
                DaoSession daoSession = DBManager.getInstance(mContext).getDaoSession();
                SplashAdvertisementDao dao = daoSession.getSplashAdvertisementDao();
                List<SplashAdvertisement> list = dao.queryBuilder().list();
                // A stored advert is picked at random only when nothing was downloaded this
                // launch; with 3 rows, nextInt(3) yields an index from 0 to 2.
                if (!has_download && list != null && !list.isEmpty()) {
                    AdvertisementFragment af = new AdvertisementFragment();
                    Bundle bundle = new Bundle();
                    Random r = new Random();
                    int index = r.nextInt(list.size());
                    LogUtils.i("位置", "list大小" + list.size() + "---随机位置" + index);
                    bundle.putString("id", list.get(index).getPic_id());
                    af.setArguments(bundle);
                    skip2FragmentWithoutBS(R.id.fl_splash, af);
                } else {
                    // A token equal to "0" counts as logged out and leads to LoginActivity, any
                    // other value to MainActivity; finishing the activity removes the splash from
                    // the back stack.
                    if (!SPUtils.getToken(mContext).equals("0")) {
                        startActivity(new Intent(mContext, MainActivity.class));
                        getActivity().finish();
                    } else {
                        startActivity(new Intent(mContext, LoginActivity.class));
                        getActivity().finish();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A screen already left opens nothing when the two seconds are up.
        timeCount.cancel();
    }

}
