/*
 * Feeds a list view from a list of string-keyed maps, one processlist_item row per map, with the
 * idea and time views filled from the map's "idea" and "time" values. getView reuses the recycled
 * row the list passes in and inflates a new one only when that is null, so both texts are
 * overwritten on every call.
 */
package com.torrerio.android.cpmp.biz.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrerio.android.cpmp.R;

import java.util.List;
import java.util.Map;

/**
 * 办理流程: one row (processlist_item) for each step, its name ("idea") and start time ("time").
 */
public class ProcessAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public ProcessAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.processlist_item, null);
		}
		// String.valueOf turns a missing key into the text "null" instead of throwing; for
		// example, a map without "time" shows null in the time view.
		Map<String, Object> step = data.get(position);
		((TextView) convertView.findViewById(R.id.idea)).setText(String.valueOf(step.get("idea")));
		((TextView) convertView.findViewById(R.id.time)).setText(String.valueOf(step.get("time")));
		return convertView;
	}
}
