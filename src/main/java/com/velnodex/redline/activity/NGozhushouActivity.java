/*
 * Shows a list of NGO entries fetched from the server, with a thumbnail, title and summary per
 * row, and opens an entry's URL in WebViewActivity when its row is tapped. onCreate sets up the
 * title bar and the error/loading overlay, whose retry button calls initData again. initData posts
 * the stored token. A 401 or 403 reply resets the token and sends the user back to MainActivity.
 * Any other reply is parsed into NgoBean and appended to the shared list that MyNGOAdapter reads.
 * The adapter is created on the first non-empty result and only notified on later ones.
 */
package com.velnodex.redline.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.velnodex.redline.bean.NgoBean;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;


/**
 * @des NGO助手
 */
public class NGozhushouActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private MyNGOAdapter mAdapter;
    /**
     * Backing data for both the adapter and the row click handler; both index it by row position,
     * so rows and items line up only because the adapter counts this same list.
     */
    private List<NgoBean.DataBean> list = new ArrayList<>();
    private ListView lv_ngo_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ngo_zhushou);
        mContext = this;
        // The retry listener re-runs the whole request; it is registered before the first initData
        // so the error view is ready if that first request fails.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        initView();
        initData();

    }

    private void initView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        TextView tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("NGO助手");
        lv_ngo_listview = (ListView) findViewById(R.id.lv_ngo_listview);
    }

    private void initData() {
        showLoading();
        // The token is read from SPUtils on every call, so a retry always sends the currently
        // stored value.
        OkHttpUtils.post().url(HSDUrlConstant.NGO).addParams("token", SPUtils.getToken(mContext)).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                showError();
            }

            @Override
            public void onResponse(String response, int id) {
                // The overlay is cleared before the body is inspected, so an expired-token reply
                // or an empty list still removes the spinner.
                hideErrorAndLoading();
                //如果token失效了,重新走mainActivity的登录获取token
                String status_code = GsonUtil.statusCode(response);
                if ("403".equals(status_code) || "401".equals(status_code)) {
                    // The token is overwritten with "0" before leaving, so MainActivity starts
                    // from the cleared value.
                    SPUtils.setToken("0", mContext);
                    readyGo(MainActivity.class);
                    finish();
                } else {
                    NgoBean ngobean = GsonUtil.fromJson(response, NgoBean.class);
                    // A null bean, null data or empty array leaves the list and adapter untouched,
                    // and no empty-state view is shown.
                    if (ngobean != null && ngobean.getData() != null && !ngobean.getData().isEmpty()) {
                        list.addAll(ngobean.getData());
                        // On the first success the adapter is created and attached. On a later
                        // success, for example after a retry, the new items are appended to list
                        // and the existing adapter is only notified.
                        if (mAdapter == null) {
                            mAdapter = new MyNGOAdapter();
                            lv_ngo_listview.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    //item点击事件
                    lv_ngo_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            // The item's url goes under the "module" key; position indexes list
                            // directly because the adapter draws one row per list element.
                            bundle.putString("module", list.get(position).getUrl());
                            readyGo(WebViewActivity.class, bundle);
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Reads the activity's list directly. getItem returns null and getItemId returns 0, so callers
     * must use list.get(position), as the click handler does.
     */
    class MyNGOAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ListView recycling: a new row is inflated and its child views cached in a ViewHolder
            // tag once, and a row scrolled off screen comes back here with that tag to reuse.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_ngo_list_view, null);
                holder = new ViewHolder();
                holder.iv_ngo_iamge_view = (ImageView) convertView.findViewById(R.id.iv_ngo_iamge_view);
                holder.iv_ngo_jiantou = (ImageView) convertView.findViewById(R.id.iv_ngo_jiantou);
                holder.tv_ngo_title = (TextView) convertView.findViewById(R.id.tv_ngo_title);
                holder.tv_ngo_content = (TextView) convertView.findViewById(R.id.tv_ngo_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_ngo_title.setText(list.get(position).getTitle());
            holder.tv_ngo_content.setText(list.get(position).getSummary());
            // Glide loads the thumbnail asynchronously; when a recycled row gets a new position,
            // the new load targets the same ImageView and replaces the earlier request for it.
            Glide.with(mContext).load(list.get(position).getThumbnail_url()).into(holder.iv_ngo_iamge_view);
            return convertView;
        }
    }

    /**
     * Caches one row's four child views so getView does not repeat findViewById for recycled rows.
     */
    static class ViewHolder {
        ImageView iv_ngo_iamge_view;
        ImageView iv_ngo_jiantou;
        TextView tv_ngo_title;
        TextView tv_ngo_content;
    }

}
