/*
 * Shows a paged e-book list from EBOOK_LIST, or from whatever url a caller sets, with
 * pull-to-refresh, load-more and per-row download control. initData requests url + pageindex, then
 * replaces or appends dataBeanList and advances pageindex. A 401 or 403 clears the token and
 * returns to MainActivity. A download writes a Book record, fetches the cover and registers a
 * DownloadBean in the application-wide downloadBeanList. startLoad then runs the transfer on a
 * background thread and posts every UI change back through a main-looper Handler. loadingList
 * holds beans whose thread is still running, which is how a click tells pause from resume.
 */
package com.velnodex.redline.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.velnodex.redline.R;
import com.velnodex.redline.activity.MainActivity;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.bean.EBookBean;
import com.velnodex.redline.db.Book;
import com.velnodex.redline.db.BookDao;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.download.DownloadBean;
import com.velnodex.redline.download.DownloadCallBack;
import com.velnodex.redline.download.DownloadTask;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 书城: 电子期刊列表(或搜索结果), 下拉刷新、上拉加载, 每行可下载、暂停、继续
 */
public class NetFragment extends BaseFragment {

    /**
     * Refresh resets it to 1, and each successful page increments it, so it is always one past the
     * last loaded page.
     */
    public int pageindex = 1;//下一次请求的页码
    /**
     * Public so a caller can swap in another address; initData appends pageindex.
     */
    public String url;//请求地址, 页码拼在最后
    public List<EBookBean.DataBean> dataBeanList = new ArrayList<>();

    private View view;
    private SpringView sv_net;
    private ListView lv_net;
    private NetAdapter adapter;
    /**
     * Set from pagination. Load-more runs while pageindex <= totalPage: with 3 pages, loading page
     * 3 makes pageindex 4, and the next pull only shows the "no more data" toast.
     */
    private int totalPage = 1;
    /**
     * True only during a load-more request, so that response appends instead of replacing. It is
     * reset on a network error, on a bad response and after appending.
     */
    private boolean isLoadMore = false;
    /**
     * True until the first successful response. The full error screen appears only while nothing
     * has loaded; later failures just end the spinner.
     */
    private boolean isFirst = true;
    //下载线程还在运行的任务
    private List<DownloadBean> loadingList = new ArrayList<>();
    /**
     * Bound to the main looper so download-thread callbacks touch the adapter and lists on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_net, null);
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        sv_net = (SpringView) view.findViewById(R.id.sv_net);
        lv_net = (ListView) view.findViewById(R.id.lv_net);
        adapter = new NetAdapter();
        lv_net.setAdapter(adapter);
        sv_net.setHeader(new AliHeader(mContext, true));
        sv_net.setFooter(new AliFooter(mContext, true));
        sv_net.setType(SpringView.Type.FOLLOW);
        sv_net.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with isLoadMore false, so the response replaces the
                // list.
                pageindex = 1;
                initData();
            }

            @Override
            public void onLoadmore() {
                if (pageindex <= totalPage) {
                    isLoadMore = true;
                    initData();
                } else {
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    sv_net.onFinishFreshAndLoad();
                }
            }
        });
        // The token comes before "&page=", so every request ends with &page=N.
        url = HSDUrlConstant.EBOOK_LIST + TOKEN + "&page=";
        if (isFirst) {
            showLoading();
        }
        initData();
        return view;
    }

    /**
     * 请求 url + pageindex; 不是加载更多时用结果替换列表
     */
    public void initData() {
        // 搜索和取消搜索会先清空列表再调用这里
        adapter.notifyDataSetChanged();
        LogUtils.i("书城", url + pageindex);
        OkHttpUtils.get().url(url + pageindex).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                isLoadMore = false;
                sv_net.onFinishFreshAndLoad();
                if (isFirst) {
                    showError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // The response can arrive after the fragment is detached. Without an activity
                // there is no context for navigation or views, so it is dropped.
                if (getActivity() == null) {
                    //界面已关闭
                    return;
                }
                String status_code = GsonUtil.statusCode(response);
                // An auth failure resets the stored token to "0", opens MainActivity and finishes
                // the current activity.
                if (status_code.equals("403") || status_code.equals("401")) {
                    SPUtils.setToken("0", mContext);
                    readyGo(MainActivity.class);
                    getActivity().finish();
                    return;
                }
                EBookBean bean = GsonUtil.fromJson(response, EBookBean.class);
                // A non-200 status or a parse with no data is handled like a network error.
                if (!status_code.equals("200") || bean == null || bean.data == null) {
                    isLoadMore = false;
                    sv_net.onFinishFreshAndLoad();
                    if (isFirst) {
                        showError();
                    }
                    return;
                }
                isFirst = false;
                hideErrorAndLoading();
                // Without pagination info the previous totalPage is kept.
                if (bean.meta != null && bean.meta.pagination != null) {
                    totalPage = bean.meta.pagination.total_pages;
                }
                // Incremented before the list is cleared, so after a refresh pageindex is 2.
                pageindex++;
                if (!isLoadMore) {
                    dataBeanList.clear();
                }
                dataBeanList.addAll(bean.data);
                if (dataBeanList.size() == 0) {
                    showNoData();
                }
                adapter.notifyDataSetChanged();
                sv_net.onFinishFreshAndLoad();
                if (isLoadMore) {
                    isLoadMore = false;
                } else {
                    // A replaced list scrolls back to the top; load-more keeps the scroll
                    // position.
                    lv_net.setSelection(0);
                }
            }
        });
    }

    private BookDao getBookDao() {
        return DBManager.getInstance(RedApplication.getApplication()).getDaoSession().getBookDao();
    }

    /**
     * 本地书架里这本书的记录, 没有时为 null
     */
    private Book findBook(String bookId) {
        // Queries by bookId and returns the first match. getView calls this for every bound row,
        // on the UI thread.
        List<Book> books = getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).list();
        return books.size() == 0 ? null : books.get(0);
    }

    /**
     * 这本书的下载任务(下载中或已暂停), 没有时为 null
     */
    private DownloadBean findBean(String bookId) {
        // Application-wide, so in-progress and paused beans outlive this fragment. A bean is
        // removed when it finishes or its size lookup fails.
        for (DownloadBean bean : RedApplication.getApplication().downloadBeanList) {
            if (bean.bookId.equals(bookId)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 先写书的记录和封面, 再开始下载
     */
    private void download(EBookBean.DataBean item) {
        // The task is created first because its DOWNLOAD_PATH decides the book's local text path.
        DownloadTask task = new DownloadTask();
        String fileName = item.id + ".txt";
        File cover = new File(getActivity().getFilesDir(), item.id + ".jpg");
        Book book = findBook(item.id);
        // An existing record is updated rather than duplicated, so re-downloading a deleted file
        // reuses the row.
        boolean isNew = book == null;
        if (isNew) {
            book = new Book();
        }
        book.bookId = item.id;
        book.name = item.name;
        book.localPath = new File(task.DOWNLOAD_PATH, fileName).getAbsolutePath();
        book.coverPath = cover.getAbsolutePath();
        // The loading value "0" marks a download in progress; finish sets "3", which getView
        // treats as done when the file exists.
        book.is_first = true;
        book.loading = "0";
        if (isNew) {
            getBookDao().insert(book);
        } else {
            getBookDao().update(book);
        }
        // The cover is fetched separately into the files dir as <id>.jpg. A failure is only logged
        // and does not affect the book download.
        OkHttpUtils.get().url(item.cover_url).build().execute(new FileCallBack(getActivity().getFilesDir().getAbsolutePath(), cover.getName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("封面", e.toString());
            }

            @Override
            public void onResponse(File response, int id) {
                LogUtils.i("封面", response.getAbsolutePath());
            }
        });
        // 文件大小在下载线程里取得后再设置 mend
        DownloadBean bean = new DownloadBean(item.id, item.file_url, fileName, 0, -1, task);
        // Registered before startLoad, so findBean finds it and the row shows a percentage at
        // once. part 0 with mend -1 makes startLoad fetch the size first.
        RedApplication.getApplication().downloadBeanList.add(bean);
        startLoad(bean);
    }

    /**
     * 在线程里下载 bean.part 到 bean.mend, 第一次时先取文件大小
     */
    private void startLoad(final DownloadBean bean) {
        // Clearing the pause flag lets a resumed bean transfer again. The bean joins loadingList
        // on the UI thread before the thread starts, so a quick second click reaches the pause
        // branch rather than starting another thread.
        bean.task.isPause = false;
        loadingList.add(bean);
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A negative mend means the size is still unknown; a paused bean keeps its mend
                // and skips this step.
                if (bean.mend < 0) {
                    // getSize 只建最后一级目录
                    new File(bean.task.DOWNLOAD_PATH).mkdirs();
                    long length = bean.task.getSize(bean.urlPath, bean.fileName);
                    // A size of zero or less counts as failure. The bean leaves both lists, so the
                    // row shows "下载" again, while the Book record stays at loading "0".
                    if (length <= 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                RedApplication.getApplication().downloadBeanList.remove(bean);
                                loadingList.remove(bean);
                                adapter.notifyDataSetChanged();
                                ToastUtils.toastShow(RedApplication.getApplication(), "下载失败");
                            }
                        });
                        return;
                    }
                    // mend is the inclusive index of the last byte, e.g. 1024 bytes gives mend
                    // 1023.
                    bean.mend = length - 1;
                }
                DownloadCallBack callBack = new DownloadCallBack() {
                    @Override
                    public void finish(long part) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                RedApplication.getApplication().downloadBeanList.remove(bean);
                                Book book = findBook(bean.bookId);
                                if (book != null) {
                                    book.loading = "3";
                                    getBookDao().update(book);
                                }
                                ToastUtils.toastShow(RedApplication.getApplication(), "下载成功");
                            }
                        });
                    }

                    @Override
                    public void loading(long part, long mend) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void pause(long part) {
                        // bean.part 已是暂停的位置, 再次点击从这里继续
                        LogUtils.i("暂停", bean.bookId + " " + part);
                    }
                };
                // Here part is past mend, e.g. part 1024 with mend 1023, so every byte is already
                // written and the download counts as finished without another transfer.
                if (bean.part > bean.mend) {
                    // 暂停时最后一段已经写完
                    callBack.finish(bean.part);
                } else {
                    bean.task.down(bean, callBack);
                }
                // Runs after finish or down returns, whether the transfer completed or paused.
                // Removing the bean from loadingList means a paused bean, still in
                // downloadBeanList, resumes on the next click.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingList.remove(bean);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    class Holder {
        ImageView iv_net_cover;
        TextView tv_net_name;
        TextView tv_net_download;
    }

    class NetAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_net_book, null);
                holder.iv_net_cover = (ImageView) convertView.findViewById(R.id.iv_net_cover);
                holder.tv_net_name = (TextView) convertView.findViewById(R.id.tv_net_name);
                holder.tv_net_download = (TextView) convertView.findViewById(R.id.tv_net_download);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final EBookBean.DataBean item = dataBeanList.get(position);
            holder.tv_net_name.setText(item.name);
            Glide.with(mContext).load(item.cover_url).into(holder.iv_net_cover);
            // Both lookups run on every bind; the active bean takes precedence over the stored
            // record.
            DownloadBean bean = findBean(item.id);
            Book book = findBook(item.id);
            // 文件被删掉的书可以重新下载
            final boolean downloaded = bean == null && book != null && "3".equals(book.loading)
                    && new File(book.localPath).exists();
            if (bean != null) {
                // 例: part 512, mend 1023 -> "50%"
                holder.tv_net_download.setText(bean.mend < 0 ? "0%" : bean.part * 100 / (bean.mend + 1) + "%");
            } else if (downloaded) {
                holder.tv_net_download.setText("已下载");
            } else {
                holder.tv_net_download.setText("下载");
            }
            holder.tv_net_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows counted as downloaded ignore clicks.
                    if (downloaded) {
                        return;
                    }
                    // Looked up again at click time, since the download may have finished or
                    // failed after the row was bound.
                    DownloadBean bean = findBean(item.id);
                    // With no bean a new download starts. A bean whose thread has ended resumes. A
                    // running bean gets its pause flag set, and further clicks do nothing until
                    // its thread ends.
                    if (bean == null) {
                        download(item);
                    } else if (!loadingList.contains(bean)) {
                        //继续
                        startLoad(bean);
                    } else if (!bean.task.isPause) {
                        //暂停, 线程写完当前一段后停下
                        bean.task.isPause = true;
                    }
                }
            });
            return convertView;
        }
    }
}
