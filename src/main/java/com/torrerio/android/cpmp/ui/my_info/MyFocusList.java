/*
 * Shows the logged-in user's list of followed users in a pull-down list that is filled page by
 * page from a server. init wires the views and starts a first fetch on a worker thread.
 * refreshRunnable posts the stored user name and the page number, parses the JSON reply into
 * responseUserInfoList, and sends a message whose arg1 carries a status code. handleMsg then shows
 * a toast for that code and merges the fetched users into data, which backs mAdapter. The fields
 * dire and page are shared by the pull listeners, the worker thread and handleMsg; tapping a row
 * opens MyEventActivity with that row's hidden text.
 */
package com.torrerio.android.cpmp.ui.my_info;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.UserInfoImpl;
import com.torrerio.android.cpmp.entity.UserInfo;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.ext_widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 我的关注列表
 *
 */
public   class   MyFocusList extends  BaseActivity{
	
	private static String TAG = "MyFocusList"; // 调试日志标签
	RelativeLayout layout;
	PullDownView listView;
	private Button ibRefresh;
	private TextView  txtTitle;//标题
	
	SmSharedPrefer cookieApp = null;

	private boolean isFirst = true;
	private List<UserInfo> data = new ArrayList<UserInfo>();
	SmSharedPrefer cookie = null;// cookie
	private String intentName = "";// 查询字段	
	private UserInfoImpl.ListViewAdapter mAdapter;
	/**
	 * Index of the last tapped row, recorded before the detail screen opens.
	 */
	private int mPosition;

	/**
	 * Filled by the worker thread and read, then emptied, by handleMsg once the result message
	 * arrives.
	 */
	private ArrayList<UserInfo> responseUserInfoList = new ArrayList<UserInfo>();

	/**
	 * Direction of the pending load: "0" is a pull-to-refresh and puts new items at the front of
	 * data, "1" is load-more and appends them.
	 */
	private String dire = "0";
	private String msgId = "";
	/**
	 * Page index sent to the server; it only moves forward after a reply that parses to a
	 * non-empty list.
	 */
	private int page = 0;
	
	/**
	 * 处理显示数据对象
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.my_focus_list);

		// 获得cookie值
		cookie = new SmSharedPrefer(MyFocusList.this, "initUserData");
		cookieApp = new SmSharedPrefer(MyFocusList.this, "appConfig");
		
		if (getIntent().getExtras() != null) {
			intentName = getIntent().getExtras().getString("uname");
		}

		ibRefresh = (Button) this.findViewById(R.id.refresh);
		ibRefresh.setOnClickListener(this);
		
		txtTitle=(TextView) this.findViewById(R.id.title_text);
		txtTitle.setOnClickListener(this);

		layout = (RelativeLayout) findViewById(R.id.container);
		
		
		listView = (PullDownView) findViewById(R.id.lv_focus_list);
		listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setDivider(
				getResources().getDrawable(R.drawable.bg_single_line2));
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		listView.enableAutoFetchMore(false, 0);
		mAdapter = UserInfoImpl.getAdapter(this, data,
				R.drawable.focus_item);
		listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts from page 0 and empties the list first, so the reply replaces
				// the old content instead of being stacked on it.
				dire = "0";
				page = 0;
				data.clear();
				mAdapter.notifyDataSetChanged();
				new Thread(refreshRunnable).start();
			}

			@Override
			public void onLoadMore() {
				// page is left as it is, because it already points one past the last page that
				// loaded.
				dire = "1";

				new Thread(refreshRunnable).start();

			}
		});
		listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter's busy flag is true only while the list is flinging, and false when
				// idle or when touch-scrolling.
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
				default:
					break;
				}
				Log.d(TAG, "mMyOnScrollListener.onScrollStateChanged"); 				
			}
		});

		listView.getListView().setAdapter(mAdapter);
		
		isFirst = true;
		// The first load runs with the defaults, dire "0" and page 0.
		new Thread(refreshRunnable).start();
	}
	
	@Override
	protected void exec() {
	}
	
	/**
	 * 刷新监听
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			// 发送消息
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			// 判断网络情况
			if (!SmRedirect.hasInternet(MyFocusList.this)) {
				// Code -2 means there is no network, and the request is skipped.
				msg.arg1 = -2;
				msg.sendToTarget();
				return;
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uname",cookie.getVal("uname")));
			params.add(new BasicNameValuePair("page", page + ""));

			String ret = SmRedirect.post(getString(R.string.root)+ getString(R.string.focus_list_url), params);

			// A reply that is null, or that trims (ignoring case) to "null", "1" or "[]", gives
			// code 1; for example " [] " trims to "[]". A reply that parses to an empty list gives
			// 3, a JSONException gives 2, and anything else gives 0.
			if (ret != null && !"null".equalsIgnoreCase(ret.trim()) && !"1".equalsIgnoreCase(ret.trim())  && !"[]".equalsIgnoreCase(ret.trim())) {
				msg.arg1 = 0;

				try {
					responseUserInfoList = UserInfoImpl.getListByJson(ret);

					if (responseUserInfoList == null || responseUserInfoList.size() == 0) {
						msg.arg1 = 3;
					} else {
						if (isFirst) {
							isFirst = false;
						} 
						// For example, a successful fetch of page 0 makes the next load-more
						// request page 1, while an empty or failed fetch asks for the same page
						// again.
						page++;						
					}
				} catch (JSONException e) {
					msg.arg1 = 2;
				}
				
			} else {
				msg.arg1 = 1;
			}
			msg.sendToTarget();
		}
	};

	/**
	 * 消息处理
	 */
	@Override
	protected void handleMsg(Message msg) {
		// Results that arrive while isPause is set are dropped, so they are never merged into
		// data.
		if (isPause) {
			return;
		}
		switch (msg.what) {
		case R.id.refresh:
			
			Alert.progressClose();
			
			switch (msg.arg1) {
			case -2:
				Toast.makeText(MyFocusList.this, "无法连接到网络，请检查网络配置",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(MyFocusList.this, "刷新成功!", Toast.LENGTH_SHORT)
						.show();

				// On a refresh data was already cleared, so inserting at index 0 fills an empty
				// list.
				if ("0".equals(dire)) {
					data.addAll(0, responseUserInfoList);
				} else {
					data.addAll(responseUserInfoList);
				}

				// Emptied after merging, so the same users cannot be added a second time.
				responseUserInfoList.clear();
				break;
			case 3:
				Toast.makeText(MyFocusList.this, "暂时没有新记录!",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(MyFocusList.this, "暂时没有新记录!",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(MyFocusList.this, "获取数据格式错误,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			// These run for every status code, so the list and the pull view always leave their
			// loading state; each is told whether data is empty.
			mAdapter.notifyDataSetChanged();
			listView.notifyDidLoadMore(data.isEmpty());
			listView.notifyDidDataLoad(data.isEmpty());
			break;
		default:
			break;
		}
	}

	/**
	 * 事件监听
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		TextView txtHiddenData;

		// 触发事件时处理
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPosition = position;
			
			// The row's hidden text view holds the data that is passed on as the "uinfo" extra,
			// with request code 1.
			txtHiddenData = (TextView) view.findViewById(R.id.txt_hidden_data);
			
			Intent intentDetail=new Intent(MyFocusList.this,MyEventActivity.class);
			
			intentDetail.putExtra("uinfo",txtHiddenData.getText().toString());
			MyFocusList.this.startActivityForResult(intentDetail,1);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
}
