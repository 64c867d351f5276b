/*
 * Shows the user's books on two pager pages, local and online, switched by a radio group whose
 * child order matches the page order. A search box either rebuilds the online fragment's request
 * URL or queries the local database through BookDao, writing the results straight into the
 * fragment's fields. Reading time is kept in seconds under the preference "read_time". initTime
 * compares it with the server's value: if the local value is smaller or equal, the server's value
 * is stored and shown; if it is larger, it is uploaded through updateTime. onResume shows the
 * stored value, and onDestroy pauses every download in the application list and runs the same sync
 * again.
 */
package com.velnodex.redline.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.db.BookDao;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.DaoSession;
import com.velnodex.redline.fragment.LocalFragment;
import com.velnodex.redline.fragment.NetFragment;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Index 0 is the local fragment and index 1 the online one. This is the same order as the
     * radio group children read with getChildAt.
     */
    private List<Fragment> list_fragment = new ArrayList<>();//碎片集合
    private ViewPager vp_book_list;//viewPager按钮
    private ImageButton ib_search, ib_booklist;//搜索按钮
    private TextView tv_cancle, tv_booklist_time;//搜索取消按钮
    public TextView tv_booklist_num;//阅读读物的数量
    public RelativeLayout rl_search;//搜索按钮的父布局
    public EditText et_booklist;//搜索框
    public RadioGroup rg_booklist;//单选组

    /**
     * Reset to 0 on start and each time the local tab is chosen. While it is zero the count label
     * stays hidden.
     */
    public int num = 0;//阅读条目数目

    private LocalFragment localFragment;
    private NetFragment netFragment;
    private FrameLayout fl_booklist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        mContext = this;
        initView();
        initTime();
    }

    private void initTime() {
        // The session token goes in the query string. Failures are ignored, so the label keeps
        // whatever onResume showed.
        OkHttpUtils.get().url(HSDUrlConstant.GET_TIME + "?token=" + SPUtils.getToken(this)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(String s, int i) {
                String code = GsonUtil.statusCode(s);
                // A status_code of "403" or "401" counts as an expired login: the token is set to
                // "0" and the user is sent to MainActivity, unless the screen is already closing.
                if (code.equals("403") || code.equals("401")) {
                    SPUtils.setToken("0", mContext);
                    if (!isFinishing()) {
                        readyGo(MainActivity.class);
                        finish();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String status_code = jsonObject.getString("status_code");
                        if (status_code.equals("200")) {
                            // read_duration arrives as a string inside "data" and is parsed to
                            // whole seconds.
                            String timeNets = jsonObject.getJSONObject("data").getString("read_duration");
                            int timeNet = Integer.parseInt(timeNets);
                            int timeLocal = SPUtils.userSetting(mContext).getInt("read_time", 0);
                            // The larger value wins. For example, with 1200 stored locally and
                            // 1500 on the server, 1500 is stored and shown. With 1800 locally,
                            // nothing is stored and 1800 is uploaded.
                            if (timeLocal <= timeNet) {
                                SPUtils.userSetting(mContext).edit().putInt("read_time", timeNet).apply();
                                int time = SPUtils.userSetting(mContext).getInt("read_time", 0);
                                String timeText;
                                // Seconds are truncated to whole minutes and then split into hours
                                // and minutes. For example, 4500 becomes 75 minutes and shows as
                                // 1小时15分, while 3599 becomes 59 minutes and shows as 59分.
                                int sumMin = time / 60;
                                int min = sumMin % 60;
                                int hour = sumMin / 60;
                                if (hour == 0) {
                                    timeText = min + "分";
                                } else {
                                    timeText = hour + "小时" + min + "分";
                                }
                                // Any exception from updating the label is swallowed, so the sync
                                // result stays stored even if the label cannot be set.
                                try {
                                    tv_booklist_time.setText(timeText);

                                } catch (Exception e) {
                                }
                            } else {
                                updateTime();
                            }
                        } else if (status_code.equals("401")){
                            //登录过期
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Posts the local read_time as a decimal string. Each branch of the reply is only parsed, and
     * nothing is stored or shown from it.
     */
    private void updateTime() {
        OkHttpUtils
                .post()
                .url(HSDUrlConstant.SET_TIME + "?token=" + SPUtils.getToken(this))
                .addParams("read_duration", SPUtils.userSetting(mContext).getInt("read_time", 0) + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status_code = jsonObject.getString("status_code");
                            switch (status_code) {
                                case "200":
                                    //更新成功

                                    break;
                                case "401":
                                    //登录过期
                                    break;
                                default:

                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored value at once on every return to the screen, using the same minute and
        // hour formatting as initTime, before any server answer arrives.
        int time = SPUtils.userSetting(mContext).getInt("read_time", 0);
        String timeText;
        int sumMin = time / 60;
        int min = sumMin % 60;
        int hour = sumMin / 60;
        if (hour == 0) {
            timeText = min + "分";
        } else {
            timeText = hour + "小时" + min + "分";
        }
        tv_booklist_time.setText(timeText);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        // 搜索布局
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        // 返回键
        ib_booklist = (ImageButton) findViewById(R.id.ib_booklist);
        ib_booklist.setOnClickListener(this);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        // 最上面的字体
        tv_booklist_time = (TextView) findViewById(R.id.tv_booklist_time);
        tv_booklist_num = (TextView) findViewById(R.id.tv_booklist_num);
        // The count label starts hidden.
        tv_booklist_num.setVisibility(View.GONE);

        et_booklist = (EditText) findViewById(R.id.et_booklist);
        // 初始化获取阅读读物数量为0
        num = 0;
        // 搜索框点击事件
        et_booklist.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_booklist.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled and consumed. Any other editor action returns
                // false so the default behaviour applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    /*隐藏软键盘*/
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // 搜素的内容
                    RadioButton rb_net = (RadioButton) rg_booklist.getChildAt(1);
                    if (rb_net.isChecked()) {
                        //在线搜索
                        netFragment.pageindex = 1;
                        netFragment.url = HSDUrlConstant.EBOOK_SEARCH + "?token=" + SPUtils.getToken(BookListActivity.this) + "&keyword=" + Uri.encode(et_booklist.getText().toString().trim()) + "&page=";
                        // The earlier list is cleared before reloading, so search results replace
                        // the old list instead of being added to it.
                        netFragment.dataBeanList.clear();
                        netFragment.initData();
                    } else {
                        //本地搜索
                        DBManager dbManager = DBManager.getInstance(BookListActivity.this);
                        DaoSession session = dbManager.getDaoSession();
                        BookDao bookDao = session.getBookDao();
                        // Local search matches names containing the trimmed keyword, keeps only
                        // rows whose Loading is "3", and puts the highest Id first. Setting the
                        // adapter again makes the grid redraw from the new list.
                        localFragment.list = bookDao.queryBuilder().where(BookDao.Properties.Name.like("%" + et_booklist.getText().toString().trim() + "%")).
                                where(BookDao.Properties.Loading.eq("3")).orderDesc(BookDao.Properties.Id).list();
                        localFragment.gv_book.setAdapter(localFragment.badapter);
                    }
                    return true;
                }
                return false;
            }
        });

        // The size is read once the label has been laid out; in onCreate it is still zero.
        tv_booklist_time.post(new Runnable() {
            @Override
            public void run() {
                int width = tv_booklist_time.getWidth();
                int height = tv_booklist_time.getHeight();
                // The text colour runs from white to pink along the label's diagonal, repeating
                // past its bounds.
                Shader mShader = new LinearGradient(0, 0, width, height, Color.WHITE, 0xffff9db9,
                        Shader.TileMode.REPEAT);
                tv_booklist_time.getPaint().setShader(mShader);
            }
        });

        // 单选组
        rg_booklist = (RadioGroup) findViewById(R.id.rg_booklist);
        rg_booklist.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the local tab hides the count, resets num and calls the local
                // fragment's onResume directly so it reloads. Choosing the online tab only changes
                // the page.
                switch (checkedId) {
                    case R.id.rb_local:
                        tv_booklist_num.setVisibility(View.GONE);
                        num = 0;
                        vp_book_list.setCurrentItem(0);
                        list_fragment.get(0).onResume();
                        break;
                    case R.id.rb_net:
                        vp_book_list.setCurrentItem(1);
                        break;
                }
            }
        });
        // viewPager指定
        vp_book_list = (ViewPager) findViewById(R.id.vp_book_list);
        // Search and cancel write to these two instances directly, so they must be the ones the
        // pager shows: after a restore it shows the fragments the manager kept.
        localFragment = new LocalFragment();
        netFragment = new NetFragment();
        // After a restore, the fragment manager already holds fragments that the pager will reuse.
        // The new instances are swapped for those, so searches reach the visible fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalFragment) {
                localFragment = (LocalFragment) fragment;
            } else if (fragment instanceof NetFragment) {
                netFragment = (NetFragment) fragment;
            }
        }
        list_fragment.add(localFragment);
        list_fragment.add(netFragment);
        vp_book_list.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // Swiping checks the matching radio button. Its checked listener then asks for the page
        // already shown, so the two listeners do not keep switching each other.
        vp_book_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                RadioButton radioButton = (RadioButton) rg_booklist.getChildAt(position);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ib_booklist:
                finish();
                break;
            // 搜索
            case R.id.ib_search:
                rl_search.setVisibility(View.VISIBLE);
                break;
            // 取消搜索
            case R.id.tv_cancle:
                // Cancelling clears the keyword, hides the search bar and reloads the unfiltered
                // list on whichever tab is checked.
                et_booklist.setText("");
                rl_search.setVisibility(View.GONE);
                RadioButton rb_net = (RadioButton) rg_booklist.getChildAt(1);
                if (rb_net.isChecked()) {
                    //在线搜索
                    netFragment.pageindex = 1;
                    // Same reset as the online search, but the URL points to the full list instead
                    // of the search endpoint.
                    netFragment.url = HSDUrlConstant.EBOOK_LIST + "?token=" + SPUtils.getToken(this) + "&page=";
                    netFragment.dataBeanList.clear();
                    netFragment.initData();
                } else {
                    //本地搜索
                    DBManager dbManager = DBManager.getInstance(this);
                    DaoSession session = dbManager.getDaoSession();
                    BookDao bookDao = session.getBookDao();
                    // The unfiltered local list keeps the same Loading filter but is ordered by
                    // LastTime, most recent first, not by Id as in a search.
                    localFragment.list = bookDao.queryBuilder().where(BookDao.Properties.Loading.eq("3")).orderDesc(BookDao.Properties.LastTime).list();
                    localFragment.gv_book.setAdapter(localFragment.badapter);
                }
                /*隐藏软键盘*/
                /** 1.获取输入法管理器 */
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                /** 2.强制隐藏输入法面板 */
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                break;
            default:
                break;
        }
    }

    /**
     * getItem returns the instances prepared in initView, so the pager shows the same fragments
     * that search and cancel modify.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return list_fragment.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the pause flag on every download task held by the application, so leaving this
        // screen pauses all downloads.
        if (RedApplication.getApplication().downloadBeanList != null) {
            for (int i = 0; i < RedApplication.getApplication().downloadBeanList.size(); i++) {
                RedApplication.getApplication().downloadBeanList.get(i).task.isPause = true;
            }
        }
        // The sync runs after the activity is finishing. Because isFinishing is then true, a 401
        // or 403 reply only resets the token and does not open MainActivity.
        initTime();
    }
}
