/*
 * Lists people near the device's position in a pull-down list and opens a tapped person in
 * MyEventActivity. Each fetch runs refreshRunnable on a new worker thread. That thread posts the
 * user name, App.x, App.y, a distance of 1000 and a page to the nearby-people address and sends
 * one R.id.refresh message. handleMsg merges the reply into data and redraws. dire is set by the
 * gesture before each thread starts, and page advances only after a non-empty result.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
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
 * 附近的人
 */
public class NearbyPerson extends BaseActivity {
	private Button ibRefresh;
	RelativeLayout layout;
	PullDownView listView;
	private TextView txtTitle; //标题
	private UserInfoImpl.ListViewAdapter mAdapter;
	private int mPosition;
	private boolean isFirst = true; //是否第一次加载
	
	private List<UserInfo> data = new ArrayList<UserInfo>();
	/**
	 * Used only as the log tag in the scroll listener.
	 */
	private static String TAG = "MyFocusList"; 
	
	SmSharedPrefer cookie = null;	//用户cookie
	SmSharedPrefer cookieApp = null;	//应用配置cookie
	private String intentName = ""; //传过来的用户名
	private ArrayList<UserInfo> responseUserInfoList = new ArrayList<UserInfo>();//	返回的数组

	@Override
	protected void exec() {
		if(this.getIntent().getExtras()!=null){
			txtTitle.setText(this.getIntent().getExtras().getString("title"));
		}
	}

	private String dire = "0";//刷新的方向，0为向上，1为向下
	private String msgId = "";//获取的最新的ID
	/**
	 * Worked through: it starts at 0, and the first refresh asks for page 0 and sets 1 after a
	 * non-empty reply. Each non-empty load-more asks for the current page, then adds 1, while an
	 * empty or failed one leaves it unchanged.
	 */
	private int page = 0; 	//	页码

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.my_focus_list);
		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");
		if(this.getIntent().getExtras()!=null){
			intentName = this.getIntent().getExtras().getString("uname");
		}
		//刷新设置
		ibRefresh = (Button) findViewById(R.id.refresh);
		ibRefresh.setOnClickListener(this);
        
		txtTitle = (TextView) findViewById(R.id.title_text);
		txtTitle.setOnClickListener(this);
		
		layout = (RelativeLayout) findViewById(R.id.container);
		
	//	初始化列表数据
		listView = (PullDownView) findViewById(R.id.lv_focus_list);
		listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setDivider(getResources().getDrawable(R.drawable.bg_single_line2));
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		listView.enableAutoFetchMore(false, 0);
		
		mAdapter = UserInfoImpl.getAdapter(this, data, R.drawable.focus_item);
		// Pull-down sets dire to "0" (page 0, replacing rows) and pull-up sets it to "1" (next
		// page, appended) before starting a fresh worker.
		listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override   
            public void onRefresh() {
            	dire = "0"; //刷新的方向
                new Thread(refreshRunnable).start();
            }   
            
            @Override   
            public void onLoadMore() {
            	dire = "1"; //刷新的方向
                new Thread(refreshRunnable).start();
            }   
        });
		
		listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener(){
			
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Only a fling marks the adapter busy; idle and finger-drag both clear the flag.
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
        // dire is still "0" here, so the first load asks for page 0 and replaces the empty list.
        isFirst = true;
		new Thread(refreshRunnable).start();
	}
	
	// 点击后的事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		TextView txtHiddenData;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mPosition=position;
			//	获取隐藏的数据
			txtHiddenData = (TextView) view.findViewById(R.id.txt_hidden_data);
			Intent intentDetail = new Intent(NearbyPerson.this, MyEventActivity.class);
			// 传递单个用户的信息到页面中
			intentDetail.putExtra("uinfo", txtHiddenData.getText().toString());
			// The row's hidden text view supplies the "uinfo" extra; request code 1 identifies
			// this launch when a result comes back.
			startActivityForResult(intentDetail, 1);
		}
	};
	
	// 刷新
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			// Same contract as the event list: one R.id.refresh message per run. arg1 is -2 for no
			// network, 1 for an empty reply ("null", "1", "[]" or null), 3 for an empty parsed
			// list, 2 for a JSON error and 0 for new users (in obj). arg2 is this fetch's direction,
			// so a fetch started meanwhile changes neither.
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			String dire = NearbyPerson.this.dire;
			msg.arg2 = "0".equals(dire) ? 0 : 1;
			if (!SmRedirect.hasInternet(NearbyPerson.this)) {
				msg.arg1 = -2; //无网络链接
				msg.sendToTarget();
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));	//用户名
			params.add(new BasicNameValuePair("lng", String.valueOf(App.x)));		//经度
			params.add(new BasicNameValuePair("lat", String.valueOf(App.y)));		//纬度
			params.add(new BasicNameValuePair("dis", "1000"));			//1000米
			// A refresh always asks for page 0; a load-more asks for the page stored after the
			// last non-empty reply.
			params.add(new BasicNameValuePair("page", "0".equals(dire) ? "0" : String.valueOf(page)));	//刷新取第一页
			
			// SmRedirect.post returns the reply as a string, so the call blocks this worker until
			// the server answers.
			String ret = SmRedirect.post(getString(R.string.root) + getString(R.string.nearby_list_url), params);
			if (ret == null || "null".equalsIgnoreCase(ret.trim()) || "1".equalsIgnoreCase(ret.trim()) || "[]".equalsIgnoreCase(ret.trim())) {
				msg.arg1 = 1;	//	查询不到数据
			} else {
				msg.arg1 = 0; //	查询到数据
				try {
					ArrayList<UserInfo> list = UserInfoImpl.getListByJson(ret);
					// obj is set even for an empty list; handleMsg reads it only for code 0.
					msg.obj = list;
					if (list == null || list.size() == 0) {
						msg.arg1 = 3; // 没有新数据
					} else {
						if (isFirst)
							isFirst = false;
						// Only a non-empty result advances the page. A refresh leaves page 0
						// loaded, so the next load-more asks for page 1.
						page = "0".equals(dire) ? 1 : page + 1;
					}
				} catch (JSONException e) {
					msg.arg1 = 2; // 数据格式错误
				}
			}
			msg.sendToTarget();
		}
	};

	/**
	 * Closes the progress dialog, shows one toast for each arg1 code and merges users only for
	 * code 0. It then redraws whatever the result.
	 */
	@Override
	protected void handleMsg(Message msg) {
		// Results that arrive while paused are kept until onResume handles them.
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
				// A refresh (arg2 0) brought the first page again, which takes the place of the
				// current users; a load-more (1) puts them after the current ones.
				responseUserInfoList = (ArrayList<UserInfo>) msg.obj;
				if (msg.arg2 == 0) {// 向上刷新
					data.clear();
					data.addAll(0, responseUserInfoList);
				} else
					// 向下刷新
					data.addAll(responseUserInfoList);
				// Clearing the received list leaves data unchanged, since addAll copied its
				// element references.
				responseUserInfoList.clear();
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
			mAdapter.notifyDataSetChanged();
			// notifyDidLoadMore runs for both directions here, each time passing whether data is
			// empty.
			listView.notifyDidLoadMore(data.isEmpty());
			listView.notifyDidDataLoad(data.isEmpty());
			break;
		}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
