/*
 * Shows the processing steps of one archive task, loaded from the server off the main thread. init
 * reads the task id from the launching intent, binds an empty adapter over datas and starts
 * obtainProcessInfo on a new thread. That runnable calls BoxBiz and reports the outcome through
 * handler as a code in arg1 (-1, 0, 1 or 2), with the list in obj. handler keeps the list in tpis,
 * rebuilds datas, refreshes the list and shows a toast. Tapping a row opens a popup with the full
 * step at the same index of tpis, so tpis and datas must stay aligned.
 */
package com.torrerio.android.cpmp.biz.impl;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.Alert;
import com.torrerio.android.cpmp.biz.BoxBiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxProcess extends BaseActivity{

	/**填充数据*/
	private List<Map<String,String>> datas=new ArrayList<Map<String,String>>();
	
	/**流程列表*/
	private SimpleAdapter adapter;
	
	/**列表View*/
	private ListView listView;
	
	/**
	 * Last list delivered in a code 0 message; list positions index into it, so it must hold the
	 * same items in the same order as datas. It stays null until that message arrives.
	 */
	private List<TransactProcessInfo> tpis;
	
	/**
	 * Taken from the intent extra archives_task_id; it is null if the extra is missing, and is
	 * passed to BoxBiz unchanged.
	 */
	private String currentTaskId;
	
	/**参数存取*/
	SmSharedPrefer cookie=null;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.archives_box_process);
		// The worker thread reads the user name under the key uname from these preferences.
		cookie=new SmSharedPrefer(this, "initUserData");
		
		listView=(ListView) findViewById(R.id.box_process_list);
		
		Intent intent = getIntent();
		this.currentTaskId=intent.getStringExtra("archives_task_id");
		
		// The request runs on its own thread, and results come back only through handler, because
		// the runnable never touches views.
		new Thread(obtainProcessInfo).start();
		
		// The adapter keeps a reference to datas, so the list must be changed in place (clear and
		// add) and followed by notifyDataSetChanged, not replaced. Each map's three keys feed the
		// three text views of a row.
		adapter=new SimpleAdapter(BoxProcess.this, datas, R.layout.archives_process_list_item, new String[]{"transact_name","transact_person","transact_idea"}, new int[]{R.id.transact_name
																																						  ,R.id.transact_person
																																						  ,R.id.transact_idea});
		listView.setAdapter(adapter);
		
	}

	@Override
	protected void exec() {
		// Relies on listView being set in init, so init must have run first.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				LayoutInflater inflate=getLayoutInflater();
				View processDialog=inflate.inflate(R.layout.archives_process_list_dialog, null);
				
				// The popup takes 80% of the width and 60% of the height reported by App,
				// truncated to int: 1080 by 1920 gives 864 by 1152.
				final PopupWindow processPopup=new PopupWindow(processDialog, (int)(App.getWidth(BoxProcess.this)*0.8), (int)(App.getHeight(BoxProcess.this)*0.6), true);
				processPopup.setAnimationStyle(R.style.popupAnimation);
				processPopup.setFocusable(true);
				processPopup.setBackgroundDrawable(new BitmapDrawable());
				processPopup.showAtLocation(processDialog, Gravity.CENTER, 0, 0);
				
				TextView tName=(TextView) processDialog.findViewById(R.id.transact_name);
				TextView tPerson=(TextView) processDialog.findViewById(R.id.transact_person);
				TextView tStartTime=(TextView) processDialog.findViewById(R.id.transact_start_time);
				TextView tEndTime=(TextView) processDialog.findViewById(R.id.transact_end_time);
				TextView tStatus=(TextView) processDialog.findViewById(R.id.transact_status);
				TextView tIdea=(TextView) processDialog.findViewById(R.id.transact_idea);
				
				// position matches an index of tpis because fillDatas appends one map per item, in
				// order.
				tName.setText(tpis.get(position).getTransactName());
				tPerson.setText(tpis.get(position).getTransactPerson());
				tStartTime.setText(tpis.get(position).getTransactStartTime());
				tEndTime.setText(tpis.get(position).getTransactEndTime());
				tStatus.setText(tpis.get(position).getTransactStatus());
				
				// No idea, or the text "null" from the service, is shown as 无.
				if(tpis.get(position).getTransactIdea()==null||tpis.get(position).getTransactIdea().equals("null")){
					tIdea.setText("无");
				}else {
					tIdea.setText(tpis.get(position).getTransactIdea());
				}
				
				// Both buttons only dismiss the popup.
				Button btn=(Button) processDialog.findViewById(R.id.ybutton);
				btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						processPopup.dismiss();
					}
				});
				
				Button close=(Button) processDialog.findViewById(R.id.close_dialog);
				close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						processPopup.dismiss();
					}
				});
			}
		});
	}

	@Override
	protected void handleMsg(Message msg) {		
		
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so it may touch views,
	 * unlike obtainProcessInfo.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// This default is shown only for an arg1 outside -1 to 2, which obtainProcessInfo
        	// never sends.
        	String info="处理失败";
	        switch(msg.arg1){
	        case -1:
	        	info="用户名或任务号为空";
	            break;
	        case 0:
	        	// With no list in obj, datas keeps its old contents, so the empty check below sees
	        	// whatever was loaded before.
	        	if(msg.obj!=null){
	        		@SuppressWarnings("unchecked")
	        		List<TransactProcessInfo> tp=(List<TransactProcessInfo>) msg.obj;
	        		
	        		tpis=tp;
	        		datas.clear();
	        		fillDatas(tp);
	        	}
	        	// An empty result shows a tip popup whose button also closes the activity; the
	        	// toast below then still shows the default failure text.
	        	if(datas.size()==0){
	        		LayoutInflater inflate=getLayoutInflater();
	        		View tipDialog=inflate.inflate(R.layout.archives_box_popup, null);
	        		
	        		final PopupWindow popupWindow=new PopupWindow(tipDialog, (int)(App.getWidth(BoxProcess.this)*0.8), (int)(App.getHeight(BoxProcess.this)*0.3), true);
	        		tipDialog.setFocusable(true);
	        		Button btn=(Button)tipDialog.findViewById(R.id.btn_tip);
	        		popupWindow.showAtLocation(tipDialog, Gravity.CENTER, 0, 0);
	        		
	        		btn.setOnClickListener(new OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			popupWindow.dismiss();
	            			BoxProcess.this.finish();
	            		}
	            	});
	        	}else {
	        		info="加载成功";
				}
	        	
        		// Runs in both branches so the list reflects the cleared or refilled datas.
        		adapter.notifyDataSetChanged();
	            break;
	        case 1:
	        	info="加载失败";
	        	break;
	        case 2:
	        	info="获取失败，稍后重试！";
	        	break;
	        }
	        // Done for every code, before the toast.
	        Alert.progressClose();
	        Toast.makeText(BoxProcess.this, info, Toast.LENGTH_SHORT).show();
        }

    };
    
    /**
     * Runs on the worker thread and only fetches data and posts one message. A freshly obtained
     * Message has arg1 0, so an Integer other than 1 or 2, or a result that is neither Integer nor
     * List, arrives as code 0 with no list.
     */
    Runnable obtainProcessInfo = new Runnable() {
		
		@Override
		public void run() {
			
	        System.err.println("test"+currentTaskId);
	        System.err.println("test"+cookie.getVal("uname"));
	        
	        System.err.println("aaaaaaa");
			// The URL joins the root and transact_url string resources; a null result becomes code
			// -1.
			Object objResult=BoxBiz.getAllTransactProcessInfo(BoxProcess.this.getString(R.string.root)+BoxProcess.this.getString(R.string.transact_url), cookie.getVal("uname"), currentTaskId);
			Message msg=handler.obtainMessage();
			
			System.err.println("bbbbb");
			if(objResult!=null){
				if(objResult instanceof Integer){
					Integer i=(Integer)objResult;
					if(i.intValue()==1){
						msg.arg1=1;
					}else if (i.intValue()==2) {
						msg.arg1=2;
					}
					
				}else if (objResult instanceof List) {
					// The list is handed to the handler, which fills datas on the UI thread.
					msg.obj=objResult;
					msg.arg1=0;
				}
			}else {
				msg.arg1=-1;
			}
			msg.sendToTarget();
		}
	};
    
	/**
	 * 填充list的数据
	 * @param tpis 流程数据
	 */
	private void fillDatas(List<TransactProcessInfo> tpis) {
		// Appends without clearing, because the handler clears datas first. An idea that is null,
		// the text "null" or empty becomes an empty string, so the row shows a blank.
		for(TransactProcessInfo tp:tpis){
			Map<String,String> map=new HashMap<String, String>();
			
			map.put("transact_name", tp.getTransactName());
			map.put("transact_person", tp.getTransactPerson());
			if(tp.getTransactIdea()!=null&&!tp.getTransactIdea().equals("null")&&!tp.getTransactIdea().equals("")){
				map.put("transact_idea", tp.getTransactIdea());
			}else {
				map.put("transact_idea", "");
			}
			
			datas.add(map);
		}
	}
}
