/*
 * Shows the app's home screen: a grid of seven feature tiles and a bottom row of radio buttons
 * that each open another screen. A feedback tile opens Faq for a result, and the returned text is
 * posted to the server. Before posting, the code adds app version, device, SDK, OS release and
 * network type to the text, and the upload runs on a background thread. The thread reports success
 * or failure through a message, which handleMsg turns into a toast after closing the progress
 * dialog. On back-key confirmation, paging keys stored in the appConfig preferences are removed
 * before the app exits.
 */
package com.torrerio.android.cpmp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.ui.square.HotTopicList;
import com.torrerio.android.cpmp.ui.square.HotZoneList;
import com.torrerio.android.cpmp.ui.square.HotestEventList;
import com.torrerio.android.cpmp.ui.square.NearbyEventList;
import com.torrerio.android.cpmp.ui.square.NearbyPerson;
import com.torrerio.android.cpmp.ui.square.RecommendList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Main extends BaseActivity {
	
	private GridView gvMenu = null;
	SmSharedPrefer cookie=null;
	private SimpleAdapter mAdapter = null;
	/**
	 * Holds the menu rows built by getData. The same list object is handed to the adapter and read
	 * by the item click listener, so both see the same entries in the same order.
	 */
	ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
	private static final String ITEMIMAGE = "ItemImage";
	private static final String ITEMTEXT = "ItemText";
	
	private RadioButton rdoSquare=null,rdoHome, rdoMyEvent, rdo_my_home, rdo_more;

	
	SmSharedPrefer cookieApp=null;
	/**
	 * One Problem instance is reused for every feedback post. onActivityResult fills it on the UI
	 * thread, and the upload thread then reads it and stores the returned id in it.
	 */
	Problem mProblem=new Problem();
	/**
	 * The feedback text, the app version name and the network label are kept in fields so the
	 * result handler can build the posted message from them.
	 */
	String result="",currentVersion="",netType="";
	
	@Override
	protected void exec() {
		// A user whose stored uname equals WidgetUtils.ANONYMOUS is sent to LoginActivity.
		if(WidgetUtils.ANONYMOUS.equals(cookie.getVal("uname"))){
			SmRedirect.forward(this, LoginActivity.class);
		}
		
	}

	@Override
	protected void handleMsg(Message msg) {
		// The message code reuses R.id.rdo_square as an identifier; it does not mean a radio
		// click. The upload thread sets arg1 to 0 on success and to 1 on failure.
		switch (msg.what) {

		case R.id.rdo_square:
			Alert.progressClose();
			if (msg.arg1 == 0) {
				Toast.makeText(Main.this, "发布成功", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(Main.this, "发布失败,请重试...",
						Toast.LENGTH_SHORT).show();
			}
			break;
		
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		cookie=new SmSharedPrefer(this, "initUserData");
		
		gvMenu = (GridView) findViewById(R.id.gvMainMenu);
		getData();
		// Only ITEMIMAGE is bound to a view, so the tiles show icons alone; ITEMTEXT is kept for
		// the click listener. data must be filled before the adapter is set on the grid.
		mAdapter = new SimpleAdapter(this, data, R.drawable.main_menu_grid,
				new String[] { ITEMIMAGE}, new int[] { R.id.ItemImage});
		// cookieApp must exist before the back-key dialog or onActivityResult reads or clears it.
		cookieApp=new SmSharedPrefer(this, "appConfig");

		gvMenu.setAdapter(mAdapter);
        //添加事件Item监听事件
		gvMenu.setOnItemClickListener(new gvMenuItemClickListener());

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

	}

	@Override
	public void onClick(View v) {
		// Each radio button opens its screen with the extra true flag. The square button reopens
		// Main itself.
		switch (v.getId()) {
		case R.id.rdo_square:

			SmRedirect.forward(this, Main.class, true);
			break;
		case R.id.rdo_more:

			SmRedirect.forward(this, SysSetting.class, true);
			break;
		case R.id.rdo_my_home:

			SmRedirect.forward(this, MyUpList.class, true);

			break;
		case R.id.rdo_my:

			SmRedirect.forward(this, MyEventActivity.class, true);
			break;
		case R.id.rdo_home:

			SmRedirect.forward(this, ProblemsListActivity.class, true);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	// 菜单项：推荐收听、身边的人、身边的事、热点区域、热点事件、问题反馈、热点话题
	private ArrayList<HashMap<String,Object>> getData(){
		// Clearing first keeps a repeated call from doubling the seven entries.
		data.clear();
		// items and imgIcons are parallel arrays matched by index, so a new tile needs a label and
		// an icon at the same position.
		String[] items = { "推荐收听", "身边的人", "身边的事", "热点区域","热点事件", "问题反馈", "热点话题" };
		int[] imgIcons=new int[]{R.drawable.recommend_follow,R.drawable.people_around,R.drawable.things_around,R.drawable.hotzone,R.drawable.hotevents,R.drawable.faq,R.drawable.hot_topic};
		HashMap<String, Object> map;
		for (int i=0; i < items.length;i++) {
			map = new HashMap<String, Object>();
			
				map.put(ITEMIMAGE,	imgIcons[i]);
			 	map.put(ITEMTEXT,	items[i]);
				data.add(map);
			
			
		}
		return data;
	}

	//退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed by returning true, so the default handling does not run. The
		// app exits only when the user confirms in the dialog.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this)    //创建退出对话框
			.setTitle("提示")
			.setMessage("确定退出？")
			.setPositiveButton("确定",                  //确定后清除分页记录并退出
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(Main.this, "Hello", Toast.LENGTH_LONG).show();
							// Paging keys are cleared in start/end pairs so each list starts from
							// its first page on the next launch.
							cookieApp.removeVal("startId");
							cookieApp.removeVal("endId");
							
							cookieApp.removeVal("myUpStartId");
							cookieApp.removeVal("myUpEndId");
							
							cookieApp.removeVal("myUpStartIded");
							cookieApp.removeVal("myUpEndIded");
							
							cookieApp.removeVal("hisUpStartId");
							cookieApp.removeVal("hisUpEndId");
							
							cookieApp.removeVal("hisUpStartIded");
							cookieApp.removeVal("hisUpEndIded");
							
							cookieApp.removeVal("myCollectStartId");
							cookieApp.removeVal("myCollectEndId");

							cookieApp.removeVal("myCollectStartIded");
							cookieApp.removeVal("myCollectEndIded");
							
							cookieApp.removeVal("hisCollectStartId");
							cookieApp.removeVal("hisCollectEndId");

							cookieApp.removeVal("hisCollectStartIded");
							cookieApp.removeVal("hisCollectEndIded");
							App.exit(Main.this);
						}
					})
					.setNegativeButton("取消", null)    //取消键什么都不做
					.show();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	class gvMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		// The tapped row is chosen by its label text, not by its index, so reordering the arrays
		// keeps each tile's target. A label with no match here does nothing.
		if ("热点区域".equals(data.get(position).get(ITEMTEXT))) {
			SmRedirect.forward(Main.this, HotZoneList.class);
		} else if ("热点事件".equals(data.get(position).get(ITEMTEXT))) {
			Intent it = new Intent();
			it.putExtra("title", "热点事件");
			it.setClass(Main.this, HotestEventList.class);
			startActivity(it);
		} else if ("问题反馈".equals(data.get(position).get(ITEMTEXT))) {
			Intent it = new Intent();
			it.setClass(Main.this, Faq.class);
			it.putExtra("cate", "feedback");
			it.putExtra("title", "问题反馈");
			// Request code 5 is what onActivityResult's case 5 waits for to send the feedback.
			startActivityForResult(it, 5);
			
		} else if ("热点话题".equals(data.get(position).get(ITEMTEXT))) {
			SmRedirect.forward(Main.this, HotTopicList.class);
			
		} else if ("推荐收听".equals(data.get(position).get(ITEMTEXT))) {
			Intent it = new Intent();
			it.putExtra("title", "推荐收听");
			it.setClass(Main.this, RecommendList.class);
			startActivity(it);
		} else if ("身边的人".equals(data.get(position).get(ITEMTEXT))) {
			Intent it = new Intent();
			it.putExtra("title", "身边的人");
			it.setClass(Main.this, NearbyPerson.class);
			startActivity(it);
		} else if ("身边的事".equals(data.get(position).get(ITEMTEXT))) {
			Intent it = new Intent();
			it.putExtra("title", "身边的事");
			it.setClass(Main.this, NearbyEventList.class);
			startActivity(it);
		}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 可以根据多个请求代码来作相应的操作
		if (resultCode == Activity.RESULT_OK) {// 获取正确的信息
			switch (requestCode) {
			case 5:// 问题反馈页面返回

				// Nothing is posted unless the result carries extras and the trimmed text is
				// non-empty.
				if (intent.getExtras() != null) {
					result = intent.getStringExtra("result_text_value");
					if (!"".equals(result.trim())) {
						 PackageManager packageManager = getPackageManager();   
			                // 获取当前应用的包信息以取得版本名
			                PackageInfo packInfo;
							try {
								// If the package lookup fails, currentVersion keeps its previous
								// value, which starts as an empty string.
								packInfo = packageManager.getPackageInfo(getPackageName(),0);
								currentVersion = packInfo.versionName;   
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
							if (networkInfo != null) {
								// Wi-Fi maps to "WIFI", mobile data to "gprs", any other type to
								// "other", and no active network to "none".
								if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
									netType="WIFI";
				                  
				                } else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				                	netType="gprs";
				                } else{
				                	netType="other";
				                }
				              
								
				            }else{
				            	netType="none";
				            }
							
							// For example, the text "crash" on Wi-Fi becomes "#问题反馈#crash | 软件版本："
							// followed by the version, model, SDK level and release. The string
							// ends with "；net:WIFI".
							result="#问题反馈#"+result+" | 软件版本："+currentVersion+"；手机型号："+Build.MODEL+"；SDK:"+Build.VERSION.SDK_INT+"；系统："+Build.VERSION.RELEASE+"；net:"+netType;
							
						mProblem.setTag(result);
						mProblem.setUname(cookie.getVal("uname"));
						mProblem.setName(cookie.getVal("name"));
						mProblem.setIcon(cookie.getVal("acciconid"));
						mProblem.setLevel(cookie.getVal("level"));
						mProblem.setTopicId("23");
						mProblem.setLng(App.x+"");
						mProblem.setLat(App.y+"");
						// The address joins province, city, area and street from the appConfig
						// preferences, separated by commas.
						mProblem.setAddr(cookieApp.getVal("p_province") +","+ cookieApp.getVal("p_city")+","+
								cookieApp.getVal("p_area") +","+ cookieApp.getVal("p_street"));
						mProblem.setFlashTime(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(new Date()));
						
						// This progress dialog stays open until handleMsg calls
						// Alert.progressClose after the upload reports back.
						Alert.progresShow(this, "正在发布,请稍候...");
						//如果要处理的数据过大使用Thread + Handler来处理
						new Thread() {
							@Override
							public void run() {
								// 发布参数：用户、话题、描述、位置、地址信息
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("uname",
										mProblem.getUname()));
								params.add(new BasicNameValuePair("name", mProblem.getName()));
								params.add(new BasicNameValuePair("topic", mProblem.getTopicId()));
								params.add(new BasicNameValuePair("text", mProblem.getTag()));
								params.add(new BasicNameValuePair("mediaids",
										mProblem.getMediaStr()));
								params.add(new BasicNameValuePair("x", mProblem.getLng()));
								params.add(new BasicNameValuePair("y", mProblem.getLat()));
								if(!"".equals(mProblem.getAddr().trim())){
									params.add(new BasicNameValuePair("addr", mProblem.getAddr()));
								}
								
								params.add(new BasicNameValuePair("icon", cookie.getVal("acciconid")));
								
								// This local result shadows the field of the same name and holds
								// the server reply. The reply goes to getString(R.string.root)
								// followed by getString(R.string.up).
								String result=SmRedirect.post(getString(R.string.root)+ getString(R.string.up),
										params);
								Message msg = mHandelr.obtainMessage(R.id.rdo_square);
								try {
									// A null or blank reply counts as failure (arg1 1). Any other
									// reply is trimmed, saved as the problem id, and counts as
									// success (arg1 0).
									if (result == null)
										msg.arg1 = 1;
									else if (!"".equals(result.trim())) {
										mProblem.setId(result.trim());
										msg.arg1 = 0;

									} else {
										msg.arg1 = 1;
									}
								} catch (NumberFormatException nfe) {
									msg.arg1 = 1;
								}
								// Sending the message hands the outcome to handleMsg's
								// R.id.rdo_square case, which closes the dialog and shows the
								// toast.
								msg.sendToTarget();
							}
						}.start();
					}
				}
				break;
			
			}
		}
	}
}
