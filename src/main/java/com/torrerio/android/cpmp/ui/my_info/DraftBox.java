/*
 * Draft box screen listing cached problems of category 101, read through DataCurlBiz. init sets up
 * the pull-down list, the adapter over `data`, and the navigation buttons. If cached data exists,
 * a worker thread loads it, records the first id, the last id and the last flash time in
 * "appConfig" as DstartId, DendId and Dflashtime, then posts LOAD_CACHE. handleMsg appends those
 * rows, or starts refreshRunnable when the load came back empty. refreshRunnable queries by
 * Dflashtime and posts R.id.refresh. responseProblemList is the handoff between the worker threads
 * and the UI thread.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.biz.impl.ProblemImpl;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.ui.Main;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.cpmp.ui.MyUpList;
import com.torrerio.android.cpmp.ui.ProblemSend;
import com.torrerio.android.cpmp.ui.ProblemsListActivity;
import com.torrerio.android.cpmp.ui.SysSetting;
import com.torrerio.android.ext_widget.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DraftBox extends BaseActivity implements View.OnClickListener{
	/**
	 * Backing list shared with mAdapter; it is changed only in handleMsg, each change followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private RadioButton rdoSquare;
	private RadioButton rdoMyEvent;
	private RadioButton rdoHome;
	private RadioButton rdo_my_home;
	private RadioButton rdo_more;
	private RadioButton rdoRoot;
	PullDownView listView;
	RelativeLayout layout;
	public final String NAME = "author", STATE = "state", TAG = "tag", IMG_PATH = "imgPath",
	 			        AUDIO_PATH ="audioPath", VIDEO_PATH ="videoPath", PID="pid",
						COMMENT_COUNT = "txt_comment_count", COLLECT_SUM = "txt_collect_sum", 
					    TIME = "txt_time", FORM = "txt_form", HIDDEN_DATA = "txt_hidden_data", 
					    HEAD = "iv_head";
	SmSharedPrefer cookie = null;
	SmSharedPrefer cookieApp = null;
	private ProblemImpl.DraftboxListViewAdapter mAdapter;
	private int mPosition;
    private boolean isHasCacheFile=true;
    private static final int LOAD_CACHE = 4;
    /**
     * Written by the worker threads, then read and cleared on the UI thread in handleMsg.
     */
    private ArrayList<Problem> responseProblemList=new ArrayList<Problem>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
				SmRedirect.forward(this, Main.class, true);
				break;
			case R.id.rdo_more:
				SmRedirect.forward(this,SysSetting.class);
				break;
		}
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.draft_box);

		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");
		
		this.listView = (PullDownView)findViewById(R.id.lv_draft_box);
		this.listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setDivider(this.getResources().getDrawable(R.drawable.bg_single_line2));
		this.listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		this.listView.enableAutoFetchMore(false, 0);
		// The adapter holds this same `data` list, so additions show up after
		// notifyDataSetChanged.
		this.mAdapter = ProblemImpl.getDraftboxAdapter(this, this.data, R.drawable.draft_box_item);
		
		rdoSquare = (RadioButton)findViewById(R.id.rdo_square);
		rdoSquare.setOnClickListener(this);
		
		rdoMyEvent = (RadioButton)findViewById(R.id.rdo_my);
		rdoMyEvent.setOnClickListener(this);

		rdoHome = (RadioButton)findViewById(R.id.rdo_root);
		rdoHome.setOnClickListener(this);
		
		rdo_my_home = (RadioButton)findViewById(R.id.rdo_my_home);
		rdo_my_home.setOnClickListener(this);
		
		rdo_more = (RadioButton)findViewById(R.id.rdo_more);
		rdo_more.setOnClickListener(this);


		this.listView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
	        
			// Both the pull-down refresh and load-more set dire to "1", so their results are
			// appended and reported as a load-more.
			public void onRefresh() {
				msgId =cookieApp.getVal("DstartId");
				dire="1";
				new Thread(refreshRunnable).start();
	        }
	        public void onLoadMore() {
	        	msgId =cookieApp.getVal("DendId");
				dire="1";
				new Thread(refreshRunnable).start();
	        }
	    });
		
		this.listView.setMyOnScrollListener(new PullDownView.MyOnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// The busy flag is true only while flinging; the idle and touch-scroll states
				// clear it.
				switch (scrollState) {  
			        //空闲状态
			        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		                DraftBox.this.mAdapter.setFlagBusy(false);
		                break;
		                //滚动状态
			        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		                DraftBox.this.mAdapter.setFlagBusy(false);
		                break;
		                //滑翔状态
			        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		                DraftBox.this.mAdapter.setFlagBusy(true);
		                break;
		            default:
		                break;
				}
				Log.d("tag", "mMyOnScrollListener.onScrollStateChanged");
			} 
		});
		this.listView.getListView().setAdapter(this.mAdapter);
		// Without cached data, no thread starts and only a "no drafts" toast appears.
		if(DataCurlBiz.isHasCacheData(this)){
			 new Thread(new Runnable() {
					public void run() {
						Message msg = mHandelr.obtainMessage(LOAD_CACHE);
						// The initial load passes an empty first argument and a full where clause,
						// whereas refreshRunnable passes Dflashtime and an "and" clause.
						responseProblemList=DataCurlBiz.getCacheProblems("", " where category ='101'");
						if(responseProblemList!=null&&responseProblemList.size()>0){
							// For example, with rows a, b, c, DstartId is a's id, DendId is c's
							// id, and Dflashtime is c's flash time.
							cookieApp.putVal("DstartId", responseProblemList.get(0).getId());
							cookieApp.putVal("DendId", responseProblemList.get(responseProblemList.size()-1).getId());
							cookieApp.putVal("Dflashtime", responseProblemList.get(responseProblemList.size()-1).getFlashTime());
						}
						// A null or empty result sends arg1 1, which makes handleMsg start
						// refreshRunnable.
						if(responseProblemList==null||responseProblemList.size()==0){
							msg.arg1=1;
						}else{
							msg.arg1=0;
						}
						msg.sendToTarget();
					}
			 	}).start();
			}else{
			  Toast.makeText(this, "恭喜你，当前没有草稿数据！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void exec() {
		
	}

	@Override
	protected void handleMsg(Message msg) {
		// While isPause is true the message is dropped, and responseProblemList is not consumed.
		if(isPause)return;
		switch (msg.what) {
			case LOAD_CACHE:
				if(msg.arg1==0){
					isHasCacheFile=true;
					this.data.addAll(ProblemImpl.getData(responseProblemList));
					// Clearing after copying keeps the same rows from being added again by a later
					// message.
					responseProblemList.clear();
					this.mAdapter.notifyDataSetChanged();
					// dire "0" reports a refresh, otherwise a load-more; notifyDidDataLoad then
					// gets whether the list is empty.
					if("0".equals(dire)){
			        	this.listView.notifyDidRefresh(this.data.isEmpty());
			        }else{
			        	this.listView.notifyDidLoadMore(this.data.isEmpty());
			        }
			        this.listView.notifyDidDataLoad(this.data.isEmpty());
				}else if(msg.arg1==1){
					isHasCacheFile=false;
					msgId =cookieApp.getVal("DstartId");
					// Setting dire to "0" makes the refresh results be prepended at index 0.
					dire="0";
					if(!isHasCacheFile){
						new Thread(refreshRunnable).start();
					}
				}
				break;
			case R.id.refresh:
				// The progress indicator is closed for every refresh outcome.
				Alert.progressClose();
				switch(msg.arg1){
					// refreshRunnable itself sends only 0 (new rows), 1 (null result) or 3 (no rows).
					case -2://无法连接到网络，请检查网络配置
						Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
						break;
					case 0://成功
						Toast.makeText(this, "刷新成功!", Toast.LENGTH_SHORT).show();
						if("0".equals(dire)){
							// A refresh prepends the new rows, while a load-more appends them.
							this.data.addAll(0,ProblemImpl.getData(responseProblemList));
						}else{
							this.data.addAll(ProblemImpl.getData(responseProblemList));
						}
						if (responseProblemList != null && responseProblemList.size() == 0) {
							
						} else {
							responseProblemList.clear();
						}
						break;
					case 1:
						Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
						break;
					case 2://获取数据格式错误，请重试!
						Toast.makeText(this, "获取数据格式错误,请重试!", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(this, "暂时没有新记录!", Toast.LENGTH_SHORT).show();
						break;
				}
				
				// Runs for every refresh outcome, so the list's refresh and load-more states are
				// always reset.
				this.mAdapter.notifyDataSetChanged();
				if("0".equals(dire)){
		        	this.listView.notifyDidRefresh(this.data.isEmpty());
		        }else{
		        	this.listView.notifyDidLoadMore(this.data.isEmpty());
		        }
		        this.listView.notifyDidDataLoad(this.data.isEmpty());
				break;
		}
	}
	
	/**
	 * Passes the clicked row's hidden text view content to ProblemSend as "currentProblem", tagged
	 * with source "DraftBox", then finishes this screen.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		TextView txtHiddenData; 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mPosition=position;
			txtHiddenData = ((TextView) view.findViewById(R.id.txt_hidden_data));
			Intent intentDetail = new Intent(DraftBox.this, ProblemSend.class);
			intentDetail.putExtra("currentProblem",txtHiddenData.getText().toString());
			intentDetail.putExtra("source","DraftBox");
			intentDetail.putExtra("notEnd",true);
			startActivity(intentDetail);
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the keys means the next visit starts again from the cache instead of the old
		// ids and time.
		cookieApp.removeVal("DstartId");
		cookieApp.removeVal("DendId");
		cookieApp.removeVal("Dflashtime");
	}
	/**
	 * "1" appends results and "0" prepends them; handleMsg reads this after each refresh.
	 */
	private String dire="1";
	private String msgId="";
	private Runnable refreshRunnable = new Runnable() {
 		public void run() {
 			Message msg = mHandelr.obtainMessage(R.id.refresh);
 			// Fetches category-101 rows using the stored Dflashtime; msgId is not used in this
 			// query.
 			responseProblemList = DataCurlBiz.getCacheProblems(cookieApp.getVal("Dflashtime"), " and category ='101'");
 			// A non-null but empty result sends 3 (no rows).
 			if(responseProblemList!=null){
	 			if(responseProblemList.size()>0){
	 				// Only DendId and Dflashtime advance here; DstartId keeps the value set by the
	 				// initial load.
	 				cookieApp.putVal("DendId", responseProblemList.get(responseProblemList.size()-1).getId());
					cookieApp.putVal("Dflashtime", responseProblemList.get(responseProblemList.size()-1).getFlashTime());
		 			if (responseProblemList != null && responseProblemList.size() > 0) {
		 				msg.arg1 = 0;
		 				msg.sendToTarget();
		 			}
	 			}else{
	 				msg.arg1 = 3;
	 				msg.sendToTarget();
	 			}
 			}else{
 				msg.arg1 = 1;
 				msg.sendToTarget();
 			}
 		}
 	};
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 		super.onActivityResult(requestCode, resultCode, intent);
 		if (resultCode == RESULT_OK) {
 			switch (requestCode) {
 			case 2:
 				if(intent.getExtras()==null){
 				}
 				break;
 			}
 		}
 	}
}
