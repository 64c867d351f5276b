package com.velnodex.redline.activity;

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
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.PublicHealthBean;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心脑视频列表: 标题来自 "title", 下拉刷新、上拉加载, 点击进入 PublicHealthDetailActivity 播放
 */
public class ShipingActivity extends BaseActivity {

    private SpringView sv_shiping;
    private ListView lv_shiping;
    private ShipingAdapter adapter;
    private List<PublicHealthBean.DataBean> dataBeanList = new ArrayList<>();
    private int page = 1;
    private int totalPage = 1;
    private boolean isLoadMore = false;
    private boolean isFirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiping);
        initTitle(getIntent().getStringExtra("title"), "", null);
        initView();
        adapter = new ShipingAdapter();
        lv_shiping.setAdapter(adapter);
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        if (isFirst) {
            showLoading();
        }
        initData();
    }

    private void initData() {
        OkHttpUtils.get().url(UrlConstant.XIN_NAO_LIE_BIAO)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("心脑", e.toString());
                        sv_shiping.onFinishFreshAndLoad();
                        if (isFirst) {
                            showError();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        sv_shiping.onFinishFreshAndLoad();
                        String status_code = null;
                        try {
                            status_code = new JSONObject(response).optString("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("403".equals(status_code) || "401".equals(status_code)) {
                            SPUtils.setToken("0", mContext);
                            readyGo(MainActivity.class);
                            finish();
                            return;
                        }
                        isFirst = false;
                        PublicHealthBean bean = GsonUtil.fromJson(response, PublicHealthBean.class);
                        if (bean == null || bean.getData() == null) {
                            if (dataBeanList.size() == 0) {
                                showNoData();
                            }
                            isLoadMore = false;
                            return;
                        }
                        totalPage = bean.getMeta().getPagination().getTotal_pages();
                        page++;
                        if (!isLoadMore) {
                            dataBeanList.clear();
                        }
                        dataBeanList.addAll(bean.getData());
                        if (dataBeanList.size() == 0) {
                            showNoData();
                        }
                        adapter.notifyDataSetChanged();
                        if (isLoadMore) {
                            isLoadMore = false;
                        } else {
                            lv_shiping.setSelection(0);
                            sv_shiping.scrollTo(0, 0);
                        }
                    }
                });
    }

    private void initView() {
        lv_shiping = (ListView) findViewById(R.id.lv_shiping);
        lv_shiping.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id", dataBeanList.get(position).getId() + "");
                readyGo(PublicHealthDetailActivity.class, bundle);
            }
        });
        sv_shiping = (SpringView) findViewById(R.id.sv_shiping);
        sv_shiping.setHeader(new AliHeader(this, true));
        sv_shiping.setFooter(new AliFooter(this, true));
        sv_shiping.setType(SpringView.Type.FOLLOW);
        sv_shiping.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initData();
            }

            @Override
            public void onLoadmore() {
                if (page <= totalPage) {
                    isLoadMore = true;
                    initData();
                } else {
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    sv_shiping.onFinishFreshAndLoad();
                }
            }
        });
    }

    class Holder {
        TextView tv_item_news_title, tv_item_news_look, tv_item_news_timeago;
        ImageView iv_item_news;
    }

    class ShipingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataBeanList.size();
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
                convertView = View.inflate(ShipingActivity.this, R.layout.item_health, null);
                holder.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);
                holder.iv_item_news = (ImageView) convertView.findViewById(R.id.iv_item_news);
                holder.tv_item_news_look = (TextView) convertView.findViewById(R.id.tv_item_news_look);
                holder.tv_item_news_timeago = (TextView) convertView.findViewById(R.id.tv_item_news_timeago);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_item_news_title.setText(dataBeanList.get(position).getTitle());
            holder.tv_item_news_look.setText("浏览了" + dataBeanList.get(position).getView_count() + "次");
            holder.tv_item_news_timeago.setText(dataBeanList.get(position).getHuman_date());
            Glide.with(mContext).load(dataBeanList.get(position).getCover_url()).into(holder.iv_item_news);
            return convertView;
        }
    }
}
