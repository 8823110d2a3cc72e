/*
 * Shows a list of ready-made row views. The list is kept, not copied, so changes to it appear once
 * the adapter is notified.
 */
package com.torrerio.android.commons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器：每一行是事先做好的View，位置i显示第i个
 */
public class ViewAdapter extends BaseAdapter {

	private ArrayList<View> views;

	public ViewAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each row always keeps its own view.
		return views.get(position);
	}
}
