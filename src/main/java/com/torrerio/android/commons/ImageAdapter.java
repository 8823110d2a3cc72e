/*
 * Feeds a grid with 58 face pictures. Each position becomes a 50x50 ImageView whose resource id is
 * found by offset from the first face. getItem and getItemId both just return the position.
 */
package com.torrerio.android.commons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrerio.android.cpmp.R;

/**
 * 表情网格的适配器：位置p显示表情cgtp_face(p+1)，即cgtp_face01到cgtp_face58
 */
public class ImageAdapter extends BaseAdapter {

	private static final int FACE_COUNT = 58;

	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return FACE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has its size and scale type, so only its picture is set again; a
		// new view gets them once, here.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setLayoutParams(new AbsListView.LayoutParams(50, 50));
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// R.java numbers cgtp_face01..cgtp_face58 one after another.
		img.setImageResource(R.drawable.cgtp_face01 + position);
		return img;
	}
}
