package com.torrerio.android.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The picture gallery of SmGalleryBrowser (layout sm_gallery_browser).
 */
public class SmGallery extends Gallery {

	public SmGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
