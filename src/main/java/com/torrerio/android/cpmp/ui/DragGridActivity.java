/*
 * Shows a fixed seven-entry menu in a DragGridView. onCreate builds the labels and drawable ids
 * and passes them, with the item image id and cell background, to a DragGridAdapter. It extends
 * plain Activity, not BaseActivity.
 */
package com.torrerio.android.cpmp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torrerio.android.cpmp.R;
import com.torrerio.android.ext_widget.DragGridAdapter;
import com.torrerio.android.ext_widget.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class DragGridActivity extends Activity {
	private static List<String> list = null;
	private DragGridAdapter adapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_grid_activity);
		DragGridView dragGridView = (DragGridView) findViewById(R.id.drag_grid);
		ArrayList<String> items = new ArrayList<String>();
		items.add("推荐收听");
		items.add("热门事件");
		items.add("身边的事件");
		items.add("身边的人");
		items.add("法律法规");
		items.add("有问必答");
		items.add("我的资料");
		
		// One id per label, both arrays seven long; every entry reuses the same icon.
		int[] resValId = {
				R.drawable.icon,R.drawable.icon,R.drawable.icon,
				R.drawable.icon,R.drawable.icon,R.drawable.icon,R.drawable.icon};
		
		adapter = new DragGridAdapter(
				this,items,resValId,R.id.ItemImage,R.drawable.main_menu_grid);
		dragGridView.setAdapter(adapter);

	}
	
	/**
	 * Fills the class-wide static list with "grid_0" to "grid_11"; since i stays below 12, i % 12
	 * equals i. Each call replaces the list for every instance.
	 */
	public void initData() {
		list = new ArrayList<String>();
		for (int i = 0; i < 12; ++i) {
			list.add("grid_" + (i % 12));
		}
	}
}
