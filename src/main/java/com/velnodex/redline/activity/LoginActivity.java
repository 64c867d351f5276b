/*
 * Runs the login screen: it checks the phone number and password, posts them to the login endpoint
 * and, on status 200, stores the token, phone number and an MD5 hash of the password before
 * opening MainActivity. Right after a successful login it fetches the user's observation favorites
 * and replaces a local DbUtils table with them. A progress dialog is shown before the request and
 * hidden in both callbacks. Other links open the register and forgot-password screens.
 */
package com.velnodex.redline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.api.UrlConstant;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.CollectionList;
import com.velnodex.redline.utils.GetMD5;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.MatchUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.velnodex.weijiguancha.bean.DB_Collection;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_login_register;
    private TextView tv_login;
    private EditText et_login_phone;
    private EditText et_login_password;
    /**
     * Reusable buffers for getLocationOnScreen; index 1 holds the field's on-screen y, which
     * places the error toast just over the field that failed.
     */
    private int[] location_loginphone_height = new int[2];
    private int loginphone_height;
    private int[] location_et_login_password_height = new int[2];
    private int et_login_password_height;
    private TextView tv_login_foget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //注册
        tv_login_register = (TextView) findViewById(R.id.tv_login_register);
        tv_login_register.setOnClickListener(this);
        //登录
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        //账号
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        //密码
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        //忘记密码
        tv_login_foget = (TextView) findViewById(R.id.tv_login_foget);
        tv_login_foget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_foget:
                readyGo(ForgetPasswordActivity.class);
                break;
            case R.id.tv_login:
                // The phone check runs first, so a bad phone number is reported even when the
                // password is also too short.
                if (!MatchUtils.isMobileNO(et_login_phone.getText().toString())) {
                    et_login_phone.getLocationOnScreen(location_loginphone_height);
                    loginphone_height = location_loginphone_height[1];
                    ToastUtils.toastShow(this, "手机号格式有误", Gravity.TOP, 0, loginphone_height);
                }
                else if (et_login_password.getText().length() < 5) {
                    et_login_password.getLocationOnScreen(location_et_login_password_height);
                    et_login_password_height = location_et_login_password_height[1];
                    ToastUtils.toastShow(this, "密码至少5位", Gravity.TOP, 0, et_login_password_height);
                }
                else{
                    // Every path out of the request calls hideDialog, so the dialog does not stay
                    // up after a response or an error.
                    showDialog();
                    OkHttpUtils.post().url(HSDUrlConstant.LOGIN)
                            .addParams("username",et_login_phone.getText().toString().trim())
                            .addParams("password",et_login_password.getText().toString().trim())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    hideDialog();
                                    ToastUtils.toastShow(LoginActivity.this, "网络连接异常", Gravity.CENTER, 0, 0);
                                }
                                @Override
                                public void onResponse(String response, int id) {
                                    hideDialog();
                                    // The status code is read from the response body, not the HTTP
                                    // status; only 200, 401 and 404 produce a message, and any
                                    // other code leaves the screen with no feedback.
                                    String status_code = GsonUtil.statusCode(response);
                                    if (status_code.equals("200")) {
                                        try {
                                            // A body that reports 200 but lacks data.token throws
                                            // JSONException, which shows the same network error
                                            // toast as a failed request.
                                            JSONObject object = new JSONObject(response);
                                            JSONObject data = object.getJSONObject("data");
                                            String token = data.getString("token");
                                            ToastUtils.toastShow(LoginActivity.this, "登录成功", Gravity.CENTER, 0, 0);
                                            SPUtils.setToken(token,LoginActivity.this);//存储TOKEN
                                            String phone = et_login_phone.getText().toString().trim();//存储手机号
                                            SPUtils.putString(mContext, "phone", phone);
                                            // The stored hash is taken from the raw field text,
                                            // not the trimmed value that was sent.
                                            String password = GetMD5.getMD5(et_login_password.getText().toString());//MD5密码
                                            SPUtils.setPassword(password,LoginActivity.this);
                                            // Starts the asynchronous favorites fetch before this
                                            // activity finishes, so its callbacks run after
                                            // MainActivity has been launched.
                                            initCollectionData();
                                            startActivity(new Intent(LoginActivity.this,MainActivity.class));
                                            finish();
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                            ToastUtils.toastShow(LoginActivity.this, "网络连接异常", Gravity.CENTER, 0, 0);
                                        }
                                    }else if(status_code.equals("401")){
                                        ToastUtils.toastShow(LoginActivity.this, "手机号或密码输入有误", Gravity.CENTER, 0, 0);
                                    }else if(status_code.equals("404")){
                                        ToastUtils.toastShow(LoginActivity.this, "用户不存在", Gravity.CENTER, 0, 0);
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_login_register:
                readyGo(RegisterActivity.class);
                break;
            default:
                break;
        }
    }
    /**
     * 观察的收藏
     */
    private void initCollectionData() {
        // Reads the token through the weijiguancha SPUtils; the fetch runs only when that token is
        // longer than one character.
        if (com.velnodex.weijiguancha.utils.SPUtils.getToken(getApplicationContext()).length() > 1) {
            HttpUtils utils = new HttpUtils();
            // Token, user id and a page size of 300 are put into the query string of a GET request
            // with no body.
            utils.send(HttpRequest.HttpMethod.GET, UrlConstant.OBSERVATION_FAVORITES_LIST+"?token="
                            + com.velnodex.weijiguancha.utils.SPUtils.getToken(getApplicationContext())+"&user_id="+
                            com.velnodex.weijiguancha.utils.SPUtils.getId(getApplicationContext())+"&size=300",
                    null, new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            LogUtils.i("response",responseInfo.result.toString());
                            // A raw substring test on the response skips parsing when the body
                            // carries status_code 402; any other response is parsed as a
                            // CollectionList.
                            if (!(responseInfo.result.toString().contains("\"status_code\":402"))) {
                                Gson gson = new Gson();
                                CollectionList info = gson.fromJson(responseInfo.result.toString(),
                                        CollectionList.class);
                                final List<CollectionList.CollectionInfo> list = info.data;
                                // A response without a data array leaves the existing local
                                // favorites unchanged.
                                if (list == null) {
                                    return;
                                }
                                // A Handler created with no arguments is bound to the looper of
                                // the thread calling onSuccess, so the database rewrite is posted
                                // to run later on that thread.
                                Handler handler=new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //首先清空收藏
                                        try {
                                            // Clearing first makes the table mirror the server
                                            // list; if the delete fails, the rows below are still
                                            // saved with saveOrUpdate.
                                            saveToDB(DB_Collection.class).deleteAll(DB_Collection.class);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        //添加到收藏
                                        for (int i = 0; i < list.size(); i++) {
                                            // article_id is passed as the row id, the article id
                                            // and the collection id alike, so duplicate article
                                            // ids in the response collapse into one row.
                                            addFavorite(list.get(i).article_id,list.get(i).article_id,list.get(i).thumbnail,
                                                    list.get(i).title,list.get(i).duration,list.get(i).browse_count,
                                                    list.get(i).url,list.get(i).created_at,list.get(i).article_id);
                                        }
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtils.i("collection", s);
                        }
                    });
        }
    }
    /**
     * Maps the server fields onto DB_Collection, with duration stored as time and browse_count as
     * times; saveOrUpdate replaces a row that has the same id.
     */
    public void addFavorite(String id, String article_id, String thumbnail, String title, String duration, String browse_count, String url, String date, String collection_id) {//添加收藏
        DB_Collection collection_info = new DB_Collection();
        collection_info.setId(id);
        collection_info.setArticle_id(article_id);
        collection_info.setImg_url(thumbnail);
        collection_info.setTitle(title);
        collection_info.setTime(duration);
        collection_info.setTimes(browse_count);
        collection_info.setVideo_url(url);
        collection_info.setDate(date);
        collection_info.setCollection_id(collection_id);
        try {
            saveToDB(DB_Collection.class).saveOrUpdate(collection_info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each call builds a new DbUtils for the "MineInfo_DB" database at version 1 and creates the
     * table for clazz if needed; errors are only printed, so callers always get a DbUtils back.
     */
    public DbUtils saveToDB(Class clazz) {//用DbUtils保存收藏
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(mContext);
        config.setDbName("MineInfo_DB");
        config.setDbVersion(1);
        DbUtils db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return db;
    }
}
