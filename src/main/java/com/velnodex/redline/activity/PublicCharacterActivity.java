/*
 * Shows a list of organisations fetched in one POST that carries the user's token. Each row shows
 * a title, a summary and a thumbnail, and tapping a row opens WebViewActivity with that row's url
 * under the key "module". onCreate wires the error view's retry to initData, finds the views and
 * then starts the first load. Each reply is appended to the shared list, which the inner adapter
 * and the row click handler both read by position.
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


public class PublicCharacterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used for the token lookup, row inflation and Glide loads.
     */
    private Context mContext;

    private ListView lv_public_character_listview;
    private MyPublicCharacterAdapter mAdapter;

    /**
     * Backing data shared by the adapter and the row click handler. Nothing in this class clears
     * it, so each non-empty reply is appended after the rows already there.
     */
    private List<NgoBean.DataBean> list = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_character);
        mContext = this;
        // The retry handler calls initData again, which shows the loading view and repeats the
        // whole request.
        initErrorAndLoading(new BaseActivity.OnErrorListener() {
            public void onClick() {
                initData();
            }
        });
        // initView must run before initData, because the response callback uses
        // lv_public_character_listview.
        initView();
        initData();
    }

    private void initView() {
        ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        TextView tv_base_title = (TextView)findViewById(R.id.tv_base_title);
        tv_base_title.setText("公益机构");
        lv_public_character_listview = (ListView)findViewById(R.id.lv_public_character_listview);
    }

    private void initData() {
        showLoading();
        // The request is a POST to HOME_LIST whose only parameter is the token. A network failure
        // shows the error view, and any reply first hides both the error and loading views.
        OkHttpUtils.post().url(HSDUrlConstant.HOME_LIST).addParams("token", SPUtils.getToken(mContext)).build().execute(new StringCallback() {

            public void onError(Call call, Exception e, int id) {
                showError();
            }

            public void onResponse(String response, int id) {
                hideErrorAndLoading();
                // A status_code of "403" or "401" is treated as a rejected login.
                // The stored token becomes "0", the user is sent to MainActivity and this screen
                // closes, so the body is never parsed.
                String status_code = GsonUtil.statusCode(response);
                if("403".equals(status_code) || "401".equals(status_code)) {
                    SPUtils.setToken("0", mContext);
                    readyGo(MainActivity.class);
                    finish();
                } else {
                    NgoBean bean = GsonUtil.fromJson(response, NgoBean.class);
                    // A missing or empty data array leaves the adapter as it is. If the first
                    // reply is empty, no adapter is set and the list view stays blank.
                    if(bean != null && bean.getData() != null && !bean.getData().isEmpty()) {
                        list.addAll(bean.getData());
                        // The adapter is created on the first non-empty reply; later replies only
                        // notify it of the new rows.
                        if(mAdapter == null) {
                            mAdapter = new MyPublicCharacterAdapter();
                            lv_public_character_listview.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    // The listener is set on every reply that is not an auth rejection, even one
                    // with no rows. Position indexes the list directly, so tapping row 0 opens
                    // list.get(0).getUrl().
                    lv_public_character_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("module", list.get(position).getUrl());
                            readyGo(WebViewActivity.class, bundle);
                        }
                    });
                }

            }
        });
    }

    /**
     * Only the back button is handled, and it goes through onBackPressed.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ib_back:
                onBackPressed();
            default:
        }
    }

    /**
     * Keeps the row's child views, found once per inflated row and stored as the row's tag, so
     * recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView iv_gongyi_iamge_view;
        ImageView iv_gongyi_jiantou;
        TextView tv_gongyi_title;
        TextView tv_gongyi_content;

    }

    /**
     * Reads list directly. getItem returns null and getItemId returns 0, so callers must use the
     * position to index the list.
     */
    class MyPublicCharacterAdapter extends BaseAdapter {
        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when the ListView offers no recycled view to reuse.
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_public_character, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_gongyi_iamge_view = (ImageView)convertView.findViewById(R.id.iv_gongyi_iamge_view);
                viewHolder.iv_gongyi_jiantou = (ImageView)convertView.findViewById(R.id.iv_gongyi_jiantou);
                viewHolder.tv_gongyi_title = (TextView)convertView.findViewById(R.id.tv_gongyi_title);
                viewHolder.tv_gongyi_content = (TextView)convertView.findViewById(R.id.tv_gongyi_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Title and summary are rebound on every call, because a recycled row still holds the
            // text of its previous position.
            viewHolder.tv_gongyi_title.setText(list.get(position).getTitle());
            viewHolder.tv_gongyi_content.setText(list.get(position).getSummary());
            // Glide is given mContext, so the thumbnail load is tied to this activity.
            Glide.with(mContext).load(list.get(position).getThumbnail_url()).into(viewHolder.iv_gongyi_iamge_view);
            return convertView;
        }
    }
}
