/*
 * Shows the main list of problem records and keeps it paged, located and tied to the signed-in
 * account. init wires the views and starts the shared location client, whose callback writes
 * coordinates to App and address parts to the appConfig preferences. It then checks the stored
 * Sina or QQ authorization or fetches the profile, and loads rows from the local cache or, failing
 * that, from the server. Loads run on worker threads and post Messages that handleMsg merges into
 * data on the main thread, dropping duplicates and trimming once the total passes 50. The paging
 * anchors startId, endId and flashtime live in appConfig, while dire and msgId are set before each
 * refreshRunnable start and read by the worker; row clicks open the detail screen, whose result
 * updates the tapped row.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.BeanUtil;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.Utility;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.biz.impl.ProblemImpl;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.tools.AccessTokenKeeper;
import com.torrerio.android.cpmp.tools.MenuAdapter;
import com.torrerio.android.cpmp.tools.OauthHelper;
import com.torrerio.android.cpmp.ui.square.HotestEventList;
import com.torrerio.android.cpmp.ui.square.MyFocusEventList;
import com.torrerio.android.cpmp.ui.square.NearbyEventList;
import com.torrerio.android.cpmp.ui.square.NearbyPerson;
import com.torrerio.android.ext_widget.PullDownView;
import com.torrerio.android.tools.LocationUtil;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ProblemsListActivity
 * @Description:总列表
 */
public class ProblemsListActivity extends BaseActivity implements
        View.OnClickListener {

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
    public final String HIDDEN_DATA = "txt_hidden_data"; // 存放id。
    public final String HEAD = "iv_head";

    /**
     * Message codes for handleMsg. R.id.refresh doubles as the code for list load results,
     * LOAD_CACHE carries rows read from the local cache, and LOAD_USER_INFO carries the outcome of
     * the account lookup in arg1.
     */
    private static final int LOAD_CACHE = 4;
    private static final int LOAD_USER_INFO = 66; // 加载用户信息

    private ProblemImpl.ListViewAdapter mAdapter; // 适配器
    /**
     * Rows the adapter shows. The worker threads in this class never add to it; they send their
     * rows in a Message and handleMsg merges them here.
     */
    private List<Problem> data = new ArrayList<Problem>(); // 数据源

    TextView txtTitle = null; // 标题
    SmSharedPrefer cookie = null; // 客户端配置
    SmSharedPrefer cookieApp = null; // 客户端配置
    ImageButton ibNearby = null;
    private Button ibEdit;
    private Button ibRefresh;
    private ImageButton btnRecording;
    /**
     * Set in handleMsg from the LOAD_CACHE result: true once cached rows were shown, false when
     * the cache held none and a server load was started instead.
     */
    private boolean isHasCacheFile = false;
    /**
     * Cleared after the first non-empty server result. While true, refreshRunnable stores startId,
     * endId and flashtime from that page together; afterwards it moves only the side matching
     * dire.
     */
    private boolean isFirstLoad = true; // 是否首次加载页面
    /**
     * Paging direction sent to the server as dire: "0" for a top refresh, "1" for older rows at
     * the bottom. It is set before each refreshRunnable start and read again by handleMsg to
     * decide where merged rows go.
     */
    private String dire = "0";
    /**
     * Item id sent as caseid to anchor the page; a null or empty value sends no caseid.
     * refreshRunnable overwrites it from startId on a top refresh, and from endId on a bottom load
     * when the cache read returns null.
     */
    private String msgId = "";

    File fileM;
    File[] files;

    /**
     * The rows that handleMsg merges into data on the main thread. Each worker fills a list of its
     * own (a local of the same name) and hands it over in msg.obj, so overlapping loads don't
     * share one list.
     */
    private ArrayList<Problem> responseProblemList = new ArrayList<Problem>();

    private RadioButton rdoMyHome;
    private RadioButton rdoMyEvent;
    private RadioButton rdoSquare;
    private RadioButton rdoMore;

    // 更多事件
    private Display display;
    private ImageButton ibSwitchUser;
    private ImageButton ibSwitchUser2;
    private View view;
    private PopupWindow popupWindow;
    private ListView lv_group;
    private List<String> groups; // 存放过滤条件

    // 新浪微博授权信息
    public static Oauth2AccessToken accessToken;

    // 获取腾讯微博用户信息
    private OAuthV1 oAuthV1;

    /**
     * Pull-down wrapper whose inner ListView gets the adapter and click handler; each finished
     * load must be reported through the notifyDid calls so the wrapper leaves its loading state.
     */
    PullDownView listView;
    RelativeLayout layout;

    /**
     * 页面初始化
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.index);

        display = getWindowManager().getDefaultDisplay();
        // Two preference stores: initUserData holds account fields such as name, uname, type and
        // sex, appConfig holds the location and the paging anchors startId, endId and flashtime.
        cookie = new SmSharedPrefer(this, "initUserData");
        cookieApp = new SmSharedPrefer(this, "appConfig");

        // 初始化控件
        rdoMyHome = (RadioButton) findViewById(R.id.rdo_my_home);
        rdoMyHome.setOnClickListener(this);
        rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
        rdoMyEvent.setOnClickListener(this);
        rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
        rdoSquare.setOnClickListener(this);
        rdoMore = (RadioButton) findViewById(R.id.rdo_more);
        rdoMore.setOnClickListener(this);

        ibEdit = (Button) findViewById(R.id.ib_edit);
        ibEdit.setOnClickListener(this);

        ibNearby = (ImageButton) findViewById(R.id.ib_nearby);
        ibNearby.setOnClickListener(this);

        ibRefresh = (Button) findViewById(R.id.refresh);
        ibRefresh.setOnClickListener(this);

        txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setOnClickListener(this);

        ibSwitchUser = (ImageButton) findViewById(R.id.ib_switch_user);
        ibSwitchUser.setOnClickListener(this);
        ibSwitchUser2 = (ImageButton) findViewById(R.id.ib_switch_user2);

        layout = (RelativeLayout) findViewById(R.id.container);

        // 加载listView
        listView = (PullDownView) findViewById(R.id.pr_lvMain);
        listView.getListView().setOnItemClickListener(onItemClickListener);
        listView.getListView().setDivider(null); // 去掉分割线
        listView.getListView().setCacheColorHint(Color.TRANSPARENT);
        listView.enableAutoFetchMore(false, 0);

        //初始化列表适配器
        mAdapter = ProblemImpl.getAdapter(ProblemsListActivity.this,
                data, R.drawable.problem_item);

        // The location client belongs to the LocationUtil application object; this screen applies
        // its options, starts it and installs the callback below.
        mLocClient = ((LocationUtil) getApplication()).mLocationClient;
        setLocationOption();// 设置定位参数
        mLocClient.start();// 启动定位SDK
        // 注册回调事件
        ((LocationUtil) getApplication())
                .setCallBack(new LocationUtil.ChangeHandler() {

                    @Override
                    public void callback(String jsonData) {
                        try {
                            if (jsonData != null) {
                                JSONObject jo = new JSONObject(jsonData);
                                // Coordinates go to the global App.x (longitude) and App.y
                                // (latitude) before the address is checked, so they update even
                                // when no address comes back.
                                App.x = jo.getDouble("lon");
                                App.y = jo.getDouble("lat");

                                // The text "null" means no address: only the position text records
                                // the failure, and the stored province, city, area and street keep
                                // their old values.
                                if ("null".equals(jo.getString("addr"))) {
                                    cookieApp.putVal("position", "定位失败");
                                } else {

                                    // The address is comma separated. For example "广东省,广州市,天河区,某路"
                                    // has four parts: province, city, area and street. Empty trailing
                                    // parts are kept (limit -1), so an address without a street still
                                    // has all its parts.
                                    String[] position = jo.getString("addr")
                                            .split(",", -1);

                                    App.x = jo.getDouble("lon");
                                    App.y = jo.getDouble("lat");
                                    cookieApp.putVal("p_province", position[0]);

                                    // The four municipalities have no separate city level, so the
                                    // first part is both province and city and the rest shift
                                    // left. E.g. "北京市,海淀区,某路" stores city 北京市, area 海淀区, street
                                    // 某路.
                                    if (position[0].equals("北京市")
                                            || position[0].equals("天津市")
                                            || position[0].equals("重庆市")
                                            || position[0].equals("上海市")) {
                                        cookieApp.putVal("p_city", position[0]);
                                        cookieApp.putVal("p_area", position[1]);
                                        cookieApp.putVal("p_street",
                                                position[2]);
                                    } else {
                                        cookieApp.putVal("p_city", position[1]);
                                        cookieApp.putVal("p_area", position[2]);
                                        cookieApp.putVal("p_street",
                                                position[3]);
                                    }

                                    // The display text replaces each comma with a space, e.g. "广东省
                                    // 广州市 天河区 某路"; lat and lon are kept as the strings from the
                                    // JSON.
                                    cookieApp.putVal("position", jo.getString(
                                            "addr").replace(",", " "));
                                    cookieApp.putVal("p_lat",
                                            jo.getString("lat"));
                                    cookieApp.putVal("p_lon",
                                            jo.getString("lon"));
                                }
                            }
                        } catch (JSONException e) {
                            // A payload missing lon, lat or addr throws before any preference is
                            // written, so stored location values stay as they were.
                            Log.e("ProblemsListActivity", e.toString());
                            e.printStackTrace();
                        }

                    }

                });

        // Without a connection the account check is skipped and only a toast is shown; the list
        // load further down still runs and can use the cache.
        if (SmRedirect.hasInternet(ProblemsListActivity.this)) {
            // A missing name is stored as the anonymous name so the title and later checks see the
            // anonymous user.
            if ((cookie.getVal("name") == null)
                    || "匿名用户".equals(cookie.getVal("name"))) {
                cookie.putVal("name", "匿名用户");
            } else {
                // 判断授权是否超期
                if ("sina".equals(cookie.getVal("type"))) {
                    // Sina accounts read their stored token back; an expired session shows a toast
                    // and redirects to LoginActivity.
                    accessToken = AccessTokenKeeper
                            .readAccessToken(ProblemsListActivity.this);
                    // Token过期提示
                    if (!accessToken.isSessionValid()) {
                        Toast.makeText(ProblemsListActivity.this,
                                "需要重新获取授权或者注册账号登录!", Toast.LENGTH_LONG)
                                .show();
                        SmRedirect.forward(ProblemsListActivity.this,
                                LoginActivity.class, true);
                    }
                } else if ("qq".equals(cookie.getVal("type"))) {

                    // QQ accounts: the OAuthV1 built from the stored consumer key and secret is
                    // replaced by the one OauthHelper reads, and any exception from reading or
                    // checking it leads to the same login redirect.
                    oAuthV1 = new OAuthV1(cookie.getVal("oauthConsumerKey"),
                            cookie.getVal("oauthConsumerSecret"), "null");

                    try {
                        oAuthV1 = OauthHelper.readOAuth(this);
                        OauthHelper.checkOAuth(this, oAuthV1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ProblemsListActivity.this,
                                "需要重新获取授权或者注册账号登录!", Toast.LENGTH_LONG)
                                .show();
                        SmRedirect.forward(ProblemsListActivity.this,
                                LoginActivity.class, true);
                    }
                } else {
                    // 获取用户信息
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // Other account types fetch their profile on a worker thread and
                            // report in arg1: 1 stored, 2 unparsable, 0 no response.
                            Message msg = mHandelr.obtainMessage(LOAD_USER_INFO);

                            String urlUserInfo = getString(R.string.root)
                                    + getString(R.string.accinfourl);

                            List<NameValuePair> paramsUserInfo = new ArrayList<NameValuePair>();
                            paramsUserInfo.add(new BasicNameValuePair("uname",
                                    cookie.getVal("uname")));

                            String strResultForUserInfo = SmRedirect.post(
                                    urlUserInfo, paramsUserInfo);

                            if (strResultForUserInfo != null) {
                                // The reply is a single JSON object; wrapping it in brackets lets
                                // it parse as a one-element array, e.g. {"uname":"a"} becomes
                                // [{"uname":"a"}].
                                strResultForUserInfo = "["
                                        + strResultForUserInfo.trim() + "]";
                                if (BeanUtil.isJSON(strResultForUserInfo)) {
                                    try {
                                        JSONArray jArray = new JSONArray(
                                                strResultForUserInfo);
                                        JSONObject jObj;
                                        // Each object's fields overwrite the account entries, with
                                        // email stored under uemail. A missing key throws
                                        // JSONException and reports 2, though fields written
                                        // before it stay.
                                        for (int i = 0, j = jArray.length(); i < j; i++) {
                                            jObj = jArray.getJSONObject(i);
                                            cookie.putVal("uname",
                                                    jObj.getString("uname"));
                                            cookie.putVal("name",
                                                    jObj.getString("name"));
                                            cookie.putVal("acciconid",
                                                    jObj.getString("acciconid"));
                                            cookie.putVal("level",
                                                    jObj.getString("level"));
                                            cookie.putVal("uemail",
                                                    jObj.getString("email"));
                                            cookie.putVal("sex",
                                                    jObj.getString("sex"));
                                        }
                                        msg.arg1 = 1;
                                    } catch (JSONException e) {
                                        msg.arg1 = 2;
                                        e.printStackTrace();
                                    }
                                } else {
                                    msg.arg1 = 2;
                                    Log.e("ProblemsListActivity",
                                            "Get User Info Format error !");
                                }
                            } else { // 用户信息加载失败
                                Log.e("ProblemsListActivity",
                                        "Get User Info failed");
                                msg.arg1 = 0;
                            }
                            // Sent after every branch above, so handleMsg learns how the lookup
                            // ended.
                            msg.sendToTarget();
                        }
                    }).start();
                }
            }
        } else {
            Toast.makeText(ProblemsListActivity.this, "无法连接到网络，请检查网络配置",
                    Toast.LENGTH_SHORT).show();
        }

        // Pulling down reloads from the saved startId, pulling past the end loads older rows from
        // endId. dire is set before the thread starts because the worker reads it when it runs.
        listView.setOnPullDownListener(new PullDownView.OnPullDownListener() { //  下拉刷新与加载更多
            @Override
            public void onRefresh() {
                msgId = cookieApp.getVal("startId"); // 刷新 唯一值
                dire = "0";
                new Thread(refreshRunnable).start();
            }

            @Override
            public void onLoadMore() {
                msgId = cookieApp.getVal("endId");
                dire = "1";
                new Thread(refreshRunnable).start();
            }
        });

        listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {

            @Override
            // 管理 imageReloader
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter's busy flag is true during fling and touch scroll and turns false
                // only when the list comes to rest.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动
                        mAdapter.setFlagBusy(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mAdapter.setFlagBusy(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mAdapter.setFlagBusy(true);
                        break;
                }
            }
        });
        // The adapter is attached before any load starts, so rows merged into data appear on the
        // next notifyDataSetChanged.
        listView.getListView().setAdapter(mAdapter);

        // 有缓存时先加载缓存数据，否则从服务器获取
        if (DataCurlBiz.isHasCacheData(this)) {
            // Cached rows are read off the main thread, with category 101 rows left out. The first
            // row's id becomes startId and the last row's id and flashtime become endId and
            // flashtime, so later refreshes and load-more continue from the cache's edges.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = mHandelr.obtainMessage(LOAD_CACHE);
                    ArrayList<Problem> responseProblemList = DataCurlBiz.getCacheProblems("", " where category !='101'");
                    if (responseProblemList != null
                            && responseProblemList.size() > 0) {

                        // 标记 startId 与 endId

                        cookieApp.putVal("startId",
                                responseProblemList.get(0).getId());
                        cookieApp.putVal("endId",
                                responseProblemList.get(responseProblemList
                                        .size() - 1).getId());
                        cookieApp.putVal(
                                "flashtime",
                                responseProblemList.get(responseProblemList
                                        .size() - 1).getFlashTime());
                    }

                    // arg1 0 hands the rows over; 1, for a null or empty result, makes handleMsg
                    // fall back to a server load.
                    if (responseProblemList != null
                            && responseProblemList.size() != 0) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = 1;
                    }

                    msg.obj = responseProblemList;
                    msg.sendToTarget();
                }
            }).start();
        } else {
            // No cache: load from the server straight away as a top refresh.
            msgId = cookieApp.getVal("startId");
            dire = "0";
            new Thread(refreshRunnable).start();
        }

        // The position upload service runs only for signed-in users. No stored name, as after a
        // first start offline, counts as anonymous.
        if (!cookie.getVal("name", "匿名用户").equals("匿名用户"))
            // 启动上传地理位置的Service
            startService(new Intent(
                    "com.torrerio.android.cpmp.service.PositionUploadService"));
    }

    @Override
    protected void onResume() {
        // The title is reread on each resume with the anonymous name as fallback, so a login or
        // profile load done meanwhile shows up.
        txtTitle.setText(cookie.getVal("name", "匿名用户"));
        super.onResume();
    }

    @Override
    protected void exec() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // 以便将来调用getIntent()的时候使用的是最新的intent
    }

    @Override
    protected void handleMsg(Message msg) {
        // Messages arriving while paused are dropped, rows included; the worker has already moved
        // the saved anchors, so those rows are not fetched again by the same anchor.
        if (isPause)
            return;

        switch (msg.what) {

            // Results of refreshRunnable. arg1: 0 rows in obj, -2 no network, 1 a null, "null",
            // "1" or "[]" reply, 2 bad JSON, 3 a reply that parsed to no rows.
            case R.id.refresh:
                Alert.progressClose();
                switch (msg.arg1) {
                    case 0: {
                        responseProblemList = (ArrayList<Problem>) msg.obj;
                        Toast.makeText(ProblemsListActivity.this, "刷新成功!", Toast.LENGTH_SHORT).show();

                        // Rows already on screen that come back again are removed from data so
                        // they are not listed twice, and the fresh copy is marked with default
                        // state "1". E.g. data ids [7,6,5] and reply [8,7] leave data [6,5] with 7
                        // marked in the reply.
                        int i = 0;
                        int len = data.size();

                        // 将相同的item在原list中删除，并标记新数据的默认状态
                        for (; i < len; i++) {
                            for (int j = 0; j < responseProblemList.size(); j++) {
                                if (data.get(i).getId().equals(responseProblemList.get(j).getId())) {
                                    data.remove(i);
                                    len--;
                                    responseProblemList.get(j).setDefaultState("1");
                                    // Stepping i back rechecks the index that the next row moved
                                    // into after the removal.
                                    i--;
                                    break;
                                }
                            }
                        }

                        if ("0".equals(dire)) { // 如果是顶部刷新
                            // A top refresh with more than 50 rows in total cuts the last ten
                            // on-screen rows first. E.g. 45 rows and 8 new: 53 > 50, rows 36 to 45
                            // go, leaving 35, then 8 are prepended for 43. With fewer than ten
                            // rows on screen, all of them are removed.
                            if (data.size() + responseProblemList.size() > 50) {
                                i = data.size();
                                len = data.size() - 10; // 保留的条数
                                for (; i > 0; i--) {
                                    if (i > len) {
                                        data.remove(i - 1);
                                    }
                                }
                            }
                            //向list中添加更新后的数据
                            data.addAll(0, responseProblemList);
                        } else { // 尾部刷新
                            // A bottom load with more than 50 in total cuts rows from the front.
                            // The loop advances i while shrinking len, so 45 rows lose the first
                            // 10, but 6 rows would lose only 3.
                            if (data.size() + responseProblemList.size() > 50) {
                                i = 0;
                                len = data.size();
                                for (; i < len; i++) {
                                    if (i < 10) {
                                        data.remove(0);
                                        len--;
                                    }
                                }
                            }
                            data.addAll(responseProblemList);
                        }

                        // The handed-over rows are in data now.
                        if (responseProblemList.size() != 0)
                            responseProblemList.clear();
                        break;
                    }
                    case -2:
                        Toast.makeText(ProblemsListActivity.this, "无法连接到网络，请检查网络配置",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(ProblemsListActivity.this, "暂时没有新记录!", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        Toast.makeText(ProblemsListActivity.this, "获取数据格式错误,请重试!",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3: {
                        Toast.makeText(ProblemsListActivity.this, "暂时没有新记录!", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                }
                // The adapter is refreshed and the pull view released in every arg1 branch, errors
                // included, so the user can pull again after a failure.
                mAdapter.updateData();
                mAdapter.notifyDataSetChanged();
                // 结束刷新状态
                if ("0".equals(dire)) {
                    // Which end stops its loading indicator follows the current value of dire.
                    listView.notifyDidRefresh(data.isEmpty());
                } else {
                    listView.notifyDidLoadMore(data.isEmpty());
                }
                listView.notifyDidDataLoad(data.isEmpty());
                break;

            // 加载用户信息
            case LOAD_USER_INFO:
                // arg1 1 means the account fields were stored; the title picks up the new name on
                // the next onResume.
                if (msg.arg1 == 0) {
                    Toast.makeText(ProblemsListActivity.this, "获取用户信息失败!",
                            Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 1) {
                } else if (msg.arg1 == 2) {
                    Toast.makeText(ProblemsListActivity.this, "获取用户信息格式异常!",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // 加载缓存记录
            case LOAD_CACHE: {
                // Cached rows are appended without the duplicate check or the 50-row limit applied
                // to server results.
                if (msg.arg1 == 0) {
                    isHasCacheFile = true;
                    responseProblemList = (ArrayList<Problem>) msg.obj;
                    // 加入缓存数据
                    data.addAll(responseProblemList);
                    responseProblemList.clear(); // 清空传递的数据

                    mAdapter.notifyDataSetChanged();

                    if ("0".equals(dire)) {
                        listView.notifyDidRefresh(data.isEmpty());
                    } else {
                        listView.notifyDidLoadMore(data.isEmpty());
                    }

                    listView.notifyDidDataLoad(data.isEmpty());

                } else if (msg.arg1 == 1) {
                    // Empty cache: a top refresh from the server takes its place, anchored on
                    // whatever startId is saved.
                    isHasCacheFile = false;
                    msgId = cookieApp.getVal("startId"); //更新当前最新事件ID
                    dire = "0";

                    if (!isHasCacheFile) {
                        new Thread(refreshRunnable).start(); //执行更新
                    }
                }
                break;
            }
        }
    }

    //	创建从服务器获取数据的小程序
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread for every refresh and load-more. It reads dire and msgId as
            // the starter set them, updates the anchors in appConfig, and then posts a single
            // R.id.refresh message.
            Message msg = mHandelr.obtainMessage(R.id.refresh);
            ArrayList<Problem> responseProblemList = null;
            String ret = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dire", dire)); // 刷新方向
            params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));

            // A top refresh needs the network; without it the worker reports -2 straight away.
            if ("0".equals(dire)) {
                if (!SmRedirect.hasInternet(ProblemsListActivity.this)) {
                    msg.arg1 = -2;
                    msg.sendToTarget();
                    return;
                }
                msgId = cookieApp.getVal("startId");
            } else if ("1".equals(dire)) {
                // Drafts (category '101') stay out of the older pages too.
                responseProblemList = DataCurlBiz.getCacheProblems(
                        cookieApp.getVal("flashtime"), " and category !='101'");
                // Older rows come from the local cache first, read with the saved flashtime as
                // anchor. A non-empty result moves endId and flashtime to its last row and is sent
                // without contacting the server.
                if (responseProblemList != null) {
                    if (responseProblemList.size() > 0) {
                        cookieApp.putVal("endId",
                                responseProblemList.get(responseProblemList.size() - 1).getId());
                        cookieApp.putVal("flashtime",
                                responseProblemList.get(responseProblemList.size() - 1).getFlashTime());
                        if (responseProblemList != null && responseProblemList.size() > 0) {
                            msg.arg1 = 0;
                            msg.obj = responseProblemList;
                            msg.sendToTarget();
                            return;
                        }
                    }
                } else {
                    // Only a null cache result checks the network and anchors on endId; an empty
                    // but non-null result goes on to the server with msgId as the caller set it.
                    if (!SmRedirect.hasInternet(ProblemsListActivity.this)) {
                        msg.arg1 = -2;
                        msg.sendToTarget();
                        return;
                    }
                    msgId = cookieApp.getVal("endId");
                }
            }

            if (msgId != null && !"".equals(msgId)) { // 查找事件ID非空时
                params.add(new BasicNameValuePair("caseid", msgId));
            }

            // Blocking POST to the new_list URL on this worker thread; a null return is reported
            // as arg1 1.
            ret = SmRedirect.post(
                    getString(R.string.root) + getString(R.string.new_list), params);

            // The replies "null", "1" and "[]", ignoring case and surrounding spaces, mean nothing
            // to show.
            if (ret != null && !"null".equalsIgnoreCase(ret.trim())
                    && !"1".equalsIgnoreCase(ret.trim())
                    && !"[]".equalsIgnoreCase(ret.trim())) {
                msg.arg1 = 0;
                try {
                    //将请求的数据添加到list中
                    responseProblemList = ProblemImpl.getListByJson(ret);
                    if (responseProblemList != null && responseProblemList.size() != 0) {

                        // The first non-empty page sets all three anchors; after that only the
                        // side matching dire moves, startId for top refreshes and endId plus
                        // flashtime for older pages. E.g. a top refresh returning ids [12,11] sets
                        // startId to 12.
                        if (isFirstLoad) { // 初次加载 标记Id
                            isFirstLoad = false; // 标记为非首次加载
                            cookieApp.putVal("startId", responseProblemList.get(0).getId());
                            cookieApp.putVal("endId", responseProblemList.get(responseProblemList.size() - 1).getId());
                            cookieApp.putVal("flashtime", responseProblemList.get(responseProblemList.size() - 1).getFlashTime());
                        } else {
                            // 更新dire方向的起始Id
                            if ("0".equals(dire)) {
                                cookieApp.putVal("startId", responseProblemList.get(0).getId());
                            } else {
                                cookieApp.putVal("endId", responseProblemList.get(responseProblemList.size() - 1).getId());
                                cookieApp.putVal("flashtime", responseProblemList.get(responseProblemList.size() - 1).getFlashTime());
                            }
                        }

                    } else {
                        // Parsed but empty: reported as 3 and shown as no new records.
                        msg.arg1 = 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 2;
                }
            } else {
                msg.arg1 = 1;
            }

            // handleMsg reads obj only when arg1 is 0.
            msg.obj = responseProblemList;
            msg.sendToTarget();
        }
    };

    //点击item时，进入或查看详情
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Holds the tapped row's hidden text view; it is reassigned on each click.
        TextView txtHiddenData;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Kept so onActivityResult can update this row when the detail screen returns with
            // request code 1.
            mPosition = position;

            txtHiddenData = (TextView) view.findViewById(R.id.txt_hidden_data);

            Intent intentDetail = new Intent(ProblemsListActivity.this,
                    EventDetail.class);
            // The detail screen receives the row's hidden text, not a Problem object.
            intentDetail.putExtra("currentProblem", txtHiddenData.getText()
                    .toString());

            System.err.println("currentProblem"
                    + txtHiddenData.getText().toString());

            intentDetail.putExtra("notEnd", true); // 事件未结束
            // Request code 1 routes the result to the row update in onActivityResult.
            startActivityForResult(intentDetail, 1);
        }
    };

    // 拦截返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here: confirming clears the paging anchors and calls
            // App.exit, cancelling leaves the screen as it is.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { // 清除缓存
                            clearCookie();
                            App.exit(ProblemsListActivity.this);
                        }
                    }).setNegativeButton("取消", null).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 清除缓存
    protected void clearCookie() {
        // 清除缓存
        cookieApp.removeVal("startId");
        cookieApp.removeVal("endId");

        // Anchors kept for my and others' reports and collections are removed along with this
        // list's startId and endId.
        cookieApp.removeVal("myUpStartId");
        cookieApp.removeVal("myUpEndId");
        cookieApp.removeVal("myUpStartIded");
        cookieApp.removeVal("myUpEndIded");

        cookieApp.removeVal("hisUpStartId");
        cookieApp.removeVal("hisUpEndId");
        cookieApp.removeVal("hisUpStartIded");
        cookieApp.removeVal("hisUpEndIded");

        cookieApp.removeVal("myCollectStartId");
        cookieApp.removeVal("myCollectEndId");
        cookieApp.removeVal("myCollectStartIded");
        cookieApp.removeVal("myCollectEndIded");

        cookieApp.removeVal("hisCollectStartId");
        cookieApp.removeVal("hisCollectEndId");
        cookieApp.removeVal("hisCollectStartIded");
        cookieApp.removeVal("hisCollectEndIded");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The request code goes both in the extras and to startActivityForResult. oAuthV1 is
            // assigned only for QQ accounts in init, so other users pass null.
            case R.id.ib_edit:
                Intent it = new Intent();
                it.putExtra("requestCode", 2);
                it.putExtra("oauth", oAuthV1); //腾讯微博
                it.setClass(this, ProblemSend.class);
                startActivityForResult(it, 2);
                break;
            case R.id.ib_nearby:
                Bundle param = new Bundle();
                // No street, or the literal "null", means only the prefix is filled in.
                if (cookieApp.getVal("p_street", "null").equals("null")) {
                    param.putString("defaultVal", "我在这里：");
                } else {
                    param.putString("defaultVal",
                            "我在这里：" + cookieApp.getVal("p_street"));
                }
                SmRedirect.forward(this, ProblemSend.class, param, false);
                break;
            case R.id.title_text:
                // 匿名用户需要注册
                if ("匿名用户".equals(txtTitle.getText())) {
                    // Only the anonymous title opens login; any other name, including a category
                    // name set from the popup, does nothing.
                    SmRedirect.forward(this, LoginActivity.class);
                }
                break;

            case R.id.refresh:
                // The progress dialog shown here is closed in handleMsg when the R.id.refresh
                // result arrives.
                Alert.progresShow(this, "正在加载，请稍候……");
                msgId = cookieApp.getVal("startId");
                dire = "0";
                new Thread(refreshRunnable).start();
                break;

            case R.id.rdo_my_home:
                SmRedirect.forward(this, MyUpList.class);
                break;
            case R.id.rdo_my:
                SmRedirect.forward(this, MyEventActivity.class);
                break;
            case R.id.rdo_square:
                SmRedirect.forward(this, Main.class);
                break;
            case R.id.rdo_more:
                SmRedirect.forward(this, SysSetting.class);
                break;

            case R.id.backPic:
                btnRecording.setBackgroundResource(R.drawable.pr_item_recording_pressed);
                break;
            // Opens the category popup anchored near the tapped button.
            case R.id.ib_switch_user:
                popupCategoryDialog(v);
                break;
        }
    }

    /**
     * 添加类别选择对话框
     *
     * @param parent
     */
    private void popupCategoryDialog(View parent) {
        // The two icons swap while the popup is open; the dismiss listener and the item click swap
        // them back.
        ibSwitchUser.setVisibility(View.GONE);
        ibSwitchUser2.setVisibility(View.VISIBLE);
        // The view, list and popup are built once and reused; the size is half the screen width by
        // a third of its height, e.g. 360 by 426 on a 720 by 1280 display.
        if (popupWindow == null) {
            view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.group_list, null);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);
            // 获取列表
            groups = new ArrayList<String>();
            groups.add("身边的事");
            groups.add("身边的人");
            groups.add("热点事件");
            groups.add("我的上报");
            groups.add("我的关注");

            MenuAdapter groupAdapter = new MenuAdapter(ProblemsListActivity.this, groups);
            lv_group.setAdapter(groupAdapter);
            new Utility().setListViewHeightBasedOnChildren(lv_group);
            popupWindow = new PopupWindow(view, display.getWidth() / 2,
                    display.getHeight() / 3);
        }
        // Focusable and outside-touchable with a background drawable set, so a touch outside or
        // the back key closes the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                ibSwitchUser2.setVisibility(View.GONE);
                ibSwitchUser.setVisibility(View.VISIBLE);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Centers the popup: half the screen width minus half the popup width, e.g. 720/2 - 360/2
        // = 180. It drops below the parent's parent, shifted 25 px up.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;
        popupWindow.showAsDropDown((View) parent.getParent(), xPos, -25);

        // The item listener is set again on each opening and replaces the previous one.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                ibSwitchUser2.setVisibility(View.GONE);
                ibSwitchUser.setVisibility(View.VISIBLE);
                // The title shows the chosen category while another screen opens; onResume puts
                // the account name back when this screen returns.
                txtTitle.setText(groups.get(position));
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (groups.get(position).equals("身边的事")) {
                    Intent it = new Intent();
                    it.putExtra("title", "身边的事");
                    it.setClass(ProblemsListActivity.this, NearbyEventList.class);
                    startActivity(it);
                } else if (groups.get(position).equals("身边的人")) {
                    Intent it = new Intent();
                    it.putExtra("title", "身边的人");
                    it.setClass(ProblemsListActivity.this, NearbyPerson.class);
                    startActivity(it);
                } else if (groups.get(position).equals("热点事件")) {
                    Intent it = new Intent();
                    it.putExtra("title", "热点事件");
                    it.setClass(ProblemsListActivity.this, HotestEventList.class);
                    startActivity(it);
                } else if (groups.get(position).equals("我的上报")) {
                    // My reports and my follows pass the account uname and sex with hasBack "yes";
                    // the nearby and hot lists pass only a title.
                    Intent itUpList = new Intent();
                    itUpList.putExtra("uname", cookie.getVal("uname")); // 用户名
                    itUpList.putExtra("usex", cookie.getVal("sex"));
                    itUpList.putExtra("hasBack", "yes");
                    itUpList.setClass(ProblemsListActivity.this, MyUpList.class);
                    startActivity(itUpList);
                } else if (groups.get(position).equals("我的关注")) {
                    Intent itCollectList = new Intent();
                    itCollectList.putExtra("title", "我的关注");
                    itCollectList.putExtra("uname", cookie.getVal("uname")); // 用户名
                    itCollectList.putExtra("usex", cookie.getVal("sex"));
                    itCollectList.putExtra("hasBack", "yes");
                    itCollectList.setClass(ProblemsListActivity.this,
                            MyFocusEventList.class);
                    startActivity(itCollectList);
                }

            }
        });
    }

    // 缩略图点击事件
    public void popup_img(final View v) {
        // The thumbnail is disabled for 1000 ms so repeated taps don't open several image boxes.
        v.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);

        // The view tag holds the image URL, downloaded on a worker thread. A download failure only
        // shows a toast.
        WidgetUtils.showUrlImgBox(this, v.getTag().toString());
    }

    // 设置用户名
    public void setUname(String name) {
        // Shows the stored uname, not the display name used by onResume.
        txtTitle.setText(cookie.getVal("uname"));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Destroying the screen clears the paging anchors and calls App.exit, as the back
        // confirmation does.
        super.onDestroy();
        clearCookie();
        App.exit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK carries changes; a cancelled detail screen leaves the row untouched.
        switch (resultCode) {
            // 返回OK RESULT CODE
            case RESULT_OK:
                switch (requestCode) {
                    case 1: // 事件修改
                        if (intent.getExtras() != null) {
                            // The remembered row takes the state, assess flag and both counts from
                            // the result. The counts arrive as strings; a missing or non-numeric
                            // value throws NumberFormatException.
                            data.get(mPosition).setState(
                                    intent.getExtras().getInt("state"));
                            // 是否评论
                            data.get(mPosition).setAssess(
                                    intent.getExtras().getInt("assess"));
                            // 关注总数
                            data.get(mPosition).setCollectSum(
                                    Integer.parseInt(intent.getExtras()
                                            .getString("collectCount")));
                            // 评论总数
                            data.get(mPosition).setCommentSum(
                                    Integer.parseInt(intent.getExtras()
                                            .getString("commentCount")));

                            mAdapter.notifyDataSetChanged();
                        }
                        break;

                    case 2:
                        if (intent.getExtras() != null) {

                        }
                        break;
                }

                break;
            case RESULT_CANCELED:
                break;
        }
    }

    // 定位SDK
    private LocationClient mLocClient;
    /**
     * Set by the item click listener and read by onActivityResult for request code 1.
     */
    private int mPosition; // 当前元素位置(item的点击)

    /**
     * Applied to the shared client before init calls start(): GPS off, bd09ll coordinates, and a
     * scan span of 50000.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);// 不打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(50000);
        mLocClient.setLocOption(option);
    }

    Bitmap bitmap = null;
    ImageView imageView = null;
    Problem mProblem = null;
}
