/*
 * Shows the meeting manual as a PDF. The metadata URL passed in the intent decides whether the
 * saved copy is current, a download is needed, or a copy bundled in the app's assets is opened
 * instead. Download state lives in the application-wide loadBeanMeetingManual, so a download keeps
 * going after the activity closes and a new instance picks it up again. While a download runs,
 * progress() polls that shared bean once a second to refresh the label. The saved version and file
 * location are written to SharedPreferences only after a download succeeds, and later clicks read
 * them to open the file.
 */
package com.velnodex.redline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.AidsLoadBean;
import com.velnodex.redline.utils.CommonUtils;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;

import org.json.JSONObject;

public class MeetingManualActivity extends BaseActivity {
    /**
     * One directory serves both the timestamp-named downloads and the chsc.pdf copied from assets.
     * It ends with a slash, so file names are simply appended to it.
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RedLine/chsc/";
    private String url;
    private TextView tv_meeting_manual;
    /**
     * Volatile because onDestroy writes it on the main thread while the polling threads read it.
     * Once it is false, every poller started by this instance exits after at most one more sleep.
     */
    private volatile boolean flag = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_manual);
        // This is the metadata endpoint, not the PDF. The PDF link comes from the "enclosure"
        // field of its response.
        url = getIntent().getStringExtra("url");
        // initView must run before initData, because every request callback writes to
        // tv_meeting_manual.
        initView();
        initData();
        initTitle("参会手册", null, null);
    }

    private void progress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts a UI update that shows the shared bean's progress string. Once a
                // download finishes or fails, the bean is null and the label falls back to the
                // open label.
                while (flag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RedApplication.getApplication().loadBeanMeetingManual != null) {
                                tv_meeting_manual.setText(RedApplication.getApplication().loadBeanMeetingManual.progress);
                            } else {
                                tv_meeting_manual.setText("打开");
                            }
                        }
                    });
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }

    private void initData() {
        // If the metadata request fails, a click opens the file at the saved location when a
        // version has been stored. The "-1" default means none has been stored, and in that case
        // the bundled asset is used.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                tv_meeting_manual.setText("打开");
                tv_meeting_manual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"-1".equals(SPUtils.getString(mContext, "version", "-1"))) {
                            ToastUtils.toastShow(mContext, "打开");
                            File location = new File(SPUtils.getString(mContext, "location", "-1"));
                            openFile(location);
                        } else {
                            open();
                        }
                    }
                });
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Status "404" means the server has no manual, so clicks show the dialog and
                    // fall back to the bundled asset. A missing field throws and lands in the
                    // catch below.
                    if (obj.getString("status_code").equals("404")) {
                        tv_meeting_manual.setText("打开");
                        tv_meeting_manual.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDialog();
                                open();
                            }
                        });
                        LogUtils.i("测试", "--");
                    } else {
                        JSONObject data = obj.getJSONObject("data");
                        final String version = data.getString("enclosure_version");
                        final String url = data.getString("enclosure");
                        // When the server version equals the stored one, the file is already
                        // downloaded. Otherwise a non-null bean means a download, possibly started
                        // by an earlier instance of this activity, is still running, so polling
                        // resumes.
                        if (version.equals(SPUtils.getString(mContext, "version", "-1"))) {
                            tv_meeting_manual.setText("打开");
                        } else {
                            if (RedApplication.getApplication().loadBeanMeetingManual != null) {
                                tv_meeting_manual.setText(RedApplication.getApplication().loadBeanMeetingManual.progress);
                                progress();
                            } else {
                                tv_meeting_manual.setText("点击下载");
                            }
                        }
                        tv_meeting_manual.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The preference is read again at click time. A download that
                                // finishes while the screen is open therefore turns the next click
                                // into an open.
                                if (version.equals(SPUtils.getString(mContext, "version", "-1"))) {
                                    ToastUtils.toastShow(mContext, "打开");
                                    File location = new File(SPUtils.getString(mContext, "location", "-1"));
                                    openFile(location);
                                } else {
                                    if (RedApplication.getApplication().loadBeanMeetingManual != null) {
                                        ToastUtils.toastShow(mContext, "正在下载中");
                                    } else {
                                        if (!CommonUtils.isNetworkConnected(mContext)) {
                                            ToastUtils.toastShow(mContext, "没有可用网络");
                                        } else if (CommonUtils.isWifi(mContext)) {
                                            // The millisecond timestamp gives each download its
                                            // own file name, so a new version never writes over
                                            // the previous file.
                                            String name = System.currentTimeMillis() + ".pdf";
                                            // The bean must exist before loading(), which stores
                                            // the call, location and id in it. Setting "0%" lets
                                            // the poller show a value straight away.
                                            RedApplication.getApplication().loadBeanMeetingManual = new AidsLoadBean();
                                            RedApplication.getApplication().loadBeanMeetingManual.progress = "0%";
                                            loading(url, name, version);
                                            progress();
                                        } else {
                                            // On a connection that is not Wi-Fi, the download
                                            // starts only after the user confirms the dialog.
                                            ShowDialog(mContext, url, version);
                                        }
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // A malformed response is only printed. No listener is set, so clicks do
                    // nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The positive button runs the same start steps as the Wi-Fi branch. The negative button only
     * closes the dialog.
     */
    private void ShowDialog(Context context, final String url, final String version) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setIcon(R.drawable.ico_important);
        build.setTitle("提示");
        build.setMessage("现在不是wifi环境，确定要下载吗？");
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = System.currentTimeMillis() + ".pdf";
                RedApplication.getApplication().loadBeanMeetingManual = new AidsLoadBean();
                RedApplication.getApplication().loadBeanMeetingManual.progress = "0%";
                loading(url, name, version);
                progress();
            }
        });
        build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        build.show();
    }

    private void open() {
        // If the asset copy already exists, it opens at once. Otherwise the copy runs on a worker
        // thread, and getAssetsCacheFile opens the file on the UI thread when it is done.
        final File file = new File(path + "chsc.pdf");
        if (file.exists()) {
            hideDialog();
            openFile(file);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAssetsCacheFile(mContext, "chsc.pdf");
                }
            }).start();
        }
    }

    private void initView() {
        tv_meeting_manual = (TextView) findViewById(R.id.tv_meeting_manual);
    }

    private void openFile(File file) {
        try {
            Intent intent = new Intent();
            // Any exception from building or starting the intent, such as no installed app
            // handling PDFs, is caught and shown as the toast below.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置intent的Action属性
            intent.setAction(Intent.ACTION_VIEW);
            //文件的MIME类型
            String type = "application/pdf";
            Uri uri = Uri.fromFile(file);
            //设置intent的data和Type属性。
            intent.setDataAndType(uri, type);
            //跳转
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.toastShow(mContext, "手机上没有打开此文件的应用");
        }
    }

    /**
     * Assets中读取文件
     */
    public String getAssetsCacheFile(Context context, String fileName) {
        // The target directory is created if needed, and the asset is then written over the file
        // in 1 MiB chunks. The absolute path is returned even when the copy failed.
        File cacheFile = new File(path);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        final File file = new File(path + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            InputStream is = context.getAssets().open(fileName);
            LogUtils.i("测试", "1   " + path + fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                LogUtils.i("测试", "2");
                byte[] buffer = new byte[1024 * 1024];
                int len = 0;
                try {
                    // read returns -1 at end of stream, so the loop stops on any non-positive
                    // count.
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    LogUtils.i("测试", "3");
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
                // This is posted to the UI thread because the method runs on the worker thread
                // started in open(). Being inside finally, it runs even if the copy loop threw,
                // but not if the asset could not be opened.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        openFile(file);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * This requires loadBeanMeetingManual to be non-null, since it is dereferenced right away. The
     * id argument is the version string that gets stored on success.
     */
    private void loading(final String url, final String name, final String id) {
        LogUtils.i("tags", RedApplication.getApplication().loadBeanMeetingManual + "");
        RequestCall call = OkHttpUtils.get().url(url).build();
        RedApplication.getApplication().loadBeanMeetingManual.call = call;
        RedApplication.getApplication().loadBeanMeetingManual.location = path + name;
        RedApplication.getApplication().loadBeanMeetingManual.id = id;
        // FileCallBack writes the body to path + name, the same location recorded in the bean.
        call.execute(new FileCallBack(path, name) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // The progress fraction is truncated to a whole percent. For example, 0.437
                // becomes 43.7, then 43, then "43%".
                RedApplication.getApplication().loadBeanMeetingManual.progress = ((int) (progress * 100)) + "%";
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.toastShow(mContext, "下载失败");
                // Clearing the bean lets the next click start a fresh download, and the pollers
                // switch to the open label.
                RedApplication.getApplication().loadBeanMeetingManual = null;
                call.cancel();
            }

            @Override
            public void onResponse(File response, int id) {
                ToastUtils.toastShow(mContext, "下载成功");
                // Version and location are taken from the bean rather than from captured
                // variables, so they match what loading() recorded.
                SPUtils.putString(mContext, "version", RedApplication.getApplication().loadBeanMeetingManual.id);
                SPUtils.putString(mContext, "location", RedApplication.getApplication().loadBeanMeetingManual.location);
                RedApplication.getApplication().loadBeanMeetingManual = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops only the polling threads. The download itself is not cancelled, and its bean
        // stays set for the next instance.
        flag = false;
        if (RedApplication.getApplication().loadBeanMeetingManual != null) {
            ToastUtils.toastShow(mContext, "后台下载中");
        }
    }
}
