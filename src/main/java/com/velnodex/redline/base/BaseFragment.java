/*
 * Base for fragments, with the same helpers as BaseActivity. mContext and TOKEN are set in
 * onAttach, and navigation and fragment swaps go through the host activity. The progress dialog is
 * the host's, while the loading, error and no-data views are found in the fragment's own view.
 */
package com.velnodex.redline.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velnodex.redline.R;
import com.velnodex.redline.utils.SPUtils;

/**
 * 所有碎片的基类
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected String TOKEN;
    private View ll_base_loading, ll_base_error, ll_base_no_data;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Set from onAttach onward, which is before onCreateView runs.
        TOKEN = "?token=" + SPUtils.getToken(context);
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 在宿主界面的容器里切换碎片, 不加入回退栈
     */
    protected void skip2FragmentWithoutBS(int containerId, Fragment fragment) {
        // Uses the host's fragment manager, so the container id refers to a view in the activity's
        // layout, and the fragment must be attached when this is called.
        getActivity().getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * The host must be a BaseActivity, or the cast throws ClassCastException; the same holds for
     * hideDialog.
     */
    protected void showDialog() {
        ((BaseActivity) getActivity()).showDialog();
    }

    protected void hideDialog() {
        ((BaseActivity) getActivity()).hideDialog();
    }

    /**
     * Takes the fragment's root view because these views live in its layout; it must run before
     * the show methods are used.
     */
    protected void initErrorAndLoading(View view, final OnErrorListener onErrorListener) {
        ll_base_loading = view.findViewById(R.id.ll_base_loading);
        ll_base_error = view.findViewById(R.id.ll_base_error);
        ll_base_no_data = view.findViewById(R.id.ll_base_no_data);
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
     * At most one of the three views is visible; null hides them all.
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
