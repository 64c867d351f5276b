/*
 * Runs the home screen: a looping picture banner with dots and a title, a grid of modules built
 * from a server list, red dots on modules that have updates, login-expiry checks and an install
 * prompt for a downloaded update. onCreate builds the views, loads the module list cached in
 * SharedPreferences, then starts requests for the token check, the module list, the banner
 * pictures and the update list. The replies write the shared fields m, mp and updateList, which
 * the two inner adapters read each time they draw. A worker thread posts a message every 5 s while
 * isLoop is true, and the handler moves the ViewPager on, wrapping within its 500 pages.
 */
package com.velnodex.redline.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.MainPicture;
import com.velnodex.redline.bean.ModuleURL2;
import com.velnodex.redline.bean.NewsCategory;
import com.velnodex.redline.utils.CommonUtils;
import com.velnodex.redline.utils.DensityUtil;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.redline.utils.constant.Config;
import com.velnodex.weijiguancha.activity.HomeActivity;
import com.velnodex.weijiguancha.service.LoadService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity; it stores itself in RedApplication.mainActivity from onCreate until
 * onDestroy.
 */
public class MainActivity extends BaseActivity {

    private ViewPager vp_main;
    private TextView tv_main_pic_title, tv_main_personal;
    private LinearLayout ll_main_dot;
    private GridView gv_main;
    /**
     * Page count of the banner adapter. With n pictures, the banner starts at 250 rounded down to
     * a multiple of n, so it can be swiped either way for a long time before reaching an end.
     */
    private int LOOP_TIMES = 500;
    /**
     * Banner pictures from the MAIN_PIC reply; null until that reply arrives, and read by the page
     * listener, the pager adapter and the handler.
     */
    private MainPicture mp;
    /**
     * Time in ms of the last back press that showed the exit toast.
     */
    private long exitTime;
    /**
     * Module list behind the grid; set from the cached JSON in initView, then replaced by
     * getColumnUrl only when a reply brings a non-empty list.
     */
    private ModuleURL2 m;
    /**
     * Module keys from resources, matched by grid position against updateList, so cell i uses
     * english_title[i] and the array order has to follow the server's module order.
     */
    private String[] english_title;

    /**
     * Module names from the COLUMN_UPDATE reply; a name listed here turns on the red dot of the
     * matching cell or of the personal-center entry.
     */
    private List<String> updateList = new ArrayList<>();
    private ImageView iv_main_index;
    private MyGridViewAdapter myGridViewAdapter;
    private ImageView iv_main_cover;
    /**
     * Article category data, filled from the cache and then from the server by initColumnIDData.
     */
    private NewsCategory nc;
    /**
     * Set once the update popup has been shown, so later focus changes do not show it again.
     */
    private boolean is_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RedApplication.getApplication().mainActivity = this;

        // 启动服务
        Intent intent = new Intent(this, LoadService.class);
        // The service is started every time this screen is created.
        startService(intent);

        checkToken();
        // initView loads the cached module list and may create the grid adapter; getColumnUrl's
        // reply then refreshes that adapter instead of creating a new one.
        initView();
        getColumnUrl();
        initData();
        initDot();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for window focus means vp_main is attached to a window when showAtLocation
        // anchors the popup to it.
        if (!is_show && Config.needInstall) {
            showUpdatePopupWindow();
        }
    }

    /**
     * Fetches the list of modules with new content and redraws the dots; it runs from onCreate and
     * again from every onResume, so the dots follow the server after returning from another
     * screen.
     */
    public void initDot() {
        english_title = getResources().getStringArray(R.array.data_english_title);
        OkHttpUtils.get()
                .url(UrlConstant.COLUMN_UPDATE)
                .addParams("token", SPUtils.getToken(mContext))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LogUtils.i("response", response);
                        // Only a body whose status_code is 200 is parsed. A JSONException part-way
                        // leaves updateList cleared or only partly filled.
                        String status_code = GsonUtil.statusCode(response);
                        if ("200".equals(status_code)) {
                            try {
                                // The list is cleared first so each reply replaces the previous
                                // set instead of adding to it.
                                updateList.clear();
                                JSONObject object = new JSONObject(response);
                                JSONArray array = object.getJSONArray("data");
                                for (int j = 0; j < array.length(); j++) {
                                    updateList.add(array.getString(j));
                                }
                                try {
                                    // module_center marks the personal-center entry, which has its
                                    // own dot outside the grid.
                                    if (updateList.contains("module_center")) {
                                        iv_main_index.setVisibility(View.VISIBLE);

                                    } else {

                                        iv_main_index.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                }


                                // The adapter is null while neither the cache nor a module reply
                                // has supplied m; the grid then picks up updateList when its
                                // adapter is first built.
                                if (myGridViewAdapter != null) {
                                    myGridViewAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void initView() {
        tv_main_personal = (TextView) findViewById(R.id.tv_main_personal);
        iv_main_index = (ImageView) findViewById(R.id.iv_main_index);
        tv_main_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the personal center reports the click and hides the dot at once; the
                // next initDot reply shows it again if the server still lists module_center.
                readyGo(PersonalCenterActivity.class);
                columnClick("module_center");
                iv_main_index.setVisibility(View.GONE);
            }
        });
        iv_main_cover = (ImageView) findViewById(R.id.iv_main_cover);
        vp_main = (ViewPager) findViewById(R.id.vp_main);
        vp_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // position is a page index from 0 to 499, reduced modulo the picture count to a
                // dot. With 3 pictures, page 250 gives 250 % 3 = 1, so the second dot is lit and
                // the second picture's title is shown.
                for (int i = 0; i < ll_main_dot.getChildCount(); i++) {

                    // mp is checked because the listener is registered before any pictures have
                    // arrived.
                    if (mp != null && mp.data != null && i == position % mp.data.size()) {
                        //选中状态
                        ll_main_dot.getChildAt(i).setBackgroundResource(R.drawable.banner_dot_a);
                        tv_main_pic_title.setText(mp.data.get(i).title);
                    } else {
                        //默认状态
                        ll_main_dot.getChildAt(i).setBackgroundResource(R.drawable.banner_dot_d);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tv_main_pic_title = (TextView) findViewById(R.id.tv_main_pic_title);
        ll_main_dot = (LinearLayout) findViewById(R.id.ll_main_dot);
        gv_main = (GridView) findViewById(R.id.gv_main);
        // 加载缓存数据
        SharedPreferences sp = getSharedPreferences("main_data", MODE_PRIVATE);
        // An empty string is returned when nothing has been cached; any parse failure is caught
        // below, leaving the grid without an adapter until getColumnUrl's reply.
        String json = sp.getString("main_json", "");
        try {
            m = GsonUtil.fromJson(json, ModuleURL2.class);
            if (m != null && m.data != null) {
                LogUtils.i("cache", "缓存");
                myGridViewAdapter = new MyGridViewAdapter();
                gv_main.setAdapter(myGridViewAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        gv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every grid tap first re-checks the token; the module opens only once the reply
                // arrives and is not a 403, and a network error or non-JSON reply opens nothing.
                checkToken(position);
            }
        });
    }

    private void checkToken(final int position) {

        OkHttpUtils.post()
                .url(HSDUrlConstant.HOME_LIST)
                .addParams("token", SPUtils.getToken(mContext))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            try {
                                // A 403 sets the stored token to "0" and restarts this screen; the
                                // new instance's onResume sees "0" and goes on to LoginActivity.
                                if (new JSONObject(response).optString("status_code").equals("403")) {
                                    //登陆过期
                                    SPUtils.setToken("0", mContext);
                                    // 重新进来登陆一次
                                    readyGo(MainActivity.class);
                                    finish();
                                } else {
                                    // Any status other than 403 opens the tapped module.
                                    getModule(position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Startup token check; only a 403 reply acts, and it goes straight to LoginActivity.
     */
    private void checkToken() {

        OkHttpUtils.post()
                .url(HSDUrlConstant.HOME_LIST)
                .addParams("token", SPUtils.getToken(mContext))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (response != null && new JSONObject(response).optString("status_code").equals("403")) {
                                //登陆过期
                                SPUtils.setToken("0", mContext);
                                // 重新进来登陆一次
                                // A screen already leaving for the login starts no second one.
                                if (!isFinishing()) {
                                    readyGo(LoginActivity.class);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Loads the banner pictures; this request carries no token.
     */
    private void initData() {
        OkHttpUtils.get()
                .url(UrlConstant.MAIN_PIC)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        ToastUtils.toastShow(mContext, "网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("response", response);
                        // The cover image is hidden as soon as any reply arrives, even one with no
                        // pictures.
                        iv_main_cover.setVisibility(View.GONE);
                        mp = GsonUtil.fromJson(response, MainPicture.class);
                        // A reply that does not parse or has no pictures leaves no dots, no pager
                        // adapter and no loop thread.
                        if (mp != null && mp.data != null && mp.data.size() != 0) {
                            // 给 ll_container 初始化点
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Each dot gets a 5 dp right margin to space it from the next one.
                            int pad_dp = DensityUtil.dip2px(mContext, 5);
                            params.setMargins(0, 0, pad_dp, 0);
                            for (int i = 0; i < mp.data.size(); i++) {

                                // 创建点
                                ImageView iv = new ImageView(mContext);
                                iv.setLayoutParams(params);
                                //设默认状态为暗灰色
                                iv.setBackgroundResource(R.drawable.banner_dot_d);
                                // One dot is added per picture; initData runs only from onCreate,
                                // so the dots are built once per activity.
                                ll_main_dot.addView(iv);
                            }

                            // 然后第0个View必须设置成红色
                            ll_main_dot.getChildAt(0).setBackgroundResource(R.drawable.banner_dot_a);
                            //adapter
                            vp_main.setAdapter(new MyViewPagerAdapter());
                            // picLoop runs only here, after the adapter is set and mp holds at
                            // least one picture, so its modulo never divides by zero.
                            picLoop();
                        }
                    }
                });
    }

    private void picLoop() {
        // 保证起始位置是图片数量的倍数
        int n = LOOP_TIMES / 2 % mp.data.size();
        int current_position = LOOP_TIMES / 2 - n;
        if (vp_main != null) {
            vp_main.setCurrentItem(current_position);
        }
        // 开启子线程定时器,每隔5s切换一次图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isLoop) {
                    // 使线程睡5s
                    SystemClock.sleep(5000);
                    // 切换图片
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * 获取栏目URL
     */
    public void getColumnUrl() {
        // Fetches the module list; TOKEN is appended straight onto COLUMN_API.
        OkHttpUtils.get()
                .url(HSDUrlConstant.COLUMN_API + TOKEN)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        // 对用户进行弹窗提示
                        ToastUtils.toastShow(mContext, "网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        // The grid keeps its modules until a reply brings new ones.
                        ModuleURL2 module = GsonUtil.fromJson(response, ModuleURL2.class);
                        if (module != null) {
                            // 判断token是否过期
                            if (module.status_code == 403 || module.status_code == 404) {
                                ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
                                SPUtils.setToken("0", mContext);
                                // 重新进来登陆一次
                                // A screen already leaving for the login restarts nothing, or each
                                // restarted screen would restart another.
                                if (!isFinishing()) {
                                    readyGo(MainActivity.class);
                                    finish();
                                }
                            } else if (module.data != null && !module.data.isEmpty()) {
                                m = module;
                                LogUtils.i("content", "content");
                                SharedPreferences sp = getSharedPreferences("main_data", MODE_PRIVATE);
                                // The raw reply is cached so the next initView can build the grid
                                // before the network answers.
                                sp.edit().putString("main_json", response).apply();
                                if(myGridViewAdapter == null){
                                    myGridViewAdapter = new MyGridViewAdapter();
                                    gv_main.setAdapter(myGridViewAdapter);
                                    LogUtils.i("constant","实时");
                                }else {
                                    myGridViewAdapter.notifyDataSetChanged();
                                    LogUtils.i("refresh","刷新");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 点击栏目发送点击量给后台
     */
    public void columnClick(final String module_name) {
        // Reports a module click to the server; the reply and any error are only logged.
        OkHttpUtils.post()
                .url(HSDUrlConstant.COLUMN_CLICK + TOKEN)
                .addParams("module_name", module_name)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                    }
                });
    }

    /**
     * 获取栏目数据
     */
    public void initColumnIDData() {
        // The cached categories are parsed into nc first, so nc holds data before the request
        // below completes.
        final SharedPreferences sp = getSharedPreferences("main_data", MODE_PRIVATE);
        String category_data = sp.getString("category_data", "");
        if (!TextUtils.isEmpty(category_data)) {
            try {
                nc = GsonUtil.fromJson(category_data, NewsCategory.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkHttpUtils.get()
                .url(HSDUrlConstant.ARTICLE + TOKEN)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        nc = GsonUtil.fromJson(response, NewsCategory.class);
                        // The raw reply is stored whether or not it parsed, replacing the earlier
                        // cache.
                        sp.edit().putString("category_data", response).apply();
                    }
                });
    }

    /**
     * Loads the icon of one grid cell into iv. Native modules with one of the listed names load
     * image_url; a native module with any other name gets no image. Non-native modules load from a
     * cached file in the files directory when one exists, except for four names that always load
     * from image_url.
     */
    private void getModule(int position, ImageView iv) {
        // 首页模块
        if (m != null && m.data != null && !m.data.isEmpty()) {
            final String module_name = m.data.get(position).module_name;
            LogUtils.i("tag222", module_name);

            // module:data的集合
            if ("native".equals(m.data.get(position).type)) {
                if ("module_guide".equals(module_name)) {

                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_observation".equals(module_name)) {

                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_meeting".equals(module_name)) {

                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_training".equals(module_name)) {

                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_ngo".equals(module_name)) {

                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_school".equals(module_name)) {
                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_magazine".equals(module_name)) {
                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_organization".equals(module_name)) {
                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_ejournal".equals(module_name)) {
                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_heart".equals(module_name)) {
                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                } else if ("module_doctor_guide".equals(module_name)) {
                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                }

            } else if ("module_check".equals(module_name)) {
                // These four non-native names always load from image_url and are never saved to
                // the files directory.
                Glide.with(this)
                        .load(m.data.get(position).image_url)
                        .into(iv);
            } else if ("module_investigation".equals(module_name)) {
                Glide.with(this)
                        .load(m.data.get(position).image_url)
                        .into(iv);
            } else if ("module_hospital".equals(module_name)) {
                Glide.with(this)
                        .load(m.data.get(position).image_url)
                        .into(iv);
            } else if ("module_hotline".equals(module_name)) {
                Glide.with(this)
                        .load(m.data.get(position).image_url)
                        .into(iv);
            } else {

                // The cached icon is stored under module_name plus ".jpg" in the app's files
                // directory.
                final File pic_file = new File(getFilesDir().getAbsolutePath(),
                        m.data.get(position).module_name.concat(".jpg"));
                // isInFilesDir rejects a name that resolves outside the files directory, for
                // example one containing "../"; such a module is shown from image_url, and
                // downloadAndSave refuses it as well.
                if (isInFilesDir(m.data.get(position).module_name.concat(".jpg")) && pic_file.exists()) {
                    LogUtils.i("图片已下载", m.data.get(position).module_name.concat(".jpg"));
                    Glide.with(this)
                            .load(pic_file)
                            .into(iv);
                } else {
                    // Until the download completes the icon comes from the URL; a later draw finds
                    // the saved file.
                    Glide.with(this)
                            .load(m.data.get(position).image_url)
                            .into(iv);
                    if (!TextUtils.isEmpty(m.data.get(position).image_url)) {
                        downloadAndSave(m.data.get(position).image_url, m.data.get(position).module_name);
                    }
                }
            }
        }
    }

    /**
     * Opens the screen of the tapped module, passing URLs or ids in a Bundle. Native modules open
     * a screen chosen by module_name; non-native modules open a web view with their url.
     */
    private void getModule(int position) {
        // 首页模块
        if (m != null && m.data != null && !m.data.isEmpty()) {
            final String module_name = m.data.get(position).module_name;
            LogUtils.i("tag33", module_name);
            // Every tap reports the click here, before any branch runs; the branches below that
            // call columnClick again send a second report.
            MainActivity.this.columnClick(module_name);
            String url = m.data.get(position).url;
            // This bundle is used only by the non-native branch; native branches build their own.
            Bundle bundle = new Bundle();

            // module:data的集合
            if ("native".equals(m.data.get(position).type)) {
                if ("module_guide".equals(module_name)) {
                    Bundle b = new Bundle();
                    // The child news list is addressed by the module's category_id as an id query
                    // parameter.
                    b.putString("url", HSDUrlConstant.NEWS_CHILDREN + "?id=" + m.data.get(position).category_id);
                    b.putString("tab", "hiv_tab");
                    LogUtils.i("wwwww", "--------------------------");
                    MainActivity.this.readyGo(NewsActivity.class, b);
                } else if ("module_organization".equals(module_name)) {
                    Bundle b = new Bundle();
                    b.putString("url", UrlConstant.NEWS_TAB + "?type=2");
                    b.putString("tab", "news_tab");
                    MainActivity.this.readyGo(PublicCharacterActivity.class, b);
                } else if ("module_ngo".equals(module_name)) {
                    Bundle b = new Bundle();
                    b.putString("url", UrlConstant.NEWS_TAB + "?type=3");
                    b.putString("tab", "area_tab");
                    MainActivity.this.readyGo(NGozhushouActivity.class, b);
                } else if ("module_ejournal".equals(module_name)) {
                    MainActivity.this.readyGo(BookListActivity.class);
                } else if ("module_observation".equals(module_name)) {
                    MainActivity.this.readyGo(HomeActivity.class);
                } else if ("module_school".equals(module_name)) {
                    Bundle b = new Bundle();
                    b.putString("url", HSDUrlConstant.NEWS_CHILDREN + "?id=" + m.data.get(position).category_id);
                    b.putString("tab", "school_tab");
                    MainActivity.this.readyGo(NewsActivity.class, b);
                } else if ("module_meeting".equals(module_name)) {
                    Bundle b = new Bundle();
                    b.putString("url", HSDUrlConstant.NEWS_CHILDREN + "?id=" + m.data.get(position).category_id);
                    MainActivity.this.readyGo(AcademicConferenceActivity.class, b);
                } else if ("module_training".equals(module_name)) {
                    Bundle b = new Bundle();
                    b.putString("id", m.data.get(position).category_id);
                    MainActivity.this.readyGo(PublicHealthActivity.class, b);
                    MainActivity.this.columnClick(module_name);
                } else if ("module_magazine".equals(module_name)) {
                    MainActivity.this.readyGo(AIDSJournalActivity.class);
                } else if ("module_heart".equals(module_name)) {
                    // The module's display name is passed as the title of the video screen.
                    String titlename = m.data.get(position).name;
                    Intent intent = new Intent(getApplicationContext(),ShipingActivity.class);
                    intent.putExtra("title",titlename);
                    startActivity(intent);
                    MainActivity.this.columnClick(module_name);


                } else if ("module_doctor_guide".equals(module_name)) {
                    MainActivity.this.readyGo(NewsInfoActivity.class);
                }
            } else {
                // Every non-native module passes its url under the key "module".
                bundle.putString("module", url);
                // module_alleviation opens no screen; it only reports the click.
                if ("module_alleviation".equals(module_name)) {
                    MainActivity.this.columnClick(module_name);
                } else if ("module_check".equals(module_name)) {
                    // module_check also gets its url under "module_check" and opens the titled web
                    // view instead of the plain one.
                    bundle.putString("module_check", url);
                    // 自我检测
                    MainActivity.this.readyGo(WebViewTitleActivity.class, bundle);
                    MainActivity.this.columnClick(module_name);
                    LogUtils.i("tag33", "modddd");
                } else {
                    MainActivity.this.readyGo(WebViewActivity.class, bundle);
                    MainActivity.this.columnClick(module_name);
                }
            }
        }
    }

    /**
     * Moves the banner on by one page per message. At the last page (499) it jumps back to the
     * start page instead: with 3 pictures, 250 % 3 = 1, so it returns to page 249, and 249 % 3 = 0
     * shows the first picture.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isLoop is checked again so that messages already queued when onDestroy ran do not
            // move the pager.
            if (vp_main != null && isLoop) {
                if (vp_main.getCurrentItem() + 1 == LOOP_TIMES) {
                    int n = LOOP_TIMES / 2 % mp.data.size();
                    int current_position = LOOP_TIMES / 2 - n;
                    vp_main.setCurrentItem(current_position);
                } else {
                    vp_main.setCurrentItem(vp_main.getCurrentItem() + 1);
                }

            }
        }
    };

    /**
     * Cleared in onDestroy; the loop thread stops after its current sleep, and the handler stops
     * paging.
     */
    private boolean isLoop = true;

    /**
     * Serves 500 pages that cycle through the banner pictures by page index modulo the picture
     * count.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return LOOP_TIMES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // p is fixed for this page; mp is non-empty here because the adapter is set only after
            // initData checks the list.
            final int p = position % mp.data.size();
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_vp_main, container, false);
            ImageView iv_item_vp = (ImageView) content.findViewById(R.id.iv_item_vp);
            // 用Glide加载服务器端的轮播图
            Glide.with(mContext).load(mp.data.get(p).image_url).into(iv_item_vp);
            iv_item_vp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A picture with a url opens it in a web view; otherwise one with an
                    // article_id opens that article; a picture with neither does nothing on tap.
                    if (mp.data.get(p).url != null && !"".equals(mp.data.get(p).url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("module", mp.data.get(p).url);
                        MainActivity.this.readyGo(WebViewActivity.class, bundle);
                    } else if (mp.data.get(p).article_id != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", mp.data.get(p).article_id);
                        bundle.putString("text", "文章详情");
                        MainActivity.this.readyGo(NewsDetailActivity.class, bundle);
                    }
                }
            });
            container.addView(content);
            return content;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Grid of modules drawn from m, showing each cell's name, icon and update dot.
     */
    class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is 0 while m has no list, so getView is never asked for a missing module.
            return (m != null && m.data != null) ? m.data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a module object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, so getModule runs, and may start a download,
            // each time a cell is drawn.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_main, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.tv_item_gv_main);
            tv.setText(m.data.get(position).name);

            ImageView iv = (ImageView) view.findViewById(R.id.iv_item_gv_main);
            getModule(position, iv);
            ImageView iv_item_gv_dot = (ImageView) view.findViewById(R.id.iv_item_gv_dot);
            try {
                // A position past the end of english_title throws, and the catch leaves the dot in
                // its layout default.
                if (updateList.contains(english_title[position])) {
                    iv_item_gv_dot.setVisibility(View.VISIBLE);

                } else {

                    iv_item_gv_dot.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

            return view;
        }
    }

    /**
     * Returns true only when name resolves to a path inside the files directory. With the
     * directory at base, "x.jpg" becomes base/x.jpg, which starts with base plus the separator, so
     * it passes; "../x.jpg" resolves to base's parent and fails. The added separator also stops a
     * sibling directory whose name starts with base from matching. An IOException counts as
     * outside.
     */
    private boolean isInFilesDir(String name) {
        try {
            String base = getFilesDir().getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadAndSave(String url, final String name) {
        // Both the raw name (the download target) and the .jpg name (the rename target) must stay
        // inside the files directory.
        if (name == null || !isInFilesDir(name) || !isInFilesDir(name.concat(".jpg"))) {
            return;
        }
        RequestCall call = OkHttpUtils.get()
                .url(url)
                .build();
        // The body is written under the bare module name; only a finished download is renamed to
        // name.jpg, and getModule looks only for the .jpg name, so it never loads a partly written
        // file.
        call.execute(new FileCallBack(mContext.getFilesDir().getAbsolutePath(), name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
            }

            @Override
            public void onResponse(File response, int id) {
                LogUtils.i("response", response.getAbsolutePath());
                // 重命名
                response.renameTo(new File(getFilesDir().getAbsolutePath(), name.concat(".jpg")));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RedApplication.getApplication().mainActivity = null;
        // Stops the banner loop thread and the handler's paging.
        isLoop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dots are refreshed each time the screen returns to the front.
        initDot();
        // "0" is the value the expiry handlers store, so a screen restarted after a 403 or 404
        // reply goes to LoginActivity from here.
        if ("0".equals(SPUtils.getToken(mContext))) {
            // token过期
            readyGo(LoginActivity.class);
            finish();
        }
    }

    private void showUpdatePopupWindow() {
        View popView = View.inflate(mContext, R.layout.pop_update, null);
        // A focusable, full-screen popup; the background drawable is set along with focus, and it
        // is centred over vp_main.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(vp_main, Gravity.CENTER, 0, 0);

        TextView tv_pop_update_feature = (TextView) popView.findViewById(R.id.tv_pop_update_feature);
        tv_pop_update_feature.setText(Config.FEATURES);
        TextView tv_pop_update_cancel = (TextView) popView.findViewById(R.id.tv_pop_update_cancel);
        tv_pop_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录已提示过的服务器版本
                SPUtils.commonSetting(mContext).edit().putInt("lastVersion", Config.serverVersion).apply();
                // Clearing needInstall keeps onWindowFocusChanged from offering the update again.
                Config.needInstall = false;
                // 删除已下载的安装包
                File file = new File(Config.FILE_PATH.concat("hongsidai.apk"));
                // The is_finish flag is reset only when a downloaded package file was actually
                // deleted.
                if (file.exists()) {
                    file.delete();
                    SPUtils.commonSetting(mContext).edit().putBoolean("is_finish", false).apply();
                }
                popupWindow.dismiss();
            }
        });
        TextView tv_pop_update_ensure = (TextView) popView.findViewById(R.id.tv_pop_update_ensure);
        tv_pop_update_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts installing the downloaded package; the popup is then closed and stays
                // marked as shown.
                CommonUtils.install(Config.FILE_PATH.concat("hongsidai.apk"), mContext);
                popupWindow.dismiss();
            }
        });
        is_show = true;
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and starts a 2000 ms window; a second press inside it
        // finishes the screen. Example: a press at t and another at t + 1500 ms exits, while one
        // at t + 2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.toastShow(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
