/*
 * Shows events near the device's position in a pull-down list and opens a tapped one in a detail
 * screen. Every fetch runs refreshRunnable on a new worker thread. That thread posts the stored
 * user name, App.x, App.y, a distance of 1000 and a page number to the nearby-events address, then
 * sends one R.id.refresh message to mHandelr. handleMsg applies that message to the list. The
 * fields dire and page are shared between the UI callbacks and the worker: dire picks refresh or
 * load-more before each thread starts, and page remembers how far load-more has gone.
 * onActivityResult writes the detail screen's changes back into the tapped row.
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
import com.torrerio.android.commons.App;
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
 * 附近活动
 */
public class NearbyEventList extends BaseActivity {
	
	/**
	 * Next page a load-more asks for. Worked through: it starts at 0, and the first fetch (a
	 * refresh) asks for 0 and sets 1 if rows come back. A load-more then asks for 1 and sets 2, an
	 * empty load-more leaves 2, and a new refresh asks for 0 and resets it to 1.
	 */
	private int page = 0;
	private Button ibRefresh;
	private RadioButton rdoRoot, rdoMyHome, rdoMyEvent, rdoMore;
	/**
	 * Rows shown by mAdapter; changed only in handleMsg and onActivityResult, never by the worker
	 * thread.
	 */
	private List<Problem> data = new ArrayList<Problem>();
	RelativeLayout layout;
	PullDownView listView;
	TextView txtTitle = null;
	private ProblemImpl.ListViewAdapter mAdapter;
	/**
	 * Index of the last tapped row, kept so onActivityResult knows which entry of data to update.
	 */
	private int mPosition;
	private ImageButton ibEdit, ibSwitchUser;
	private ImageButton btnRecording;
	SmSharedPrefer cookie = null;	//用户cookie
	SmSharedPrefer cookieApp = null;	//应用配置cookie
	
	ImageButton ibNearby = null;	//最上方的图片按钮
	
	private ArrayList<Problem> responseProblemList = new ArrayList<Problem>();
	
	private RadioButton rdoSquare = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_nearby:
			Bundle param = new Bundle();
			param.putString("defaultVal", "我在这里:#将府家园#");
			SmRedirect.forward(this, ProblemSend.class, param, false);
			break;
		case R.id.refresh:
			// handleMsg calls progressClose for every result, whichever way the fetch was started.
			Alert.progresShow(this, "正在加载，请稍候……");
			msgId = cookieApp.getVal("hesstartId");
			// Set before the thread starts, because the runnable reads dire once at its start; "0"
			// makes this a refresh of page 0.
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
		}
	}

	@Override
	protected void exec() {

	}
	
	/**
	 * TAG also serves as the log tag in the scroll listener below.
	 */
	final public String NAME = "author", STATE = "state", TAG = "tag", IMG_PATH = "imgPath", AUDIO_PATH = "audioPath", VIDEO_PATH = "videoPath", PID = "pid", COMMENT_COUNT = "txt_comment_count", COLLECT_SUM = "txt_collect_sum", TIME = "txt_time", FORM = "txt_form", HIDDEN_DATA = "txt_hidden_data", HEAD = "iv_head";
	private String dire = "0";//刷新的方向，0为向上，1为向下
	private String msgId = "";//获取的最新的ID
	private String streetName = "";
	private String areaId = "";
	private boolean isFirst = true;//第一次搜索
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.hotest_event_list);
		
		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");
		cookieApp.removeVal("hesStartId");
		cookieApp.removeVal("hesEndId");

		//	底部导航栏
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
		
		//刷新设置
		ibRefresh = (Button) findViewById(R.id.refresh);
		ibRefresh.setOnClickListener(this);
		
		txtTitle = (TextView) findViewById(R.id.title_text);
		txtTitle.setOnClickListener(this);
		// The title comes from the launching intent's "title" extra when extras exist; otherwise
		// the layout's own text stays.
		if(this.getIntent().getExtras()!=null){
			txtTitle.setText(this.getIntent().getExtras().getString("title"));
		}

		// 滑动浏览
		layout = (RelativeLayout) findViewById(R.id.container);
		listView = (PullDownView) findViewById(R.id.pr_lvMain);

		listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setDivider(null);
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		listView.enableAutoFetchMore(false, 0);
		
		mAdapter = ProblemImpl.getAdapter(this, data, R.drawable.problem_item);
        // Both gestures only set dire and start a fresh worker; the direction they set comes back
        // in arg2 of the reply.
        listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {   
            @Override   
            public void onRefresh() {   
            	dire = "0";
                new Thread(refreshRunnable).start();
            }   
   
            @Override   
            public void onLoadMore() {
            	dire = "1";
                new Thread(refreshRunnable).start();
            }   
        });
        
        //	设置监听滚动事件
        listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Only a fling sets the adapter's busy flag; stopping or dragging by finger clears
				// it.
				switch(scrollState){
				
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当停止滑动时   
                	mAdapter.setFlagBusy(false);
                	break;  
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 当手指拖动滑动时 
                	mAdapter.setFlagBusy(false);
                	break; 
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 当惯性滑动时   
                	mAdapter.setFlagBusy(true); 
                	break;    
				}
				Log.d(TAG, "mMyOnScrollListener.onScrollStateChanged");
			}
        });
        
		listView.getListView().setAdapter(mAdapter);
		
		// The first load is a refresh, since dire still holds its initial "0", so it asks for page
		// 0.
		isFirst = true;
		new Thread(refreshRunnable).start();
	}

	/**
	 * Applies one worker result: a toast for each arg1 code, rows merged only for code 0, then the
	 * list redrawn and the pull-down view told which gesture finished.
	 */
	@Override
	protected void handleMsg(Message msg) {
		// While paused the result is kept until onResume handles it.
		if(!holdWhilePaused(msg)){
		switch (msg.what) {
			case R.id.refresh:
				Alert.progressClose();
				switch (msg.arg1) {
					case -2:// 无网络或无法连接到互联网
						Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
						break;
					case 0:// 刷新成功
						Toast.makeText(this, "刷新成功!", Toast.LENGTH_SHORT).show();
						// A refresh (arg2 0) brought the first page again, which takes the place of
						// the current rows; a load-more (1) adds its page at the bottom.
						responseProblemList = (ArrayList<Problem>) msg.obj;
						if (msg.arg2 == 0) {// 向上刷新
							data.clear();
							data.addAll(0, responseProblemList);
						} else// 向下刷新
							data.addAll(responseProblemList);
						// Clearing the received list after copying leaves data unchanged, because
						// addAll copied its element references.
						responseProblemList.clear();
						break;
					case 1:
						Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
						break;
					case 2:// json相关错误
						Toast.makeText(this, "获取数据格式错误,请重试!", Toast.LENGTH_SHORT).show();
						break;
					case 3:// 没有新记录
						Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				// Runs for every outcome, so the list redraws even when nothing changed.
				mAdapter.notifyDataSetChanged();
				
				// arg2 picks which gesture to finish, refresh for 0 and load-more for 1; each is
				// told whether data is now empty.
				if (msg.arg2 == 0)
					listView.notifyDidRefresh(data.isEmpty());
				else
					listView.notifyDidLoadMore(data.isEmpty());
				listView.notifyDidDataLoad(data.isEmpty());
			break;
		}
		}
	}

	// 点击后的事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		TextView txtHiddenData;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPosition = position;
			//	获取隐藏的数据
			txtHiddenData = (TextView) view.findViewById(R.id.txt_hidden_data);
			Intent intentDetail = new Intent(NearbyEventList.this, EventDetail.class);
			// 传递单个事件的信息到页面中
			intentDetail.putExtra("currentProblem", txtHiddenData.getText().toString());
			intentDetail.putExtra("notEnd", true);
			startActivityForResult(intentDetail, 1);
		}

	};
	
	// 刷新
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			// Runs on a worker thread and always sends exactly one R.id.refresh message through
			// mHandelr. arg1 is -2 for no network, 1 for an empty reply, 3 for an empty parsed
			// list, 2 for a JSON error and 0 when new items arrived (in obj). arg2 is this fetch's
			// direction, so a fetch started meanwhile changes neither.
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			String dire = NearbyEventList.this.dire;
			msg.arg2 = "0".equals(dire) ? 0 : 1;
			// 没有网络直接返回
			if (!SmRedirect.hasInternet(NearbyEventList.this)) {
				msg.arg1 = -2;
				msg.sendToTarget();
				return;
			}
			// 获取listview的参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));	// 用户名
			params.add(new BasicNameValuePair("lng", String.valueOf(App.x)));		//经度
			params.add(new BasicNameValuePair("lat", String.valueOf(App.y)));		//纬度
			params.add(new BasicNameValuePair("dis", "1000"));			//1000米
			// page starts at 0 and moves up only after a non-empty result; a refresh asks for page 0.
			params.add(new BasicNameValuePair("page", "0".equals(dire) ? "0" : String.valueOf(page)));	//页码
			// SmRedirect.post returns the reply as a string, so this call blocks the worker until
			// the server answers.
			String ret = SmRedirect.post(getString(R.string.root)+getString(R.string.nearby_event_list_url), params);
			// The reply is trimmed before comparing, so " [] " or "NULL" also counts as no data
			// and is never parsed.
			if (ret == null || "null".equalsIgnoreCase(ret.trim()) || "1".equalsIgnoreCase(ret.trim()) || "[]".equalsIgnoreCase(ret.trim())){
				msg.arg1 = 1;	//	查询不到数据
			} else {
				msg.arg1 = 0;
				try {
					// obj gets the list even when it is empty; handleMsg reads obj only for code
					// 0.
					ArrayList<Problem> list = ProblemImpl.getListByJson(ret);
					msg.obj = list;
					if (list == null || list.size() == 0) {
						msg.arg1 = 3; // 没有数据
					} else {
						if (isFirst)
							isFirst = false;
						// The page advances only when items came back, so an empty or failed reply
						// asks for the same page next time. A refresh leaves page 0 loaded, so the
						// next load-more asks for page 1.
						page = "0".equals(dire) ? 1 : page + 1;
					}
				} catch (JSONException e) {
					msg.arg1 = 2;	//数据格式问题
				}
			}
			// Sent on every path that reaches here; the no-network branch sent its own message and
			// returned.
			msg.sendToTarget();
		}
	};

	/**
	 * 图片的显示和下载
	 */
	Bitmap bitmap = null;
	ImageView imageView = null;

	/**
	 * Disables the tapped view for 1000 ms, with the re-enable posted through a Handler on the
	 * calling thread's looper, so a second tap within that second does nothing. v must carry a
	 * non-null tag, or toString throws.
	 */
	public void popup_img(final View v) {
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				v.setEnabled(true);
			}
		}, 1000);
		
		// 显示图片
		// The view's tag holds the image address, fetched on a worker thread and shown back on the
		// UI thread; a failed download shows a toast instead.
		WidgetUtils.showUrlImgBox(this, v.getTag().toString());
	}

	Problem mProblem = null;
	
	// 设置用户名
	public void setUname(String name) {
		txtTitle.setText(streetName);
	}

	/**
	 * Copies state, assess and the two counts returned by EventDetail into the row saved in
	 * mPosition, then redraws. collectCount and commentCount arrive as strings and must hold
	 * decimal integers, or parseInt throws NumberFormatException.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (intent.getExtras() != null) {
					//	实现单个变更
					data.get(mPosition).setState(intent.getExtras().getInt("state"));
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
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
