/*
 * Base for activities, adding shared helpers around a layout that the subclass supplies. onCreate
 * stores the context and builds the token query string, so subclasses must call super.onCreate
 * before they use mContext or TOKEN. The title bar and the loading, error and no-data views are
 * found by fixed ids, so initTitle and initErrorAndLoading work only after setContentView with a
 * layout that contains them. The progress dialog is made once and reused.
 */
package com.velnodex.redline.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.utils.SPUtils;

/**
 * 所有界面的基类: 跳转、标题栏、加载中/出错/无数据和进度对话框
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * 拼在接口地址后面的 token 参数, 例如 "?token=abc"
     */
    protected String TOKEN;
    protected TextView tv_base_title;
    protected TextView tv_base_title_right;
    private ProgressDialog dialog;
    private View ll_base_loading, ll_base_error, ll_base_no_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read once here; nothing in this class refreshes it later.
        TOKEN = "?token=" + SPUtils.getToken(this);
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(this, clazz), requestCode);
    }

    /**
     * 切换碎片, 不加入回退栈
     */
    protected void skip2FragmentWithoutBS(int containerId, Fragment fragment) {
        // replace removes whatever fragment is in the container; commitAllowingStateLoss does not
        // throw once state has been saved, but a change made then can be lost when the activity is
        // restored.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    protected void initTitle(String title, String rightText, View.OnClickListener rightListener) {
        initTitle(title, rightText, rightListener, null);
    }

    /**
     * 标题栏: 右边文字为空时隐藏; 没有左边的监听时返回键关闭界面
     */
    public void initTitle(String title, String rightText, View.OnClickListener rightListener, View.OnClickListener leftListener) {
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title_right = (TextView) findViewById(R.id.tv_base_title_right);
        tv_base_title.setText(title);
        // Both null and empty text hide the right view.
        if (TextUtils.isEmpty(rightText)) {
            tv_base_title_right.setVisibility(View.GONE);
        } else {
            tv_base_title_right.setVisibility(View.VISIBLE);
            tv_base_title_right.setText(rightText);
            tv_base_title_right.setOnClickListener(rightListener);
        }
        // Screens that pass no left listener get a back button that just finishes the activity.
        if (leftListener == null) {
            leftListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
        }
        findViewById(R.id.ib_back).setOnClickListener(leftListener);
    }

    public void showDialog() {
        // Made on first use and reused, so repeated calls show the same dialog; touching outside
        // it does not close it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    public void hideDialog() {
        // Does nothing when no dialog was made or when it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Must run before showLoading, showError, showNoData or hideErrorAndLoading, which use the
     * views found here. A tap on the error view calls the given listener, so the listener must not
     * be null.
     */
    protected void initErrorAndLoading(final OnErrorListener onErrorListener) {
        ll_base_loading = findViewById(R.id.ll_base_loading);
        ll_base_error = findViewById(R.id.ll_base_error);
        ll_base_no_data = findViewById(R.id.ll_base_no_data);
        ll_base_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorListener.onClick();
            }
        });
    }

    protected void showLoading() {
        showOnly(ll_base_loading);
    }

    protected void showError() {
        showOnly(ll_base_error);
    }

    protected void showNoData() {
        showOnly(ll_base_no_data);
    }

    protected void hideErrorAndLoading() {
        showOnly(null);
    }

    /**
     * Makes at most one of the three views visible; passing null hides all of them, as
     * hideErrorAndLoading does.
     */
    private void showOnly(View view) {
        ll_base_loading.setVisibility(view == ll_base_loading ? View.VISIBLE : View.GONE);
        ll_base_error.setVisibility(view == ll_base_error ? View.VISIBLE : View.GONE);
        ll_base_no_data.setVisibility(view == ll_base_no_data ? View.VISIBLE : View.GONE);
    }

    public interface OnErrorListener {
        void onClick();
    }
}
