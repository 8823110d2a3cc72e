/*
 * Shows a scrolling list of reported problems or collected problems, filtered by status (0
 * unresolved, 1 resolved), either for the logged-in user or for another user named in the
 * launching intent. init binds the views and listeners, starts location updates and checks the
 * stored login. exec decides whose list to show and either reads the local cache through loadCache
 * or starts refreshHisRunnable. Worker threads fill responseProblemList0 or responseProblemList1
 * and post a Message through mHandelr whose what is LOAD_CACHE or R.id.iv_refresh; handleMsg
 * merges the staged rows into data, the adapter's backing list. Paging cursors (start id, end id
 * and flash time per tab and status) live in the appConfig preferences and are cleared on pause,
 * on a tab or status switch, and on confirmed exit. dire, status and the checked top tab are plain
 * fields read by the worker when it runs, so they must be set before a thread is started.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.biz.impl.ProblemImpl;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.tools.AccessTokenKeeper;
import com.torrerio.android.cpmp.tools.OauthHelper;
import com.torrerio.android.ext_widget.PullDownView;
import com.torrerio.android.tools.LocationUtil;
import com.tencent.weibo.oauthv1.OAuthV1;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every menu radio, tab, status row and button in init,
 * so onClick dispatches on the view id alone.
 */
public class MyUpList extends BaseActivity {

    /**
     * Message what used by the user-info fetch in init; its arg1 is 0 when the post returns null,
     * 1 when all fields were stored and 2 on a format or parse error.
     */
    private static final int LOAD_USER_INFO = 66;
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
	/**
	 * Last problem returned by the report screen under request code 2; onActivityResult inserts it
	 * at the top of data.
	 */
	Problem mProblem = null;
    /**
     * 返回button
     */
    private Button btnBack;
    /**
     * 底部菜单里的Radio
     */
    private RadioButton rdoRoot,rdoMore,rdoMyHome,rdoMyEvent,rdoSquare;
    private RadioButton btnUpList,btnMyCollect;
    /**
     * Indicator images for the two status rows; onClick swaps their visibility and drawables to
     * mark which status is active.
     */
    private ImageView ivProcessedState,ivProcessed,ivSolveState,ivSolve;
    private View rlWeiboProcessed,rlWeiboSolve;
    private Button ivRefresh,ibEdit;
    private RadioGroup rgpTopTabMenu;
    
    /**
     * Set to 1 only when the launching intent carries hasBack "yes", together with showing
     * btnBack.
     */
    private int flag = 0;
    private int status = 0;// 0是未解决
    /**
     * Read by whichever worker runs next, which picks the start or end cursor from it, and by
     * handleMsg, which prepends on "0" and appends on "1".
     */
    private String dire = "0";// 0下拉刷新,1加载更多
    /**
     * Row index of the last tapped item; onActivityResult request 1 removes or updates data at
     * this index, so data must not be reordered while the detail screen is open.
     */
    private int mPosition;
    /**
     * caseid cursor for refreshMineRunnable, reloaded from appConfig before each network request.
     */
    private String msgId = "";
    /**
     * caseid cursor for refreshHisRunnable, read from the hisUp keys before each request.
     */
    private String msgId1 = "";
    private String strSex;
    /**
     * User whose list is shown; exec compares it with the logged-in uname in cookie to set
     * isCurrentUser, and the cache queries filter uploads by it.
     */
    private String strUname;
    /**
     * Backing list of mAdapter; it is changed only in exec, handleMsg, onClick and
     * onActivityResult, never by the worker threads, which stage rows in the responseProblemList
     * fields instead.
     */
    private List<Problem> data = new ArrayList<Problem>();
    ProblemImpl.ListViewAdapter mAdapter = null;
    /**
     * Preferences named initUserData holding the login identity: name, uname, type, OAuth keys and
     * the profile fields copied from the user-info reply.
     */
    SmSharedPrefer cookie = null;
    /**
     * Preferences named appConfig holding the paging cursors and the last location fields written
     * by the location callback.
     */
    SmSharedPrefer cookieApp = null;
    private PullDownView listView;
    // 百度地图成员
    private LocationClient mLocClient;
    private OAuthV1 oAuthV1;// 腾讯微博授权实例

    /**
     * Staging list for the current user's rows; loadCache and refreshMineRunnable replace the
     * reference with each result and handleMsg copies it into data and then clears it.
     */
    private ArrayList<Problem> responseProblemList0 = new ArrayList<Problem>();
    /**
     * Staging list for another user's items, filled only by refreshHisRunnable.
     */
    private ArrayList<Problem> responseProblemList1 = new ArrayList<Problem>();
    /**
     * Message what posted by loadCache; handleMsg reads arg1 0 as cached rows found and 1 as cache
     * empty.
     */
    private static final int LOAD_CACHE = 4;
    private boolean isHasCacheFile = false;
    /**
     * While true, a successful pull-down for the current user stores start id, end id and flash
     * time; afterwards only the start id moves. loadCache and refreshMineRunnable set it false,
     * and status or collect-tab switches set it back to true.
     */
    private boolean isFirstLoad = true;
    /**
     * Same first-load switch for the other user's cursors in refreshHisRunnable, reset together
     * with isFirstLoad.
     */
    private boolean isHeFirstLoad = true;
    /**
     * Picks refreshMineRunnable or refreshHisRunnable for every pull, load-more, refresh and
     * status switch; set only in exec.
     */
    private boolean isCurrentUser = true;

    /**
     * Back shows a confirm dialog instead of leaving; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and returns true.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(MyUpList.this).setTitle("提示").setMessage("确定退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(MyUpList.this, "Hello", Toast.LENGTH_LONG).show();
                    // Confirming removes every paging key, including startId, endId and the
                    // hisCollect keys that clearCookieApp leaves in place, before App.exit closes
                    // the app.
                    cookieApp.removeVal("startId");
                    cookieApp.removeVal("endId");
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
                    App.exit(MyUpList.this);
                }
            }).setNegativeButton("取消", null).show();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Binds views and listeners, starts location updates and checks the stored login; the list
     * itself is filled by exec and the pull listeners.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_activity);
        // Both preference wrappers are created first because the location callback, the user-info
        // thread and the listeners all read or write them.
        cookie = new SmSharedPrefer(this, "initUserData");
        cookieApp = new SmSharedPrefer(this, "appConfig");
        // UI初始化
        btnBack = (Button) findViewById(R.id.btn_back);
        //底部menu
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

        //我的上报与我的收藏的RadioGroup
        rlWeiboProcessed = findViewById(R.id.rl_weibo_processed);
        rlWeiboProcessed.setOnClickListener(this);
        ivProcessedState = (ImageView) findViewById(R.id.iv_process_state);
        ivProcessed = (ImageView) findViewById(R.id.iv_processed);
        rlWeiboSolve = findViewById(R.id.rl_weibo_solve);
        rlWeiboSolve.setOnClickListener(this);
        ibEdit = (Button) findViewById(R.id.ib_edit);
        ibEdit.setOnClickListener(this);
        ivSolveState = (ImageView) findViewById(R.id.iv_solve_state);
        ivSolve = (ImageView) findViewById(R.id.iv_solve);
        //--------------------------end---------------------------------
        rgpTopTabMenu = (RadioGroup) findViewById(R.id.top_tab_menu);
        btnMyCollect = (RadioButton) findViewById(R.id.btn_my_collect);
        btnMyCollect.setOnClickListener(this);
        btnUpList = (RadioButton) findViewById(R.id.btn_home_info);
        btnUpList.setOnClickListener(this);
        // Starts with the upload tab styled as selected and the collect tab as unselected.
        btnMyCollect.setTextColor(Color.BLACK);
        btnMyCollect.setBackgroundResource(R.drawable.left_tab_item);
        btnUpList.setTextColor(Color.WHITE);
        ivRefresh = (Button) findViewById(R.id.iv_refresh);
        ivRefresh.setOnClickListener(this);
        listView = (PullDownView) findViewById(R.id.lv_my_up_list);
        // The adapter wraps data itself, so any change to data appears once notifyDataSetChanged
        // is called.
        mAdapter = ProblemImpl.getAdapter(MyUpList.this, data, R.drawable.problem_item);
        listView.getListView().setAdapter(mAdapter);
        listView.getListView().setDivider(null);
        listView.getListView().setCacheColorHint(Color.TRANSPARENT);
        listView.enableAutoFetchMore(false, 0);

        // Casting the application to LocationUtil requires that class to be the app's application;
        // options are applied before start so the first fix already uses them.
        mLocClient = ((LocationUtil) getApplication()).mLocationClient;
        setLocationOption();
        mLocClient.start();
        ((LocationUtil) getApplication()).setCallBack(new LocationUtil.ChangeHandler() {

            // Receives a JSON string with lon, lat and addr; a null string is ignored and a
            // JSONException is only logged, leaving whatever was already written.
            @Override
            public void callback(String jsonData) {
                try {
                    if (jsonData != null) {
                        JSONObject jo = new JSONObject(jsonData);
                        App.x = jo.getDouble("lon");
                        App.y = jo.getDouble("lat");
                        // An addr of the literal text "null" marks a failed fix: only the failure
                        // text is stored under position and the province, city, area and street
                        // keys keep their old values.
                        if ("null".equals(jo.getString("addr"))) {
                            cookieApp.putVal("position", "定位失败");
                        } else {
                            // The address is comma-separated. For Beijing, Tianjin, Chongqing and
                            // Shanghai, province and city are the same place, so the parts shift
                            // by one. "A,B,C" gives city A, area B, street C. Other addresses need
                            // four parts, "P,C,A,S". Empty trailing parts are kept (limit -1), so an
                            // address without a street still has all its parts.
                            String[] position = jo.getString("addr").split(",", -1);
                            double tempX = jo.getDouble("lon");
                            double tempY = jo.getDouble("lat");
                            // Rounds both coordinates to eight fraction digits: raising the
                            // minimum fraction digits to 8 also lifts the maximum to 8, so
                            // 116.123456789 formats as "116.12345679" and parses back to
                            // 116.12345679, replacing the unrounded values set above.
                            NumberFormat format = NumberFormat.getNumberInstance();
                            format.setMaximumIntegerDigits(5);
                            format.setMinimumFractionDigits(8);
                            App.x = Double.parseDouble(format.format(tempX));
                            App.y = Double.parseDouble(format.format(tempY));
                            // The first part is stored as province in both branches, so for a
                            // municipality p_province and p_city hold the same text.
                            cookieApp.putVal("p_province", position[0]);
                            if (position[0].equals("北京市") || position[0].equals("天津市") || position[0].equals("重庆市") || position[0].equals("上海市")) {
                                cookieApp.putVal("p_city", position[0]);
                                cookieApp.putVal("p_area", position[1]);
                                cookieApp.putVal("p_street", position[2]);
                            } else {
                                cookieApp.putVal("p_city", position[1]);
                                cookieApp.putVal("p_area", position[2]);
                                cookieApp.putVal("p_street", position[3]);
                            }
                            // The display text keeps every part with commas turned into spaces, so
                            // "A,B,C" is stored as "A B C".
                            cookieApp.putVal("position", jo.getString("addr").replace(",", " "));
                            // Latitude and longitude are stored as the original reply strings, not
                            // the rounded App.x and App.y.
                            cookieApp.putVal("p_lat", jo.getString("lat"));
                            cookieApp.putVal("p_lon", jo.getString("lon"));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("ProblemsListActivity", e.toString());
                    e.printStackTrace();
                }
            }
        });
        // Both gestures set dire before starting the worker chosen by isCurrentUser; the worker
        // reads dire when it runs, so the order matters.
        listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // Acknowledges the gesture with the rows already shown; new rows arrive later
                // through handleMsg, which notifies again.
                mAdapter.notifyDataSetChanged();
                listView.notifyDidRefresh(data.isEmpty());
                dire = "0";
                if (isCurrentUser) {
                    new Thread(refreshMineRunnable).start();
                } else {
                    new Thread(refreshHisRunnable).start();
                }

            }

            @Override
            public void onLoadMore() {
                mAdapter.notifyDataSetChanged();
                listView.notifyDidRefresh(data.isEmpty());
                dire = "1";
                if (isCurrentUser) {
                    new Thread(refreshMineRunnable).start();
                } else {
                    new Thread(refreshHisRunnable).start();
                }
            }
        });
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            TextView txtHiddenData;
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so onActivityResult can find the same row when the detail screen returns
                // under request code 1.
                mPosition = position;
                txtHiddenData = (TextView) view.findViewById(R.id.txt_hidden_data);
                Intent intentDetail = new Intent(MyUpList.this, EventDetail.class);
                // The hidden text view in each row holds the problem data passed to the detail
                // screen as currentProblem.
                intentDetail.putExtra("currentProblem", txtHiddenData.getText().toString());
                startActivityForResult(intentDetail, 1);
                System.err.println("sfgdfrdfge" + txtHiddenData.getText().toString());
            }

        });
        listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is flagged busy only during a fling; idle and touch scrolling clear
                // the flag.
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
            }

        });

        // Login checks run only when a network is present; offline only a toast is shown and no
        // user info is fetched.
        if (SmRedirect.hasInternet(MyUpList.this)) {
            // A missing or anonymous name is stored as the anonymous name and no token or profile
            // check follows.
            if (cookie.getVal("name") == null || "匿名用户".equals(cookie.getVal("name"))) {
                cookie.putVal("name", "匿名用户");
            } else if ("sina".equals(cookie.getVal("type"))) {
                // 当前使用的是新浪微博的方式登录
                ProblemsListActivity.accessToken = AccessTokenKeeper.readAccessToken(MyUpList.this);
                // An invalid stored token sends the user to LoginActivity.
                if (!ProblemsListActivity.accessToken.isSessionValid()) {
                    Toast.makeText(MyUpList.this, "需要重新获取授权或者注册账号登录!", Toast.LENGTH_LONG).show();
                    SmRedirect.forward(MyUpList.this, LoginActivity.class, true);
                }
            } else if ("qq".equals(cookie.getVal("type"))) {// -----------------------如果是腾讯微博---------------------------

                // The OAuth object built from the stored consumer key and secret is replaced by
                // readOAuth; any exception from reading or checking sends the user to
                // LoginActivity.
                oAuthV1 = new OAuthV1(cookie.getVal("oauthConsumerKey"), cookie.getVal("oauthConsumerSecret"), "null");
                try {
                    oAuthV1 = OauthHelper.readOAuth(MyUpList.this);
                    OauthHelper.checkOAuth(MyUpList.this, oAuthV1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MyUpList.this, "需要重新获取授权或者注册账号登录!", Toast.LENGTH_LONG).show();
                    SmRedirect.forward(MyUpList.this, LoginActivity.class, true);
                }
            } else {
                // 通过网络获取用户信息
                new Thread(new Runnable() {
                    public void run() {
                        Message msg = mHandelr.obtainMessage(LOAD_USER_INFO);
                        String urlUserInfo = getString(R.string.root) + getString(R.string.accinfourl);
                        List<NameValuePair> paramsUserInfo = new ArrayList<NameValuePair>();
                        paramsUserInfo.add(new BasicNameValuePair("uname", cookie.getVal("uname")));
                        String strResultForUserInfo = SmRedirect.post(urlUserInfo, paramsUserInfo);
                        if (strResultForUserInfo == null) {
                            Log.e("ProblemsListActivity", "Get User Info failed");
                            msg.arg1 = 0;
                        } else {
                            // The reply is wrapped in brackets so a single object parses as a
                            // one-element array: {"uname":"a"} becomes [{"uname":"a"}] and the
                            // loop below runs once.
                            strResultForUserInfo = "[" + strResultForUserInfo.trim() + "]";
                            if (BeanUtil.isJSON(strResultForUserInfo)) {
                                try {
                                    JSONArray jArray = new JSONArray(strResultForUserInfo);
                                    int j = jArray.length();
                                    for (int i = 0; i < j; i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        // The reply's email field is stored under uemail; every
                                        // other field keeps its name.
                                        cookie.putVal("uname", jObj.getString("uname"));
                                        cookie.putVal("name", jObj.getString("name"));
                                        cookie.putVal("acciconid", jObj.getString("acciconid"));
                                        cookie.putVal("level", jObj.getString("level"));
                                        cookie.putVal("uemail", jObj.getString("email"));
                                        cookie.putVal("sex", jObj.getString("sex"));
                                    }
                                    // arg1 becomes 1 only after every field of every element is
                                    // stored; a missing field throws JSONException, giving 2 while
                                    // the fields copied before it stay written.
                                    msg.arg1 = 1;
                                } catch (JSONException e) {
                                    msg.arg1 = 2;
                                    e.printStackTrace();
                                }
                            } else {
                                msg.arg1 = 2;
                                Log.e("ProblemsListActivity", "Get User Info Format error !");
                            }
                        }
                        msg.sendToTarget();
                    }
                }).start();
            }
        } else {
            Toast.makeText(MyUpList.this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Clears the shown rows, then chooses whose list to load from the intent extras or the stored
     * login.
     */
    @Override
    protected void exec() {
        data.clear();
        mAdapter.notifyDataSetChanged();
        // Extras mean the screen was opened for a specific user; strUname then comes from the
        // uname extra.
        if (getIntent().getExtras() != null) {
            if ("yes".equals(getIntent().getExtras().getString("hasBack"))) {
                flag = 1;
                btnBack.setVisibility(View.VISIBLE);
            }
            strUname = getIntent().getExtras().getString("uname");
            String tempSex = getIntent().getExtras().getString("usex");
            // The logged-in user's own list uses "my" labels and starts from the local cache.
            if (strUname.equals(cookie.getVal("uname"))) {
                btnUpList.setText("我的上报");
                btnMyCollect.setText("我的收藏");
                strSex = tempSex;
                isCurrentUser = true;
                loadCache();
            } else {
                isCurrentUser = false;
                responseProblemList0.clear();
                if ("女".equals(tempSex)) {
                    this.strSex = "女";
                    btnUpList.setText("她的上报");
                    btnMyCollect.setText("她的收藏");
                } else {
                    this.strSex = "男";
                    btnUpList.setText("他的上报");
                    btnMyCollect.setText("他的收藏");
                }
                if (responseProblemList1 != null && responseProblemList1.size() > 0) {
                    responseProblemList1.clear();
                }
                // Another user's list is always loaded from the network; loadCache is never used
                // for it.
                new Thread(refreshHisRunnable).start();
            }
        } else {
            // Without extras and without a real login, LoginActivity opens under request code 5,
            // and onActivityResult calls loadCache after a successful login.
            if (cookie.getVal("uname") == null || WidgetUtils.ANONYMOUS.equals(cookie.getVal("uname"))) {
                Intent intent = getIntent();
                intent.setClass(MyUpList.this, LoginActivity.class);
                // 从登录返回回来的回调方法onActivityResult中
                startActivityForResult(intent, 5);
            } else {
                // A logged-in user without extras sees their own uploads, starting from the cache
                // as a pull-down.
                dire = "0";
                strUname = cookie.getVal("uname");
                loadCache();
            }
        }

    }

    /**
     * Merges the rows staged by the workers into data and updates the list view and toasts for
     * each result code.
     */
    @Override
    protected void handleMsg(Message msg) {
        // While paused the message is dropped; the staged list is not cleared, so its rows can be
        // merged by a later message.
        if (isPause) {
            return;
        }
        switch (msg.what) {
            // arg1 0 means cached rows were found in responseProblemList0. arg1 1 means the cache
            // was empty, which starts a network pull-down from the tab's start cursor.
            case LOAD_CACHE://本地缓存数据
                // Cached rows are appended and the staging list cleared, so a later merge from the
                // same list cannot add them twice.
                if (msg.arg1 == 0) {
                    isHasCacheFile = true;
                    data.addAll(responseProblemList0);
                    responseProblemList0.clear();
                    mAdapter.notifyDataSetChanged();
                    if ("0".equals(dire)) {
                        listView.notifyDidRefresh(data.isEmpty());
                    } else {
                        listView.notifyDidLoadMore(data.isEmpty());
                    }
                    listView.notifyDidDataLoad(data.isEmpty());
                    Toast.makeText(MyUpList.this, "刷新成功!", Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 1) {
                    // 本地没数据
                    isHasCacheFile = false;
                    // An empty cache starts a network pull-down for the current user, which reads
                    // its start cursor again inside refreshMineRunnable.
                    msgId = cookieApp.getVal("myUpStartId");
                    dire = "0";
                    if (!isHasCacheFile) {
                        new Thread(refreshMineRunnable).start();
                    }
                }
                break;
            // Result of a network refresh or load-more from either worker; the progress dialog is
            // closed for every outcome, including pulls that never showed one.
            case R.id.iv_refresh:
                Alert.progressClose();
                // arg1 codes: 0 merge rows, 1 null reply or null list, 2 parse or format error, 3
                // no new rows, -2 no network.
                switch (msg.arg1) {
                    case 0:
                        Toast.makeText(MyUpList.this, "刷新成功!", Toast.LENGTH_SHORT).show();
                        // The "his" marker is set only by refreshHisRunnable, so it picks which
                        // staging list to merge. A pull-down puts newer items at the top; a
                        // load-more adds older items at the bottom.
                        if (msg.getData().getString("his") != null) {
                            if ("0".equals(dire)) {
                                data.addAll(0, responseProblemList1);
                            } else {
                                data.addAll(responseProblemList1);
                            }
                            responseProblemList1.clear();
                        } else {
                            if ("0".equals(dire)) {
                                data.addAll(0, responseProblemList0);
                            } else {
                                data.addAll(responseProblemList0);
                            }
                            responseProblemList0.clear();

                        }

                        break;
                    case 1:
                        Toast.makeText(MyUpList.this, "刷新失败!", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(MyUpList.this, "获取数据格式错误,请重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(MyUpList.this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(MyUpList.this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs after every outcome so the pull-down or load-more indicator ends even when
                // nothing was merged.
                mAdapter.notifyDataSetChanged();
                if ("0".equals(dire)) {
                    listView.notifyDidRefresh(data.isEmpty());
                } else {
                    listView.notifyDidLoadMore(data.isEmpty());
                }
                listView.notifyDidDataLoad(data.isEmpty());
            break;

        }
    }

    // 当前用户的刷新任务
    private Runnable refreshMineRunnable = new Runnable() {
        // Runs on a worker thread and reads dire, status and the checked top tab at run time, then
        // posts one R.id.iv_refresh message.
        public void run() {
            Message msg = mHandelr.obtainMessage(R.id.iv_refresh);
            // The collect tab reads its cursors under the myCollect keys it writes below.
            String keys = rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect ? "myCollect" : "myUp";
            // A pull-down sends the tab's start cursor, for example myUpStartId for unresolved
            // uploads or myCollectStartIded for resolved collections.
            if ("0".equals(dire)) {
                if (SmRedirect.hasInternet(MyUpList.this)) {
                    if (status == 0) {
                        msgId = cookieApp.getVal(keys + "StartId");
                    } else {
                        msgId = cookieApp.getVal(keys + "StartIded");
                    }
                } else {
                    msg.arg1 = -2;// 无网络
                    msg.sendToTarget();
                    return;
                }
            } else if ("1".equals(dire)) {
                if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                    responseProblemList0 = DataCurlBiz.getCacheProblems(cookieApp.getVal("myCollectFlashtime"), " and status = \"" + status + "\" and category = \"1\"");
                } else {
                    // The user name is quoted by sqlEscapeString, so o'neil becomes 'o''neil'
                    // inside the filter; uploads exclude category 101 while collections keep only
                    // category 1.
                    responseProblemList0 = DataCurlBiz.getCacheProblems(cookieApp.getVal("myUpFlashtime"), " and uname = " + DatabaseUtils.sqlEscapeString(String.valueOf(strUname)) + " and category !=\"101\" and status = \"" + status + "\"");
                }
                if (responseProblemList0 != null && responseProblemList0.size() > 0) {
                    // End id and flash time move to the last cached row, so the next load more
                    // continues past it.
                    cookieApp.putVal(keys + (status == 0 ? "EndId" : "EndIded"), responseProblemList0.get(responseProblemList0.size() - 1).getId());
                    cookieApp.putVal(keys + "Flashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                    isFirstLoad = false;
                    msg.arg1 = 0;// 加载成功
                    msg.sendToTarget();
                    return;
                } else if (SmRedirect.hasInternet(MyUpList.this)) {
                    if (status == 0) {
                        // With nothing cached, the network request starts from the tab's end
                        // cursor.
                        msgId = cookieApp.getVal(keys + "EndId");
                    } else {
                        msgId = cookieApp.getVal(keys + "EndIded");
                    }
                } else {
                    msg.arg1 = -2;// 无网络
                    msg.sendToTarget();
                    return;
                }
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The request always names the logged-in user from cookie, not strUname, together with
            // direction, cursor and status.
            params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));
            params.add(new BasicNameValuePair("dire", dire));
            params.add(new BasicNameValuePair("caseid", msgId));
            params.add(new BasicNameValuePair("status", status + ""));
            String ret;
            if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                ret = SmRedirect.post(getString(R.string.root) + getString(R.string.collect_event_list_url), params);
            } else {
                ret = SmRedirect.post(getString(R.string.root) + getString(R.string.my_up_list_url), params);
            }
            System.err.println(ret + "ret");
            // Only the exact reply text "[]" counts as empty here; an empty array written any
            // other way reaches the parser and ends as 3 through the size check.
            if (ret == null) {
                msg.arg1 = 1;// 加载失败
            } else if ("[]".equals(ret)) {// 暂时没有数据
                msg.arg1 = 3;
            } else {
                msg.arg1 = 0;// 加载成功
                try {
                    // The parsed list replaces the staging list reference that handleMsg merges
                    // from.
                    responseProblemList0 = ProblemImpl.getListByJson(ret);
                    if (responseProblemList0 != null && responseProblemList0.size() != 0) {
                        if ("0".equals(dire)) {
                            // The first successful pull-down stores start id, end id and flash
                            // time for the tab and status; later pull-downs move only the start
                            // id, since the end of the list has not changed.
                            if (isFirstLoad) {
                                if (status == 0) {
                                	//未解决下拉刷新
                                    if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                                        cookieApp.putVal("myCollectStartId", responseProblemList0.get(0).getId());
                                        cookieApp.putVal("myCollectEndId", responseProblemList0.get(responseProblemList0.size() - 1).getId());
                                        cookieApp.putVal("myCollectFlashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                                    } else {
                                    //我的上报下拉刷新
                                        cookieApp.putVal("myUpStartId", responseProblemList0.get(0).getId());
                                        cookieApp.putVal("myUpEndId", responseProblemList0.get(responseProblemList0.size() - 1).getId());
                                        cookieApp.putVal("myUpFlashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                                    }
                                } else {
                                	//已解决
                                    if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                                        cookieApp.putVal("myCollectStartIded", responseProblemList0.get(0).getId());
                                        cookieApp.putVal("myCollectEndIded", responseProblemList0.get(responseProblemList0.size() - 1).getId());
                                        cookieApp.putVal("myCollectFlashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                                    } else {
                                        cookieApp.putVal("myUpStartIded", responseProblemList0.get(0).getId());
                                        cookieApp.putVal("myUpEndIded", responseProblemList0.get(responseProblemList0.size() - 1).getId());
                                        cookieApp.putVal("myUpFlashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                                    }
                                }
                                isFirstLoad = false;

                            } else {
                                if (status == 0) {
                                    if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                                        cookieApp.putVal("myCollectStartId", responseProblemList0.get(0).getId());
                                    } else {
                                        cookieApp.putVal("myUpStartId", responseProblemList0.get(0).getId());
                                    }
                                } else {
                                    if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                                        cookieApp.putVal("myCollectStartIded", responseProblemList0.get(0).getId());
                                    } else {
                                        cookieApp.putVal("myUpStartIded", responseProblemList0.get(0).getId());
                                    }
                                }
                            }
                        } else {
                            // A network load more moves the tab's end id and flash time to the
                            // last returned row.
                            if (status == 0) {
                                if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                                    cookieApp.putVal("myCollectEndId", responseProblemList0.get(responseProblemList0.size() - 1).getId());
                                    cookieApp.putVal("myCollectFlashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                                } else {
                                    cookieApp.putVal("myUpEndId", responseProblemList0.get(responseProblemList0.size() - 1).getId());
                                    cookieApp.putVal("myUpFlashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                                }
                            } else {
                                if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                                    cookieApp.putVal("myCollectEndIded", responseProblemList0.get(responseProblemList0.size() - 1).getId());
                                    cookieApp.putVal("myCollectFlashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                                } else {
                                    cookieApp.putVal("myUpEndIded", responseProblemList0.get(responseProblemList0.size() -1).getId());
                                    cookieApp.putVal("myUpFlashtime", responseProblemList0.get(responseProblemList0.size() -1).getFlashTime());
                                }
                            }
                        }
                    } else {
                        // A null or empty parsed list is reported as no new rows.
                        msg.arg1 = 3;// 没有获取到数据
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 2;// 失败 ,　数据解析错误
                }
            }
            msg.sendToTarget();
        }
    };
    // 其他用户的刷新任务
    private Runnable refreshHisRunnable = new Runnable() {
        // Loads the other user's uploads or collections for strUname on a worker thread and posts
        // one R.id.iv_refresh message.
        public void run() {
            Message msg = mHandelr.obtainMessage(R.id.iv_refresh);
            if (SmRedirect.hasInternet(MyUpList.this)) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("uname", strUname));
                params.add(new BasicNameValuePair("dire", dire));
                // Cursors come from the hisUp keys for either top tab; status picks the plain or
                // Ided pair and dire picks start or end.
                if (status == 0) {
                    if ("0".equals(dire)) {
                        msgId1 = cookieApp.getVal("hisUpStartId");
                    } else {
                        msgId1 = cookieApp.getVal("hisUpEndId");
                    }
                } else {
                    if ("0".equals(dire)) {
                        msgId1 = cookieApp.getVal("hisUpStartIded");
                    } else {
                        msgId1 = cookieApp.getVal("hisUpEndIded");
                    }
                }
                params.add(new BasicNameValuePair("caseid", msgId1));
                params.add(new BasicNameValuePair("status", status + ""));
                String ret;
                if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                    ret = SmRedirect.post(getString(R.string.root) + getString(R.string.collect_event_list_url), params);
                } else {
                    ret = SmRedirect.post(getString(R.string.root) + getString(R.string.my_up_list_url), params);
                }
                if (ret == null) {
                    msg.arg1 = 1;// 加载失败
                } else if ("[]".equals(ret)) {// 暂时没有数据
                    msg.arg1 = 3;
                } else {
                    msg.arg1 = 0;// 加载成功
                    try {
                        responseProblemList1 = ProblemImpl.getListByJson(ret);
                        if (responseProblemList1 != null) {
                            if (responseProblemList1.size() == 0) {
                                msg.arg1 = 3;
                            } else {
                                if (status == 0) {
                                    if ("0".equals(dire)) {
                                        // On the first load in either direction both start and end
                                        // ids are stored; afterwards a pull-down moves only the
                                        // start id and a load more moves only the end id.
                                        if (isHeFirstLoad) {
                                            cookieApp.putVal("hisUpStartId", responseProblemList1.get(0).getId());
                                            cookieApp.putVal("hisUpEndId", responseProblemList1.get(responseProblemList1.size() - 1).getId());
                                        } else {
                                            cookieApp.putVal("hisUpStartId", responseProblemList1.get(0).getId());
                                        }
                                    } else {
                                        if (isHeFirstLoad) {
                                            cookieApp.putVal("hisUpStartId", responseProblemList1.get(0).getId());
                                            cookieApp.putVal("hisUpEndId", responseProblemList1.get(responseProblemList1.size() - 1).getId());
                                        } else {
                                            cookieApp.putVal("hisUpEndId", responseProblemList1.get(responseProblemList1.size() - 1).getId());
                                        }
                                    }
                                } else {
                                    if ("0".equals(dire)) {
                                        if (isHeFirstLoad) {
                                            cookieApp.putVal("hisUpStartIded", responseProblemList1.get(0).getId());
                                            cookieApp.putVal("hisUpEndIded", responseProblemList1.get(responseProblemList1.size() - 1).getId());
                                        } else {
                                            cookieApp.putVal("hisUpStartIded", responseProblemList1.get(0).getId());
                                        }
                                    } else {
                                        if (isHeFirstLoad) {
                                            cookieApp.putVal("hisUpStartIded", responseProblemList1.get(0).getId());
                                            cookieApp.putVal("hisUpEndIded", responseProblemList1.get(responseProblemList1.size() - 1).getId());
                                        } else {
                                            cookieApp.putVal("hisUpEndIded", responseProblemList1.get(responseProblemList1.size() - 1).getId());
                                        }
                                    }

                                }
                                isHeFirstLoad = false;
                                // The his marker travels in the message bundle so handleMsg merges
                                // responseProblemList1 rather than responseProblemList0.
                                Bundle bundle = msg.getData();
                                bundle.putString("his", "his");
                            }
                        } else {
                            // A null parsed list is reported like a failed request.
                            msg.arg1 = 1;// 加载失败
                        }
                    } catch (JSONException e) {
                        msg.arg1 = 2;// 失败 ,　数据解析错误
                    }
                }
                msg.sendToTarget();
            } else {
                msg.arg1 = -2;// 无网络
                msg.sendToTarget();
            }
        }
    };
    /**
     * Dispatches every click registered in init by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens the report screen with requestCode 2 and the current Tencent OAuth object, which
        // is null unless the login type was qq.
        case R.id.ib_edit:// 上报按钮
            Intent it = new Intent();
            it.putExtra("requestCode", 2);
            it.putExtra("oauth", oAuthV1);
            it.setClass(MyUpList.this, ProblemSend.class);
            startActivity(it);
            break;
        // Each bottom menu item forwards to its screen through SmRedirect.forward with the flag
        // true.
        case R.id.rdo_root:
            SmRedirect.forward(MyUpList.this, ProblemsListActivity.class, true);
            break;
        case R.id.rdo_my_home:
            SmRedirect.forward(MyUpList.this, MyUpList.class, true);
            break;
        case R.id.rdo_my:
            SmRedirect.forward(MyUpList.this, MyEventActivity.class, true);
            break;
        case R.id.rdo_square:
            SmRedirect.forward(MyUpList.this, Main.class, true);
            break;
        case R.id.rdo_more:
            SmRedirect.forward(MyUpList.this, SysSetting.class, true);
            break;
        
        // Restyles the upload tab and reruns exec, which clears data and reloads for the same
        // user; status, the first-load flags and the cursors keep their current values.
        case R.id.btn_home_info:
            btnMyCollect.setTextColor(Color.BLACK);
            btnMyCollect.setBackgroundResource(R.drawable.left_tab_item);
            btnUpList.setTextColor(Color.WHITE);
            btnUpList.setBackgroundResource(R.drawable.left_tab_item_selected);
            ivProcessed.setVisibility(View.VISIBLE);
            ivProcessedState.setImageResource(R.drawable.bg_process);
            ivSolve.setVisibility(View.INVISIBLE);
            ivSolveState.setImageResource(R.drawable.bg_solve_selected);
            exec();
            break;
        // Restyles the collect tab, then runs the same reset as the unresolved row: status 0,
        // pull-down direction, first-load flags true, staging lists and data cleared, cursors
        // removed, then cache or network load.
        case R.id.btn_my_collect:
        		btnMyCollect.setTextColor(Color.WHITE);
        		btnMyCollect.setBackgroundResource(R.drawable.right_tab_item_selected);
        		btnUpList.setTextColor(Color.BLACK);
        		btnUpList.setBackgroundResource(R.drawable.right_tab_item);
        		ivProcessed.setVisibility(View.VISIBLE);
        		ivProcessedState.setImageResource(R.drawable.bg_process);
        		ivSolve.setVisibility(View.INVISIBLE);
        		ivSolveState.setImageResource(R.drawable.bg_solve_selected);
        		data.clear();
        		mAdapter.notifyDataSetChanged();
			isFirstLoad = true;
        		isHeFirstLoad = true;
        		// These calls override the status images set a few lines above, leaving the
        		// unresolved row marked.
        		ivProcessed.setVisibility(View.VISIBLE);
            ivProcessedState.setImageResource(R.drawable.bg_processed);
            ivSolve.setVisibility(View.INVISIBLE);
            ivSolveState.setImageResource(R.drawable.bg_solve);
            if (responseProblemList0 != null) {
                responseProblemList0.clear();
            }
            if (responseProblemList1 != null) {
                responseProblemList1.clear();
            }
            data.clear();
            mAdapter.notifyDataSetChanged();
            status = 0;
            dire = "0";
            clearCookieApp();
            if (isCurrentUser) {
                loadCache();
            } else {
                new Thread(refreshHisRunnable).start();
            }
            break;
        // Manual refresh shows a progress dialog that handleMsg closes when the R.id.iv_refresh
        // message arrives.
        case R.id.iv_refresh:
            Alert.progresShow(MyUpList.this, "正在加载,请稍候...");
            dire = "0";
            if (isCurrentUser) {
                new Thread(refreshMineRunnable).start();
            } else {
                new Thread(refreshHisRunnable).start();
            }
            break;
        // Switching status resets the first-load flags and cursors so the next successful load
        // stores a fresh start and end for the new status.
        case R.id.rl_weibo_processed:
            isFirstLoad = true;
            isHeFirstLoad = true;
            ivProcessed.setVisibility(View.VISIBLE);
            ivProcessedState.setImageResource(R.drawable.bg_processed);
            ivSolve.setVisibility(View.INVISIBLE);
            ivSolveState.setImageResource(R.drawable.bg_solve);
            if (responseProblemList0 != null) {
                responseProblemList0.clear();
            }
            if (responseProblemList1 != null) {
                responseProblemList1.clear();
            }
            data.clear();
            mAdapter.notifyDataSetChanged();
            status = 0;
            dire = "0";
            clearCookieApp();
            if (isCurrentUser) {
                loadCache();
            } else {
                new Thread(refreshHisRunnable).start();
            }
            break;
        // Same reset as the unresolved row but with status 1, so cursors use the Ided keys and
        // queries filter on status 1.
        case R.id.rl_weibo_solve:
            isFirstLoad = true;
            isHeFirstLoad = true;
            ivProcessed.setVisibility(View.INVISIBLE);
            ivProcessedState.setImageResource(R.drawable.bg_process);
            ivSolve.setVisibility(View.VISIBLE);
            ivSolveState.setImageResource(R.drawable.bg_solve_selected);
            if (responseProblemList0 != null) {
                responseProblemList0.clear();
            }
            if (responseProblemList1 != null) {
                responseProblemList1.clear();
            }
            data.clear();
            mAdapter.notifyDataSetChanged();
            status = 1;
            dire = "0";
            clearCookieApp();
            if (isCurrentUser) {
                loadCache();
            } else {
                new Thread(refreshHisRunnable).start();
            }
            break;
        }
    }

    /**
     * Loads the current tab and status from the local cache on a worker thread, with an empty
     * flash time. Cached rows seed the tab's (myUp or myCollect) start, end (…Ided for status 1) and flash-time keys. An empty cache sends
     * arg1 1, which makes handleMsg start a network pull-down.
     */
    private void loadCache() {
        new Thread(new Runnable() {
            public void run() {
                Message msg = mHandelr.obtainMessage(LOAD_CACHE);
                String keys = rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect ? "myCollect" : "myUp";
                if (rgpTopTabMenu.getCheckedRadioButtonId() == R.id.btn_my_collect) {
                        // The empty flash time and the where clause ask for every cached row of
                        // the tab and status, with no time bound.
                        responseProblemList0 = DataCurlBiz.getCacheProblems("", " where status = \"" + status + "\" and category = \"1\"");
                } else {
                        responseProblemList0 = DataCurlBiz.getCacheProblems("", " where uname = " + DatabaseUtils.sqlEscapeString(String.valueOf(strUname)) + " and category !=\"101\" and status = \"" + status + "\"");
                }
                if (responseProblemList0 != null && responseProblemList0.size() > 0) {
                    // For the collect tab with status 1 this writes myCollectStartIded,
                    // myCollectEndIded and myCollectFlashtime.
                    cookieApp.putVal(keys + (status == 0 ? "StartId" : "StartIded"), responseProblemList0.get(0).getId());
                    cookieApp.putVal(keys + (status == 0 ? "EndId" : "EndIded"), responseProblemList0.get(responseProblemList0.size() - 1).getId());
                    cookieApp.putVal(keys + "Flashtime", responseProblemList0.get(responseProblemList0.size() - 1).getFlashTime());
                    // Marks the first load as done, so later pull-downs only move the start id.
                    isFirstLoad = false;
                }
                if (responseProblemList0 == null || responseProblemList0.size() == 0) {
                    msg.arg1 = 1;// 加载失败
                } else {

                    msg.arg1 = 0;// 加载成功
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 此处主要是接收详情页面传回的参数,更新收藏数和评论数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles results from the detail screen (1), the report screen (2) and login (5); other
        // codes and results that are not RESULT_OK are ignored.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //1:详情页面传回的state,用来确定要进行是否收藏和删除操作
                    if (intent.getExtras() != null) {
                        // State 1 removes the row at mPosition; any other state updates its
                        // counts, which come back as strings and are parsed with Integer.parseInt.
                        if (intent.getExtras().getInt("state") == 1) {
                            data.remove(mPosition);
                        } else {
                        //收藏
                            data.get(mPosition).setCollectSum(Integer.parseInt(intent.getExtras().getString("collectCount")));
                            //评论数量
                            data.get(mPosition).setCommentSum(Integer.parseInt(intent.getExtras().getString("commentCount")));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                	//上报返回值,成功后显示该数据
                    if (intent.getExtras() != null) {
                    		// A successful report is shown at the top of the list without
                    		// reloading.
                    		mProblem = (Problem) intent.getExtras().getSerializable("newProblem");
                        data.add(0, mProblem);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Login result: missing extras or isSuccess false close the screen; success loads
                // the current user's cache.
                case 5:
                	//登录传回的参数
                    if (intent.getExtras() == null) {
                        finish();
                    } else {
                        boolean loginState = intent.getExtras().getBoolean("isSuccess");
                        if (loginState) {
                            loadCache();
                        } else {
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each pause removes the paging cursors; the first-load flags and loaded rows are left as they
     * are.
     */
    @Override
    protected void onPause() {
        super.onPause();
        clearCookieApp();
    }

    /**
     * Removes the upload and collect cursors of the current user and the other user's upload cursors.
     */
    public void clearCookieApp() {
        // These keys match the ones written by loadCache and both workers; the hisCollect and
        // plain startId and endId keys are removed only on exit in onKeyDown.
        cookieApp.removeVal("myCollectStartId");
        cookieApp.removeVal("myCollectEndId");
        cookieApp.removeVal("myCollectFlashtime");
        cookieApp.removeVal("myCollectStartIded");
        cookieApp.removeVal("myCollectEndIded");
        cookieApp.removeVal("myUpStartId");
        cookieApp.removeVal("myUpEndId");
        cookieApp.removeVal("myUpFlashtime");
        cookieApp.removeVal("myUpStartIded");
        cookieApp.removeVal("myUpEndIded");
        cookieApp.removeVal("hisUpStartId");
        cookieApp.removeVal("hisUpEndId");
        cookieApp.removeVal("hisUpStartIded");
        cookieApp.removeVal("hisUpEndIded");
    }

    /**
     * 设置定位参数
     */
    private void setLocationOption() {
        // Called in init before the client starts, so GPS, bd09ll coordinates and the 1000 ms scan
        // span apply from the first fix.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // 设置定位的时间间隔（毫秒）
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
    }
}
