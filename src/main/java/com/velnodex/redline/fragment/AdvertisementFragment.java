/*
 * Shows a stored splash advertisement image for about three seconds, then opens the main screen or
 * the login screen. onCreateView looks up the image path by the id argument; with no match the
 * host activity is closed at once, otherwise the view is set up and the countdown started. The
 * countdown relabels the skip button each second, and either its end or a tap on that button leads
 * to skip. While shown, the back key release is consumed by the fragment's view.
 */
package com.velnodex.redline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnodex.redline.R;
import com.velnodex.redline.activity.LoginActivity;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.DaoSession;
import com.velnodex.redline.db.SplashAdvertisement;
import com.velnodex.redline.db.SplashAdvertisementDao;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.List;

public class AdvertisementFragment extends BaseFragment {

    private TextView tv_add_pass;
    /**
     * Created only when an image path is found, so it can be null in onDestroyView.
     */
    private TimeCount timeCount;
    /**
     * Stays null when the arguments have no non-empty id.
     */
    private String pic_id;
    private String file_path;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertisement, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("id"))) {
                pic_id = bundle.getString("id");
                LogUtils.i("id", pic_id);
            }
        }

        // An empty result, from no matching row, ends the activity without showing anything.
        file_path = queryPic();
        LogUtils.i("path", file_path);
        if (TextUtils.isEmpty(file_path)) {
            getActivity().finish();
        } else {
            initView(view);
            // 3100 ms rather than 3000 so the first label reads 3s: ticks come near 3100, 2100 and
            // 1100 ms left, and millisUntilFinished / 1000 gives 3, 2, 1.
            timeCount = new TimeCount(3100, 1000);
            timeCount.start();
        }

        return view;
    }

    private void initView(View view) {
        tv_add_pass = (TextView) view.findViewById(R.id.ad_add_pass);
        tv_add_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling first stops any later tick; onFinish is then called directly so a tap
                // takes the same path as the countdown ending.
                timeCount.cancel();
                timeCount.onFinish();
            }
        });

        ImageView iv_ad = (ImageView) view.findViewById(R.id.iv_ad);

        // Glide loads the image straight from the local file found by queryPic.
        Glide.with(this).load(new File(file_path)).into(iv_ad);
    }

    private String queryPic() {
        DaoSession daoSession = DBManager.getInstance(mContext).getDaoSession();
        SplashAdvertisementDao splashAdvertisementDao = daoSession.getSplashAdvertisementDao();
        // Rows are matched on Pic_id against pic_id; if several match, only the first one's path
        // is used.
        QueryBuilder<SplashAdvertisement> builder = splashAdvertisementDao.queryBuilder().where(SplashAdvertisementDao.Properties.Pic_id.eq(pic_id));
        List<SplashAdvertisement> list = builder.list();
        if (list != null && !list.isEmpty()) {
            return list.get(0).getPath();
        } else {
            return "";
        }
    }


    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.i("time", millisUntilFinished + "--" + String.valueOf(millisUntilFinished / 1000));
            // With 2100 ms left the label reads 2s followed by the skip text.
            tv_add_pass.setText(String.valueOf(millisUntilFinished / 1000).concat("s 跳过"));
        }

        @Override
        public void onFinish() {
            // Left out when the activity is already finishing, so no second screen is started.
            if (!getActivity().isFinishing()) {
                skip();
            }
            timeCount.cancel();

        }
    }

    private void skip() {
        // A token equal to "0" leads to LoginActivity and any other value to MainActivity; either
        // way this activity is then finished.
        if (!SPUtils.getToken(mContext).equals("0")) {
            startActivity(new Intent(mContext, MainActivity.class));
            getActivity().finish();
        } else {
            startActivity(new Intent(mContext, LoginActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must hold focus to receive key events through its OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() { // 监听返回键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed; its press and all other keys
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A countdown left running would open the next screen from a fragment already gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }
}
