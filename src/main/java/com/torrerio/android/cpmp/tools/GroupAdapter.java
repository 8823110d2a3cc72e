/*
 * Pairs two parallel lists by index: names sets the row count and getItem, and values supplies the
 * second text of the same row. getView recycles rows and fills groupItem and groupItemVal from the
 * position. values therefore needs at least as many entries as names, or getView throws
 * IndexOutOfBoundsException.
 */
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
 * 话题列表: each row (group_item_view) shows a topic name, with its code in groupItemVal.
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<String> names;
	private List<String> values;

	public GroupAdapter(Context context, List<String> names, List<String> values) {
		this.context = context;
		this.names = names;
		this.values = values;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives only the name; the matching value sits at the same index in values.
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
		}
		((TextView) convertView.findViewById(R.id.groupItem)).setText(names.get(position));
		((TextView) convertView.findViewById(R.id.groupItemVal)).setText(values.get(position));
		return convertView;
	}
}
