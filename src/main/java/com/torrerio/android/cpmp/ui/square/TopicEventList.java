/*
 * Shows the events for one topic and supports refresh and load-more, paging by row ids instead of
 * page numbers. The ids of the first and last rows held are kept in the "appConfig" preferences as
 * topicStartId and topicEndId, and each fetch sends one of them as caseid together with dire and
 * the topic code. init builds the topic table, clears both ids and wires the tab buttons and the
 * list. exec turns the topic in the intent into topicId and starts the first fetch. handleMsg puts
 * refreshed rows on top and appends loaded rows, onActivityResult copies edits back onto the
 * tapped row, and onDestroy removes both ids.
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
import com.torrerio.android.cpmp.entity.Option;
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

public class TopicEventList extends BaseActivity {

	private ImageButton btnRecording;
	private ImageButton ibEdit;
    private Button ibRefresh;
	private ImageButton ibSwitchUser;
	/**
	 * Backing list of mAdapter; it is changed only on the UI thread, in handleMsg and
	 * onActivityResult.
	 */
	private List<Problem> data = new ArrayList<Problem>();
    private ProblemImpl.ListViewAdapter mAdapter;
    PullDownView listView;
	TextView txtTitle = null;
	private int mPosition;
	RelativeLayout layout;
	SmSharedPrefer cookie = null,cookieApp=null;
	ImageButton ibNearby = null;
	private ArrayList<Problem> responseProblemList=new ArrayList<Problem>();
	
	public final String NAME="author";
	public final String STATE="state";
	public final String TAG="tag";
	public final String IMG_PATH="imgPath";
	public final String AUDIO_PATH="audioPath";
	public final String VIDEO_PATH="videoPath";
	public final String PID="pid";
	public final String COMMENT_COUNT="txt_comment_count";
	public final String COLLECT_SUM="txt_collect_sum";
	public final String TIME="txt_time";
	public final String FORM="txt_form";
	public final String HIDDEN_DATA="txt_hidden_data";
	public final String HEAD="iv_head";
	private  RadioButton rdoRoot;
	private  RadioButton rdoMyHome;
	private  RadioButton rdoMyEvent;
	private RadioButton rdoSquare=null;
	private  RadioButton rdoMore;
	private String dire="0";//0向后刷新，向前加载
	private String msgId="";
	/**
	 * Topic code sent as "type"; it stays empty when no entry in options matches the title.
	 */
	private String topicId="";
	/**
	 * Pairs of topic name and code; exec compares the names against the text inside the topic's #
	 * marks.
	 */
	private ArrayList<Option> options;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh://刷新
			// The progress dialog opened here is closed by handleMsg when the fetch reports back.
			Alert.progresShow(this, "正在加载，请稍候……");
			msgId=cookieApp.getVal("hestartId");
			dire="0";
			new Thread(refreshRunnable).start();
			break;
		case R.id.ib_nearby:
			Bundle param = new Bundle();
			// ProblemSend is opened with "defaultVal" set to the text that should prefill its
			// form.
			param.putString("defaultVal", "我在这里:#将府家园#");
			SmRedirect.forward(this, ProblemSend.class, param, false);
			break;
		case R.id.rdo_root:
			SmRedirect.forward(this, ProblemsListActivity.class,true);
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
	
	public void setUname(String name){

	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.topic_event_list);
		cookie=new SmSharedPrefer(this,"initUserData");
		cookieApp=new SmSharedPrefer(this,"appConfig");
		options=new ArrayList<Option>();
		options.add(new Option("市容环境", "01"));
		options.add(new Option("宣传广告", "02"));
		options.add(new Option("施工管理", "03"));
		options.add(new Option("突发事件", "04"));
		options.add(new Option("街面秩序", "05"));
		options.add(new Option("扩展事件", "21"));
		options.add(new Option("发布路况", "22"));
		options.add(new Option("问题反馈", "23"));
		// Both ids are removed so the first fetch of this screen sends no caseid and starts from
		// the newest rows.
		cookieApp.removeVal("topicStartId");
		cookieApp.removeVal("topicEndId");
		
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
		
		layout = (RelativeLayout) findViewById(R.id.container);
        listView = (PullDownView) findViewById(R.id.pr_lvMain);
	    listView.getListView().setOnItemClickListener(onItemClickListener);
	    listView.getListView().setDivider(null);
	    listView.getListView().setCacheColorHint(Color.TRANSPARENT);
	    listView.enableAutoFetchMore(false,0);

		// The adapter is built over the same data list that handleMsg fills, so rows appear only
		// after notifyDataSetChanged.
		mAdapter=ProblemImpl.getAdapter(this, data,R.drawable.problem_item);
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
	}

	@Override
	protected void exec() {
		if(this.getIntent().getExtras()!=null){
			String topicContent=this.getIntent().getExtras().getString("topicContent");
			// Drops the first and last character, so "#X#" becomes "X"; topicContent must be
			// non-null and at least two characters long, or this line throws.
			String newContent=topicContent.substring(1, topicContent.length()-1);
			txtTitle.setText("#"+newContent+"#");
			// The loop does not break, so if two names matched, the last one's code would win; the
			// names in options are distinct.
			for(Option option:options){
				if (option.getName().equals(newContent)) {
					topicId=option.getVal();
				}
			}
		}
		// While the list is empty, marks the next non-empty reply as the first one, so it sets both
		// bounds; on a return to the screen the bounds of the rows it holds stay.
		isFirst=data.isEmpty();
		new Thread(refreshRunnable).start();
	}
	
	@Override
	protected void handleMsg(Message msg) {
		// Results arriving while paused are kept until onResume handles them.
		if (holdWhilePaused(msg)) {
			return;
		}
		switch(msg.what){
		case R.id.refresh:
			Alert.progressClose();
			switch(msg.arg1){
			case -2:
				Toast.makeText(this, "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				break;
			case 0:
				Toast.makeText(this, "刷新成功!", Toast.LENGTH_SHORT).show();
				responseProblemList=(ArrayList<Problem>) msg.obj;
				if(msg.arg2==0){
					// Refreshed rows go above the rows already held, in server order; for example,
					// held [c,d] plus a refresh of [a,b] gives [a,b,c,d].
					data.addAll(0, responseProblemList);
				}else{
					data.addAll(responseProblemList);
				}
				// Only the reply list is cleared; data keeps its own references to the rows that
				// were copied in.
				responseProblemList.clear();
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
			mAdapter.notifyDataSetChanged();
			// The pull-down view is told which kind of load finished, matching the direction that
			// this fetch requested (arg2).
			if(msg.arg2==0){
				listView.notifyDidRefresh(data.isEmpty());
			}else{
				listView.notifyDidLoadMore(data.isEmpty());
			}
			listView.notifyDidDataLoad(data.isEmpty());
			break;
		}
	}
	
	/**
	 * Read and cleared on worker threads; exec resets it before each fetch it starts.
	 */
	private boolean isFirst=true;
	/**
	 * Same arg1 codes that handleMsg reads: -2 no network, 0 rows parsed (in obj), 1 empty or
	 * sentinel reply, 2 JSON error, 3 parsed list empty. arg2 carries this fetch's direction, so a
	 * fetch started meanwhile changes neither.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = mHandelr.obtainMessage(R.id.refresh);
			String dire=TopicEventList.this.dire;
			msg.arg2="0".equals(dire) ? 0 : 1;
			if(!SmRedirect.hasInternet(TopicEventList.this)){
				msg.arg1=-2;
				msg.sendToTarget();
			}else{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("dire", dire));
				params.add(new BasicNameValuePair("type", topicId));
				// A refresh sends the id of the first row held and a load-more sends the id of the
				// last; caseid is left out while that id is missing or empty.
				if("0".equals(dire)){
					msgId=cookieApp.getVal("topicStartId");
				}else if("1".equals(dire)){
					msgId=cookieApp.getVal("topicEndId");
				}
				if(msgId!=null && !"".equals(msgId)){
					params.add(new BasicNameValuePair("caseid", msgId));
				}
				String ret=SmRedirect.post(getString(R.string.root)+getString(R.string.new_list), params);
				if(ret==null || "null".equalsIgnoreCase(ret.trim()) || "1".equalsIgnoreCase(ret.trim()) || "[]".equalsIgnoreCase(ret.trim())){
					msg.arg1=1;
				}else{
					msg.arg1=0;
					try {
						ArrayList<Problem> list=ProblemImpl.getListByJson(ret);
						msg.obj=list;
						if(list==null || list.size()==0){
							msg.arg1=3;
						}else if(isFirst){
							isFirst=false;
							cookieApp.putVal("topicStartId", list.get(0).getId());
							cookieApp.putVal("topicEndId", list.get(list.size()-1).getId());
						}else if("0".equals(dire)){
							cookieApp.putVal("topicStartId", list.get(0).getId());
						}else{
							cookieApp.putVal("topicEndId", list.get(list.size()-1).getId());
						}
					} catch (JSONException e) {
						msg.arg1=2;
					}
				}
				msg.sendToTarget();
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
		TextView txtHiddenData;
		@Override
		//问题详情
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The tapped index is kept so that onActivityResult updates this same row when
			// EventDetail returns.
			mPosition=position;
			txtHiddenData=(TextView) view.findViewById(R.id.txt_hidden_data);
			Intent intentDetail=new Intent(TopicEventList.this,EventDetail.class);
			// EventDetail gets the row's hidden text as "currentProblem" and "notEnd" set to true,
			// under request code 1.
			intentDetail.putExtra("currentProblem", txtHiddenData.getText().toString());
			intentDetail.putExtra("notEnd", true);
			startActivityForResult(intentDetail,1);
		}
	};
	//显示图片
	Bitmap bitmap = null;
	ImageView imageView = null;
	Problem mProblem = null;
	public void popup_img(View v) {
		// The view is disabled for 1000 ms so quick repeated taps do not open several image boxes;
		// its tag string is passed to showUrlImgBox.
		v.setEnabled(false);
	      new Handler().postDelayed(new Runnable() {

	          @Override
	          public void run() {
	                    //1秒以后才可以点击
	        	  v.setEnabled(true);
	          }
	        }, 1000);
		// The picture is fetched on a worker thread and shown back on the UI thread.
		WidgetUtils.showUrlImgBox(this, v.getTag().toString());
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Results other than RESULT_OK leave the rows unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
            	if(intent.getExtras()!=null){//修改条目
					// The extras must hold int "state" and "assess" plus numeric strings
					// "collectCount" and "commentCount"; Integer.parseInt throws
					// NumberFormatException on a missing or non-numeric count.
					data.get(mPosition).setState(intent.getExtras().getInt("state"));
					data.get(mPosition).setAssess(intent.getExtras().getInt("assess"));
					data.get(mPosition).setCollectSum(Integer.parseInt(intent.getExtras().getString("collectCount")));
					data.get(mPosition).setCommentSum(Integer.parseInt(intent.getExtras().getString("commentCount")));
					mAdapter.notifyDataSetChanged();
				}
                break;
            case 2:
            	if(intent.getExtras()!=null){
            		
            	}
            default:
                break;
            }
        }
    }
	
	
	@Override
	protected void  onDestroy(){
		super.onDestroy();
		// Both ids are removed so that a later topic screen does not continue from this screen's
		// rows.
		cookieApp.removeVal("topicEndId");
		cookieApp.removeVal("topicStartId");
	}

}
