package com.torrerio.android.cpmp.tools;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torrerio.android.cpmp.R;

import java.util.List;

/**
 * 下拉菜单: one row (menu_item_view, its text in groupItem) for each entry.
 */
public class MenuAdapter extends ArrayAdapter<String> {

	public MenuAdapter(Context context, List<String> items) {
		super(context, R.layout.menu_item_view, R.id.groupItem, items);
	}
}
