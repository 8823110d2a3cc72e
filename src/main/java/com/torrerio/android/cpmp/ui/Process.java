/*
 * Loads the handling steps of one task from the server and shows them as a list. onCreate wires
 * the navigation views, reads the task id from the launching intent and starts obtainProcessInfo
 * on a new thread. That runnable posts the id, parses the JSON array into the shared data list in
 * a fixed step order, and reports an outcome code through handler. handler runs on the UI thread,
 * binds data to a ProcessAdapter only on success, and shows a toast for each outcome. Leaving by
 * the back view or the back key reopens EventDetail with the currentProblem extra carried over.
 */
package com.torrerio.android.cpmp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.Alert;
import com.torrerio.android.cpmp.biz.impl.ProcessAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Process extends Activity {
	
	private RelativeLayout back;
	private ImageView main_rb_about;
	private ListView listView;
	private ProcessAdapter adapter;
	/**
	 * Rows for the list, one map per step with the keys idea and time; the worker thread fills it,
	 * and handler reads it after the message arrives.
	 */
	private List<Map<String, Object>> data;
	private String currentTaskId;	
	SmSharedPrefer cookie = null;
	
	static final String sampleJson = 
			"{" +
			"\"last\": true," +
			"\"totalElements\": 7," +
			"\"lastPage\": true," +
			"\"firstPage\": true," +
			"\"totalPages\": 2," +
			"\"size\": 10," +
			"\"number\": 1," +
			"\"numberOfElements\": 7," +
			"\"first\": true," +
			"\"sort\": null," +
			"\"content\": [" +
			"{" +
			"\"type\":1," +
			"\"subType\":\"1\"," +
			"\"refId\":\"111\"," +
			"\"name\":\"中国移动移不动\"," +
			"\"headName\":\"移动\"," +
			"\"headPhone\":\"10000000000\"," +
			"\"address\":\"中国电信\"," +
			"\"boardSize\":\"1X1\"," +
			"\"stroeType\":\"餐厅服务\"," +
			"\"boardTime\":\"2014-07-01\"," +
			"\"adminName\":\"张飞\"," +
			"\"adminPhone\":\"10000000001\"," +
			"\"parkType\":\"自营\"," +
			"\"applyTime\":\"2015-07-12\"," +
			"\"applyNum\":\"1\"," +
			"\"limitTime\":\"2015-08-13\"," +
			"\"stepName\":\"1\"," +
			"\"proRunId\":\"1\"" +
			"}," +
			"{" +
			"\"type\":1," +
			"\"subType\":\"2\"," +
			"\"refId\":\"123\"," +
			"\"name\":\"中国电信信不过\"," +
			"\"headName\":\"电信\"," +
			"\"headPhone\":\"10000000002\"," +
			"\"address\":\"中国移动\"," +
			"\"boardSize\":\"2X2\"," +
			"\"stroeType\":\"餐饮服务\"," +
			"\"boardTime\":\"2014-07-01\"," +
			"\"adminName\":\"李四\"," +
			"\"adminPhone\":\"10000000003\"," +
			"\"parkType\":\"自营\"," +
			"\"applyTime\":\"2015-08-13\"," +
			"\"applyNum\":\"10\"," +
			"\"limitTime\":\"2015-08-13\"," +
			"\"stepName\":\"2\"," +
			"\"proRunId\":\"1\"" +
			"}" +
			"]" +
			"}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process);
		
		cookie = new SmSharedPrefer(this, "initUserData");
		
		listView = (ListView) findViewById(R.id.box_process_list);
		back = (RelativeLayout) findViewById(R.id.main_rg);
		main_rb_about = (ImageView) findViewById(R.id.main_rb_about);
		
		
		main_rb_about.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.main_rg:
					Intent intent = new Intent(Process.this, EventDetail.class);
					intent.putExtra("currentProblem", getIntent().getExtras().getString("currentProblem"));
					startActivity(intent);
					finish();
					break;
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.main_rg:
					Intent intent = new Intent(Process.this, EventDetail.class);
					intent.putExtra("currentProblem", getIntent().getExtras().getString("currentProblem"));
					startActivity(intent);
					finish();
					break;
				}
			}
		});
		// The task id is sent to the server as the mongoId parameter.
		currentTaskId = getIntent().getStringExtra("archives_task_id");
		data = new ArrayList<Map<String,Object>>();
		// data must exist before the thread starts, since the runnable adds to it directly;
		// handler later passes this same list to the adapter.
		new Thread(obtainProcessInfo).start();
		
	}
	
	/**
	 * Field initializer; it reads handler only when run, and by then the constructor has set that
	 * field too.
	 */
	Runnable obtainProcessInfo = new Runnable() {
		@Override
		public void run() {
			// A freshly obtained Message has arg1 0, so a response that parses without error
			// reaches handler as the success case.
			Message msg = handler.obtainMessage();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mongoId", currentTaskId));

			String url = getString(R.string.root)+ getString(R.string.transact_url);
			String result = SmRedirect.post(url, params);
			System.out.println("------------- : " + result);
			// Outcome codes: no body or an empty one gives 2, the literal [] gives 3, the literal
			// -1 gives 4, a JSON parse or read error gives 1, and anything else that parses stays
			// 0.
			if (null == result || result.equals("")) {
				msg.arg1 = 2;
			} else {
				if ("[]".equals(result)) {
					msg.arg1 = 3;
				} else if ("-1".equals(result)) {
					msg.arg1 = 4;
				} else {

					ObjectMapper jsonObjectMapper = new ObjectMapper();
					try {
						JsonNode jsonObjectNode = jsonObjectMapper
								.readTree(result );
						
						for (int i = 0; i < jsonObjectNode.size(); i++) {
							Map<String, Object> tmp = new HashMap<String, Object>();
							// Each array element is parsed again from its text; findValue then
							// searches that element, nested fields included, for the first actName
							// and startTime.
							JsonNode node = jsonObjectMapper
									.readTree(jsonObjectNode.get(i).toString());
							String idea = node.findValue("actName").textValue();
							tmp.put("idea", idea);
							tmp.put("time", node.findValue("startTime")
									.textValue());
							// The steps may come in any order: 已受理 goes first, 正在办理 right
							// after it, 已结案 last.
							if (idea.equals("已受理")) {
								data.add(0, tmp);
							} else if (idea.equals("正在办理")) {
								// 正在办理 goes to index 1 only when 已受理 already heads the list,
								// otherwise to the front. Example: for elements arriving as 已结案,
								// 正在办理, 已受理 the list becomes [已结案], then [正在办理, 已结案], then [已受理,
								// 正在办理, 已结案]. A step with any other actName is not added.
								data.add(!data.isEmpty() && "已受理".equals(data.get(0).get("idea")) ? 1 : 0, tmp);
							} else if (idea.equals("已结案")) {
								data.add(tmp);
							}
						}
					} catch (JsonProcessingException e1) {
						// On a parse failure data may already hold rows from earlier elements, but
						// code 1 keeps handler from binding them.
						msg.arg1 = 1;
						e1.printStackTrace();
					} catch (IOException e1) {
						msg.arg1 = 1;
						e1.printStackTrace();
					}
				}
			}
			// Sent only after every write to data, which hands the filled list over to the UI
			// thread.
			msg.sendToTarget();
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on the UI thread, where touching listView is allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Fallback text for codes that have no case of their own.
			String info = "处理失败";
			switch (msg.arg1) {
			case 0: {
				info = "加载成功";
				
				// A new adapter is built on each success, over the list the worker filled.
				adapter = new ProcessAdapter(Process.this, data);
				listView.setAdapter(adapter);
				break;
			}
			case 1: {
				info = "加载失败";
				break;
			}
			case 2: {
				info = "获取失败，稍后重试！";
				break;
			}
			case 3: {
				info = "没有记录";
				break;
			}
			case 4: {
				info = "连接超时";
				break;
			}
			case -1: {
				info = "用户名或任务号为空";
				break;
			}
			default: {

			}

			}

			// Closed on every outcome, before the toast is shown.
			Alert.progressClose();
			Toast.makeText(Process.this, info, Toast.LENGTH_SHORT).show();
			
		}
	};
	@Override
	public void onBackPressed() {
		// Same navigation as the back view: EventDetail starts with the currentProblem extra from
		// the intent that opened this screen, and this activity finishes.
		Intent intent = new Intent(this, EventDetail.class);
		intent.putExtra("currentProblem", getIntent().getExtras().getString("currentProblem"));
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
}
