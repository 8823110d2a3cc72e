package com.torrerio.android.ext_widget;

import android.content.Context;
import android.widget.ListView;

/**
 * The list inside PullDownView. It tells PullDownView whether it shows its first row at the
 * top, where a move down starts the pull-down header.
 */
public class ScrollOverListView extends ListView {

	public ScrollOverListView(Context context) {
		super(context);
	}

	/**
	 * True when the first row (or nothing) is shown and it is not scrolled up under the top.
	 */
	boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}
}
