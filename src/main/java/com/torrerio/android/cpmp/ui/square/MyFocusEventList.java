/*
 * Shows a list of recommended events, fetched from the server page by page, that changes by
 * pull-down refresh or pull-up load more. Each fetch runs refreshRunnable on a new thread. That
 * thread sends a message whose arg1 gives the outcome and arg2 the direction, and handleMsg then
 * changes the shared data list and notifies the adapter and the pull-down view. The dire field
 * must be set before a thread starts, since the runnable copies it when it begins. Tapping a row
 * opens the detail screen for a result, and its reply updates the tapped row.
 */
package com.torrerio.android.cpmp.ui.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.ProblemImpl;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.ui.EventDetail;
import com.torrerio.android.cpmp.ui.LoginActivity;
import com.torrerio.android.cpmp.ui.Main;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.cpmp.ui.MyUpList;
import com.torrerio.android.cpmp.ui.ProblemSend;
import com.torrerio.android.cpmp.ui.ProblemsListActivity;
import com.torrerio.android.cpmp.ui.SysSetting;
import com.torrerio.android.ext_widget.PullDownView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 推荐事件列表
 *
 */
public class MyFocusEventList extends BaseActivity {

    /**
     * Next page number to request on a load more; only refreshRunnable changes it, so it is both
     * written and read on worker threads.
     */
    private int page = 0;// 页码
    /**
     * Rows shown by the list, handed to the adapter in init; handleMsg and onActivityResult only
     * change its contents, never replace the object, and then call notifyDataSetChanged.
     */
    private List<Problem> data = new ArrayList<Problem>();

    TextView txtTitle = null;// 标题

    SmSharedPrefer cookie = null;// 用户登录信息
    SmSharedPrefer cookieApp = null;// 应用信息
    ImageButton ibNearby = null;
    private ProblemImpl.ListViewAdapter mAdapter;
    /**
     * Each run of refreshRunnable reads this once into a local, so a later gesture does not change
     * the direction of a fetch that has already read it.
     */
    private String dire = "0";//刷新方向 0-刷新 1-上拉加载
    private String msgId = "";
    private String streetName = "";
    private String areaId = "";
    /**
     * Holds the latest successful batch only until it is copied into data; clearing it afterwards
     * leaves data's rows intact, because addAll copied the element references.
     */
    private ArrayList<Problem> responseProblemList = new ArrayList<Problem>();
    private RadioButton rdoRoot = null; // 导航主页
    private RadioButton rdoMyHome = null; // 个人主页
    private RadioButton rdoMyEvent = null;
    private RadioButton rdoSquare = null;
    private RadioButton rdoMore = null; // 更多
    private Button ibRefresh = null; // 刷新按钮
    private ImageButton ibEdit = null;
    private ImageButton ibSwitchUser = null;
    private ImageButton btnRecording = null;

    public final String NAME = "author";
    public final String STATE = "state";
    public final String TAG = "tag";
    public final String IMG_PATH = "imgPath";
    public final String AUDIO_PATH = "audioPath";
    public final String VIDEO_PATH = "videoPath";
    public final String PID = "pid";
    public final String COMMENT_COUNT = "txt_comment_count";
    public final String COLLECT_SUM = "txt_collect_sum";
    public final String TIME = "txt_time";
    public final String FORM = "txt_form";
    public final String HIDDEN_DATA = "txt_hidden_data";
    public final String HEAD = "iv_head";
    private boolean isFirst = true;
    Bitmap bitmap = null;
    ImageView imageView = null;
    RelativeLayout layout;
    PullDownView listView;
    @Override
    public void onClick(View v) {
        // One listener serves the navigation radio buttons, the refresh button and the other views
        // wired to this activity; the nearby button opens the send screen with a preset default
        // text.
        switch (v.getId()) {
            case R.id.ib_nearby:
                Bundle param = new Bundle();
                param.putString("defaultVal", "我在这里:#" + "将府家园" + "#");
                SmRedirect.forward(this, ProblemSend.class, param,
                        false);
                break;
            case R.id.refresh:
                // The progress dialog shown here is closed in handleMsg for every outcome, and a
                // button refresh always asks for the first page again.
                Alert.progresShow(this,"正在加载，请稍候……");
                msgId = cookieApp.getVal("hesstartId");
                dire = "0";//刷新
                new Thread(refreshRunnable).start();
                break;
            case R.id.rdo_root:
                SmRedirect.forward(this, ProblemsListActivity.class, true);// 首页
                break;
            case R.id.rdo_my_home:
                SmRedirect.forward(this, MyUpList.class);// 我的个人主页
                break;
            case R.id.rdo_my:
                SmRedirect.forward(this, MyEventActivity.class);
                break;
            case R.id.rdo_square:
                SmRedirect.forward(this, Main.class);
                break;
            case R.id.rdo_more:
                SmRedirect.forward(this, SysSetting.class);// 更多
                break;
            case R.id.backPic:
                btnRecording.setBackgroundResource(R.drawable.pr_item_recording_pressed);
                break;
            case R.id.ib_switch_user:
                SmRedirect.forward(this,LoginActivity.class);// 用户登录
            default:
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.hotest_event_list);

        // Two preference stores are used: initUserData supplies the user name sent with each
        // fetch, and appConfig holds the stored list ids.
        cookie = new SmSharedPrefer(this, "initUserData");
        cookieApp = new SmSharedPrefer(this, "appConfig");// 应用信息

        // 初始化时，将保存的id 值清除掉
        cookieApp.removeVal("hesStartId");
        cookieApp.removeVal("hesEndId");

        rdoRoot = (RadioButton) findViewById(R.id.rdo_root);
        rdoRoot.setOnClickListener(this);
        rdoMyHome = (RadioButton) findViewById(R.id.rdo_my_home);
        rdoMyHome.setOnClickListener(this);
        rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
        rdoMyEvent.setOnClickListener(this);
        rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
        rdoSquare.setOnClickListener(this);
        rdoMore = (RadioButton) findViewById(R.id.rdo_more);
        rdoMore.setOnClickListener(this);


        ibRefresh = (Button) findViewById(R.id.refresh);
        ibRefresh.setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setOnClickListener(this);
        // The title comes from the optional title extra; without extras the layout's own text
        // stays.
        if (getIntent().getExtras() != null)
            txtTitle.setText(getIntent().getExtras().getString("title"));

        layout = (RelativeLayout) findViewById(R.id.container);

        listView = (PullDownView) findViewById(R.id.pr_lvMain);
        listView.getListView().setOnItemClickListener(onItemClickListener);
        listView.getListView().setDivider(null);// 去掉分隔线
        listView.getListView().setCacheColorHint(Color.TRANSPARENT);
        listView.enableAutoFetchMore(false, 0);
        mAdapter = ProblemImpl.getAdapter(this, data,
                R.drawable.problem_item);


        //设置下拉刷新和上滑加载更多监听器
        listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                // Both gestures share refreshRunnable and differ only in dire: 0 requests page 0
                // and replaces the rows, 1 requests the current page value and appends.
                dire = "0";//刷新
                new Thread(refreshRunnable).start();

            }

            @Override
            public void onLoadMore() {
                dire = "1";//上拉加载
                new Thread(refreshRunnable).start();
            }
        });
        //设置对ListView进行页面滑动时监听
        listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter's busy flag is true only during a fling; idle and touch scrolling
                // both clear it.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mAdapter.setFlagBusy(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mAdapter.setFlagBusy(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mAdapter.setFlagBusy(true);
                        break;
                }
                Log.d("tag", "mMyOnScrollListener.onScrollStateChanged");
            }
        });

        listView.getListView().setAdapter(mAdapter);
        // The first fetch starts as soon as the adapter is attached, and it is a refresh because
        // dire starts at "0".
        this.isFirst = true;// 初始进入界面
        new Thread(refreshRunnable).start();// 更新


    }

    @Override
    protected void exec() {

    }


    @Override
    protected void handleMsg(Message msg) {
        // Results that arrive while the screen is paused are kept until onResume handles them.
        if (!holdWhilePaused(msg))
            switch (msg.what) {
                case R.id.refresh:// 刷新
                    Alert.progressClose();
                    switch (msg.arg1) {
                        case 0:
                            Toast.makeText(this, "刷新成功!", Toast.LENGTH_SHORT).show();
                            // The fetch's direction (arg2) decides where the batch goes. A refresh
                            // (0) brought the first page again, which takes the place of the
                            // current rows; a load more (1) puts it at the end.
                            responseProblemList = (ArrayList<Problem>) msg.obj;
                            if (msg.arg2 == 0) {
                                this.data.clear();
                                this.data.addAll(0, responseProblemList);
                            } else {
                                this.data.addAll(responseProblemList);
                            }
                            responseProblemList.clear();//清空临时list
                            break;
                        case 1:
                            // Cases 1 (empty reply) and 3 (JSON with no rows) show the same toast;
                            // every non-zero code leaves data as it was.
                            Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(this, "获取数据格式错误,请重试!", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
                            break;
                        case -2:
                            Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // The adapter is notified for every outcome, including failures where data did
                    // not change.
                    mAdapter.notifyDataSetChanged();
                    // The pull-down view is told which gesture finished, with the same direction
                    // that placed the rows.
                    if (msg.arg2 == 0) {
                        // Each notify call passes whether data is empty after this update;
                        // notifyDidDataLoad gets the same flag whichever gesture ended.
                        listView.notifyDidRefresh(this.data.isEmpty());
                    } else {
                        listView.notifyDidLoadMore(this.data.isEmpty());
                    }
                    listView.notifyDidDataLoad(this.data.isEmpty());
                    break;
            }
    }

    private int mPosition;// 当前位置
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        TextView txtHiddenData;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // onActivityResult reads this index into data when the detail screen returns, so it
            // refers to the row order at that moment.
            mPosition = position;// 记录点击所在项的位置

            // The row's hidden text view holds the problem text sent as currentProblem; request
            // code 1 is the case onActivityResult handles.
            txtHiddenData = (TextView) view.findViewById(R.id.txt_hidden_data);
            Intent intentDetail = new Intent(MyFocusEventList.this, EventDetail.class);
            intentDetail.putExtra("currentProblem", txtHiddenData.getText()
                    .toString());
            intentDetail.putExtra("notEnd", true);
            MyFocusEventList.this.startActivityForResult(intentDetail, 1);
        }

    };

    public void popup_img(View v) {
        // The view stays disabled for 1000 ms so repeated taps within a second are ignored; the
        // new Handler posts the re-enable on the calling thread's looper. The view must carry a
        // tag, since toString on a null tag throws.
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);

        // The view's tag string is what showUrlImgBox loads, on a worker thread; the box is shown
        // back on the UI thread. A failed download only shows a toast.
        WidgetUtils.showUrlImgBox(this, v.getTag().toString());
    }

    /**
     * Runs off the UI thread. It only fills page and reports through msg.arg1, which handleMsg
     * reads: -2 no network, 0 rows parsed (in obj), 1 empty reply, 2 bad JSON, 3 JSON parsed to no
     * rows; arg2 is the fetch's direction. The shared data list is changed only in handleMsg.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The message's what is R.id.refresh, the case handleMsg switches on, and arg2 is
            // taken from the local copy of dire.
            Message msg = mHandelr.obtainMessage(R.id.refresh);
            String dire = MyFocusEventList.this.dire;
            msg.arg2 = "0".equals(dire) ? 0 : 1;
            // Without a connection the message goes out at once with arg1 -2, and no request is
            // made.
            if (!SmRedirect.hasInternet(MyFocusEventList.this)) {
                msg.arg1 = -2;
                msg.sendToTarget();
            } else {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The user name comes from the "initUserData" preferences. The page number is sent
                // as a decimal string; a refresh asks for the first page.
                params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));// 用户名
                params.add(new BasicNameValuePair("page", "0".equals(dire) ? "0" : page+""));// 页码

                // The URL joins the root and recommend_event_list string resources; post returns
                // the reply text, so this call waits for the server, which is why it runs on a
                // worker thread.
                String ret = SmRedirect.post(
                        getString(R.string.root)
                                + getString(R.string.recommend_event_list),
                        params);

                // A null reply, or text that trims to null, 1 or [] in any letter case, counts as
                // empty (arg1 1) and is not parsed.
                if ((ret == null) || "null".equalsIgnoreCase(ret.trim())
                        || "1".equalsIgnoreCase(ret.trim())
                        || "[]".equalsIgnoreCase(ret.trim())) {
                    msg.arg1 = 1;
                } else {
                    // arg1 starts at 0 and may become 3 or 2; when parsing throws, obj stays
                    // unset, and handleMsg's case 2 never reads it.
                    msg.arg1 = 0;
                    try {
                        ArrayList<Problem> list = ProblemImpl.getListByJson(ret);
                        msg.obj = list;
                        if (list == null
                                || list.size() == 0) {
                            msg.arg1 = 3;
                        } else {
                            if (isFirst) {//首次加载
                                isFirst = false;
                            }
                            // page advances only when a reply yields at least one row. After pages
                            // 0 and 1 load, the next request asks for page 2. An empty or failed
                            // reply asks for the same page again; a refresh leaves page 0 loaded.
                            page = "0".equals(dire) ? 1 : page + 1;
                        }
                    } catch (JSONException e) {
                        msg.arg1 = 2;// 2:json数据错误
                    }
                }
                msg.sendToTarget();
            }
        }
    };

    public void setUname(String name) {
        txtTitle.setText(streetName);
    }

    Problem mProblem = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK replies change anything; a cancelled detail screen leaves the row as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:// 当event_detail返回时,由resultCode判断到EventDetail.RESULT_OK,则这里更新相应的数据
                    if (intent.getExtras() != null) {
                        // Four fields of the tapped row are overwritten from the extras; the two
                        // counts arrive as strings and must be decimal integers, as
                        // Integer.parseInt throws otherwise.
                        data.get(mPosition).setState((intent.getExtras().getInt("state")));
                        data.get(mPosition).setAssess(intent.getExtras().getInt("assess"));
                        data.get(mPosition).setCollectSum(Integer.parseInt(intent.getExtras().getString("collectCount")));
                        data.get(mPosition).setCommentSum(Integer.parseInt(intent.getExtras().getString("commentCount")));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (intent.getExtras() == null) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Only defers to the superclass, where the results held back by handleMsg while paused are
        // processed.
        super.onResume();
    }
}
