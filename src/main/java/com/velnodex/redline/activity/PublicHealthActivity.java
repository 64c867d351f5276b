/*
 * Shows a paged list of public health items with pull-to-refresh and load-more through a
 * SpringView. Each request is a GET to the url from getListUrl, which a subclass may override, and
 * it carries the token, the page number and the "id" extra. page holds the next page to request:
 * each usable reply increments it and stores the total page count, refresh resets it to 1, and
 * load-more asks for another page only while page is at most totalPage. isLoadMore decides whether
 * a reply appends rows or replaces the list, and isFirst limits the full-screen loading and error
 * views to the initial load. Tapping a row opens PublicHealthDetailActivity with that row's id.
 */
package com.velnodex.redline.activity;

import android.content.Context;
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
import com.velnodex.redline.api.HSDUrlConstant;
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


public class PublicHealthActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ib_back, iv_medicine_used_del;
    private SpringView sv_health;
    private ListView lv_health;
    private Context mContext;
    private HealthAdapter adapter;
    /**
     * url is resolved once in onCreate. id comes from the "id" intent extra and is sent with every
     * page request.
     */
    private String url = "", id;
    private List<PublicHealthBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * The next page number to request. It starts at 1 and goes up after each usable reply, so
     * after page 1 arrives it is 2.
     */
    private int page = 1;
    /**
     * Taken from the pagination's total_pages. Its starting value of 1 still lets a load-more ask
     * for page 1.
     */
    private int totalPage = 1;
    /**
     * True only while a load-more request for a page after the first is pending. It decides whether
     * a response appends rows or replaces the list.
     */
    private boolean isLoadMore = false;
    /**
     * Stays true until the first reply that is not an auth rejection. While it is true, a network
     * failure shows the full-screen error view; after that, a failure only stops the spring
     * animation.
     */
    private boolean isFirst =true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_health);
        mContext = this;
        initView();
        // The adapter is attached before any data arrives, so each reply only needs
        // notifyDataSetChanged.
        adapter = new HealthAdapter();
        lv_health.setAdapter(adapter);
        id = getIntent().getStringExtra("id");
        url = HSDUrlConstant.PUB_HEAL;
        // Passes PUB_HEAL through the overridable hook; the default implementation returns it
        // unchanged.
        url = getListUrl(url);
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();

            }
        });
        // Only the initial load uses the full-screen loading view; refresh and load-more rely on
        // the SpringView header and footer.
        if (isFirst) {
            showLoading();
        }
        initData();
    }

    private void initData() {
        LogUtils.i("公卫", url + "------" + id + "id --");
        // page is sent as a decimal string, along with the token and the id extra.
        OkHttpUtils.get().url(url)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", page + "")
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Clearing the flag keeps a later refresh from being taken as an append,
                        // and onFinishFreshAndLoad closes the header or footer.
                        isLoadMore = false;
                        sv_health.onFinishFreshAndLoad();
                        if (isFirst) {
                            showError();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        String status_code = GsonUtil.statusCode(response);
                        if ("403".equals(status_code) || "401".equals(status_code)) {
                            SPUtils.setToken("0", mContext);
                            readyGo(MainActivity.class);
                            finish();
                        } else {
                            // From this point a failed request no longer shows the full-screen
                            // error view.
                            isFirst = false;
                            PublicHealthBean bean = GsonUtil.fromJson(response, PublicHealthBean.class);
                            // A reply without a page, such as a server error, lists nothing.
                            if (bean == null || bean.getMeta() == null || bean.getData() == null) {
                                isLoadMore = false;
                                sv_health.onFinishFreshAndLoad();
                                if (dataBeanList.size() == 0) {
                                    showError();
                                }
                                return;
                            }
                            // Example: a reply to page 1 with total_pages 3 sets totalPage to 3
                            // and page to 2. Load-more then fetches pages 2 and 3, after which
                            // page is 4, which is greater than 3.
                            totalPage = bean.getMeta().getPagination().getTotal_pages();
                            page++;
                            // For the initial load or a refresh, the old rows are dropped and the
                            // list jumps back to the top before the new rows are added.
                            if (!isLoadMore) {
                                dataBeanList.clear();
                                lv_health.setSelection(0);
                                sv_health.scrollTo(0, 0);
                            }
                            dataBeanList.addAll(bean.getData());
                            // The no-data view appears only when the combined list is empty, not
                            // when a later page adds nothing.
                            if (dataBeanList.size() == 0) {
                                showNoData();
                            }
                            adapter.notifyDataSetChanged();
                            sv_health.onFinishFreshAndLoad();
                            if (isLoadMore) {
                                isLoadMore = false;
                            } else {
                                // The list scrolls to the top again after notifyDataSetChanged, so
                                // replaced content starts at the first row.
                                lv_health.setSelection(0);
                                sv_health.scrollTo(0, 0);
                            }
                        }
                    }
                });
    }

    private void initView() {
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        lv_health = (ListView) findViewById(R.id.lv_health);
        // Position indexes dataBeanList, and the numeric id is turned into a string for the detail
        // screen's "id" extra.
        lv_health.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id", dataBeanList.get(position).getId() + "");
                readyGo(PublicHealthDetailActivity.class, bundle);
            }
        });
        sv_health = (SpringView) findViewById(R.id.sv_health);
        // The header drives pull-to-refresh and the footer drives load-more; FOLLOW makes them
        // move with the content.
        sv_health.setHeader(new AliHeader(this, true));
        sv_health.setFooter(new AliFooter(this, true));
        sv_health.setType(SpringView.Type.FOLLOW);
        sv_health.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // isLoadMore stays false, so the reply to page 1 replaces the list.
                page = 1;
                initData();
            }

            @Override
            public void onLoadmore() {
                // Example: with totalPage 3 and page 4, the user gets the no-more-data toast and
                // the footer closes without a request.
                if (page <= totalPage) {
                    // After a failed refresh page is 1 again, and that page replaces the list.
                    isLoadMore = page > 1;
                    initData();
                } else {
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    sv_health.onFinishFreshAndLoad();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The back button finishes the screen directly instead of calling onBackPressed.
                finish();
                break;
        }
    }


    /**
     * Keeps the row's child views, stored as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class Holder {

        TextView tv_item_news_title, tv_item_news_look, tv_item_news_timeago;
        ImageView iv_item_news;

    }

    /**
     * Reads dataBeanList directly. getItem returns null and getItemId returns 0, so row lookups go
     * through the position.
     */
    class HealthAdapter extends BaseAdapter {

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
                convertView = View.inflate(PublicHealthActivity.this, R.layout.item_health, null);
                holder.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);
                holder.iv_item_news = (ImageView) convertView.findViewById(R.id.iv_item_news);
                holder.tv_item_news_look = (TextView) convertView.findViewById(R.id.tv_item_news_look);
                holder.tv_item_news_timeago = (TextView) convertView.findViewById(R.id.tv_item_news_timeago);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_item_news_title.setText(dataBeanList.get(position).getTitle());
            // The raw view_count is placed between fixed text, so a count of 12 shows as that text
            // around 12.
            holder.tv_item_news_look.setText("浏览了" + dataBeanList.get(position).getView_count() + "次");
            holder.tv_item_news_timeago.setText(dataBeanList.get(position).getHuman_date());
            // Glide loads the cover url into the row image, replacing the image of any recycled
            // row.
            Glide.with(mContext).load(dataBeanList.get(position).getCover_url()).into(holder.iv_item_news);
            return convertView;
        }
    }

    /**列表地址, 子类可换成别的列表*/
    protected String getListUrl(String url) {
        return url;
    }
}
