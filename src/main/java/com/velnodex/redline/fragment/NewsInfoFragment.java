/*
 * Shows a paged list of articles filtered by a date range, fetched by POST with the page and a
 * "type" filter value, inside a pull-to-refresh list. The first display, refresh, load-more, retry
 * and a filter change all call initScreenData, which appends each non-empty reply to list_screen
 * and records the current and total page. isRefresh makes the next reply with data replace
 * list_screen instead of adding to it. A second, unfiltered GET loader fills list_dgsb through its
 * own adapter.
 */
package com.velnodex.redline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.velnodex.redline.R;
import com.velnodex.redline.activity.NewsArticleDetailActivity;
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.base.SuperAdapter;
import com.velnodex.redline.bean.DoctorGuideSpecialBean;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NewsInfoFragment extends BaseFragment implements SpringView.OnFreshListener {

    private SpringView sv_guide_recommend;
    private ListView lv_guide_recommend;
    //页码
    private int page = 1;
    //推荐数据
    private List<DoctorGuideSpecialBean.DataBean> list_dgsb = new ArrayList<>();
    //筛选后的数据
    private List<DoctorGuideSpecialBean.DataBean> list_screen = new ArrayList<>();

    /**
     * Shows list_dgsb.
     */
    private MyListViewAdapter adapter;
    /**
     * Shows list_screen. Both adapters are created on the first reply with data, and each creation
     * replaces the ListView's adapter.
     */
    private MyListViewAdapter adapter_screen;
    /**
     * Set by refresh and cleared by an error or by a reply with data. An empty reply leaves it
     * set.
     */
    private boolean isRefresh = false;

    //判断是否为筛选后的数据
    private boolean isScreen = false;
    /**
     * Compared with the result code, not the request code, in onActivityResult.
     */
    private static final int RECOMMEND_CODE = 10086;
    //当前页
    private int current = 0;
    //总页数
    private int total = 0;
    //筛选日期
    private String time = "all";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with the container and false keeps the root's layout parameters without
        // attaching the view twice.
        View view = inflater.inflate(R.layout.fragment_guide_recommend, container, false);
        initView(view);
        // Retry reloads the current page with the current filter.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initScreenData(time);
            }
        });
        showLoading();
        return view;

    }

    private void initView(View view) {
        sv_guide_recommend = (SpringView) view.findViewById(R.id.sv_guide_recommend);
        sv_guide_recommend.setHeader(new AliHeader(mContext, true));
        sv_guide_recommend.setFooter(new AliFooter(mContext, true));
        sv_guide_recommend.setType(SpringView.Type.FOLLOW);
        sv_guide_recommend.setListener(this);
        lv_guide_recommend = (ListView) view.findViewById(R.id.lv_guide_recommend);
        //点击事件
        lv_guide_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions index list_screen, which is what adapter_screen shows. While it is
                // empty, taps do nothing.
                if (list_screen != null && !list_screen.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", list_screen.get(position).id);
                    // The detail screen always gets this fixed title text.
                    bundle.putString("text", "文章详情");
                    readyGo(NewsArticleDetailActivity.class, bundle);
                }

            }
        });
        // The first load uses the default filter "all" and page 1.
        initScreenData(time);

    }

    /**
     * Unfiltered loader that moves its own page counter forward from each reply instead of using
     * current and total.
     */
    private void initData() {
        isScreen = false;
        //默认数据
        OkHttpUtils.get().url(UrlConstant.DOCTOR_GUIDE_LIST + TOKEN).addParams("page", String.valueOf(page))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                showError();
                sv_guide_recommend.onFinishFreshAndLoad();
                //改变状态
                isRefresh = false;
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                hideErrorAndLoading();
                final DoctorGuideSpecialBean dgsb = GsonUtil.fromJson(response, DoctorGuideSpecialBean.class);
                if (dgsb == null || dgsb.data == null || dgsb.data.isEmpty()) {
                    return;
                }
                //如果刷新，数据清空
                if (isRefresh)
                    list_dgsb.clear();
                list_dgsb.addAll(dgsb.data);
                //设置adapter
                if (adapter == null) {
                    adapter = new MyListViewAdapter(list_dgsb);
                    lv_guide_recommend.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                //页码判断
                if (dgsb.meta != null && dgsb.meta.pagination != null) {
                    // Example: current_page 1 of 2 moves page to 2. A reply for the last page
                    // still moves it forward.
                    if (dgsb.meta.pagination.current_page <= dgsb.meta.pagination.total_pages) {
                        page++;
                    } else {
                        ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    }
                }

                //设置不刷新
                sv_guide_recommend.onFinishFreshAndLoad();
                //改变状态
                isRefresh = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the chosen filter and goes back to page 1. The old rows stay until the
        // reply arrives.
        isRefresh = true;
        isScreen = false;
        page = 1;
        initScreenData(time);
    }

    @Override
    public void onLoadmore() {
        // current and total stay 0 until a reply with pagination arrives, so load-more does
        // nothing before that.
        if (current==0&&total==0){
            return;
        }
        // The page after the last one that arrived is requested, so a failed load-more asks for
        // the same page again. For example, at current 2 and total 3, page 3 is requested.
        if (current < total) {
            page = current + 1;
            initScreenData(time);
        } else {
            ToastUtils.toastShow(mContext, "已经没有更多数据了");
            sv_guide_recommend.onFinishFreshAndLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A filter result must carry an Intent whose "data" extra holds the new filter value.
        switch (resultCode) {
            case RECOMMEND_CODE:
                time = data.getStringExtra("data");
                //改变状态
                isScreen = true;
                page = 1;
                // The list is emptied and the adapter notified at once, so no rows from the old
                // filter stay on screen. isRefresh is not needed because nothing is left to
                // replace.
                list_screen.clear();
                if (adapter_screen != null) {
                    adapter_screen.notifyDataSetChanged();
                }
                showLoading();
                initScreenData(time);
                break;
        }
    }

    /**
     * 获取筛选后的数据
     */
    private void initScreenData(String time) {

        // POST carrying the page counter and the filter value. Callers set page before calling.
        OkHttpUtils.post().url(UrlConstant.DOCTOR_GUIDE_SCREEN_TIME + TOKEN).addParams("page", String.valueOf(page))
                .addParams("type", time).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The error page is shown even when rows are already listed.
                showError();
                LogUtils.i("error", e.toString());
                sv_guide_recommend.onFinishFreshAndLoad();
                //改变状态
                isRefresh = false;
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                hideErrorAndLoading();
                final DoctorGuideSpecialBean dgsb = GsonUtil.fromJson(response, DoctorGuideSpecialBean.class);
                // On an empty reply, current, total and isRefresh keep their old values, so
                // load-more asks for the same page again.
                if (dgsb == null || dgsb.data == null || dgsb.data.isEmpty()) {
                    if (list_screen.isEmpty()) {
                        showNoData();
                    }
                } else {
                    //如果刷新，数据清空
                    if (isRefresh)
                        list_screen.clear();
                    list_screen.addAll(dgsb.data);
                    //设置adapter
                    if (adapter_screen == null) {
                        adapter_screen = new MyListViewAdapter(list_screen);
                        lv_guide_recommend.setAdapter(adapter_screen);
                    } else {
                        adapter_screen.notifyDataSetChanged();
                    }

                    //页码判断
                    if (dgsb.meta != null && dgsb.meta.pagination != null) {
                        // Example: a reply for page 2 of 5 sets current to 2 and total to 5, and
                        // the next load-more asks for page 3.
                        current = dgsb.meta.pagination.current_page;
                        total = dgsb.meta.pagination.total_pages;
                    }
                    //改变状态
                    isRefresh = false;
                }
                //设置不刷新
                sv_guide_recommend.onFinishFreshAndLoad();
            }
        });
    }


    /**
     * List adapter over the list passed to the constructor, with one article row per item.
     */
    class MyListViewAdapter extends SuperAdapter<DoctorGuideSpecialBean.DataBean> {
        public MyListViewAdapter(List<DoctorGuideSpecialBean.DataBean> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_guide_special, parent, false);
                holder = new ViewHolder();
                holder.iv_guide_special = (ImageView) convertView.findViewById(R.id.iv_guide_special);
                holder.tv_guide_special_title = (TextView) convertView.findViewById(R.id.tv_guide_special_title);
                holder.tv_guide_special_name = (TextView) convertView.findViewById(R.id.tv_guide_special_name);
                holder.tv_guide_special_times = (TextView) convertView.findViewById(R.id.tv_guide_special_times);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_guide_special_title.setText(list.get(position).title);
            holder.tv_guide_special_times.setText(list.get(position).view_count);
            holder.tv_guide_special_name.setText(list.get(position).author);
            // Glide.with on the fragment ties the image load to the fragment's lifecycle.
            Glide.with(NewsInfoFragment.this).load(list.get(position).cover_url).into(holder.iv_guide_special);


            return convertView;
        }


    }


    /**
     * Keeps the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView iv_guide_special;
        TextView tv_guide_special_title;
        TextView tv_guide_special_name;
        TextView tv_guide_special_times;
    }
}
