package com.torrerio.android.cpmp.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrerio.android.cpmp.R;

import java.util.List;

/**
 * 下拉菜单: one row (menu_item_view, its text in groupItem) for each entry.
 */
public class MenuAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;

	public MenuAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_item_view, null);
		}
		((TextView) convertView.findViewById(R.id.groupItem)).setText(items.get(position));
		return convertView;
	}
}
