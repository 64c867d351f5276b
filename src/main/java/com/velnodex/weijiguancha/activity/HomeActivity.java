package com.velnodex.weijiguancha.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnodex.redline.R;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.activity.MyVideoCenterActivity;
import com.velnodex.redline.activity.WebViewActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.CollectionList;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观察模块首页: 观察视频列表, 点击用网页打开视频; 标题栏右边进入我的视频
 */
public class HomeActivity extends BaseActivity {

    private ListView lv_home;
    private HomeAdapter adapter;
    private List<CollectionList.CollectionInfo> dataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initTitle("观察", "我的视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(MyVideoCenterActivity.class);
            }
        });
        lv_home = (ListView) findViewById(R.id.lv_home);
        adapter = new HomeAdapter();
        lv_home.setAdapter(adapter);
        lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("module", dataList.get(position).url);
                readyGo(WebViewActivity.class, bundle);
            }
        });
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                showLoading();
                initData();
            }
        });
        showLoading();
        initData();
    }

    private void initData() {
        OkHttpUtils.get().url(HSDUrlConstant.OBSERVATION_ARTICLE_LIST)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("观察", e.toString());
                        showError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        String status_code = null;
                        try {
                            status_code = new JSONObject(response).optString("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //token 失效
                        if ("403".equals(status_code)) {
                            SPUtils.setToken("0", mContext);
                            readyGo(MainActivity.class);
                            finish();
                            return;
                        }
                        CollectionList info = GsonUtil.fromJson(response, CollectionList.class);
                        dataList.clear();
                        if (info != null && info.data != null) {
                            dataList.addAll(info.data);
                        }
                        if (dataList.size() == 0) {
                            showNoData();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    class Holder {
        ImageView iv_item_home;
        TextView tv_item_home_title, tv_item_home_duration, tv_item_home_count;
    }

    class HomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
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
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(HomeActivity.this, R.layout.item_home, null);
                holder.iv_item_home = (ImageView) convertView.findViewById(R.id.iv_item_home);
                holder.tv_item_home_title = (TextView) convertView.findViewById(R.id.tv_item_home_title);
                holder.tv_item_home_duration = (TextView) convertView.findViewById(R.id.tv_item_home_duration);
                holder.tv_item_home_count = (TextView) convertView.findViewById(R.id.tv_item_home_count);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CollectionList.CollectionInfo info = dataList.get(position);
            holder.tv_item_home_title.setText(info.title);
            holder.tv_item_home_duration.setText(info.duration);
            holder.tv_item_home_count.setText("浏览了" + info.browse_count + "次");
            Glide.with(mContext).load(info.thumbnail).into(holder.iv_item_home);
            return convertView;
        }
    }
}
