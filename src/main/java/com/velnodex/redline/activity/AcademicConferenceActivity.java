/*
 * Shows a list of conference sections loaded from the URL given in the intent extras, and opens a
 * different screen for each section the user taps. initData fetches the JSON and parses it into
 * nc, and both the adapter and the click handler read nc.data by row position. Each successful
 * response is saved raw in shared preferences under "conference". When the network fails, that
 * saved copy is parsed instead. The error view is shown only when nothing has been saved yet.
 */
package com.velnodex.redline.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.NewsCategory;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 学术会议
 */
public class AcademicConferenceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used for toasts, preference access and row inflation.
     */
    private Context mContext;
    private ListView lv_academic_conference_listview;
    private MyAcademicAdapter mAdapter;
    private String url;//联网地址
    /**
     * Latest parsed response, replaced on every load. Rows and clicks both index into nc.data, so
     * a row's position always matches the entry it opens.
     */
    private NewsCategory nc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_conferene);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras with a "url" key, because every request in
        // initData goes to this address.
        url = bundle.getString("url");
        // Tapping the error view re-runs the same request, which goes through the same success
        // path or cached fallback.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        // initView has to run first because both callbacks of initData use the list view it finds.
        initView();
        initData();
    }

    private void initView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_base_title)).setText("学术大会");
        lv_academic_conference_listview = (ListView) findViewById(R.id.lv_academic_conference_listview);
        lv_academic_conference_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing depends on whether the entry has a url. Without one, only the names 大会动态
                // and 大会资料 open a screen, and any other name does nothing. With one, 参会手册 opens
                // the manual screen and every other entry opens a web view with the url passed as
                // "module".
                String name = nc.data.get(position).name;
                if (TextUtils.isEmpty(nc.data.get(position).url)) {
                    if ("大会动态".equals(name)) {
                        Bundle b = new Bundle();
                        // For an entry with id 7, the news screen receives NEWS_CHILDREN + "?id=7"
                        // together with the tab marker "meeting_tab".
                        b.putString("url", HSDUrlConstant.NEWS_CHILDREN + "?id=" + nc.data.get(position).id);
                        b.putString("tab", "meeting_tab");
                        readyGo(NewsActivity.class, b);
                    } else if ("大会资料".equals(name)) {
                        Bundle b = new Bundle();
                        b.putString("id", nc.data.get(position).id);
                        readyGo(MeetingDataActivity.class, b);
                    }
                } else {
                    if ("参会手册".equals(name)) {
                        Bundle b = new Bundle();
                        b.putString("url", HSDUrlConstant.MEETING_MANUAL + "?id=" + nc.data.get(position).id);
                        readyGo(MeetingManualActivity.class, b);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("module", nc.data.get(position).url);
                        readyGo(WebViewActivity.class, bundle);
                    }
                }
            }
        });
    }

    /**
     * 请求网络数据
     */
    private void initData() {
        showLoading();
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                ToastUtils.toastShow(mContext, "网络连接异常");
                // The default "0" means no response has been cached, so it alone leads to the
                // error view.
                String response = SPUtils.getString(mContext, "conference", "0");
                if (response.equals("0")) {
                    showError();
                } else {
                    hideErrorAndLoading();
                    nc = GsonUtil.fromJson(response, NewsCategory.class);
                    if (nc != null && !nc.data.isEmpty()) {
                        // The adapter is created and attached once. Later loads only notify it,
                        // because it reads nc directly and needs no new data handed to it.
                        if (mAdapter == null) {
                            mAdapter = new MyAcademicAdapter();
                            lv_academic_conference_listview.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showNoData();
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                // The raw body is cached before parsing, so whatever the server returned becomes
                // the offline fallback.
                SPUtils.putString(mContext, "conference", response);
                hideErrorAndLoading();
                nc = GsonUtil.fromJson(response, NewsCategory.class);
                if (nc != null && !nc.data.isEmpty()) {
                    if (mAdapter == null) {
                        mAdapter = new MyAcademicAdapter();
                        lv_academic_conference_listview.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showNoData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    class MyAcademicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows while nc or its list is null, so the list can be drawn before any
            // data arrives.
            return nc != null ? (nc.data != null ? nc.data.size() : 0) : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than an entry. Callers look entries up through
            // nc.data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A new row layout and holder are built only when no recycled view is supplied.
                // Recycled rows reuse the holder stored in their tag.
                convertView = View.inflate(mContext, R.layout.item_academic_conference_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_academic_iamge_view = (ImageView) convertView.findViewById(R.id.iv_academic_iamge_view);
                viewHolder.iv_academic_jiantou = (ImageView) convertView.findViewById(R.id.iv_academic_jiantou);
                viewHolder.tv_academic_title = (TextView) convertView.findViewById(R.id.tv_academic_title);
                viewHolder.tv_academic_content = (TextView) convertView.findViewById(R.id.tv_academic_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_academic_title.setText(nc.data.get(position).name);
            viewHolder.tv_academic_content.setText(nc.data.get(position).description);
            // Glide is tied to this activity, so image loads follow its lifecycle.
            Glide.with(AcademicConferenceActivity.this).load(nc.data.get(position).image).into(viewHolder.iv_academic_iamge_view);
            return convertView;
        }
    }

    /**
     * Holds a row's views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder{
        ImageView iv_academic_iamge_view, iv_academic_jiantou;
        TextView tv_academic_title, tv_academic_content;
    }
}
