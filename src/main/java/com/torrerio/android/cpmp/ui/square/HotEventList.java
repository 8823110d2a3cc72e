/*
 * Shows a list of event problems for one area, fetched page by page from a server with pull-down
 * refresh and load-more. Each fetch runs refreshRunnable on a new thread, which reads the shared
 * dire field, posts to the server with a paging cursor kept in the appConfig preferences, and
 * reports back through a Message that handleMsg merges into data on the UI thread. The cursors
 * heStartId and heEndId hold the ids of the first and last items seen; they are cleared on entry
 * and on destroy, and they decide what the next fetch asks for. Tapping an item opens EventDetail
 * for a result, and onActivityResult copies the returned counts back into that item. The radio
 * buttons forward to other screens.
 */
package com.torrerio.android.cpmp.ui.square;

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

public class HotEventList extends BaseActivity implements View.OnClickListener {
	/**
	 * Backing list of the adapter. Items are added only in handleMsg and changed in
	 * onActivityResult, so changes show only after notifyDataSetChanged.
	 */
	private List<Problem> data = new ArrayList<Problem>();

	private ProblemImpl.ListViewAdapter mAdapter;

	TextView txtTitle = null;
	private RadioButton rdoRoot, rdoMyHome, rdoMyEvent, rdoMore;

	SmSharedPrefer cookie = null, cookieApp = null;

	// "我在这里"功能按钮
	ImageButton ibNearby = null;

	PullDownView listView;

	RelativeLayout layout;

	private int mPosition;// 缓存点击的那一个位置,onActivityResult用

	// 刷新回来的消息列表
	private ArrayList<Problem> responseProblemList = new ArrayList<Problem>();

	private RadioButton rdoSquare = null;

	private ImageButton btnRecording, ibEdit, ibSwitchUser;
	
	private Button ibRefresh;

	public final String NAME = "author", STATE = "state", TAG = "tag",
			IMG_PATH = "imgPath", AUDIO_PATH = "audioPath",
			VIDEO_PATH = "videoPath", PID = "pid",
			COMMENT_COUNT = "txt_comment_count", COLLECT_SUM = "txt_collect_sum",
			TIME = "txt_time", FORM = "txt_form",
			HIDDEN_DATA = "txt_hidden_data", HEAD = "iv_head";

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.hot_event_list);

		// Of the two preference stores, only cookieApp is read here; it holds the paging cursors
		// heStartId and heEndId.
		this.cookie = new SmSharedPrefer(this, "initUserData");
		this.cookieApp = new SmSharedPrefer(this, "appConfig");

		if (this.getIntent().getExtras() != null) {
			this.areaId = this.getIntent().getExtras().getString("areaid");
			// The street name must hold at least three space-separated tokens, and the third is
			// kept as the title. For example, "A B C D" gives "C"; fewer tokens would throw
			// ArrayIndexOutOfBoundsException.
			this.streetName = this.getIntent().getExtras().getString("streetName").split(" ")[2];
		}
		// Clearing both cursors means the first fetch sends no caseid, so the server returns its
		// default page.
		this.cookieApp.removeVal("heStartId");
		this.cookieApp.removeVal("heEndId");

		this.rdoRoot = ((RadioButton) findViewById(R.id.rdo_root));
		this.rdoRoot.setOnClickListener(this);

		this.rdoMyHome = ((RadioButton) findViewById(R.id.rdo_my_home));
		this.rdoMyHome.setOnClickListener(this);
		this.rdoMyEvent = ((RadioButton) findViewById(R.id.rdo_my));
		this.rdoMyEvent.setOnClickListener(this);

		this.rdoSquare = ((RadioButton) findViewById(R.id.rdo_square));
		this.rdoSquare.setOnClickListener(this);
		this.rdoMore = ((RadioButton) findViewById(R.id.rdo_more));
		this.rdoMore.setOnClickListener(this);
		this.ibRefresh = (Button) findViewById(R.id.refresh);
		this.ibRefresh.setOnClickListener(this);

		this.txtTitle = ((TextView) findViewById(R.id.title_text));
		this.txtTitle.setOnClickListener(this);

		layout = (RelativeLayout) this.findViewById(R.id.container);
		listView = (PullDownView) findViewById(R.id.pr_lvMain);// 下拉刷新控件
		listView.getListView().setOnItemClickListener(
				this.onItemClickListener);
		listView.getListView().setDivider(null);// 去分割线
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);// 去拖动背景
		listView.enableAutoFetchMore(false, 0);
		// The adapter wraps the same data list that handleMsg and onActivityResult modify.
		this.mAdapter = ProblemImpl.getAdapter(this,data, R.drawable.problem_item);

		listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				HotEventList.this.dire = "0";
				new Thread(HotEventList.this.refreshRunnable).start();
			}

			@Override
			public void onLoadMore() {
				HotEventList.this.dire = "1";
				new Thread(HotEventList.this.refreshRunnable).start();
			}

		});
		listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is marked busy only while flinging; idle and touch scrolling both
				// clear the flag.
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
				Log.d("tag","mMyOnScrollListener.onScrollStateChanged");
			}

		});
		listView.getListView().setAdapter(mAdapter);

		// With isFirst true, the first non-empty result sets both cursors whatever its direction.
		this.isFirst = true;
		// 进入页面的时候自动加载一次刷新
		new Thread(this.refreshRunnable).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void exec() {
		this.txtTitle.setText(this.streetName);
	}

	/**
	 * "0" means pull-down and "1" means load-more. It is written on the UI thread and read by the
	 * fetch thread.
	 */
	private String dire = "0";
	/**
	 * Cursor id chosen for the current fetch, taken from heStartId or heEndId.
	 */
	private String msgId = "";
	private String streetName = "";
	private String areaId = "";
	// 首次刷新
	private boolean isFirst = true;

	@Override
	protected void handleMsg(Message msg) {
		// Results that arrive while paused are kept until onResume handles them.
		if (holdWhilePaused(msg)) {
			return;
		}
		switch (msg.what) {
		// R.id.refresh is the only message this handler acts on; the fetch thread sends every
		// result under it.
		case R.id.refresh:
			// Pull-down and load-more open no progress dialog, but closing it here covers the
			// refresh button's dialog.
			Alert.progressClose();
			switch (msg.arg1) {
			case -2:
				Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				Toast.makeText(this, "刷新成功!", Toast.LENGTH_SHORT).show();
				// Pull-down results (arg2 0) go in front of the current items, load-more results
				// (arg2 1) go after them. The buffer is cleared so a later merge cannot add the
				// same items twice.
				this.responseProblemList = (ArrayList<Problem>) msg.obj;
				// For example, with data [A, B] and a reply [X, Y], a pull-down gives [X, Y, A, B]
				// and a load-more gives [A, B, X, Y].
				if (msg.arg2 == 0) {
					this.data.addAll(0, this.responseProblemList);
				} else {
					this.data.addAll(this.responseProblemList);
				}
				this.responseProblemList.clear();
				break;
			case 1:
				Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(this, "获取数据格式错误,请重试!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
				break;
			}
			// The list and its pull-down header or load-more footer are notified for every result
			// code, including failures, so the loading indicator always ends.
			this.mAdapter.notifyDataSetChanged();
			if (msg.arg2 == 0) {
				listView.notifyDidRefresh(this.data.isEmpty());
			} else {
				listView.notifyDidLoadMore(this.data.isEmpty());
			}
			listView.notifyDidDataLoad(this.data.isEmpty());
			break;
		}
	}

	// 刷新事件
	private Runnable refreshRunnable = new Runnable() {
		// Background fetch of one page. The result code travels in msg.arg1: -2 no network, 0 new
		// items, 1 empty or rejected reply, 2 JSON parse error, 3 parsed but empty list. The
		// message is always sent, so handleMsg always closes the progress dialog. The fetch's
		// direction (arg2) and items (obj) travel in the message, so a fetch started meanwhile
		// changes neither.
		public void run() {
			// The message's what is R.id.refresh, which routes it to the matching case in
			// handleMsg.
			Message msg = HotEventList.this.mHandelr
					.obtainMessage(R.id.refresh);
			String dire = HotEventList.this.dire;
			// Any direction other than "0" counts as load-more (1).
			msg.arg2 = "0".equals(dire) ? 0 : 1;
			if (!SmRedirect.hasInternet(HotEventList.this)) {
				msg.arg1 = -2;
				msg.sendToTarget();
				return;
			}
			// 定义接受参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("dire", dire));
			params.add(new BasicNameValuePair("areaid", HotEventList.this.areaId));
			// A pull-down sends the newest known id and a load-more sends the oldest. For example,
			// after a first page with ids 105, 104 and 103, a pull-down sends caseid 105 and a
			// load-more sends caseid 103.
			if ("0".equals(dire)) {// 0下拉刷新
				HotEventList.this.msgId = HotEventList.this.cookieApp
						.getVal("heStartId");
			} else if ("1".equals(dire)) {// 1:上刷新
				HotEventList.this.msgId = HotEventList.this.cookieApp
						.getVal("heEndId");
			}
			// caseid is left out while the chosen cursor is null or empty, such as right after
			// init clears both.
			if (HotEventList.this.msgId != null
					&& !"".equals(HotEventList.this.msgId)) {
				params.add(new BasicNameValuePair("caseid",
						HotEventList.this.msgId));
			}
			// The endpoint is the root string resource followed by the zone_event_list resource.
			String ret = SmRedirect.post(HotEventList.this.getString(R.string.root)
					+ HotEventList.this.getString(R.string.zone_event_list), params);
			// A null reply, or one that trims to "null", "1" or "[]" (case ignored), counts as no
			// data and gives code 1 without parsing.
			if (ret != null && !"null".equalsIgnoreCase(ret.trim())
					&& !"1".equalsIgnoreCase(ret.trim())
					&& !"[]".equalsIgnoreCase(ret.trim())) {
				msg.arg1 = 0;
			} else {
				msg.arg1 = 1;// 接收不成功
				msg.sendToTarget();
				return;
			}

			try {
				ArrayList<Problem> list = ProblemImpl.getListByJson(ret);
				msg.obj = list;
				// A null or empty parsed list gives code 3. msg.obj is already set, but handleMsg
				// reads obj only for code 0.
				if (list != null
						&& list.size() != 0) {
					// isFirst is checked and cleared on the fetch thread, so only the first
					// non-empty page stores both ends.
					if (HotEventList.this.isFirst) {
						HotEventList.this.isFirst = false;
						// 首次下拉刷新或进来
						HotEventList.this.cookieApp.putVal(
								"heStartId",
								list.get(0).getId());
						HotEventList.this.cookieApp.putVal("heEndId",
								list.get(
										list.size() - 1)
										.getId());
					} else {
						// Later pages move only the cursor on their own side: a pull-down moves
						// the start and a load-more moves the end.
						if ("0".equals(dire)) {// 0:下
							HotEventList.this.cookieApp.putVal("heStartId",
									list.get(0)
											.getId());
						} else {// 1:上
							HotEventList.this.cookieApp
									.putVal(
											"heEndId",
											list
													.get(list
															.size() - 1).getId());
						}
					}
				} else {
					msg.arg1 = 3;
				}
			} catch (JSONException e1) {
				// On a parse error the cursors stay as they were, so a retry asks for the same
				// page.
				msg.arg1 = 2;
			}
			msg.sendToTarget();
		}
	};

	@Override
	public void onClick(View v) {
		Bundle param;
		switch (v.getId()) {
		case R.id.ib_nearby:
			param = new Bundle();
			// 默认发消息为"我在这里..."
			param.putString("defaultVal", "我在这里:#将府家园#");
			SmRedirect.forward(this, ProblemSend.class, param, false);
			break;
		case R.id.refresh:
			// The dialog opened here is closed by handleMsg when the fetch reports back.
			Alert.progresShow(this, "正在加载，请稍候……");
			this.msgId = this.cookieApp.getVal("hestartId");
			this.dire = "0";
			new Thread(this.refreshRunnable).start();
			break;
		case R.id.rdo_root:
			SmRedirect.forward(this, ProblemsListActivity.class, true);
			break;
		case R.id.rdo_my_home:// 我的
			SmRedirect.forward(this, MyUpList.class);
			break;
		case R.id.rdo_my:// 我的
			SmRedirect.forward(this, MyEventActivity.class);
			break;
		case R.id.rdo_square:
			SmRedirect.forward(this, Main.class);
			break;
		case R.id.rdo_more:
			SmRedirect.forward(this, SysSetting.class);
			break;
		case R.id.backPic:
			this.btnRecording.setBackgroundResource(R.drawable.pr_item_recording_pressed);
			break;
		case R.id.ib_switch_user:
	    	SmRedirect.forward(this, LoginActivity.class);
			break;		    	
		}
	}

	/**
	 * The view is disabled for 1000 ms so repeated taps do not open several image boxes. Its tag
	 * string is passed to showUrlImgBox, which downloads it on a worker thread; the box is shown
	 * back on the UI thread, and a failed download only shows a toast.
	 */
	public void popup_img(final View v) {
		v.setEnabled(false);
		// The Handler posts to the calling thread's looper, so the view is re-enabled on the same
		// thread that disabled it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 1000);
		WidgetUtils.showUrlImgBox(this, v.getTag().toString());
	}

	public void setUname(String name) {
		this.txtTitle.setText(this.streetName);
	}

	// 消息点击进入事件详情页以后返回到列表页调用此方法进行更新
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 comes from onItemClickListener. Only an OK result with extras updates the
		// stored item.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (intent.getExtras() != null) {
					// mPosition is the position saved when the item was tapped, so the update goes
					// to that entry of data.
					this.data.get(this.mPosition).setState(
							intent.getExtras().getInt("state"));
					this.data.get(this.mPosition).setAssess(
							intent.getExtras().getInt("assess"));
					// The collect and comment counts arrive as strings; a non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					this.data.get(this.mPosition).setCollectSum(
							Integer.parseInt(intent.getExtras().getString(
									"collectCount")));
					this.data.get(this.mPosition).setCommentSum(
							Integer.parseInt(intent.getExtras().getString(
									"commentCount")));
					this.mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (intent.getExtras() == null) {
					break;
				}
				break;
			}
		}
	}

	/**
	 * 点击列表项，跳转到消息详细页面
	 * 
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		TextView txtHiddenData;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Saved for onActivityResult, which writes the detail screen's results back to this
			// index.
			HotEventList.this.mPosition = position;
			txtHiddenData = (TextView) view
					.findViewById(R.id.txt_hidden_data);
			Intent intentDetail = new Intent(HotEventList.this,
					EventDetail.class);
			// The row's hidden text view carries the problem's data string, which EventDetail
			// receives as currentProblem.
			intentDetail.putExtra("currentProblem", txtHiddenData.getText()
					.toString());
			intentDetail.putExtra("notEnd", true);
			startActivityForResult(intentDetail, 1);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the cursors here, as well as in init, keeps a later instance from paging from
		// this one's stored ids.
		this.cookieApp.removeVal("heEndId");
		this.cookieApp.removeVal("heStartId");
	}
	Bitmap bitmap = null;
	ImageView imageView = null;
	Problem mProblem = null;
}
