/*
 * Shows a paged list of collected problems for either the signed-in user or another named user,
 * split into an in-progress tab (status 0) and a solved tab (status 1). exec picks whose list to
 * show: the signed-in user's first page comes from the local cache through loadCache, while
 * pull-down, load-more and the refresh button start refreshMineRunnable or refreshHisRunnable on a
 * new thread. Those workers post uname, dire, caseid and status to the collect list URL, parse the
 * reply into a response buffer, move paging cursors kept in the "appConfig" preferences, and send
 * a message whose arg1 is a result code. handleMsg merges that buffer into data, the adapter's
 * backing list, and tells the pull-down view the load ended. Every tab switch and every pause
 * wipes the cursors, so a later fetch finds none until a load stores them again.
 */
package com.torrerio.android.cpmp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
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
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.biz.impl.ProblemImpl;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.ext_widget.PullDownView;
import com.torrerio.android.ext_widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 我的收藏列表
 */
public class MyCollectList extends BaseActivity {
	private RadioButton rdoRoot, rdoMyHome, rdoMyEvent, rdoSquare, rdoMore;
	private ImageButton btnRecording;
	private ScrollOverListView listView;
	private PullDownView lvMyCollectList;// 每类信息的列表内容
	RelativeLayout layout;
	private Button ibRefresh, btnUpList,  btnCollectList;

	public final String NAME = "author";// 发布者名称
	public final String STATE = "state";
	public final String TAG = "tag";// 类别文字编号
	public final String IMG_PATH = "imgPath";// 图片路径
	public final String AUDIO_PATH = "audioPath";// 音频路径
	public final String VIDEO_PATH = "videoPath";// 视频路径
	public final String PID = "pid";
	public final String COMMENT_COUNT = "txt_comment_count";
	public final String COLLECT_SUM = "txt_collect_sum";
	public final String TIME = "txt_time";
	public final String FORM = "txt_form";
	public final String HIDDEN_DATA = "txt_hidden_data";
	public final String HEAD = "iv_head";

	Problem mProblem = null;
	TextView txtTitle = null;
	boolean isPause = false;

	SmSharedPrefer cookie = null;
	SmSharedPrefer cookieApp = null;
	/**
	 * Backing list of the adapter; it is only grown from the response buffers in handleMsg or
	 * changed by onActivityResult, and cleared on a tab switch or in exec.
	 */
	private List<Problem> data = new ArrayList<Problem>();

	ProblemImpl.ListViewAdapter mAdapter = null;
	private Button btnBack;
	/**
	 * Row last tapped, kept so that a result under request code 1 can update or remove that same
	 * row.
	 */
	private int mPosition;
	/**
	 * Message code for the cache read; arg1 is 0 when cached rows were found and 1 when none were.
	 */
	private static final int LOAD_CACHE = 0x04;

	/** 列表状态,0:未解 ,1:已解 */
	private int status = 0;
	/**
	 * caseid cursor sent by refreshMineRunnable, read from the start key when refreshing and from
	 * the end key when loading more.
	 */
	private String msgId = "";
	/**
	 * Paging direction sent to the server as "dire": "0" for a pull-down or refresh that inserts
	 * at the top, "1" for load-more that appends at the bottom.
	 */
	private String dire = "0";
	/**
	 * caseid cursor for refreshHisRunnable, kept apart from msgId so the two users' paging never
	 * mixes.
	 */
	private String msgId1 = "";
	/**
	 * Set once cached rows were shown, so a later "no cache" reply does not start a second server
	 * fetch.
	 */
	private boolean isHasCacheFile = false;// 有无缓存
	/**
	 * Selects refreshMineRunnable (signed-in user) or refreshHisRunnable (another user) for every
	 * fetch.
	 */
	private boolean isCurrentUser = true;// 是否是当前登录用户

	private ImageView ivProcessedState, ivProcessed, ivSolveState, ivSolve;
	private View rlWeiboProcessed, rlWeiboSolve;

	/**
	 * Filled by loadCache or refreshMineRunnable on a worker thread, then drained into data and
	 * cleared by handleMsg.
	 */
	private ArrayList<Problem> responseProblemList0 = new ArrayList<Problem>();// 保存的我的事件动态(第一次压入)
	private ArrayList<Problem> responseProblemList1 = new ArrayList<Problem>();// 保存的其他用户事件动态(第一次压入)
	/**
	 * While true, the next successful refresh stores both the start and end cursors; after that a
	 * refresh moves only the start cursor.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Same role as isFirstLoad, for the other user's cursors.
	 */
	private boolean isHeFirstLoad = true;

	/**
	 * Binds the bottom tabs, refresh and list buttons and the two status tabs to onClick, then
	 * wires the list: the adapter over data, the pull-down callbacks, item taps and scroll states.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		// 设置显示的视图布局
		setContentView(R.layout.my_collect_list);
		btnBack = (Button) findViewById(R.id.btn_back);
		cookie = new SmSharedPrefer(this, "initUserData");// 读取用户信息
		cookieApp = new SmSharedPrefer(this, "appConfig");// 读取配置信息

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

		lvMyCollectList = (PullDownView) findViewById(R.id.lv_my_collect_list);
		ibRefresh = (Button) findViewById(R.id.refresh);
		ibRefresh.setOnClickListener(this);

		btnUpList = (Button) findViewById(R.id.btn_up_list);
		btnUpList.setOnClickListener(this);
		btnCollectList = (Button) findViewById(R.id.btn_my_collect);

		// 进行中
		ivProcessedState = (ImageView) findViewById(R.id.iv_process_state);
		rlWeiboProcessed = findViewById(R.id.rl_weibo_processed);
		rlWeiboProcessed.setOnClickListener(this);
		ivProcessed = (ImageView) findViewById(R.id.iv_processed);
		// 已解决
		ivSolveState = (ImageView) findViewById(R.id.iv_solve_state);
		rlWeiboSolve = findViewById(R.id.rl_weibo_solve);
		rlWeiboSolve.setOnClickListener(this);
		ivSolve = (ImageView) findViewById(R.id.iv_solve);

		listView = lvMyCollectList.getListView();
		mAdapter = new ProblemImpl.ListViewAdapter(this, data,
				R.drawable.problem_item);
		listView.setAdapter(mAdapter);
		listView.setDivider(null);

		// 缓存的颜色值设置为0,(解决ListView快速滑动时出现白屏现象)
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Lets the pull-down view trigger onLoadMore on its own when the list is scrolled to the
		// end.
		lvMyCollectList.enableAutoFetchMore(true, 0);

		lvMyCollectList.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Both callbacks end the view's loading state at once and then fetch on a new
				// thread; only dire differs, "0" for newer items and "1" for older ones.
				mAdapter.notifyDataSetChanged();
				lvMyCollectList.notifyDidRefresh(data.isEmpty());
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
				lvMyCollectList.notifyDidRefresh(data.isEmpty());
				dire = "1";
				if (isCurrentUser) {
					new Thread(refreshMineRunnable).start();
				} else {
					new Thread(refreshHisRunnable).start();
				}
			}

		});

		// The hidden text view in each row carries the problem data as text, which is passed to
		// EventDetail; its result comes back to onActivityResult under request code 1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			TextView txtHiddenData;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				txtHiddenData = (TextView) view
						.findViewById(R.id.txt_hidden_data);

				Intent intentDetail = new Intent(MyCollectList.this,
						EventDetail.class);
				intentDetail.putExtra("currentProblem", txtHiddenData.getText()
						.toString());
				startActivityForResult(intentDetail, 1);
			}
		});

		lvMyCollectList.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told when a fling is running; on idle the rows are redrawn so
				// they are rendered with the busy flag cleared.
				switch (scrollState) {

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mAdapter.setFlagBusy(false);
					mAdapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mAdapter.setFlagBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mAdapter.setFlagBusy(true);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * Starts every load from an empty list, then picks the user: the "uname" extra when extras
	 * exist, otherwise the signed-in user, otherwise a login screen.
	 */
	@Override
	protected void exec() {
		
		data.clear();
		mAdapter.notifyDataSetChanged();
		
		if (getIntent().getExtras() != null) {
			if ("yes".equals(getIntent().getExtras().getString("hasBack"))) {
				btnBack.setVisibility(View.VISIBLE);
			}
			// 打开指定用户的收藏列表页面
			strUname = getIntent().getExtras().getString("uname");
			String tempSex = getIntent().getExtras().getString("usex");
			// Opening one's own name through extras acts like the signed-in case: own labels and
			// the cached first page.
			if (strUname.equals(cookie.getVal("uname"))) {
				btnUpList.setText("我的上报");
				btnCollectList.setText("我的收藏");

				strSex = tempSex;
				isCurrentUser = true;
				loadCache();
			} else {
				// For another user the cache is not read; only the server is asked, and the sex
				// extra chooses the "她" or "他" wording, with anything other than "女" treated as
				// male.
				isCurrentUser = false;
				responseProblemList0.clear();

				// 显示他、她的信息
				if ("女".equals(tempSex)) {
					strSex = "女";
					btnUpList.setText("她的上报");
					btnCollectList.setText("她的收藏");

				} else {
					strSex = "男";
					btnUpList.setText("他的上报");
					btnCollectList.setText("他的收藏");
				}
				if (responseProblemList1 == null
						|| responseProblemList1.size() == 0) {
					responseProblemList1.clear();
				} 
				// 开始访问链接
				new Thread(refreshHisRunnable).start();
			}
		} else {
			// A missing name or the anonymous name counts as not signed in.
			if (cookie.getVal("uname") != null
					&& !WidgetUtils.ANONYMOUS.equals(cookie.getVal("uname"))) {
				status=0;
				dire = "0";
				strUname = cookie.getVal("uname");
				loadCache();
			} else {
				// The current intent is reused to open LoginActivity; request code 5 brings the
				// outcome back to onActivityResult, which loads the cache or finishes.
				Intent intent = getIntent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 5);
			}
		}
		
		
	}

	/**
	 * Turns worker results into list changes. LOAD_CACHE either shows the cached rows or starts a
	 * server fetch; R.id.refresh closes the progress dialog, reports the result code and merges
	 * the matching buffer.
	 */
	@Override
	protected void handleMsg(Message msg) {
		if (!isPause)
			switch (msg.what) {
			case LOAD_CACHE:
				// Cached rows are appended, not inserted, because they are shown only after exec
				// or a tab switch has emptied data.
				if (msg.arg1 == 0) {
					isHasCacheFile = true;
					data.addAll(responseProblemList0);
					responseProblemList0.clear();
					mAdapter.notifyDataSetChanged();
					if ("0".equals(dire)) {
						lvMyCollectList.notifyDidRefresh(data.isEmpty());
					} else {
						lvMyCollectList.notifyDidLoadMore(data.isEmpty());
					}
					lvMyCollectList.notifyDidDataLoad(data.isEmpty());
					Toast.makeText(MyCollectList.this, "刷新成功!", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == 1) {// 没有缓存
					// With no cache a first page is fetched from the server as a refresh, but only
					// when no cached rows were shown before.
					msgId = cookieApp.getVal("myUpStartId");
					dire = "0";
					if (!isHasCacheFile) {
						new Thread(refreshMineRunnable).start();
					}
				}
				break;
			// Result codes shared by both workers: 0 success, 1 no reply, 2 JSON parse failure, 3
			// empty reply or no items, -2 no network.
			case R.id.refresh:
				Alert.progressClose();
				switch (msg.arg1) {
				case 0:
					Toast.makeText(MyCollectList.this, "刷新成功!", Toast.LENGTH_SHORT)
							.show();
					// The "his" key is set only by refreshHisRunnable, so it decides which buffer
					// holds the new items.
					if (msg.getData().getString("his") != null) {
						// A refresh puts newer items before the current ones; load-more adds older
						// ones after them. For example, data [C, D] plus a refresh buffer [A, B]
						// gives [A, B, C, D].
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
					Toast.makeText(MyCollectList.this, "刷新失败!", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					Toast.makeText(MyCollectList.this, "获取数据格式错误,请重试!",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(MyCollectList.this, "暂时没有新记录!",
							Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(MyCollectList.this, "无法连接到网络，请检查网络配置",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// Runs for every code, so the pull-down or load-more indicator stops even when
				// nothing was added.
				mAdapter.notifyDataSetChanged();
				if ("0".equals(dire)) {
					lvMyCollectList.notifyDidRefresh(data.isEmpty());
				} else {
					lvMyCollectList.notifyDidLoadMore(data.isEmpty());
				}
				lvMyCollectList.notifyDidDataLoad(data.isEmpty());

				break;
			}

	}

	/**
	 * Routes clicks: refresh fetches in dire "0", the radio buttons open other screens, and the
	 * two status tabs reset state and reload.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_edit:
			Intent it = new Intent();
			it.putExtra("requestCode", 1);
			it.setClass(this, ProblemSend.class);
			startActivityForResult(it, 1);
			break;
		case R.id.ib_nearby:
			Bundle param = new Bundle();
			param.putString("defaultVal", "我在这里:#将府家园#");
			SmRedirect.forward(this, ProblemSend.class, param, false);
			break;
		case R.id.refresh:
			// The dialog opened here is closed in handleMsg when the R.id.refresh message arrives.
			Alert.progresShow(this, "正在加载,请稍候...");
			dire = "0";
			if (isCurrentUser) {
				new Thread(refreshMineRunnable).start();
			} else {
				new Thread(refreshHisRunnable).start();
			}
			break;
		case R.id.rdo_root:// 推荐列表
			SmRedirect.forward(MyCollectList.this, ProblemsListActivity.class);
			break;
		case R.id.rdo_my_home:// 我的主页
			SmRedirect.forward(MyCollectList.this, MyUpList.class);
			break;
		case R.id.rdo_my:// 我的列表
			SmRedirect.forward(MyCollectList.this, MyEventActivity.class);
			break;
		case R.id.rdo_square:// 广场
			SmRedirect.forward(MyCollectList.this, Main.class);
			break;
		case R.id.rdo_more:// 个人中心
			SmRedirect.forward(MyCollectList.this, SysSetting.class);
			break;
		case R.id.backPic:
			btnRecording
					.setBackgroundResource(R.drawable.pr_item_recording_pressed);
			break;
		// Switching tabs resets everything that belongs to the old status: first-load flags, both
		// buffers, data and all cursors. Then status is set and the list reloads from the cache
		// for the own user or from the server for another user.
		case R.id.rl_weibo_processed:

			// 初始化状态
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

			// 清空缓存
			clearCookieApp();

			if (isCurrentUser) {
				loadCache();
			} else {
				new Thread(refreshHisRunnable).start();
			}

			break;
		case R.id.rl_weibo_solve:
			// 初始化状态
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

			// 清空缓存
			clearCookieApp();

			if (isCurrentUser) {
				loadCache();
			} else {
				new Thread(refreshHisRunnable).start();
			}

			break;
		// When the screen was opened with extras, the same user name and sex are passed on so
		// MyUpList shows that user's reports.
		case R.id.btn_up_list:
			// 从其他用户链接过来
			if (getIntent().getExtras() != null) {
				Intent it_1 = new Intent();
				it_1.setClass(this, MyUpList.class);
				it_1.putExtra("uname", strUname);
				it_1.putExtra("usex", strSex);
				startActivity(it_1);
			} else {
				SmRedirect.forward(this, MyUpList.class, true);
			}
			break;
		}

	}
	
	/**
	 * 加载第一页数据
	 */
	private void loadCache(){
		// 首先从本地读取缓存的数据
		new Thread(new Runnable() {
			// Reads cached rows for the current status and category "1", stores their first and
			// last ids as the start and end cursors, and posts LOAD_CACHE.
			public void run() {
				Message msg = mHandelr.obtainMessage(LOAD_CACHE);
				responseProblemList0 = DataCurlBiz.getCacheProblems("", " where status = \""
						+ status + "\" and category = \"1\"");
				if (responseProblemList0 != null
						&& responseProblemList0.size() > 0) {
					// Own-list keys without "ed" belong to status 0 and keys ending in "ed" to
					// status 1.
					cookieApp.putVal(status == 0 ? "myCollectStartId" : "myCollectStartIded",
							responseProblemList0.get(0).getId());
					cookieApp.putVal(status == 0 ? "myCollectEndId" : "myCollectEndIded",
							responseProblemList0.get(
									responseProblemList0.size() - 1).getId());
					// The flash time key is shared by both statuses; it is the point after which
					// load-more reads further cached rows.
					cookieApp.putVal("myCollectFlashtime",
							responseProblemList0.get(
									responseProblemList0.size() - 1)
									.getFlashTime());
					// Cursors already come from the cache, so a later refresh only needs to move
					// the start cursor.
					isFirstLoad = false;
				}
				// A null result is treated like an empty one: arg1 1 makes handleMsg fetch from
				// the server.
				if (responseProblemList0 == null
						|| responseProblemList0.size() == 0) {
					isHasCacheFile = false;
					msg.arg1 = 1;
				} else {
					isHasCacheFile = true;
					msg.arg1 = 0;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Code 1 carries a changed or removed row from the screen opened for mPosition, code 2 a new
	 * problem for the top of the list, code 5 the login outcome; results other than RESULT_OK are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (intent.getExtras() != null) {
					// A "state" of 1 removes the tapped row; any other value replaces its collect
					// and comment counts, which arrive as strings and are parsed as integers.
					if (intent.getExtras().getInt("state") == 1) {
						data.remove(mPosition);
					} else {
						data.get(mPosition).setCollectSum(
								Integer.parseInt(intent.getExtras().getString(
										"collectCount")));
						data.get(mPosition).setCommentSum(
								Integer.parseInt(intent.getExtras().getString(
										"commentCount")));
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (intent.getExtras() != null) {
					mProblem = (Problem) intent.getExtras().getSerializable(
							"newProblem");
					data.add(0, mProblem);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 5:
				// Without extras or without a successful login the screen closes, since it cannot
				// show a list without a user.
				if (intent.getExtras() == null) {
					finish();
				} else {
					boolean loginState = intent.getExtras().getBoolean(
							"isSuccess");
					if (loginState) {
						loadCache();
					} else {
						finish();
					}
					return;
				}
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Wiping the cursors here means a fetch after the screen returns finds none until a load
		// stores them again.
		clearCookieApp();
	}

	/**
	 * Removes both statuses' cursors for both the own list and the other user's list; the shared
	 * flash time is the only own-list key without a per-status copy.
	 */
	public void clearCookieApp() {
		cookieApp.removeVal("myCollectStartId");
		cookieApp.removeVal("myCollectEndId");
		cookieApp.removeVal("myCollectFlashtime");
		cookieApp.removeVal("myCollectStartIded");
		cookieApp.removeVal("myCollectEndIded");

		cookieApp.removeVal("hisCollectStartId");
		cookieApp.removeVal("hisCollectEndId");
		cookieApp.removeVal("hisCollectStartIded");
		cookieApp.removeVal("hisCollectEndIded");
	}

	/**
	 * Fetches a page of the signed-in user's collected items and stores the result in
	 * responseProblemList0.
	 */
	private Runnable refreshMineRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			// 下拉
			if ("0".equals(dire)) {

				// Only a refresh checks the network first; load-more tries the local cache before
				// the network.
				if (!SmRedirect.hasInternet(MyCollectList.this)) {
					msg.arg1 = -2;
					msg.sendToTarget();
					return;
				}

				if (status == 0) {
					msgId = cookieApp.getVal("myCollectStartId");
				} else {
					msgId = cookieApp.getVal("myCollectStartIded");
				}
			} else if ("1".equals(dire)) {// 上拉
				// 从本地获取数据
				responseProblemList0 = DataCurlBiz.getCacheProblems(
						cookieApp.getVal("myCollectFlashtime"), " and status = \""
								+ status + "\" and category = \"1\"");
				// Any cached rows after the flash time answer load-more without a request: the end
				// cursor and flash time move to the last row, and code 0 makes handleMsg append
				// them. If the cache returns an empty list, the code falls through to the request
				// with msgId as it was; only a null result reads the end cursor.
				if (responseProblemList0 != null) {
					if (responseProblemList0.size() > 0) {
						cookieApp.putVal(status == 0 ? "myCollectEndId" : "myCollectEndIded",
								responseProblemList0.get(
										responseProblemList0.size() - 1)
										.getId());
						cookieApp.putVal("myCollectFlashtime",
								responseProblemList0.get(
										responseProblemList0.size() - 1)
										.getFlashTime());
						msg.arg1 = 0;
						msg.sendToTarget();
						return;
					}
				} else {
					if (!SmRedirect.hasInternet(MyCollectList.this)) {
						msg.arg1 = -2;
						msg.sendToTarget();
						return;
					}
					if (status == 0) {
						msgId = cookieApp.getVal("myCollectEndId");
					} else {
						msgId = cookieApp.getVal("myCollectEndIded");
					}
				}
			}

			// The signed-in name is sent, not strUname, because this worker serves only the
			// current user.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));
			params.add(new BasicNameValuePair("dire", dire));
			params.add(new BasicNameValuePair("caseid", msgId));
			params.add(new BasicNameValuePair("status", status + ""));

			String ret = SmRedirect.post(getString(R.string.root)
					+ getString(R.string.collect_event_list_url), params);

			// An empty JSON array is reported like an empty parse result, as code 3, so the list
			// is left unchanged.
			if (ret == null) {
				msg.arg1 = 1;
			} else if ("[]".equals(ret)) {
				msg.arg1 = 3;
			} else {
				msg.arg1 = 0;

				try {
					responseProblemList0 = ProblemImpl.getListByJson(ret, "1");
					if (responseProblemList0 == null
							|| responseProblemList0.size() == 0) {
						msg.arg1 = 3;
					} else {
						// Cursor update after a good reply. On the first refresh, a reply [p0, p1,
						// p2] stores p0's id as the start and p2's id and flash time as the end.
						// Later refreshes move only the start to the newest item, and load-more
						// moves the end and flash time to the oldest item.
						if ("0".equals(dire)) {
							if (isFirstLoad) {
								if (status == 0) {
									cookieApp.putVal("myCollectStartId",
											responseProblemList0.get(0).getId());
									cookieApp
											.putVal(
													"myCollectEndId",
													responseProblemList0
															.get(responseProblemList0
																	.size() - 1)
															.getId());
									cookieApp
											.putVal(
													"myCollectFlashtime",
													responseProblemList0
															.get(responseProblemList0.size() - 1)
															.getFlashTime());
								} else {
									cookieApp.putVal("myCollectStartIded",
											responseProblemList0.get(0).getId());
									cookieApp
											.putVal(
													"myCollectEndIded",
													responseProblemList0
															.get(responseProblemList0
																	.size() - 1)
															.getId());
									cookieApp
											.putVal(
													"myCollectFlashtime",
													responseProblemList0
															.get(responseProblemList0.size() - 1)
															.getFlashTime());
								}
								isFirstLoad = false;
							} else {
								if (status == 0) {
									cookieApp.putVal("myCollectStartId",
											responseProblemList0.get(0).getId());
								} else {
									cookieApp.putVal("myCollectStartIded",
											responseProblemList0.get(0).getId());
								}
							}
						} else {
							if (status == 0) {
								cookieApp.putVal(
										"myCollectEndId",
										responseProblemList0.get(
												responseProblemList0.size() - 1)
												.getId());
								cookieApp.putVal(
										"myCollectFlashtime",
										responseProblemList0.get(
												responseProblemList0.size() - 1)
												.getFlashTime());
							} else {
								cookieApp
										.putVal(
												"myCollectEndIded",
												responseProblemList0.get(
														responseProblemList0
																.size() - 1)
														.getId());
								cookieApp.putVal(
										"myCollectFlashtime",
										responseProblemList0.get(
												responseProblemList0.size() - 1)
												.getFlashTime());
							}
						}

					}
				} catch (JSONException e) {
					// On a parse failure the buffer is not reassigned and code 2 is sent;
					// handleMsg shows an error and does not merge the buffer.
					e.printStackTrace();
					msg.arg1 = 2;
				}
			}
			msg.sendToTarget();
		}
	};

	/**
	 * Same reply codes as refreshMineRunnable, but for the user named by strUname. It always goes to
	 * the server and keeps its cursors under the "hisCollect..." keys.
	 */
	private Runnable refreshHisRunnable = new Runnable() {

		@Override
		public void run() {
			// Unlike refreshMineRunnable, the network is checked in both directions, since this
			// list is never cached.
			Message msg = mHandelr.obtainMessage(R.id.refresh);

			if (!SmRedirect.hasInternet(MyCollectList.this)) {
				msg.arg1 = -2;
				msg.sendToTarget();
				return;
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uname", strUname));
			params.add(new BasicNameValuePair("dire", dire));
			// The cursor key depends on both status and direction: "Start" for a refresh, "End"
			// for load-more, and the "ed" suffix for the solved tab.
			if (status == 0) {
				if ("0".equals(dire)) {
					msgId1 = cookieApp.getVal("hisCollectStartId");
				} else {
					msgId1 = cookieApp.getVal("hisCollectEndId");
				}
			} else {
				if ("0".equals(dire)) {
					msgId1 = cookieApp.getVal("hisCollectStartIded");
				} else {
					msgId1 = cookieApp.getVal("hisCollectEndIded");
				}
			}

			params.add(new BasicNameValuePair("caseid", msgId1));
			params.add(new BasicNameValuePair("status", status + ""));

			String ret = SmRedirect.post(getString(R.string.root)
					+ getString(R.string.collect_event_list_url), params);

			if (ret == null) {
				msg.arg1 = 1;
			} else if ("[]".equals(ret)) {
				msg.arg1 = 3;
			} else {
				msg.arg1 = 0;
				try {

					// This parse call takes no second argument, unlike the own-list worker.
					responseProblemList1 = ProblemImpl.getListByJson(ret);
					if (responseProblemList1.size() == 0) { // 数据为空时返回,
															// 并提示无记录
						msg.arg1 = 3;
					} else {
						// Same cursor rule as the own list but without a flash time. The first
						// refresh sets start and end, later refreshes move the start, and
						// load-more moves the end.
						if (status == 0) {
							if ("0".equals(dire)) {
								if (isHeFirstLoad) {
									cookieApp.putVal("hisCollectStartId",
											responseProblemList1.get(0).getId());
									cookieApp
											.putVal(
													"hisCollectEndId",
													responseProblemList1
															.get(responseProblemList1
																	.size() - 1)
															.getId());
									isHeFirstLoad = false;
								} else {
									cookieApp.putVal("hisCollectStartId",
											responseProblemList1.get(0).getId());
								}
							} else {
								cookieApp.putVal(
										"hisCollectEndId",
										responseProblemList1.get(
												responseProblemList1.size() - 1)
												.getId());
							}
						} else {
							if ("0".equals(dire)) {
								if (isHeFirstLoad) {
									cookieApp.putVal("hisCollectStartIded",
											responseProblemList1.get(0).getId());
									cookieApp
											.putVal(
													"hisCollectEndIded",
													responseProblemList1
															.get(responseProblemList1
																	.size() - 1)
															.getId());
									isHeFirstLoad = false;
								} else {
									cookieApp.putVal("hisCollectStartIded",
											responseProblemList1.get(0).getId());
								}
							} else {
								cookieApp
										.putVal(
												"hisCollectEndIded",
												responseProblemList1.get(
														responseProblemList1
																.size() - 1)
														.getId());
							}
						}

						// Marks the reply so that handleMsg merges responseProblemList1 instead of
						// responseProblemList0.
						msg.getData().putString("his", "his");
					}
				} catch (JSONException e) {
					msg.arg1 = 2;
				}
			}
			msg.sendToTarget();
		}
	};

	/**
	 * Set in exec from the "usex" extra, or forced to "女" or "男" for another user; it is passed on
	 * to MyUpList.
	 */
	private String strSex;

	/**
	 * Name of the user whose list is shown; refreshHisRunnable sends it as "uname", and exec sets
	 * it from the extras or the signed-in user.
	 */
	private String strUname;
}
