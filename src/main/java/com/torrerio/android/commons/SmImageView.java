package com.torrerio.android.commons;

import android.content.Context;
import android.widget.ImageView;

/**
 * One picture of the gallery, shown whole and centred in its cell.
 */
public class SmImageView extends ImageView {

	/**
	 * imageWidth and imageHeight: the size of the bitmap the view will show.
	 */
	public SmImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
