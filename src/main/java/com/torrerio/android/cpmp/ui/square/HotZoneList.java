/*
 * Lists hot zones fetched page by page from a server and uses HotZoneImpl to parse the JSON and to
 * build both the row maps and the adapter. refreshRunnable runs on a new thread and chooses either
 * the default area with hl_page or the search text with hls_page. It posts these values, sets arg1
 * to a result code and sends an R.id.refresh message. handleMsg then shows a toast, merges the
 * parsed rows into data and closes the list's refresh or load-more state. The appConfig
 * preferences carry the page counters between init and the worker, and onDestroy removes them.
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
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.HotZoneImpl;
import com.torrerio.android.cpmp.entity.HotZone;
import com.torrerio.android.cpmp.ui.Main;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.cpmp.ui.MyUpList;
import com.torrerio.android.cpmp.ui.ProblemsListActivity;
import com.torrerio.android.cpmp.ui.SysSetting;
import com.torrerio.android.ext_widget.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotZoneList extends BaseActivity {

	private RadioButton rdoSquare = null;
	PullDownView listView;
	private HotZoneImpl.ListViewAdapter mAdapter = null;
	/**
	 * Row maps shared with the adapter. handleMsg adds to this list and the search clears it, both
	 * on the UI thread.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private RadioButton rdoMyEvent;
	private RadioButton rdoHome;
	private RadioButton rdo_my_home;
	private RadioButton rdo_more;
	private Button btnSearch;
	private EditText txtSearchValue;
	private int mPosition;
	public final String TAG = "HotZoneList";
	private ArrayList<HotZone> responseHotZoneList = new ArrayList<HotZone>();
	/**
	 * When dire is "0", new rows are prepended and a finished refresh is reported; any other value
	 * appends rows and reports a load-more.
	 */
	private String dire = "0";
	private String msgId = "";
	SmSharedPrefer cookie = null;
	SmSharedPrefer cookieApp = null;
	/**
	 * hzPage counts default-area pages and hzsPage counts search pages. Each is incremented only
	 * after a non-empty parsed page and is then copied into hl_page or hls_page.
	 */
	private int hzPage = 0;
	private int hzsPage = 0;

	/**
	 * The area id is read from the hzi_hotest_content view and the street from hzi_street_name, so
	 * the adapter must bind the area id into that view.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		TextView txtAreaId;
		TextView txtStreet;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPosition = position;
			txtAreaId = (TextView) view.findViewById(R.id.hzi_hotest_content);
			txtStreet = (TextView) view.findViewById(R.id.hzi_street_name);
			Intent intentDetail = new Intent(HotZoneList.this,
					HotEventList.class);
			intentDetail.putExtra("areaid", txtAreaId.getText().toString());
			intentDetail.putExtra("streetName", txtStreet.getText().toString());
			startActivityForResult(intentDetail, 1);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.btn_search_hot_zone:
			// Empty search text shows a toast and fetches nothing.
			if (txtSearchValue.getText().toString().equals("")) {
				Toast.makeText(HotZoneList.this, "您的检索条件为空？", Toast.LENGTH_LONG)
						.show();
			} else {
				// Clearing the rows and resetting hls_page to "0" makes the search start from the
				// first page. dire is left unchanged, so a search made after a load-more appends
				// its rows and reports a load-more.
				data.clear();
				cookieApp.putVal("hls_page", 0 + "");

				mAdapter.notifyDataSetChanged();
				hzsPage = 0;
				new Thread(refreshRunnable).start();
			}

			break;
		}

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.hot_zone);

		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");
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
		listView.enableAutoFetchMore(false, 0);
		// The adapter holds the same data list, so later changes to data appear after
		// notifyDataSetChanged.
		mAdapter = HotZoneImpl.getAdapter(HotZoneList.this, data,
				R.drawable.hot_zone_item);
		listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			// Pulling down fetches nothing here, only closes the header; only load-more fetches
			// another page.
			@Override
			public void onRefresh() {
				listView.notifyDidRefresh(data.isEmpty());
			}

			@Override
			public void onLoadMore() {
				msgId = cookieApp.getVal("hzEndId");
				dire = "1";
				new Thread(refreshRunnable).start();

			}
		});
		// A fling sets the adapter's busy flag, and the idle and touch-scroll states clear it;
		// HotZoneImpl decides what the flag does.
		listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {

			@Override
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
		// dire is "0", so the first page is prepended into the empty list and reported as a
		// refresh. Both counters start at "0", so the first request asks for page 0.
		msgId = cookieApp.getVal("hzStartId");
		dire = "0";
		cookieApp.putVal("hl_page", hzPage + "");
		cookieApp.putVal("hls_page", hzsPage + "");
		new Thread(refreshRunnable).start();

	}

	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			Message msg = mHandelr.obtainMessage(R.id.refresh);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (txtSearchValue.getText().toString().equals("")) {
				params.add(new BasicNameValuePair("area", cookieApp
						.getVal("p_area")));
				params.add(new BasicNameValuePair("page",
						cookieApp.getVal("hl_page")));
			} else {
				params.add(new BasicNameValuePair("area", txtSearchValue
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("page",
						cookieApp.getVal("hls_page")));
			}

			// Without a connection, the worker sends -2 and skips the request.
			if (!SmRedirect.hasInternet(HotZoneList.this)) {
				msg.arg1 = -2;
				msg.sendToTarget();
			} else {
				String ret = SmRedirect.post(getString(R.string.root)
						+ getString(R.string.hot_zone_list), params);
				// A reply that is null, or that trims to "null", "1" or "[]", gives code 1.
				if (ret != null && !"null".equalsIgnoreCase(ret.trim()) &&!"1".equalsIgnoreCase(ret.trim()) &&!"[]".equalsIgnoreCase(ret.trim()) ) {
					msg.arg1 = 0;
					try {
					// responseHotZoneList is replaced on this worker thread and read in handleMsg
					// only when arg1 is 0.
					responseHotZoneList = HotZoneImpl.getListByJson(ret);
					// A parsed list that is null or empty gives code 3 and leaves the page counter
					// unchanged, so the next load asks for the same page again.
					if (responseHotZoneList == null|| responseHotZoneList.size() == 0) {
						msg.arg1 = 3;
					} else {
						// Only a non-empty page advances the counter, e.g. hl_page "0" becomes "1"
						// after the first page arrives.
						if (txtSearchValue.getText().toString().trim().equals("")) {
							cookieApp.putVal("hl_page",(++hzPage) + "");
						} else {
							cookieApp.putVal("hls_page", (++hzsPage) + "");
						}
					}
					}catch(Exception e){
						// Any exception during parsing gives code 2. The counter is not advanced,
						// because the increment comes after the parse.
						msg.arg1 =2;
					}
				}else{
					msg.arg1 = 1;
				}
				// Exactly one message is sent per run, whichever code was chosen.
				msg.sendToTarget();
				
			}

		}
	};

	@Override
	protected void exec() {

	}

	@Override
	protected void handleMsg(Message msg) {
		// Results that arrive while paused are kept until onResume handles them.
		if (holdWhilePaused(msg)) {
			return;
		}
		switch (msg.what) {
		case R.id.refresh:
			Alert.progressClose();
			switch (msg.arg1) {
			case -2:
				Toast.makeText(HotZoneList.this, "无法连接到网络，请检查网络配置",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(HotZoneList.this, "刷新成功!", Toast.LENGTH_SHORT)
						.show();
				// Rows are merged only for code 0: after a refresh they go ahead of the existing
				// rows, and after a load-more they go behind them.
				if ("0".equals(dire)) {
					data.addAll(0, HotZoneImpl.getData(responseHotZoneList));
				} else {
					data.addAll(HotZoneImpl.getData(responseHotZoneList));
				}
				break;
			case 1:
				Toast.makeText(HotZoneList.this, "暂时没有新记录!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(HotZoneList.this, "获取数据格式错误,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(HotZoneList.this, "暂时没有新记录!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// These calls run for every result code, so the pull header or the load-more state is
			// always closed.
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
		// Removing both counters means the next launch starts paging from 0 again, because init
		// writes them afresh.
		cookieApp.removeVal("hl_page");
		cookieApp.removeVal("hls_page");
	}

}
