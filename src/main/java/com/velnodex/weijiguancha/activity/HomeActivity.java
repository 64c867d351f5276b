/*
 * Observation home screen listing videos page by page. onCreate wires the title bar, the list,
 * SpringView's refresh and load-more callbacks and the error view, then shows loading and calls
 * initData. initData requests page `page` with the stored token. The response clears or appends
 * dataList depending on isLoadMore, advances page and records totalPage. A "403" status sets the
 * stored token to "0" and goes to MainActivity. HomeAdapter renders dataList and reuses row views
 * through Holder.
 */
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
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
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
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;


/**
 * 观察模块首页: 观察视频列表, 下拉刷新, 上拉加载下一页; 点击用网页打开视频; 标题栏右边进入我的视频
 */
public class HomeActivity extends BaseActivity {

    private SpringView sv_home;
    private ListView lv_home;
    private HomeAdapter adapter;
    /**
     * Backs the adapter; an item's index here equals its list row position.
     */
    private List<CollectionList.CollectionInfo> dataList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it advances only after a response with data.
     */
    private int page = 1;
    /**
     * Total page count from the last response's pagination; it stays at its previous value when
     * meta is absent.
     */
    private int totalPage = 1;
    /**
     * True only while a load-more request is in flight, so its response appends instead of
     * replacing.
     */
    private boolean isLoadMore = false;
    /**
     * True until a response carries data; until then a network error shows the full error view.
     */
    private boolean isFirst = true;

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
                // The item's url is passed to WebViewActivity under the key "module".
                bundle.putString("module", dataList.get(position).url);
                readyGo(WebViewActivity.class, bundle);
            }
        });
        sv_home = (SpringView) findViewById(R.id.sv_home);
        sv_home.setHeader(new AliHeader(this, true));
        sv_home.setFooter(new AliFooter(this, true));
        sv_home.setType(SpringView.Type.FOLLOW);
        sv_home.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page; isLoadMore is still false, so the response replaces
                // the list.
                page = 1;
                initData();
            }

            @Override
            public void onLoadmore() {
                // page already names the next page, so after page 3 of 3 it is 4 and the toast is
                // shown instead of a request.
                if (page <= totalPage) {
                    isLoadMore = true;
                    initData();
                } else {
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    // No request is made, so the footer is closed here.
                    sv_home.onFinishFreshAndLoad();
                }
            }
        });
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                // Retry from the error view repeats the current page request.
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
                .addParams("page", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("观察", e.toString());
                        // Reset so a later refresh replaces the list instead of appending.
                        isLoadMore = false;
                        sv_home.onFinishFreshAndLoad();
                        // After the first successful load, a failure only stops the spinner and
                        // keeps the shown items.
                        if (isFirst) {
                            showError();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        String status_code = GsonUtil.statusCode(response);
                        //token 失效
                        if ("403".equals(status_code)) {
                            SPUtils.setToken("0", mContext);
                            readyGo(MainActivity.class);
                            finish();
                            return;
                        }
                        // null when the body does not map to CollectionList.
                        CollectionList info = GsonUtil.fromJson(response, CollectionList.class);
                        // Cleared before the null check, so a refresh with an unparseable body
                        // empties the list and shows no data.
                        if (!isLoadMore) {
                            dataList.clear();
                        }
                        if (info != null && info.data != null) {
                            isFirst = false;
                            if (info.meta != null && info.meta.pagination != null) {
                                totalPage = info.meta.pagination.total_pages;
                            }
                            // Moves to the next page only after data arrives, so 1 becomes 2 after
                            // the first page.
                            page++;
                            dataList.addAll(info.data);
                        }
                        // The no-data view is shown whenever the list is empty after a response.
                        if (dataList.size() == 0) {
                            showNoData();
                        }
                        adapter.notifyDataSetChanged();
                        sv_home.onFinishFreshAndLoad();
                        isLoadMore = false;
                    }
                });
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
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
            // getItem returns null and getItemId returns 0; the item click reads dataList directly
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A row is inflated only when there is no recycled view to reuse.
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
            // Glide binds the load to the ImageView, so a recycled row's earlier load is replaced
            // by this one.
            Glide.with(mContext).load(info.thumbnail).into(holder.iv_item_home);
            return convertView;
        }
    }
}
