/*
 * Blacklist screen listing a fixed array of eight placeholder names, each shown with the
 * save_draft icon, with a bottom bar of radio buttons for navigation. init inflates the layout and
 * wires the buttons to onClick. exec builds the list rows and sets the adapter, so it relies on
 * lvBlackList having been assigned in init.
 */
package com.torrerio.android.cpmp.ui.my_info;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.Main;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.cpmp.ui.MyUpList;
import com.torrerio.android.cpmp.ui.SysSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackList extends BaseActivity {
	
	private ListView lvBlackList;
	private RadioButton rdoSquare = null;
	private RadioButton rdoMyEvent;
	private RadioButton rdoHome;
	private RadioButton rdo_my_home;
	private RadioButton rdo_more;
	
	/**
	 * Placeholder entries; this is the only data source for the list.
	 */
	private String[] strArrayBlackListItems = new String[] { "黑名单01", "黑名单02", "黑名单03",
			"黑名单04", "黑名单05", "黑名单06", "黑名单07", "黑名单08"};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rdo_my_home:
			// The "my home" tab opens MyUpList, and the "my" tab opens MyEventActivity.
			SmRedirect.forward(this, MyUpList.class, true);
			break;
		case R.id.rdo_my:
			SmRedirect.forward(this, MyEventActivity.class, true);
			break;
		case R.id.rdo_square:
			SmRedirect.forward(this, Main.class, true);
			break;
		case R.id.rdo_more:
			// Unlike the other tabs, settings is forwarded without the extra boolean argument.
			SmRedirect.forward(this, SysSetting.class);
			break;
		case R.id.rdo_root:
			// The root tab acts as the back button rather than opening a screen.
			onBackPressed();
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// 引入界面布局
		setContentView(R.layout.black_list);
		App.getInstance().addActivity(this);
		// 页面控件
		// 列表控件
		lvBlackList = (ListView) findViewById(R.id.lv_black_list);
		// 初始化功能按钮事件
		rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
		rdoSquare.setOnClickListener(this);
		rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
		rdoMyEvent.setOnClickListener(this);
		rdoHome = (RadioButton) findViewById(R.id.rdo_root);
		rdoHome.setOnClickListener(this);
		rdo_my_home = (RadioButton)findViewById(R.id.rdo_my_home);
		rdo_my_home.setOnClickListener(this);
		rdo_more = (RadioButton)findViewById(R.id.rdo_more);
		rdo_more.setOnClickListener(this);
	}

	@Override
	protected void exec() {
		List<Map<String, Object>> lvBlackListItems = new ArrayList<Map<String, Object>>();
		
		// Builds one map per name, so eight names give eight rows, each with the same icon.
		for (int i = 0; i < strArrayBlackListItems.length; i++) {
			Map<String, Object> lvBlackListItem = new HashMap<String, Object>();
			// The keys "lvIcon" and "name" must match the from-array passed to SimpleAdapter
			// below.
			lvBlackListItem.put("lvIcon", R.drawable.save_draft);
			lvBlackListItem.put("name", strArrayBlackListItems[i]);
			lvBlackListItems.add(lvBlackListItem);
		}
		
		// Maps "lvIcon" to R.id.lv_icon and "name" to R.id.lv_draft_box_item in the row layout.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				lvBlackListItems, R.drawable.draft_box_item, new String[] {
						"lvIcon", "name" }, new int[] { R.id.lv_icon,
						R.id.lv_draft_box_item });
		
		lvBlackList.setAdapter(simpleAdapter);
	}

	@Override
	protected void handleMsg(Message msg) {
	}
}
