/*
 * A screen that pages through a server list of meeting documents, filtered by the id passed in the
 * intent and by a search keyword, and lets the user download one attachment at a time or open one
 * already saved. initData fetches the page numbered by the page field; its callback either
 * replaces dataBeanList or appends to it, depending on isLoadMore. Refresh, search and clearing
 * the search set page back to 1 before calling it. Download state lives on the application object:
 * loadBeanMeetingData holds the single running download and its progress text, and
 * aidsListMeetingData holds saved records, loaded from the database at start and extended when a
 * download finishes. A background thread redraws the list each second while a download runs, until
 * onDestroy clears flag.
 */
package com.velnodex.redline.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.velnodex.redline.R;
import com.velnodex.redline.api.HSDUrlConstant;
import com.velnodex.redline.application.RedApplication;
import com.velnodex.redline.base.BaseActivity;
import com.velnodex.redline.bean.AidsLoadBean;
import com.velnodex.redline.bean.MeetingDataListBean;
import com.velnodex.redline.db.AIDS;
import com.velnodex.redline.db.AIDSDao;
import com.velnodex.redline.db.DBManager;
import com.velnodex.redline.db.DaoSession;
import com.velnodex.redline.utils.GsonUtil;
import com.velnodex.redline.utils.LogUtils;
import com.velnodex.redline.utils.SPUtils;
import com.velnodex.redline.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDataActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ib_back;//返回按钮
    private ListView lv_medicine;//显示药品列表的列表
    private EditText et_medicine_search;//药品搜索界面
    private ImageView iv_medicine_used_del;//搜索界面，删除按钮
    private SpringView sv_meidcine;//弹性控件
    private MedicineAdapter adapter;//列表的适配器
    /**
     * Request address, set once in onCreate from the public search constant passed through
     * getListUrl.
     */
    private String url = "";
    /**
     * Rows shown by the adapter; a fresh first-page load clears it and a load-more appends to it.
     */
    private List<MeetingDataListBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * Keeps the polling thread from progress() looping; onDestroy sets it false so the thread ends
     * after its current sleep.
     */
    private boolean flag = true;
    /**
     * Number of the next page to request, sent with every request. Each good response adds one, so
     * after page 1 arrives it is 2, and a load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Page count from the last response's pagination; onLoadmore only requests while page is not
     * above it.
     */
    private int totalPage = 1;
    /**
     * True only while a load-more for page 2 or later is pending, so its response is appended
     * instead of replacing the list.
     */
    private boolean isLoadMore = false;
    /**
     * Stays true until the first successful response; until then the loading view is shown and a
     * failure shows the error view rather than only a toast.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_data);
        initView();
        adapter = new MedicineAdapter();
        lv_medicine.setAdapter(adapter);
        // Keeps the soft keyboard hidden when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        url = HSDUrlConstant.PUB_HEAL_SEARCH;
        // Passes the address through the overridable hook so a subclass can list from another
        // address.
        url = getListUrl(url);
        // The error view's retry button repeats the same request with the current page and
        // keyword.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        if(isFirst){
            showLoading();
        }
        // Runs before any row is bound, so getView finds the saved records when it checks whether
        // a row was already downloaded.
        initFinishData();
        initData();
        progress();

    }

    /**
     * Reads every stored download record into the application-wide list that getView and the
     * download button use to choose between opening and downloading.
     */
    private void initFinishData(){
        DaoSession daoSession = DBManager.getInstance(mContext).getDaoSession();
        AIDSDao aidsDao = daoSession.getAIDSDao();
        RedApplication.getApplication().aidsListMeetingData = aidsDao.queryBuilder().build().list();
    }

    /**
     * Starts a thread that wakes once a second and, while a download is recorded, posts
     * notifyDataSetChanged to the UI thread so the row's progress text, which inProgress updates
     * off screen, is redrawn.
     */
    private void progress(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(flag){
                    SystemClock.sleep(1000);
                    if(RedApplication.getApplication().loadBeanMeetingData!=null){
                        if(adapter!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**列表地址, 子类可换成别的列表*/
    protected String getListUrl(String url) {
        return url;
    }

    /**去服务器请求获取数据*/
    private void initData() {
        // Logs the intent id that is also sent as the request's id parameter.
        LogUtils.i("测试",getIntent().getStringExtra("id"));
        // Sends the token, intent id, page field and current search text; callers must set page
        // and isLoadMore before calling, since both are read when the request is built or
        // answered.
        OkHttpUtils
                .get()
                .url(url)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("id",getIntent().getStringExtra("id"))
                .addParams("page",page+"")
                .addParams("keyword", et_medicine_search.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Clearing isLoadMore means the next successful response replaces the list
                        // rather than appending to a stale one.
                        isLoadMore = false;
                        ToastUtils.toastShow(mContext, "网络连接异常");
                        // Ends the pull animation whether the request came from refresh, load-more
                        // or search.
                        sv_meidcine.onFinishFreshAndLoad();
                        if(isFirst){
                            showError();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        sv_meidcine.onFinishFreshAndLoad();
                        isFirst = false;
                        // Both stay null if the body is not JSON or lacks a key; then the 201
                        // check fails and the body goes to the bean parser.
                        String status_code = null;
                        String message = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            status_code = json.getString("status_code");
                            message = json.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A 201 status shows a closed panel with the server's message in place of
                        // the list.
                        if("201".equals(status_code)){
                            findViewById(R.id.rl_meetingdata_close).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.tv_meetingdata_close)).setText(message);
                        }else{
                            findViewById(R.id.rl_meetingdata_close).setVisibility(View.GONE);
                            MeetingDataListBean meetingDataListBean = GsonUtil.fromJson(response, MeetingDataListBean.class);
                            // A reply without a page, such as a server error, lists nothing.
                            if(meetingDataListBean == null || meetingDataListBean.getMeta() == null || meetingDataListBean.getData() == null){
                                isLoadMore = false;
                                if(dataBeanList.size()==0){
                                    showError();
                                }
                                return;
                            }
                            MeetingDataListBean.MetaBean meta = meetingDataListBean.getMeta();
                            MeetingDataListBean.MetaBean.PaginationBean pagination = meta.getPagination();
                            // Example: a first page reporting 3 total pages sets totalPage to 3
                            // and page to 2; load-more then works for pages 2 and 3, and after
                            // page 3 page is 4 and the end-of-data toast shows.
                            totalPage = pagination.getTotal_pages();
                            page ++ ;
                            // A first-page load or search result drops the old rows and scrolls
                            // back to the top.
                            if(!isLoadMore){//清空数据集合
                                dataBeanList.clear();
                                lv_medicine.setSelection(0);
                                sv_meidcine.scrollTo(0,0);
                            }
                            // An empty page only toasts when a keyword was typed; an empty
                            // unfiltered list falls through to the no-data view below.
                            if(meetingDataListBean.getData().size()==0){
                                if(!TextUtils.isEmpty(et_medicine_search.getText())){
                                    ToastUtils.toastShow(mContext, "没有相关信息");
                                }
                            }
                            //添加数据
                            dataBeanList.addAll(meetingDataListBean.getData());
                            // Checked after merging, so an empty load-more page keeps the rows
                            // already shown.
                            if(dataBeanList.size()==0){
                                showNoData();
                            }
                            adapter.notifyDataSetChanged();
                            // isLoadMore is cleared after a response, and after a failure too,
                            // so only a load-more appends.
                            if(isLoadMore){
                                isLoadMore = false;
                            }else{
                                lv_medicine.setSelection(0);
                                sv_meidcine.scrollTo(0,0);
                            }
                        }
                    }
                });
    }

    private void initView() {
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);//返回按钮

        lv_medicine = (ListView) findViewById(R.id.lv_medicine);
        et_medicine_search = (EditText) findViewById(R.id.et_medicine_search);
        // Makes the keyboard's action key a search key, which the editor-action listener below
        // handles.
        et_medicine_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//改变搜索按钮
        iv_medicine_used_del = (ImageView)findViewById(R.id.iv_medicine_used_del);
        //搜索删除按钮
        iv_medicine_used_del.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which reloads page 1 without a
                // keyword.
                et_medicine_search.setText("");
                iv_medicine_used_del.setVisibility(View.GONE);
            }
        });

        //搜索栏点击监听
        et_medicine_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_medicine_search.setCursorVisible(true);
            }
        });

        //搜索栏键盘监听
        et_medicine_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key hides the cursor and keyboard, then reloads from page 1 so the
                // filtered result replaces the list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索栏失去光标
                    et_medicine_search.setCursorVisible(false);
                    //得到输入管理对象
                    InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    page = 1;
                    initData();
                    return true;
                }
                return false;
            }
        });


        //搜索栏实现监听
        et_medicine_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field triggers a request; typing just shows the clear button, and
                // the keyword is sent once the search key is pressed.
                if((et_medicine_search.getText()).toString().length()==0){
                    page = 1;
                    initData();
                }else{
                    iv_medicine_used_del.setVisibility(View.VISIBLE);
                }
            }
        });

        //刷新监听
        sv_meidcine = (SpringView)findViewById(R.id.sv_meidcine);
        // Header and footer give the pull-to-refresh and pull-to-load animations, both showing an
        // arrow.
        sv_meidcine.setHeader(new AliHeader(this, true));//显示箭头
        sv_meidcine.setFooter(new AliFooter(this, true));//显示箭头
        sv_meidcine.setType(SpringView.Type.FOLLOW);
        sv_meidcine.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down reload starts over at page 1; isLoadMore is left as is, so the
                // response replaces the list unless a load-more is pending.
                page = 1;
                initData();
            }
            @Override
            public void onLoadmore() {
                if(page<=totalPage){
                    // After a failed refresh or search page is 1 again, and that page replaces
                    // the list.
                    isLoadMore = page > 1;
                    initData();
                }else{
                    // The footer must be closed here, since no request will finish it.
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    sv_meidcine.onFinishFreshAndLoad();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling thread; a running download keeps going because its state and callback
        // are held outside the screen's list, and the toast tells the user so.
        flag = false;
        if(RedApplication.getApplication().loadBeanMeetingData!=null){
            ToastUtils.toastShow(mContext, "后台下载中");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.ib_back://返回按钮
                finish();
                break;
        }
    }


    /**展示列表的适配器*/
    class MedicineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows dataBeanList, so notifyDataSetChanged after any change to that
            // list keeps the ListView in step.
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
            // Recycled rows keep their Holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(MeetingDataActivity.this, R.layout.item_meeting, null);
                holder.tv_item_name = (TextView)convertView.findViewById(R.id.tv_item_name);
                holder.tv_item_author = (TextView)convertView.findViewById(R.id.tv_item_author);
                holder.tv_download = (TextView)convertView.findViewById(R.id.tv_download);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_item_name.setText(dataBeanList.get(position).getTitle());
            holder.tv_item_author.setText("作者:"+dataBeanList.get(position).getAuthor());
            // A row counts as downloaded when any saved record's myid equals the row's id.
            boolean downloaded = false;
            for(int i=0;i<RedApplication.getApplication().aidsListMeetingData.size();i++){
                if(RedApplication.getApplication().aidsListMeetingData.get(i).getMyid().equals(dataBeanList.get(position).getId())){
                    downloaded = true;
                }
            }
            if(downloaded){
                holder.tv_download.setText("打开");
            }else {
                // An unsaved row shows the live progress text only if it is the one being
                // downloaded; every other unsaved row offers a download.
                if(RedApplication.getApplication().loadBeanMeetingData!=null){
                    if(dataBeanList.get(position).getId().equals(RedApplication.getApplication().loadBeanMeetingData.id)){
                        holder.tv_download.setText(RedApplication.getApplication().loadBeanMeetingData.progress);
                    }else{
                        holder.tv_download.setText("下载");
                    }
                }else{
                    holder.tv_download.setText("下载");
                }
            }
            // Final copy of the holder so the click listener can set this row's label to 0% at
            // once.
            final Holder clickHolder = holder;
            holder.tv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is repeated at click time because a download may have finished
                    // since the row was drawn; opean keeps the index of the last matching record.
                    boolean downloaded = false;
                    int opean = 0;
                    for(int i=0;i<RedApplication.getApplication().aidsListMeetingData.size();i++){
                        if(RedApplication.getApplication().aidsListMeetingData.get(i).getMyid().equals(dataBeanList.get(position).getId())){
                            downloaded = true;
                            opean = i;
                        }
                    }
                    if(downloaded){//打开
                        // Opens the file at the location saved when the download finished.
                        File file = new File(RedApplication.getApplication().aidsListMeetingData.get(opean).getLocation());
                        String type = "0";
                        //判断欲打开文件的类型
                        if(dataBeanList.get(position).getEnclosure().endsWith("mp4")){
                            type = "video/*";
                        }else if(dataBeanList.get(position).getEnclosure().endsWith("pdf")){
                            type = "application/pdf";
                        }else if(dataBeanList.get(position).getEnclosure().endsWith("doc")){
                            type = "application/msword";
                        }else if(dataBeanList.get(position).getEnclosure().endsWith("docx")){
                            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        }
                        openFile(file,type);
                    }else{//下载
                        // Only one download may run at once, since its state sits in a single
                        // application field.
                        if(RedApplication.getApplication().loadBeanMeetingData!=null){
                            ToastUtils.toastShow(mContext, "一次只能下载一个");
                        }else{
                            //判断下载文件的类型
                            String type = "0";
                            if(dataBeanList.get(position).getEnclosure().endsWith("mp4")){
                                type = ".mp4";
                            }else if(dataBeanList.get(position).getEnclosure().endsWith("pdf")){
                                type = ".pdf";
                            }else if(dataBeanList.get(position).getEnclosure().endsWith("doc")){
                                type = ".doc";
                            }else if(dataBeanList.get(position).getEnclosure().endsWith("docx")){
                                type = ".docx";
                            }
                            if(type.equals("0")){
                                ToastUtils.toastShow(mContext,"暂不支持该文件下载");
                            }else{
                                // The slot is claimed before the request starts, so a second click
                                // elsewhere is refused while this one runs.
                                RedApplication.getApplication().loadBeanMeetingData = new AidsLoadBean();
                                RedApplication.getApplication().loadBeanMeetingData.progress = "0%";
                                clickHolder.tv_download.setText("0%");
                                // The saved name is the current millisecond time plus the
                                // extension, for example a number followed by .pdf, so repeat
                                // downloads do not share a name.
                                loading(dataBeanList.get(position).getEnclosure(),System.currentTimeMillis()+type,dataBeanList.get(position).getId());//下载
                            }
                        }

                    }
                }
            });
            return convertView;
        }
    }
    /**
     * View cache kept in each row's tag by getView.
     */
    class Holder {
        TextView tv_item_name;//药品名
        TextView tv_item_author;//作者
        TextView tv_download;//下载
    }

    /**打开文件**/
    private void openFile(File file,String type){
        // Any failure to start a viewer, including no app for the type, ends in the toast rather
        // than a crash.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // Points the viewer at a file URI of the saved path, typed with the MIME string chosen
            // by the caller.
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.toastShow(mContext,"手机上没有打开此文件的应用");
        }
    }

    /**下载文件**/
    private void loading(String continuUrl,String fileName,String id){
        LogUtils.i("tags",RedApplication.getApplication().loadBeanMeetingData+"");
        // The request is stored on the shared download record along with its target path and item
        // id.
        RequestCall call = OkHttpUtils.get().url(continuUrl).build();
        RedApplication.getApplication().loadBeanMeetingData.call = call;
        // Built from the same folder and file name given to FileCallBack, so the stored record
        // points at the file actually written.
        RedApplication.getApplication().loadBeanMeetingData.location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RedLine/aids/" + fileName;
        RedApplication.getApplication().loadBeanMeetingData.id = id;
        call.execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RedLine/aids", fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Stores a truncated percent, for example 0.427 gives "42%"; the polling thread
                // then redraws so getView shows it.
                RedApplication.getApplication().loadBeanMeetingData.progress = (int)(progress*100) + "%";
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // Failure frees the download slot without saving a record, so the row offers a
                // download again.
                RedApplication.getApplication().loadBeanMeetingData = null;
                call.cancel();
            }
            @Override
            public void onResponse(File response, int id) {
                // Success stores a record in the database and in the shared list, frees the slot,
                // and redraws so the row now offers to open the file.
                ToastUtils.toastShow(mContext, "下载成功");
                DaoSession daoSession = DBManager.getInstance(mContext).getDaoSession();
                AIDSDao aidsDao = daoSession.getAIDSDao();
                AIDS aids = new AIDS();
                // Reads id and location before the slot is cleared below; after clearing they are
                // no longer reachable.
                aids.setMyid(RedApplication.getApplication().loadBeanMeetingData.id);
                aids.setLocation(RedApplication.getApplication().loadBeanMeetingData.location);
                aidsDao.insert(aids);
                RedApplication.getApplication().aidsListMeetingData.add(aids);
                RedApplication.getApplication().loadBeanMeetingData = null;
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
