/*
 * Shows a fixed list of seven event-category topics in a pull-to-refresh list and opens
 * TopicEventList for the tapped topic. init builds the option list, copies it into row maps
 * through getData and binds them with a SimpleAdapter, while the bottom radio buttons and the
 * search button route through onClick. Each refresh request runs refreshRunnable on a new thread,
 * which posts an R.id.refresh message back to handleMsg; handleMsg shows a toast and tells the
 * list that the refresh or load-more has finished. The hl_page and hls_page keys in the appConfig
 * preferences are written in init and removed in onDestroy.
 */
package com.torrerio.android.cpmp.ui.square;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.entity.HotZone;
import com.torrerio.android.cpmp.entity.Option;
import com.torrerio.android.cpmp.ui.Main;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.cpmp.ui.MyUpList;
import com.torrerio.android.cpmp.ui.ProblemsListActivity;
import com.torrerio.android.cpmp.ui.SysSetting;
import com.torrerio.android.ext_widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

public class HotTopicList extends BaseActivity {
	private RadioButton rdoSquare = null;
	PullDownView listView;
	private SimpleAdapter mAdapter = null;
	/**
	 * Row maps backing mAdapter. getData clears and refills this same list instance, so the
	 * adapter sees the rows again after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Map keys that the adapter binds to the topic name and topic id text views, in that order.
	 */
	private static final String ITEMNAME = "ItemName";
	private static final String ITEMID = "ItemId";
	private ArrayList<Option> options;
	public final String TAG = "HotTopicList";
	private RadioButton rdoMyEvent;
	private RadioButton rdoHome;
	private RadioButton rdo_my_home;
	private RadioButton rdo_more;
	private Button btnSearch;
	private EditText txtSearchValue;
	private int mPosition;
	private ArrayList<HotZone> responseHotZoneList = new ArrayList<HotZone>();
	/**
	 * Direction flag: "0" makes handleMsg report a finished refresh, and any other value a
	 * finished load-more.
	 */
	private String dire = "0";
	private String msgId = "";
	SmSharedPrefer cookie = null;
	SmSharedPrefer cookieApp = null;
	private int hzPage = 0;
	private int hzsPage = 0;

	/**
	 * Reads the topic text and id from the tapped row's views rather than from data, so the extras
	 * are whatever the adapter bound there, e.g. "#发布路况#" and "00" for the first row.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		TextView txtTopicId;
		TextView txtTopicName;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPosition = position;
			txtTopicName = (TextView) view.findViewById(R.id.hti_topic_name);
			txtTopicId = (TextView) view.findViewById(R.id.hti_topic_id);
			Intent intentDetail = new Intent(HotTopicList.this,
					TopicEventList.class);
			intentDetail.putExtra("topicContent", txtTopicName.getText()
					.toString());
			intentDetail
					.putExtra("topicId", txtTopicId.getText().toString());
			startActivityForResult(intentDetail, 1);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Runs the refresh on a worker thread; the toast and list notifications come back through
		// handleMsg.
		case R.id.refresh:
			new Thread(refreshRunnable).start();
			break;
		case R.id.rdo_my_home:
			SmRedirect.forward(this, MyUpList.class, true);
			break;
		case R.id.rdo_my:
			SmRedirect.forward(this, MyEventActivity.class, true);
			break;
		case R.id.rdo_square:
			SmRedirect.forward(this, Main.class, true);
			break;
		case R.id.rdo_more:
			
			SmRedirect.forward(this, SysSetting.class);
			break;
		case R.id.rdo_home:
			SmRedirect.forward(this, ProblemsListActivity.class, true);
			break;
		// The search does not read the typed text: it rebuilds the same seven rows, resets the
		// search page counter and runs the refresh.
		case R.id.btn_search_hot_zone:
			getData();
			mAdapter.notifyDataSetChanged();
			hzsPage = 0;
			new Thread(refreshRunnable).start();
			break;
		}

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.hot_topic_list);

		// appConfig holds the paging keys and the hzStartId and hzEndId markers used by the pull
		// listeners.
		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");
		// Topics appear in the list in this order, each with a two-character code as its value.
		options = new ArrayList<Option>();
		options.add(new Option("#发布路况#", "00"));
		options.add(new Option("#市容环境#", "01"));
		options.add(new Option("#宣传广告#", "02"));
		options.add(new Option("#施工管理#", "03"));
		options.add(new Option("#突发事件#", "04"));
		options.add(new Option("#街面秩序#", "05"));
		options.add(new Option("#扩展事件#", "21"));
		App.getInstance().addActivity(this);

		rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
		rdoSquare.setOnClickListener(this);
		rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
		rdoMyEvent.setOnClickListener(this);

		rdoHome = (RadioButton) findViewById(R.id.rdo_home);
		rdoHome.setOnClickListener(this);

		rdo_my_home = (RadioButton) findViewById(R.id.rdo_my_home);
		rdo_my_home.setOnClickListener(this);
		
		rdo_more = (RadioButton) findViewById(R.id.rdo_more);
		rdo_more.setOnClickListener(this);
		txtSearchValue = (EditText) findViewById(R.id.et_search_value);
		btnSearch = (Button) findViewById(R.id.btn_search_hot_zone);
		btnSearch.setOnClickListener(this);

		listView = (PullDownView) this.findViewById(R.id.lv_hot_zone);
		listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setDivider(
				getResources().getDrawable(R.drawable.bg_single_line2));
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		listView.enableAutoFetchMore(true, 0);
		// getData must fill data before the adapter is created and bound, so the first draw shows
		// all seven rows.
		getData();
		mAdapter = new SimpleAdapter(HotTopicList.this, this.data,
				R.drawable.hot_topic_item, new String[] { ITEMNAME, ITEMID },
				new int[] { R.id.hti_topic_name, R.id.hti_topic_id });

		// Both pull actions read a marker from appConfig and set dire to "1" before running the
		// same refresh, so handleMsg reports either of them as a load-more.
		listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				msgId = cookieApp.getVal("hzStartId");
				dire = "1";
				new Thread(refreshRunnable).start();

			}

			@Override
			public void onLoadMore() {
				msgId = cookieApp.getVal("hzEndId");
				dire = "1";
				new Thread(refreshRunnable).start();

			}
		});
		listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				}
				Log.d(TAG, "mMyOnScrollListener.onScrollStateChanged");
			}

		});
		listView.getListView().setAdapter(mAdapter);

		// dire is still "0" at this point, so this closes the refresh header. notifyDidDataLoad
		// then receives false, because data holds seven rows after getData.
		if ("0".equals(dire)) {
			listView.notifyDidRefresh(data.isEmpty());
		} else {
			listView.notifyDidLoadMore(data.isEmpty());
		}
		listView.notifyDidDataLoad(data.isEmpty());
        // After the first notification, dire is reset to "0" and both page counters are stored as
        // "0". onDestroy removes these same keys.
        msgId = cookieApp.getVal("hzStartId");
		dire = "0";
		cookieApp.putVal("hl_page", hzPage + "");
		cookieApp.putVal("hls_page", hzsPage + "");

	}

	/**
	 * Clears data and appends one map per option, e.g. {ItemName=#发布路况#, ItemId=00}. It returns
	 * the same list it fills.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		data.clear();
		for (Option option : options) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ITEMNAME, option.getName());
			map.put(ITEMID, option.getVal());
			data.add(map);
		}
		return data;
	}

	// The topic list is fixed, so a refresh only reports success.
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			// arg1 0 selects the success toast in handleMsg.
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			msg.arg1 = 0;
			msg.sendToTarget();
		}
	};

	@Override
	protected void exec() {

	}

	@Override
	protected void handleMsg(Message msg) {
		// Messages that arrive while the activity is paused are dropped, so the list is not
		// notified for them.
		if (this.isPause) {
			return;
		}
		switch (msg.what) {
		case R.id.refresh:
			Alert.progressClose();
			// The codes -2 to 3 match those set by HotZoneList's worker; this file's runnable only
			// sends 0.
			switch (msg.arg1) {
			case -2:
				Toast.makeText(HotTopicList.this, "无法连接到网络，请检查网络配置",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(HotTopicList.this, "刷新成功!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(HotTopicList.this, "暂时没有新记录!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(HotTopicList.this, "获取数据格式错误,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(HotTopicList.this, "暂时没有新记录!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// These calls run for every result code, so the list's refresh or load-more state is
			// closed even when the result is not a success.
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
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the page keys on destroy means a new instance starts from the values that init
		// writes.
		cookieApp.removeVal("hl_page");
		cookieApp.removeVal("hls_page");
	}

}
