/*
 * Shows the signed-in user's personal center and runs the app update flow. Each onResume reloads
 * the profile with the stored token and separately asks the server for the latest version, so that
 * an update badge can be shown. Loading the profile fills the type and phone fields, which the
 * phone-edit click later passes on; a 403 or 404 reply clears the token and returns to
 * MainActivity. A manual check stores the server's version, description and download URL in
 * Config. It then uses the APK file on external storage, the download service's state and an
 * is_finish flag to decide whether to offer a download, offer an install or just attach a progress
 * listener.
 */
package com.velnodex.redline.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.APPInfo;
import com.velnodex.redline.bean.MineInfo;
import com.velnodex.redline.service.AppUpdateService;
import com.velnodex.redline.utils.CommonUtils;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.redline.utils.constant.Config;
import com.velnodex.redline.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw JSON of the last profile response that contained a profile.
     */
    private String response_json;//个人信息json
    private ImageView iv_pc_sex;
    private CircleImageView civ_pc;//个人资料头像
    private TextView tv_pc_name,tv_pc_hospital,tv_pc_credit_num,tv_personal_feedback_num;//信用积分和意见反馈
    private TextView tv_personal_center_update;//个人中心更新提标
    /**
     * This class's own context field, set to this in onCreate before any request is made.
     */
    private Context mContext;
    private String about;
    private String feedback;
    /**
     * Profile identity from the last response; it is reset to an empty string on each resume, so
     * until the response arrives the phone-edit screen receives an empty type.
     */
    private String type;
    /**
     * The username from the profile, passed as content to the phone-edit screen; it is null until
     * the first response that contains a profile.
     */
    private String phone;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        this.mContext = this;
        initView();
    }

    private void initView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);

        TextView headTitle = (TextView) findViewById(R.id.tv_base_title);
        headTitle.setText("个人中心");
        civ_pc = (CircleImageView) findViewById(R.id.civ_pc);
        tv_pc_name = (TextView) findViewById(R.id.tv_pc_name);
        tv_pc_hospital = (TextView) findViewById(R.id.tv_pc_hospital);
        iv_pc_sex = (ImageView) findViewById(R.id.iv_pc_sex);
        RelativeLayout rl_pc_edit = (RelativeLayout) findViewById(R.id.rl_pc_edit);
        rl_pc_edit.setOnClickListener(this);

        RelativeLayout rl_pc_password = (RelativeLayout) findViewById(R.id.rl_pc_password);
        rl_pc_password.setOnClickListener(this);
        RelativeLayout rl_pc_person = (RelativeLayout) findViewById(R.id.rl_pc_person);
        rl_pc_person.setOnClickListener(this);

        TextView tv_pc_exit = (TextView) findViewById(R.id.tv_pc_exit);
        tv_pc_exit.setOnClickListener(this);
        RelativeLayout rl_pc_update = (RelativeLayout) findViewById(R.id.rl_pc_update);
        rl_pc_update.setOnClickListener(this);

        tv_personal_center_update = (TextView) findViewById(R.id.tv_personal_center_update);
    }

    /**
     * Only toggles the badge: it shows when the server's version is greater than the installed
     * versionCode. For example, server 12 against installed 11 shows it, while 11 or 10 hides it.
     * A network error, a null parse result, a non-200 code or missing data leave the badge as it
     * was.
     */
    private void initUpdate(){
        OkHttpUtils.get()
                .url(HSDUrlConstant.APP_UPDATE+"?token="+SPUtils.getToken(this))
                .addParams("platform","android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        APPInfo appInfo= GsonUtil.fromJson(response, APPInfo.class);
                        if(appInfo!=null){
                            if(appInfo.status_code==200){
                                if(appInfo.data!=null){
                                    try {
                                        // This is the versionCode of this package itself;
                                        // NameNotFoundException is caught because the API declares
                                        // it.
                                        int version=PersonalCenterActivity.this.getPackageManager().getPackageInfo(PersonalCenterActivity.this.getPackageName(),0).versionCode;
                                        if(appInfo.data.version>version){
                                            tv_personal_center_update.setVisibility(View.VISIBLE);
                                        }else{
                                            tv_personal_center_update.setVisibility(View.GONE);
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before reloading, so an identity from an earlier load is not passed on while the
        // new request is in flight.
        type = "";
        // Both requests run on each resume, so returning from the edit screens shows fresh data.
        initData();
        initUpdate();
    }

    private void initData() {

        // Here the token is appended to the URL by hand instead of through addParams.
        OkHttpUtils.get()
                .url(HSDUrlConstant.PC_ME.concat("?token=").concat(SPUtils.getToken(mContext)))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response",response);
                        MineInfo mi = GsonUtil.fromJson(response, MineInfo.class);

                        // A 403 or 404 is treated as an ended session: the token is overwritten
                        // with "0", MainActivity is opened and this screen finishes. Other codes
                        // go on to the profile check.
                        if(mi!=null&&(mi.status_code==403||mi.status_code==404)){
                            SPUtils.setToken("0", mContext);
                            readyGo(MainActivity.class);
                            finish();
                        }else{
                            if (mi != null&&mi.data != null&&mi.data.profile!=null) {

                                //临时存用户类型
                                type = mi.data.profile.identity;
                                String mSelfPhone =mi.data.username ;
                                phone=mi.data.username;
                                // The username is also written to preferences under the
                                // registerPhone key.
                                SPUtils.putString(PersonalCenterActivity.this, "registerPhone", mSelfPhone);

                                response_json = response;
                                tv_pc_name.setText(mi.data.profile.realname);

                                //测试
                                LogUtils.i("type", type);


                                // A sex value of "1" selects ico_f and "0" selects ico_m; any
                                // other value leaves the icon unchanged.
                                if ("1".equals(mi.data.profile.sex)) {
                                    iv_pc_sex.setImageResource(R.drawable.ico_f);
                                } else if ("0".equals(mi.data.profile.sex)) {
                                    iv_pc_sex.setImageResource(R.drawable.ico_m);
                                }

                            }else{
                                // Without a profile, the name shows the saved phone preference or
                                // an empty string; this local variable leaves the phone field
                                // untouched.
                                String phone= SPUtils.getString(mContext,"phone","");
                                tv_pc_name.setText(phone);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case  R.id.rl_pc_person:
                readyGo(EditDataActivity.class);
                break;
            case R.id.rl_pc_edit:
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("content",phone);
                readyGo(ModifyPhoneActivity.class, bundle);
                break;
            case R.id.rl_pc_password:
                readyGo(ModifyPasswordActivity.class);
                break;
            case R.id.rl_pc_update:
                checkVersion();
                break;
            case R.id.tv_pc_exit:
                // Logging out overwrites the token with "0" and resets read_time to 0 before
                // returning to MainActivity.
                SPUtils.setToken("0", mContext);
                SPUtils.userSetting(mContext).edit().putInt("read_time",0).apply();
                readyGo(MainActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 检查版本更新信息
     */
    private void checkVersion() {
        // Unlike initUpdate, this path reports failures with toasts and makes the full
        // download-or-install decision.
        OkHttpUtils.get()
                .url(HSDUrlConstant.APP_UPDATE+"?token="+SPUtils.getToken(this))
                .addParams("platform","android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        ToastUtils.toastShow(mContext, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response",response);
                        APPInfo appInfo=GsonUtil.fromJson(response, APPInfo.class);
                        if(appInfo!=null){
                            if(appInfo.status_code==200) {
                                if (appInfo.data != null) {
                                    // Stored in Config statics; showUpdatePopupWindow reads
                                    // FEATURES from there, so these assignments must happen before
                                    // it is called.
                                    Config.serverVersion = appInfo.data.version;//接口返回的版本号
                                    Config.FEATURES = appInfo.data.description;//接口返回更新功能
                                    Config.UPDATE_URL = appInfo.data.app_url;//接口返回更新url
                                    LogUtils.i("serverVersion", "" + Config.serverVersion);

                                    //判断是否有sd卡
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        // Install calls use the same path, so an existing file is
                                        // treated below as either a finished or a partial
                                        // download.
                                        final File file = new File(Config.FILE_PATH.concat("hongsidai.apk"));
                                        try {
                                            Config.localVersion = PersonalCenterActivity.this.getPackageManager().getPackageInfo(PersonalCenterActivity.this.getPackageName(), 0).versionCode;
                                            LogUtils.i("localVersion", "" + Config.localVersion);
                                            // Falls back to the installed version when no
                                            // lastVersion was saved.
                                            Config.lastVersion = SPUtils.commonSetting(mContext).getInt("lastVersion", Config.localVersion);
                                            LogUtils.i("lastVersion", "" + Config.lastVersion);
                                            // Example: server 15 against local 14 enters the
                                            // update branch; server 14 against local 14 shows the
                                            // latest-version toast.
                                            if (Config.serverVersion > Config.localVersion) {//服务器版本号大于本地版本号
                                                //当设备存在安装包则提示安装，否则安装服务已完成开始判断不安装原因
                                                if (!file.exists()) {
                                                    boolean isWifi = CommonUtils.isWifi(mContext);
                                                    showUpdatePopupWindow(false, isWifi);
                                                    LogUtils.i("测试0", "文件不存在");

                                                } else {

                                                    //存在安装包判断下是否是下载服务在执行
                                                    if(CommonUtils.isServiceWork(mContext, "com.velnodex.redline.service.AppUpdateService")) {

                                                        setLoadListener();

                                                        ToastUtils.toastShow(mContext, "文件正在下载中");
                                                        return;
                                                    }

                                                    // is_finish tells a complete file from a leftover
                                                    // partial one; a partial file is deleted and a fresh
                                                    // download is offered instead.
                                                    boolean is_finish = SPUtils.commonSetting(mContext).getBoolean("is_finish", false);
                                                    if (is_finish) {
                                                        //由下载完成
                                                        showUpdatePopupWindow(true, true);
                                                    } else {
                                                        //没下载完成
                                                        //删除文件
                                                        file.delete();
                                                        boolean isWifi = CommonUtils.isWifi(mContext);
                                                        showUpdatePopupWindow(false, isWifi);
                                                    }


                                                }

                                            } else {
                                                ToastUtils.toastShow(mContext, "当前是最新版本");
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // Without mounted external storage, no version comparison
                                        // is done at all.
                                        ToastUtils.toastShow(mContext, "该手机暂不支持检测更新");
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void startLoad(){
        // Starting the service triggers the download; progress comes back only through the
        // listener set in setLoadListener.
        Intent intent = new Intent(mContext, AppUpdateService.class);
        startService(intent);
    }

    private void setLoadListener(){
        //这里最好等待一会儿在设置下载监听器
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置下载监听器
                RedApplication.getApplication().appUpdateService.setOnLoading(new AppUpdateService.OnLoading() {
                    @Override
                    public void loading(float totalPercent) {
                        LogUtils.i("测试", "下载中" +totalPercent);
                    }
                    @Override
                    public void finish() {
                        //下载完成,进行安装
                        LogUtils.i("测试", "完成");

                        // On completion the APK is installed from the same path that checkVersion
                        // looks for.
                        CommonUtils.install(Config.FILE_PATH.concat("hongsidai.apk"),mContext);
                    }
                    @Override
                    public void error() {
                        //失败
                        LogUtils.i("测试", "失败");
                    }
                });
            }
        },100);
    }

    /**
     * isFinish picks between install and download wording and actions; isWifi controls the wifi
     * notice and whether the confirm button may start a download.
     */
    private void showUpdatePopupWindow(boolean isFinish, boolean isWifi) {
        View popView = View.inflate(mContext, R.layout.pop_update, null);
        // -1 is MATCH_PARENT for both width and height, so the popup covers the screen; it is
        // anchored to rl_person_center_info, which must exist in this activity's layout.
        final PopupWindow popupWindow = new PopupWindow(popView, -1, -1);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation((View) findViewById(R.id.rl_person_center_info), Gravity.CENTER, 0, 0);

        //提示wifi
        if(!isWifi){
            // The wifi notice is hidden by the layout and shown only when not on wifi.
            popView.findViewById(R.id.tv_pop_update_wifi).setVisibility(View.VISIBLE);
        }

        // When the file is already complete, the layout's own title is kept.
        if(!isFinish) {
            TextView pop_update_title = (TextView)popView.findViewById(R.id.pop_update_title);
            pop_update_title.setText("携手在线最新版发布\n"+"点击确定下载");
        }

        //更新功能
        TextView tv_pop_update_feature = (TextView) popView.findViewById(R.id.tv_pop_update_feature);
        tv_pop_update_feature.setText(Config.FEATURES);

        //以后再说
        TextView tv_pop_update_cancel = (TextView) popView.findViewById(R.id.tv_pop_update_cancel);
        tv_pop_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
           }
        });

        //立即更新
        TextView tv_pop_update_ensure = (TextView) popView.findViewById(R.id.tv_pop_update_ensure);
        tv_pop_update_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //下载完毕安装，开始下载，wifi判断
                if(isFinish){
                    CommonUtils.install(Config.FILE_PATH.concat("hongsidai.apk"),mContext);
                }else if(isWifi){
                    //点击开启服务
                    startLoad();
                    //设置下载监听器
                    setLoadListener();
                    ToastUtils.toastShow(mContext, "开始下载");
                }else{
                    //不是wifi环境提示
                    ToastUtils.toastShow(mContext, "当前不是wifi环境，不能下载新版本");

                }
                popupWindow.dismiss();
            }
        });
    }




}
