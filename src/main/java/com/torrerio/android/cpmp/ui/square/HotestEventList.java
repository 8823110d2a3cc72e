/*
 * Shows a pageable list of Problem records fetched from a server, with pull-to-refresh, load-more
 * and a bottom radio bar that opens other screens. init builds the views and starts
 * refreshRunnable on a worker thread. The runnable posts the outcome as a message, and handleMsg
 * merges any new items into data on the UI thread, then tells the adapter and PullDownView. Paging
 * depends on two ids kept in the "appConfig" preferences: hesStartId, the id of the first listed
 * item, and hesEndId, the id of the last. Both are cleared in init and onDestroy, so each visit
 * starts with an unpaged request. Tapping a row opens EventDetail, and its result updates that
 * row's state and counts in place.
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

/**
 * onClick handles every view registered in init; an id with no case here, such as the title text,
 * falls to the empty default.
 */
public class HotestEventList extends BaseActivity {
	RelativeLayout layout;
	private ImageButton btnRecording;
	PullDownView listView;
	/**
	 * Shared with mAdapter, so changes show up only after notifyDataSetChanged; it is changed only
	 * on the UI thread, in handleMsg and onActivityResult.
	 */
	private List<Problem> data = new ArrayList<Problem>();
	private ProblemImpl.ListViewAdapter mAdapter;
	TextView txtTitle = null;
	SmSharedPrefer cookie = null;
	SmSharedPrefer cookieApp = null;
	ImageButton ibNearby = null;
	/**
	 * After handleMsg runs this is the same list object the runnable built; it is emptied once its
	 * items are copied into data.
	 */
	private ArrayList<Problem> responseProblemList = new ArrayList<Problem>();
	private RadioButton rdoRoot, rdoMyHome, rdoMyEvent,
			rdoSquare = null, rdoMore;
	private Button ibRefresh;
	private ImageButton ibEdit, ibSwitchUser;

	public final String NAME = "author", STATE = "state", TAG = "tag",
			IMG_PATH = "imgPath", AUDIO_PATH = "audioPath",
			VIDEO_PATH = "videoPath", PID = "pid",
			COMMENT_COUNT = "txt_comment_count", COLLECT_SUM = "txt_collect_sum",
			TIME = "txt_time", FORM = "txt_form", HIDDEN_DATA = "txt_hidden_data", HEAD="iv_head";
	/**
	 * dire selects the fetch direction: "0" fetches items to put before the current list, "1"
	 * fetches items to put after it. msgId holds the id sent as "caseid".
	 */
	private String dire = "0", msgId = "";
	private String streetName = "", areaId="";

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_nearby:
			// 跳转到填写事件标题的界面。
			Bundle param = new Bundle();
			param.putString("defaultVal", "我在这里:"+"#将府家园#");
			SmRedirect.forward(this, ProblemSend.class, param, false);
			break;
		case R.id.refresh:
			// handleMsg closes this dialog first for every refresh outcome, failures included.
			Alert.progresShow(this, "正在加载，请稍候……");
			msgId = cookieApp.getVal("hesstartId");
			dire = "0";
			new Thread(refreshRunnable).start();
			break;
		case R.id.rdo_root:
			SmRedirect.forward(this, ProblemsListActivity.class, true);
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
		case R.id.ib_switch_user:
			SmRedirect.forward(this, LoginActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Row position of the last tapped item; onActivityResult uses it to find which entry in data
	 * to update.
	 */
	private int mPosition;

	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.hotest_event_list);

		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");
		// With both ids gone, the first fetch sends no "caseid", and isFirst then records both ids
		// from that first page.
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
		if (getIntent().getExtras() != null) {
			txtTitle.setText(getIntent().getExtras().getString("title"));
		}
		layout = ((RelativeLayout) findViewById(R.id.container));
		listView = ((PullDownView) findViewById(R.id.pr_lvMain));
		listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setDivider(null);
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		// Load-more happens only through PullDownView's onLoadMore callback, not automatically on
		// scroll.
		listView.enableAutoFetchMore(false, 0);

		this.mAdapter = ProblemImpl.getAdapter(this, data,
				R.drawable.problem_item);

		// 拖放刷新监听
		listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			// Each callback sets dire before starting its thread, because the runnable reads dire
			// once when it starts.
			public void onRefresh() {
				dire = "0";
				new Thread(refreshRunnable).start();
			}

			public void onLoadMore() {
				dire = "1";
				new Thread(refreshRunnable).start();
			}
		});

		// 滚动时抓取图 新的监听被替换为PullDownView的代理监听
		listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {
			// The adapter is marked busy only while flinging; idle and touch scrolling both clear
			// the flag.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
				Log.d(TAG, "mMyOnScrollListener.onScrollStateChanged");
			}
		});

		listView.getListView().setAdapter(mAdapter);
		// Makes the next successful, non-empty fetch store both paging ids, whatever its
		// direction.
		this.isFirst = true;
		new Thread(refreshRunnable).start();
	}

	/**
	 * Written and read on worker threads and reset to true on the UI thread in init before the
	 * first fetch starts.
	 */
	private boolean isFirst = true;

	protected void exec() {

	}

	protected void handleMsg(Message msg) {
		// Messages that arrive while the activity is paused are kept until onResume handles
		// them.
		if (holdWhilePaused(msg)) {
			return;
		}

		switch (msg.what) {
			case R.id.refresh:
				Alert.progressClose();
				switch (msg.arg1) {
					// A network failure leaves data unchanged but still ends the refresh or
					// load-more state below.
					case -2:
						Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(this, "刷新成功!", Toast.LENGTH_SHORT).show();
						// Refreshed items (arg2 0) go in front of the current list and loaded-more
						// items go after it, matching which stored id was updated.
						responseProblemList = (ArrayList<Problem>) msg.obj;
						// Example: data [A,B]; a refresh returning [X,Y] gives [X,Y,A,B], and a
						// load-more returning [C] gives [A,B,C].
						if (msg.arg2 == 0) {
							data.addAll(0, responseProblemList);
						} else {
							data.addAll(responseProblemList);
						}

						// addAll copied the elements into data, so clearing this list does not
						// remove them from the display.
						responseProblemList.clear();
						break;
					case 1:
						Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(this, "获取数据格式错误,请重试!", Toast.LENGTH_SHORT).show();// 数据格式错误
						break;
					case 3:
						Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
						break;
				}

				this.mAdapter.notifyDataSetChanged();
				// Every outcome, failures included, ends the pull-down or load-more state. The
				// fetch's own direction (arg2) picks which one.
				if (msg.arg2 == 0) {
					listView.notifyDidRefresh(data.isEmpty());
				} else {
					listView.notifyDidLoadMore(data.isEmpty());
				}
				listView.notifyDidDataLoad(data.isEmpty());
			// The refresh case has no break and falls into default, which does nothing.
			default:
				break;
		}
	}
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		TextView txtHiddenData;

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPosition = position;
			// Each row carries its problem as the text of a hidden view, and that text is passed
			// to EventDetail as "currentProblem".
			txtHiddenData = (TextView) view.findViewById(R.id.txt_hidden_data);
			Intent intentDetail = new Intent(HotestEventList.this,EventDetail.class);
			intentDetail.putExtra("currentProblem", txtHiddenData.getText().toString());
			intentDetail.putExtra("notEnd", true);
			// Request code 1 is the case onActivityResult uses to apply the detail screen's
			// changes to this row.
			startActivityForResult(intentDetail, 1);
		}
	};

	/**
	 * 刷新问题列表
	 */
	private Runnable refreshRunnable = new Runnable() {
		// Runs off the UI thread and reports back through mHandelr with what = R.id.refresh. arg1
		// carries the outcome: -2 no network, 0 new items waiting in obj, 1 empty reply, 2
		// unparsable JSON, 3 parsed but empty list. arg2 carries this fetch's direction, so a fetch
		// started meanwhile changes neither.
		public void run() {
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			// Copied to a local so the id lookup and the id update below follow this fetch's
			// direction even if dire changes meanwhile.
			String dire = HotestEventList.this.dire;
			msg.arg2 = "0".equals(dire) ? 0 : 1;
			if (!SmRedirect.hasInternet(HotestEventList.this)) {
				msg.arg1 = -2;
				msg.sendToTarget();
			}else{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("dire", dire));
				// A refresh sends the stored start id and a load-more sends the stored end id; a
				// null or empty id is left out, so the server gets only "dire".
				if ("0".equals(dire)) {
					msgId = cookieApp.getVal("hesStartId");
				} else if ("1".equals(dire)) {
					msgId = cookieApp.getVal("hesEndId");
				}
				if (msgId != null && !"".equals(msgId)) {
					params.add(new BasicNameValuePair("caseid", msgId));
				}

				String ret = SmRedirect.post(getString(R.string.root)
						+ getString(R.string.hot_list), params);

				// A null reply, or a trimmed reply of "null", "1" or "[]", counts as no new
				// records.
				if (ret == null || "null".equalsIgnoreCase(ret.trim())
						|| "1".equalsIgnoreCase(ret.trim())
						|| "[]".equalsIgnoreCase(ret.trim())) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
					try {
						// On JSONException obj stays unset and arg1 becomes 2; handleMsg reads obj
						// only when arg1 is 0.
						ArrayList<Problem> list = ProblemImpl.getListByJson(ret);
						msg.obj = list;
						if (list == null
								|| list.size() == 0) {
							msg.arg1 = 3;
						} else {
							// Example: the first page's items have ids 50 to 41, so start becomes
							// 50 and end becomes 41. A later refresh returning 55 to 51 sets only
							// start to 55; a load-more returning 40 to 31 sets only end to 31.
							if (isFirst) {
								isFirst = false;
								cookieApp.putVal("hesStartId", list.get(0).getId());
								cookieApp.putVal("hesEndId", list.get(list.size() - 1).getId());
							} else {
								if ("0".equals(dire)) {
									cookieApp.putVal("hesStartId", list.get(0).getId());
								} else {
									cookieApp.putVal("hesEndId", list.get(list.size() - 1).getId());
								}
							}
						}
					} catch (JSONException e) {
						msg.arg1 = 2;
					}
				}
				msg.sendToTarget();
			}
		}
	};

	Bitmap bitmap = null;
	ImageView imageView = null;

	Problem mProblem = null;


	/**
	 * 下载并弹出显示图片，期间暂时禁用该视图一秒
	 */
	public void popup_img(final View v) {
		// The view stays disabled for 1000 ms, so repeated taps in that second do nothing; the
		// Handler runs the re-enable on the calling thread's looper.
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 1000);

		// The view's tag must hold the image URL as a string. It is downloaded on a worker thread
		// and shown back on the UI thread.
		WidgetUtils.showUrlImgBox(this, v.getTag().toString());
	}

	/**
	 * 设置标题显示的街道名称
	 */
	public void setUname(String name) {
		this.txtTitle.setText(streetName);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Changes are applied only when the result is RESULT_OK, for request 1 and with extras
		// present. collectCount and commentCount arrive as strings and go through
		// Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (intent.getExtras() != null) {
						data.get(mPosition).setState(
								intent.getExtras().getInt("state"));
						data.get(mPosition).setAssess(
								intent.getExtras().getInt("assess"));
						data.get(mPosition).setCollectSum(
								Integer.parseInt(intent.getExtras().getString(
										"collectCount")));
						data.get(mPosition).setCommentSum(
								Integer.parseInt(intent.getExtras().getString(
										"commentCount")));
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
	protected void onDestroy() {
		super.onDestroy();
		// Clears the paging ids, the same keys init clears, so the next visit starts again from an
		// unpaged request.
		cookieApp.removeVal("hesEndId");
		cookieApp.removeVal("hesStartId");
	}
}
