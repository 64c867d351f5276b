/*
 * Loads a set of news tabs from a URL passed in the intent and shows one NewsFragment per tab in a
 * ViewPager driven by a sliding tab strip. onCreate reads the "url" and "tab" extras, sets up the
 * error/loading overlay and the strip's styling, then calls initData. initData GETs the url with
 * the token and parses the response's "data" array into NewsTab objects. On a non-empty result it
 * builds a NewsAdapter, binds the strip to the pager and saves the raw response in user settings,
 * keyed by the "tab" extra.
 */
package com.velnodex.redline.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnodex.redline.R;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.NewsTab;
import com.velnodex.redline.fragment.NewsFragment;
import com.velnodex.redline.utils.DensityUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.view.PagerSlidingTabStrip;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 地区疾病资讯界面
 */

public class NewsActivity extends BaseActivity {

    private Context mContext;
    private PagerSlidingTabStrip tabs;
    private ViewPager vp_area_news;
    private ImageView iv_left;
    /**
     * Replaced wholesale on each successful parse. NewsAdapter reads titles, ids and its count
     * from this field, so it must be assigned before the adapter is set on the pager.
     */
    private List<NewsTab> newsTabs = new ArrayList<>();
    private NewsAdapter newsAdapter;
    private String url;
    /**
     * Used as the settings key for the last good response, so each tab group gets its own cache
     * entry.
     */
    private String newsOrhealth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_news);

        mContext = this;
        // Both values come from the launching intent's extras: url is the endpoint that returns
        // the tab list.
        url = getIntent().getExtras().getString("url");
        newsOrhealth = getIntent().getExtras().getString("tab");

        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });

        initView();
        // The spinner is shown once before the first request; initData itself never calls
        // showLoading.
        showLoading();
        initData();
    }

    //获取tab栏目
    private void initData() {
        // Captured as a final local so the asynchronous callback writes to the key that was
        // current when the request started.
        final String key = newsOrhealth;
        String preStr = SPUtils.userSetting(NewsActivity.this).getString(key, "");
        LogUtils.i("HIV资讯",url + "-----");
        OkHttpUtils
                .get()
                .url(url)
                .addParams("token", SPUtils.getToken(NewsActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        showError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        hideErrorAndLoading();
                        try {
                            // Expects a JSON object with a "data" array. A missing field or a
                            // non-JSON body throws JSONException and ends in showError.
                            JSONArray array = new JSONObject(response).getJSONArray("data");
                            Gson gson = new Gson();
                            // A TypeToken is needed because the element type of List<NewsTab> is
                            // erased at runtime, and Gson needs it to build NewsTab objects.
                            newsTabs = gson.fromJson(array.toString(), new TypeToken<List<NewsTab>>() {
                            }.getType());
                            if (newsTabs != null && !newsTabs.isEmpty()) {
                                // A new adapter is made for each success, and the strip is bound
                                // only after the pager has that adapter.
                                newsAdapter = new NewsAdapter(getSupportFragmentManager());
                                vp_area_news.setAdapter(newsAdapter);
                                tabs.setViewPager(vp_area_news);

                                // Only non-empty results are cached; commit() writes synchronously
                                // and returns once the value is stored.
                                SPUtils.userSetting(NewsActivity.this).edit().putString(key, response).commit();
                            } else {
                                // A null or empty tab list shows the no-data state instead of a
                                // pager.
                                showNoData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError();
                        }
                    }
                });

    }

    //初始化控件
    private void initView() {
        vp_area_news = (ViewPager) findViewById(R.id.vp_area_news);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Sizes are converted from dp to pixels so they scale with screen density; the selected
        // tab uses 16 dp against 15 dp for the others.
        tabs.setTextSize(DensityUtil.dip2px(getApplicationContext(), 15));
        // With a zero-height indicator and underline, only text colour and size mark the selected
        // tab.
        tabs.setIndicatorHeight(0);
        tabs.setUnderlineHeight(DensityUtil.dip2px(getApplicationContext(), 0)); //去底线，占用的空间

        // These are ARGB colours: unselected text has a lower alpha than selected text, and the
        // divider's alpha is 0, which makes it invisible.
        tabs.setTextColor(0x88ffffff);
        tabs.setSelectedTextColor(0xddffffff);
        tabs.setSelectedTextSize(DensityUtil.dip2px(getApplicationContext(), 16));
        tabs.setDividerColor(0x00ffffff);
        tabs.setTabPaddingLeftRight(DensityUtil.dip2px(getApplicationContext(), 15));

    }


    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only the first time a position is needed.
     */
    class NewsAdapter extends FragmentPagerAdapter {

        public NewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns a null title when the list is empty, instead of calling get on it.
            return newsTabs.size() > 0 ? newsTabs.get(position).name : null;
        }

        @Override
        public Fragment getItem(int position) {
            NewsFragment newsFragment = new NewsFragment();
            Bundle bundle = new Bundle();
            // The numeric id is turned into a String by concatenation. The fragment receives the
            // tab's id and name under the "id" and "text" keys.
            bundle.putString("id", newsTabs.get(position).id + "");
            bundle.putString("text",newsTabs.get(position).name);
            newsFragment.setArguments(bundle);
            return newsFragment;
        }

        @Override
        public int getCount() {
            return newsTabs.size();
        }
    }
}
