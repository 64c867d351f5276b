/*
 * Shows a paged list of news items for one category id taken from the fragment arguments, fetched
 * from the news list endpoint with the stored token. The first load starts when the fragment
 * becomes visible to the user. Pull-down resets the page to 1 and sets a flag so the next response
 * with data replaces the list; pull-up asks for the next page until the page counter passes the
 * page total. Each response is parsed with Gson and appended to the shared list that the inner
 * adapter reads, and the adapter picks one of four row layouts from each item's cover type.
 * Tapping a row opens the detail screen.
 */
package com.velnodex.redline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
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
import com.velnodex.redline.activity.NewsActivity;
import com.velnodex.redline.activity.NewsDetailActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.bean.NewsList;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NewsFragment extends BaseFragment {

    /**
     * Root view inflated once in initView and returned from onCreateView.
     */
    private View view;
    private SpringView sv_news;
    private ListView lv_news;
    private NewsAdapter newsAdapter;
    /**
     * Rows shared by the network callbacks, the adapter and the click handler. It grows by one
     * page per successful response and is cleared only when a refresh response brings data, so it
     * outlives a recreated view.
     */
    private List<NewsList.DataBean> list = new ArrayList<>();
    private NewsActivity mContext;
    /**
     * Category id sent as the "id" parameter. It is set in setUserVisibleHint, so the retry button
     * and the pull handlers send whatever was last read there.
     */
    private String id;
    /**
     * Next page to request. It only goes up, by one per successful response, until a refresh sets
     * it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Page total from the last response with data. Starting at 1 means that before any data
     * arrives a load-more asks for page 1.
     */
    private int totalPage = 1;
    private String text;
    /**
     * Set by pull-down and cleared only by the response that replaces the list.
     */
    private boolean onRefresh = false;
    /**
     * True until the first successful response. Until then failures show the error page and a new
     * view shows the loading page.
     */
    private boolean isFirst = true;
    /**
     * Stops a second first-load request from starting when the fragment is shown again before the
     * first one answers.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The host activity must be a NewsActivity, or this cast throws ClassCastException. It is
        // used as the Context for toasts, row inflation and Glide.
        mContext = (NewsActivity) getActivity();
        initView(inflater);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            id = getArguments().getString("id");
            // The id is re-read on every show, but a request starts only until the first response
            // succeeds, and not while one is pending. Later loads come only from refresh, load-more
            // or the retry button.
            if (isFirst && !isLoading) {
                isLoading = true;
                initData();
            }

        }
    }

    private void initData() {
        // GET with token, id and page. Every later step depends on which page this sends, so
        // pageIndex must be set correctly before each call.
        OkHttpUtils.get().url(HSDUrlConstant.NEWS_LIST).addParams("token", SPUtils.getToken(RedApplication.getApplication().getApplicationContext())).addParams("id", id).addParams("page", pageIndex + "").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                isLoading = false;
                // Once data has been shown, a failure keeps the current rows and shows no error
                // page.
                if (isFirst) {
                    showError();
                }
                // The header and footer animations are ended on failure too. The refresh flag
                // stays set, so the page 1 that does arrive clears the list first.
                sv_news.onFinishFreshAndLoad();
            }

            @Override
            public void onResponse(String response, int id) {
                isFirst = false;
                isLoading = false;
                hideErrorAndLoading();
                sv_news.onFinishFreshAndLoad();
                NewsList newsList = GsonUtil.fromJson(response, NewsList.class);
                // An empty or unparsable reply returns before pageIndex and totalPage change, so
                // the next load-more asks for the same page again. The no-data page appears only
                // when nothing is listed yet.
                if (newsList == null || newsList.data == null || newsList.data.isEmpty()) {
                    if (list.isEmpty()) {
                        //数据为空，展示空数据页面
                        showNoData();
                    }
                    return;
                }
                if (onRefresh) {
                    list.clear();
                    onRefresh = false;
                }
                list.addAll(newsList.data);
                newsAdapter.notifyDataSetChanged();
                // The total is stored before the check below, so onLoadmore compares against the
                // latest value.
                totalPage = newsList.meta.pagination.total_pages;
                // Example: current_page 2 and total_pages 3 make pageIndex 3. Current_page 3 of 3
                // makes it 4, so the next load-more finds 4 > 3, shows a toast and sends no
                // request. The toast branch here runs only when the server reports a current page
                // past the total.
                if (newsList.meta.pagination.current_page <= newsList.meta.pagination.total_pages) {
                    pageIndex++;
                    return;
                } else {
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                }

            }
        });
    }

    private void initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_news, null);

        // Retry calls initData with the current id and page. Unlike the first load, it does not
        // set isLoading.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });

        sv_news = (SpringView) view.findViewById(R.id.sv_news);
        lv_news = (ListView) view.findViewById(R.id.lv_news);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click position indexes straight into list, which is the same list the
                // adapter counts.
                bundle.putString("id", list.get(position).id);
                // The text field is read when the row is tapped, so it does not matter that it is
                // assigned further down in initView.
                bundle.putString("text", text);
                readyGo(NewsDetailActivity.class, bundle);
            }
        });
        sv_news.setHeader(new AliHeader(mContext, true));
        sv_news.setFooter(new AliFooter(mContext, true));
        sv_news.setType(SpringView.Type.FOLLOW);
        sv_news.setListener(new SpringView.OnFreshListener() {

            @Override
            public void onRefresh() {
                // The old rows stay on screen while the request runs and are cleared only when
                // page 1 arrives with data.
                onRefresh = true;
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadmore() {
                // Past the last page no request is made.
                if (pageIndex <= totalPage) {
                    initData();
                } else {
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    sv_news.onFinishFreshAndLoad();
                }
            }
        });
        // Title text from the arguments, passed on unchanged to the detail screen.
        text = getArguments().getString("text");
        newsAdapter = new NewsAdapter();
        lv_news.setAdapter(newsAdapter);
        // After a successful load, a recreated view skips the loading page and sends no request.
        // The new adapter shows the rows that are still in list.
        if (isFirst) {
            showLoading();
        }
    }

    /**
     * Adapter that reads the fragment's list directly, so each change to list must be followed by
     * notifyDataSetChanged.
     */
    class NewsAdapter extends BaseAdapter {

        /**
         * 小图标题
         */
        final int TYPE_1 = 0;
        /**
         * 无图标题
         */
        final int TYPE_2 = 1;
        /**
         * 大图标题
         */
        final int TYPE_3 = 2;
        /**
         * 多图标题
         */
        final int TYPE_4 = 3;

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

        /**
         * Maps cover_type to a row layout. Calling equals on the literal handles a null
         * cover_type, and null or any unknown value falls back to the text-only layout.
         */
        @Override
        public int getItemViewType(int position) {
            LogUtils.i("测试", list.get(position).cover_url_list.size() + "");
            if ("small".equals(list.get(position).cover_type)) {
                return TYPE_1;
            } else if ("none".equals(list.get(position).cover_type)) {
                return TYPE_2;
            } else if ("large".equals(list.get(position).cover_type)) {
                return TYPE_3;
            } else if ("multi".equals(list.get(position).cover_type)) {
                return TYPE_4;
            } else {
                return TYPE_2;
            }
        }

        /**
         * ListView requires every value returned by getItemViewType to lie between 0 and this
         * count minus one. The four constants are 0 to 3.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder1 holder1 = null;
            Holder2 holder2 = null;
            Holder3 holder3 = null;
            Holder4 holder4 = null;

            int type = getItemViewType(position);

            // ListView hands back only a recycled view of the same view type, so the tag cast
            // below always matches the holder class that created the view.
            if (null == convertView) {
                switch (type) {
                    case TYPE_1:
                        holder1 = new Holder1();
                        convertView = View.inflate(mContext, R.layout.item_news, null);
                        convertView.setTag(holder1);
                        holder1.iv_item_news = (ImageView) convertView.findViewById(R.id.iv_item_news);
                        holder1.tv_item_news_look = (TextView) convertView.findViewById(R.id.tv_item_news_look);
                        holder1.tv_item_news_timeago = (TextView) convertView.findViewById(R.id.tv_item_news_timeago);
                        holder1.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);

                        break;
                    case TYPE_2:
                        holder2 = new Holder2();
                        convertView = View.inflate(mContext, R.layout.item_news2, null);
                        convertView.setTag(holder2);
                        holder2.tv_item_news_look = (TextView) convertView.findViewById(R.id.tv_item_news_look);
                        holder2.tv_item_news_timeago = (TextView) convertView.findViewById(R.id.tv_item_news_timeago);
                        holder2.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);

                        break;
                    case TYPE_3:
                        holder3 = new Holder3();
                        convertView = View.inflate(mContext, R.layout.item_news3, null);
                        convertView.setTag(holder3);
                        holder3.iv_item_news = (ImageView) convertView.findViewById(R.id.iv_item_news);
                        holder3.tv_item_news_look = (TextView) convertView.findViewById(R.id.tv_item_news_look);
                        holder3.tv_item_news_timeago = (TextView) convertView.findViewById(R.id.tv_item_news_timeago);
                        holder3.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);

                        break;
                    case TYPE_4:
                        holder4 = new Holder4();
                        convertView = View.inflate(mContext, R.layout.item_news4, null);
                        convertView.setTag(holder4);
                        holder4.iv_item_news = (ImageView) convertView.findViewById(R.id.iv_item_news);
                        holder4.iv_item_news2 = (ImageView) convertView.findViewById(R.id.iv_item_news2);
                        holder4.iv_item_news3 = (ImageView) convertView.findViewById(R.id.iv_item_news3);
                        holder4.tv_item_news_look = (TextView) convertView.findViewById(R.id.tv_item_news_look);
                        holder4.tv_item_news_timeago = (TextView) convertView.findViewById(R.id.tv_item_news_timeago);
                        holder4.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);

                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder1 = (Holder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (Holder2) convertView.getTag();
                        break;
                    case TYPE_3:
                        holder3 = (Holder3) convertView.getTag();
                        break;
                    case TYPE_4:
                        holder4 = (Holder4) convertView.getTag();
                        break;
                }
            }
            // Binding runs for both new and recycled rows, so every field is set again each time
            // and a recycled row shows no stale data.
            switch (type) {
                case TYPE_1:
                    Glide.with(mContext).load(list.get(position).cover_url).placeholder(R.drawable.i_right).into(holder1.iv_item_news);
                    holder1.tv_item_news_title.setText(list.get(position).title);
                    // The view count is shown with the 浏览 suffix appended.
                    holder1.tv_item_news_look.setText(list.get(position).view_count + "浏览");
                    holder1.tv_item_news_timeago.setText(list.get(position).human_date);
                    break;
                case TYPE_2:
                    holder2.tv_item_news_title.setText(list.get(position).title);
                    holder2.tv_item_news_look.setText(list.get(position).view_count + "浏览");
                    holder2.tv_item_news_timeago.setText(list.get(position).human_date);
                    break;
                case TYPE_3:
                    // Large covers get a different placeholder from small ones.
                    Glide.with(mContext).load(list.get(position).cover_url).placeholder(R.drawable.zhanweitu).into(holder3.iv_item_news);
                    holder3.tv_item_news_title.setText(list.get(position).title);
                    holder3.tv_item_news_look.setText(list.get(position).view_count + "浏览");
                    holder3.tv_item_news_timeago.setText(list.get(position).human_date);
                    break;
                case TYPE_4:
                    // Multi-image rows read indexes 0, 1 and 2 of cover_url_list, so such items
                    // must carry at least three URLs.
                    Glide.with(mContext).load(list.get(position).cover_url_list.get(0)).placeholder(R.drawable.i_more).into(holder4.iv_item_news);
                    Glide.with(mContext).load(list.get(position).cover_url_list.get(1)).placeholder(R.drawable.i_more).into(holder4.iv_item_news2);
                    Glide.with(mContext).load(list.get(position).cover_url_list.get(2)).placeholder(R.drawable.i_more).into(holder4.iv_item_news3);
                    holder4.tv_item_news_title.setText(list.get(position).title);
                    holder4.tv_item_news_look.setText(list.get(position).view_count + "浏览");
                    holder4.tv_item_news_timeago.setText(list.get(position).human_date);
                    break;
            }
            return convertView;
        }

        /**
         * Holders keep the findViewById results for each layout, so recycled rows skip the
         * lookups.
         */
        class Holder1 {
            ImageView iv_item_news;
            TextView tv_item_news_title;
            TextView tv_item_news_look;
            TextView tv_item_news_timeago;
        }

        class Holder2 {
            TextView tv_item_news_title;
            TextView tv_item_news_look;
            TextView tv_item_news_timeago;
        }

        class Holder3 {
            ImageView iv_item_news;
            TextView tv_item_news_title;
            TextView tv_item_news_look;
            TextView tv_item_news_timeago;
        }

        class Holder4 {
            ImageView iv_item_news;
            ImageView iv_item_news2;
            ImageView iv_item_news3;
            TextView tv_item_news_title;
            TextView tv_item_news_look;
            TextView tv_item_news_timeago;
        }
    }

}
