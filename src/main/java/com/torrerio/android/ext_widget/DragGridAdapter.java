package com.torrerio.android.ext_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The cells of a DragGridView: one label and one icon each, in an order that dragging changes.
 */
public class DragGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> labels;
	private ArrayList<Integer> icons = new ArrayList<Integer>();
	private int imageViewId;
	private int resource;
	/** The cell being dragged, drawn faded; -1 when none. */
	private int dragPosition = -1;

	/**
	 * @param labels the cells' labels
	 * @param icons one drawable id for each label
	 * @param imageViewId the ImageView in the cell layout that shows the icon
	 * @param resource the cell layout
	 */
	public DragGridAdapter(Context context, ArrayList<String> labels, int[] icons,
			int imageViewId, int resource) {
		this.inflater = LayoutInflater.from(context);
		this.labels = labels;
		for (int icon : icons) {
			this.icons.add(icon);
		}
		this.imageViewId = imageViewId;
		this.resource = resource;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(imageViewId);
		icon.setImageResource(icons.get(position));
		icon.setAlpha(position == dragPosition ? 128 : 255);
		return convertView;
	}

	void setDragPosition(int position) {
		dragPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Takes the cell at from out and puts it in at to; the cells between close up.
	 */
	void move(int from, int to) {
		labels.add(to, labels.remove(from));
		icons.add(to, icons.remove(from));
		setDragPosition(to);
	}
}
