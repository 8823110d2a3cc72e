/*
 * Builds the two choices offered for adding a photo, each inflated from photo_item: one labelled
 * for the album and one for taking a picture, in that order. They are wrapped in a ViewAdapter, so
 * the album is at position 0 and the camera is at position 1.
 */
package com.torrerio.android.commons;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrerio.android.cpmp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PhotoView {

	public static final String LBL_PHOTO = "lbl_photo";

	public static final String RDO_PHOTO = "rdo_photo";

	JSONArray jsonArray = null;

	private CharSequence[] typeItems = null;

	private List<View> listViewItems = null;

	private String[] vals = null;

	public static ViewAdapter getPhotoViewItem(LayoutInflater inFlater) {

		ArrayList<View> listPhotoView = new ArrayList<View>();

		// Inflated with no parent, so each view is free to be added wherever the adapter places
		// it.
		View viewItem = inFlater.inflate(R.drawable.photo_item, null, false);
		((TextView) viewItem.findViewById(R.id.lbl_photo)).setText("相册");

		View viewItem2 = inFlater.inflate(R.drawable.photo_item, null, false);
		((TextView) viewItem2.findViewById(R.id.lbl_photo)).setText("拍照");

		listPhotoView.add(viewItem);
		listPhotoView.add(viewItem2);

		return new ViewAdapter(listPhotoView);
	}
}
