/*
 * Shows a list of users fetched from the server's hot-user list, with pull-to-refresh and
 * load-more. init wires the pull-down list, its adapter and listeners, and starts the first fetch.
 * Each fetch runs refreshRunnable on a new thread, and that thread posts an R.id.refresh message
 * through mHandelr. handleMsg then merges the rows into the shared data list on the UI thread and
 * tells the pull-down view that loading has finished. The dire field picks a refresh ("0") or a
 * load-more ("1"), and page holds the next page number to request; only the worker thread writes
 * page.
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

public class RecommendList extends BaseActivity{
	private static String TAG="MyFocusList";
	private UserInfoImpl.ListViewAdapter mAdapter;
	private int mPosition;
	private boolean isFirst=true;
	/**
	 * Backing list of mAdapter; it is changed only in handleMsg, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<UserInfo> data = new ArrayList<UserInfo>();
	PullDownView listView;
	private Button ibRefresh;
	private TextView txtTitle;
	RelativeLayout layout;
	/**
	 * Preferences store whose "uname" value is sent as the uname parameter of every fetch.
	 */
	SmSharedPrefer cookie=null;
	SmSharedPrefer cookieApp=null;
	private String intentName="";
	private ArrayList<UserInfo> responseUserInfoList=new ArrayList<UserInfo>();

	private String dire="0";//0向后刷新，向前加载
	private String msgId="";
	//分页
	private int page=0;

	
	@Override
	protected void init(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.my_focus_list);
		cookie=new SmSharedPrefer(this,"initUserData");
		cookieApp=new SmSharedPrefer(this,"appConfig");
		// Without extras, intentName keeps its empty default.
		if(this.getIntent().getExtras()!=null){
			intentName=this.getIntent().getExtras().getString("uname");
		}
		//头部
		ibRefresh = (Button) findViewById(R.id.refresh);
		ibRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.title_text);
		txtTitle.setOnClickListener(this);

		
		layout = (RelativeLayout) findViewById(R.id.container);
		listView = (PullDownView) findViewById(R.id.lv_focus_list);
		listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setDivider(this.getResources().getDrawable(R.drawable.bg_single_line2));
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		listView.enableAutoFetchMore(false,0);

		// The adapter is built over the same data list that handleMsg fills, so rows appear only
		// after notifyDataSetChanged.
		mAdapter=UserInfoImpl.getAdapter(this, data,R.drawable.focus_item);
		listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// dire is set before the thread starts because the runnable copies it once, when
				// it begins.
				dire="0";
				new Thread(refreshRunnable).start();
			}

			@Override
			public void onLoadMore() {
				dire="1";
				new Thread(refreshRunnable).start();
			}
		});
		listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// The adapter's busy flag is true only while the list is flinging; both the idle
				// and the touch-scroll states clear it.
				switch(scrollState){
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
		isFirst=true;
		// The first fetch runs with dire still "0", so it loads page 0 as a refresh.
		new Thread(refreshRunnable).start();

	}

	@Override
	protected void exec() {
		// The title comes from the "title" extra; without extras the layout's own title text
		// stays.
		if(this.getIntent().getExtras()!=null){
			txtTitle.setText(this.getIntent().getExtras().getString("title"));
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// Results arriving while paused are kept until onResume handles them.
		if (holdWhilePaused(msg)) {
			return;
		}
		switch(msg.what){
		case R.id.refresh:
			// The progress dialog is closed for every result code, whether or not a dialog was
			// shown.
			Alert.progressClose();
			switch(msg.arg1){
			case -2:
				Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				break;
			case 0:
				Toast.makeText(this, "刷新成功!", Toast.LENGTH_SHORT).show();
				// A refresh (arg2 0) brought the first page again, which takes the place of the
				// current rows; a load-more appends them.
				responseUserInfoList=(ArrayList<UserInfo>) msg.obj;
				if(msg.arg2==0){
					data.clear();
					data.addAll(0, responseUserInfoList);
				}else{
					data.addAll(responseUserInfoList);
				}
				responseUserInfoList.clear();
				break;//刷新成功
			case 1:
				Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
				break;//暂时没有内容
			case 2:
				Toast.makeText(this, "获取数据格式错误,请重试!", Toast.LENGTH_SHORT).show();
				break;//数据错误
			case 3:
				Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
				break;//返回列表为空
			default:break;
			}
			// This runs for every arg1 code, so the pull-down view leaves its loading state even
			// after a network or parse failure.
			mAdapter.notifyDataSetChanged();
			listView.notifyDidLoadMore(data.isEmpty());
			listView.notifyDidDataLoad(data.isEmpty());
			break;
		}
	}
	
	/**
	 * Runs off the UI thread and reports through mHandelr; arg1 is -2 no network, 0 rows parsed (in
	 * obj), 1 empty or sentinel reply, 2 JSON error, 3 parsed list empty. arg2 is this fetch's
	 * direction, so a fetch started meanwhile changes neither.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// The message is bound to mHandelr, so sendToTarget hands it to that handler rather
			// than running anything on this worker thread.
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			String dire=RecommendList.this.dire;
			msg.arg2="0".equals(dire) ? 0 : 1;
			if(!SmRedirect.hasInternet(RecommendList.this)){
				msg.arg1=-2;
				msg.sendToTarget();
			}else{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));
				params.add(new BasicNameValuePair("page", "0".equals(dire) ? "0" : page+""));//刷新取第一页
				String ret=SmRedirect.post(getString(R.string.root)+getString(R.string.hot_user_list_url), params);
				// The null test comes first so trim is never called on null; the literal replies
				// "null", "1" and "[]" all count as no new rows.
				if(ret==null || "null".equalsIgnoreCase(ret.trim()) || "1".equalsIgnoreCase(ret.trim()) || "[]".equalsIgnoreCase(ret.trim())){
					msg.arg1=1;
				}else{
					msg.arg1=0;
					try {
						ArrayList<UserInfo> list=UserInfoImpl.getListByJson(ret);
						msg.obj=list;
						if(list==null || list.size()==0){
							msg.arg1=3;
						}else{
							if(isFirst){
								isFirst=false;
							}
							// The page advances only after a non-empty list, so empty or failed
							// replies ask for the same page again; e.g. two good loads starting
							// from page 0 leave page at 2, and a refresh leaves it at 1.
							page="0".equals(dire) ? 1 : page+1;
						}
					} catch (JSONException e) {
						msg.arg1=2;
					}
				}
				msg.sendToTarget();
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		TextView txtHiddenData;
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			mPosition=position;
			txtHiddenData=(TextView) view.findViewById(R.id.txt_hidden_data);
			Intent intentDetail=new Intent(RecommendList.this,MyEventActivity.class);
			// The row's hidden text goes to MyEventActivity as "uinfo", under request code 1.
			intentDetail.putExtra("uinfo", txtHiddenData.getText().toString());
			startActivityForResult(intentDetail, 1);
		}
	};
	

	@Override
	protected void onResume() {
		super.onResume();
	}

}
