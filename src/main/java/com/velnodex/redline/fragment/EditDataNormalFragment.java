/*
 * Profile-editing screen that loads the signed-in user's profile with a token-authenticated GET,
 * shows it in tappable rows, and posts the edited values back. Name and organization are edited in
 * one shared inline text panel, and `status` records which row that panel belongs to. The title
 * bar buttons read `status`: they either close the panel or leave and submit the form. Sex,
 * province, city and district are chosen from a popup list, and `popint` holds the highlighted
 * row. The province, city and district lists are fetched from the server, each request needing the
 * level above it.
 */
package com.velnodex.redline.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.EditDataActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.bean.MineInfo;
import com.velnodex.redline.utils.DensityUtil;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every row and the clear icon share this class as their click listener, and onClick tells them
 * apart by view id.
 */
public class EditDataNormalFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rl_register_identity_choice;//姓名
    private RelativeLayout rl_register_sex;//性别
    private RelativeLayout rl_register_provence;//省份
    private RelativeLayout rl_register_city;//城市
    private RelativeLayout rl_register_part;//地区
    private RelativeLayout rl_register_detail;//详细地址

    /**
     * The one input inside ll_register_et, shared by the name and organization edits; its text
     * reaches a row only when clickRight commits it.
     */
    private TextView et_detial;
    private TextView tv_register_identity_choice;//姓名
    private TextView tv_register_sex;//性别
    private TextView tv_register_provence;//省份
    private TextView tv_register_city;//城市
    private TextView tv_register_part;//地区
    private TextView tv_register_detail;//详细地址

    /**
     * Clears et_detial; it is made visible only when an edit opens on a row that already has text.
     */
    private ImageView iv_medicine_used_del;
    private LinearLayout ll_register_et;
    /**
     * Holds the host cast to EditDataActivity in onCreateView, so a different host activity fails
     * there with ClassCastException.
     */
    private BaseActivity activity;
    private View view;
    private int status = 0;// 1为姓名2为医院名称，区分二次编辑dialog中唯一变量，默认为0
    /**
     * Starts as "" and takes the province and city loaded from the server, so re-picking those
     * keeps city and district.
     */
    private String old_province = ""; // 临时变量记录所选省份
    private String old_city = "";
    /**
     * Filled from the profile's username and sent back as the username parameter; it stays "" if
     * the load fails or returns no username.
     */
    private String phone = "";

    /**
     * Index of the highlighted row in the open popup. It is reset to 0 whenever a popup opens, so
     * the popup starts on row 0 unless its current text matches an entry.
     */
    private int popint = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_edit_data_normal, null);
        activity = (EditDataActivity) getActivity();
        // The first listener runs clickRight and the second runs clickLeft, so swapping the
        // arguments would swap submit and back.
        activity.initTitle("我的资料", "完成"
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRight();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickLeft();
                    }
                }
        );
        rl_register_identity_choice = (RelativeLayout) view.findViewById(R.id.rl_register_identity_choice);
        rl_register_identity_choice.setOnClickListener(this);
        tv_register_identity_choice = (TextView) view.findViewById(R.id.tv_register_identity_choice);
        rl_register_sex = (RelativeLayout) view.findViewById(R.id.rl_register_sex);
        rl_register_sex.setOnClickListener(this);
        tv_register_sex = (TextView) view.findViewById(R.id.tv_register_sex);
        rl_register_provence = (RelativeLayout) view.findViewById(R.id.rl_register_provence);
        rl_register_provence.setOnClickListener(this);
        tv_register_provence = (TextView) view.findViewById(R.id.tv_register_provence);
        rl_register_city = (RelativeLayout) view.findViewById(R.id.rl_register_city);
        rl_register_city.setOnClickListener(this);
        tv_register_city = (TextView) view.findViewById(R.id.tv_register_city);
        rl_register_part = (RelativeLayout) view.findViewById(R.id.rl_register_part);
        rl_register_part.setOnClickListener(this);
        tv_register_part = (TextView) view.findViewById(R.id.tv_register_part);
        rl_register_detail = (RelativeLayout) view.findViewById(R.id.rl_register_detail);
        rl_register_detail.setOnClickListener(this);
        tv_register_detail = (TextView) view.findViewById(R.id.tv_register_detail);

        iv_medicine_used_del = (ImageView) view.findViewById(R.id.iv_medicine_used_del);
        iv_medicine_used_del.setOnClickListener(this);
        et_detial = (TextView) view.findViewById(R.id.et_detial);
        ll_register_et = (LinearLayout) view.findViewById(R.id.ll_register_et);
        // 拦截点击，避免穿透到下层
        ll_register_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Runs only after every view is bound, because its callbacks write straight into these
        // text views.
        initData();
        return view;
    }

    /**
     * With an inline edit open, the typed text is discarded and the row keeps its earlier value;
     * with none open, the activity finishes without saving anything.
     */
    private void clickLeft() {
        if (status != 0) {
            status = 0;
            et_detial.setText("");

            iv_medicine_used_del.setVisibility(View.GONE);
            // Hides the keyboard through the fragment root's window token, which works while the
            // input is in the same window.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            ll_register_et.setVisibility(View.GONE);
        } else {
            activity.finish();

        }
    }

    /**
     * 标题栏右侧按钮点击
     */
    private void clickRight() {

        // Only an exactly empty string is refused, so text made only of spaces is accepted as a
        // name.
        if (status == 1) {// 姓名
            if (!et_detial.getText().toString().equals("")) {
                status = 0;
                ll_register_et.setVisibility(View.GONE);
                tv_register_identity_choice.setText(et_detial.getText().toString());

                iv_medicine_used_del.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                status = 0;
                et_detial.setText("");
            } else {
                ToastUtils.toastShow(activity, "请输入姓名");
            }
        } else if (status == 2) {//医院名称
            if (!et_detial.getText().toString().equals("")) {
                status = 0;
                ll_register_et.setVisibility(View.GONE);
                tv_register_detail.setText(et_detial.getText().toString());

                iv_medicine_used_del.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                status = 0;
                et_detial.setText("");
            } else {
                ToastUtils.toastShow(activity, "请输入详细地址");
            }
        } else if (status == 0) {//提交
            if (TextUtils.isEmpty(tv_register_identity_choice.getText())) {
                ToastUtils.toastShow(activity, "请输入姓名");
            } else if (TextUtils.isEmpty(tv_register_sex.getText())) {
                ToastUtils.toastShow(activity, "请选择性别");
            } else if (tv_register_provence.getText().toString().equals("省") || TextUtils.isEmpty(tv_register_provence.getText())) {

                ToastUtils.toastShow(activity, "请选择省份");
            } else if (tv_register_city.getText().toString().equals("市") || TextUtils.isEmpty(tv_register_city.getText())) {
                ToastUtils.toastShow(activity, "请选择市");
            } else if (tv_register_part.getText().toString().equals("区/县") || TextUtils.isEmpty(tv_register_part.getText())) {
                ToastUtils.toastShow(activity, "请选择县/区");
            } else if (TextUtils.isEmpty(tv_register_detail.getText())) {
                ToastUtils.toastShow(activity, "请输入医院名称");
            } else {
                // The token travels in the query string and every other field is a form parameter
                // of the POST.
                String url = HSDUrlConstant.MODIFY_INFO_TWO + "?token=" + SPUtils.getToken(activity);
                String sex;
                // "女" is sent as "1" and any other text as "0". initData reverses this, showing
                // "0" as 男 and "1" as 女.
                if (tv_register_sex.getText().toString().equals("女")) {
                    sex = "1";
                } else {
                    sex = "0";
                }
                OkHttpUtils.post().url(url)
                        .addParams("sex", sex)
                        .addParams("username", phone)
                        .addParams("realname", tv_register_identity_choice.getText().toString())
                        .addParams("province", tv_register_provence.getText().toString())
                        .addParams("city", tv_register_city.getText().toString())
                        .addParams("region", tv_register_part.getText().toString())
                        .addParams("organization", tv_register_detail.getText().toString())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On a network failure the screen stays open with every value intact, so
                        // the user can submit again.
                        ToastUtils.toastShow(activity, "网络出现异常");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // Success is a status_code of "200". On any other body the screen stays
                        // open with no message.
                        String status_code = GsonUtil.statusCode(s);
                        if (status_code.equals("200")) {
                            ToastUtils.toastShow(activity, "修改成功");
                            activity.finish();
                        }
                    }
                });


            }

        }
    }


    /**
     * 初始化显示的数据
     */
    private void initData() {
        // The loading dialog opens before the request, and each callback closes it first.
        showDialog();
        OkHttpUtils.get().url(HSDUrlConstant.PC_ME.concat("?token=").concat(SPUtils.getToken(mContext))).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideDialog();
                LogUtils.i("error", e.toString());
                ToastUtils.toastShow(mContext, "网络出现异常");
            }

            @Override
            public void onResponse(String response, int id) {
                hideDialog();
                LogUtils.i("response", response);
                // A status_code of "403" is taken as an expired login, and no field is filled.
                String status_code = GsonUtil.statusCode(response);
                if (status_code.equals("403")) {
                    ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
                } else {
                    // Each field is copied only when non-null, so anything the server leaves out
                    // keeps the layout's own text.
                    MineInfo mineInfo = GsonUtil.fromJson(response, MineInfo.class);
                    if (mineInfo != null && mineInfo.data != null) {
                        if (mineInfo.data.profile != null) {

                            if (mineInfo.data.profile.province != null) {
                                tv_register_provence.setText(mineInfo.data.profile.province);
                                // Recording the loaded province means picking that same province
                                // later does not clear city and district.
                                old_province = mineInfo.data.profile.province;

                            }
                            if (mineInfo.data.profile.city != null) {
                                tv_register_city.setText(mineInfo.data.profile.city);
                                old_city = mineInfo.data.profile.city;
                            }
                            if (mineInfo.data.profile.region != null) {
                                tv_register_part.setText(mineInfo.data.profile.region);
                            }
                            if (mineInfo.data.profile.organization != null) {
                                tv_register_detail.setText(mineInfo.data.profile.organization);
                            }
                            if (mineInfo.data.profile.realname != null) {
                                tv_register_identity_choice.setText(mineInfo.data.profile.realname);
                            }
                        }
                        // This sits outside the profile null check, so the username is taken even
                        // when the profile is missing.
                        if (mineInfo.data.username != null) {
                            phone = mineInfo.data.username;
                        }
                        // Sex is read outside the profile null check; a null profile throws here
                        // and the empty catch leaves the sex row unchanged, as does any value
                        // other than "0" or "1".
                        try {
                            if ("0".equals(mineInfo.data.profile.sex)) {
                                tv_register_sex.setText("男");
                            } else if ("1".equals(mineInfo.data.profile.sex)) {
                                tv_register_sex.setText("女");
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing affects only the input; the row keeps its value until clickRight commits.
            case R.id.iv_medicine_used_del:
                et_detial.setText("");
                iv_medicine_used_del.setVisibility(View.GONE);
                break;
            case R.id.rl_register_identity_choice://姓名
                // With status 1, clickRight writes back into the name row; the input is pre-filled
                // with the current name so it can be edited in place.
                status = 1;
                et_detial.setHint("姓名");

                if (!TextUtils.isEmpty(tv_register_identity_choice.getText().toString())) {
                    iv_medicine_used_del.setVisibility(View.VISIBLE);
                }
                et_detial.setText(tv_register_identity_choice.getText().toString());
                ll_register_et.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_register_sex:
                // The sex choices are built locally without a request, and the popup list is 82 dp
                // tall.
                List<String> list = new ArrayList<>();
                list.add("男");
                list.add("女");
                showPopupWindow(list, tv_register_sex, 82);
                break;
            case R.id.rl_register_provence://省

                // The province list is fetched again on every tap. The response must be a JSON
                // array of objects that each have a "name"; on a parse failure no popup appears
                // and only a stack trace is printed.
                activity.showDialog();
                OkHttpUtils.post().url(HSDUrlConstant.GET_PROVENCE).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        activity.hideDialog();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        activity.hideDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            List<String> list = new ArrayList<String>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                list.add(jsonArray.getJSONObject(j).getString("name"));
                            }
                            showPopupWindow(list, tv_register_provence, 200);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case R.id.rl_register_city://市
                // A city list needs a real province, so the placeholder or an empty province is
                // refused before any request. The city response is a plain array of strings.
                if (tv_register_provence.getText().toString().equals("省") || TextUtils.isEmpty(tv_register_provence.getText())) {
                    ToastUtils.toastShow(activity, "请选择省份");
                } else {
                    activity.showDialog();
                    OkHttpUtils.post().url(HSDUrlConstant.GET_CITY)
                            .addParams("name", tv_register_provence.getText().toString())
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            activity.hideDialog();
                            ToastUtils.toastShow(activity, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            activity.hideDialog();
                            try {
                                List<String> list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(s);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_register_city, 200);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }


                break;
            case R.id.rl_register_part://地区
                // The district list is keyed by the city name and needs a real city, just as the
                // city list needs a province.
                if (tv_register_city.getText().toString().equals("市") || TextUtils.isEmpty(tv_register_city.getText())) {
                    ToastUtils.toastShow(activity, "请选择市");
                } else {
                    activity.showDialog();
                    OkHttpUtils.post().url(HSDUrlConstant.GET_PART)
                            .addParams("city_name", tv_register_city.getText().toString())
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            activity.hideDialog();
                            ToastUtils.toastShow(activity, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            activity.hideDialog();
                            try {
                                List<String> list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(s);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_register_part, 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;
            case R.id.rl_register_detail://医院名称
                // With status 2, clickRight commits into the organization row; this edit uses the
                // same panel and clear icon as the name edit.
                status = 2;
                if (!TextUtils.isEmpty(tv_register_detail.getText().toString())) {
                    iv_medicine_used_del.setVisibility(View.VISIBLE);
                }
                et_detial.setHint("详细地址");

                et_detial.setText(tv_register_detail.getText().toString());
                ll_register_et.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 弹出框
     */
    private void showPopupWindow(final List<String> list, final TextView textview, int height) {
        // Builds a full-screen popup over the form with a list of the given height in dp. A tap
        // only moves the highlight, and the value is written into textview only when the commit
        // button is pressed.
        View popView = View.inflate(activity, R.layout.pop_list, null);
        // The popup fills the screen, so taps outside the visible box still land on popView, where
        // the touch listener decides whether to dismiss.
        final PopupWindow popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true); // 使其聚集
        popupWindow.setBackgroundDrawable(new ColorDrawable()); // 设置空的背景
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation((View) view.findViewById(R.id.rl_register_info), Gravity.CENTER, 0, 0);
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Uses coordinates relative to popView. With pop_layout from y=300 to y=900, a
                // finger lifted at y=1000 dismisses the popup and one lifted at y=500 does not.
                // Returning true consumes every touch on popView itself.
                int top = popView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                int bottom = popView.findViewById(R.id.pop_layout).getBottom();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();
                        popint = 0;
                    }
                }
                return true;
            }
        });

        final ListView listView = (ListView) popView.findViewById(R.id.lv_pop_list);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Converts dp to pixels for this screen's density: 200 dp for the location lists and 82 dp
        // for the two sex options.
        params.height = DensityUtil.dip2px(activity, height);
        listView.setLayoutParams(params);
        // If the current text appears more than once, the last match wins. If it is absent, popint
        // stays 0.
        popint = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(textview.getText().toString())) {
                popint = i;
            }
        }
        final PopAdapter adapter = new PopAdapter(list);
        listView.setAdapter(adapter);
        // Scrolls so the preselected row is in view when the popup opens.
        listView.setSelection(popint);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight moves here; notifyDataSetChanged redraws every row so the new
                // position turns red and the old one grey.
                popint = position;
                adapter.notifyDataSetChanged();
            }
        });
        popView.findViewById(R.id.tv_pop_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits whatever popint holds, so pressing commit without tapping a row stores
                // the matched entry, or row 0 if the current text was not in the list.
                textview.setText(list.get(popint));
                // Changing the province clears city and district. With "A" loaded, committing "A"
                // keeps both, while committing "B" blanks them and makes "B" the new old_province.
                // A new city likewise blanks only the district.
                if (textview.getId() == R.id.tv_register_provence) {
                    if (!list.get(popint).equals(old_province)) {
                        tv_register_city.setText("");
                        tv_register_part.setText("");
                        old_province = list.get(popint);
                    }
                } else if (textview.getId() == R.id.tv_register_city) {
                    if (!list.get(popint).equals(old_city)) {
                        tv_register_part.setText("");
                        old_city = list.get(popint);
                    }

                }
                // Resetting here means the next popup highlights from scratch rather than
                // inheriting this one's position.
                popint = 0;
                popupWindow.dismiss();
            }
        });
        popView.findViewById(R.id.tv_pop_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Cancelling leaves the row's text unchanged and only resets the highlight.
                popint = 0;
            }
        });
    }

    /**
     * Renders popup rows and reads the fragment's popint to colour them, so the highlight lives in
     * the fragment rather than in the adapter.
     */
    class PopAdapter extends BaseAdapter {
        List<String> list = null;

        public PopAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // The click listener uses only the position, so returning null here and 0 from
            // getItemId does not affect selection.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is ignored, so each
            // redraw builds new views.
            View v = View.inflate(activity, R.layout.item_pop_list, null);
            TextView textView = (TextView) v.findViewById(R.id.tv_item_pop_list);

            textView.setText(list.get(position));
            // The highlighted row gets the red_line colour and all others grey 0xff999999; a
            // popint of -1 greys every row.
            if (popint != -1) {
                if (popint == position) {
                    textView.setTextColor(getResources().getColor(R.color.red_line));
                } else {
                    textView.setTextColor(0xff999999);
                }
            } else {
                textView.setTextColor(0xff999999);
            }
            return v;
        }
    }
}
