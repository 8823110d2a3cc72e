package com.torrerio.android.commons;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * TextAreaActivity的根布局：按钮或返回键收起输入法后，由它调用back()把文字交回上一个界面
 */
public class MyRelativeLayout extends RelativeLayout {

	private boolean hide = false;
	private boolean textChanged = false;
	/** The tallest the layout has been: its height with no soft keyboard over it. */
	private int fullHeight = 0;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * hide true: the text is done and the keyboard is going down. Once it is down (at once when
	 * none covers the layout) the activity gives the text back.
	 */
	public void setHide(boolean hide) {
		this.hide = hide;
		if (hide && getHeight() >= fullHeight) {
			post(new Runnable() {
				public void run() {
					backIfDone();
				}
			});
		}
	}

	public void setTextChanged(boolean textChanged) {
		this.textChanged = textChanged;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fullHeight = Math.max(fullHeight, h);
		// taller than before: the keyboard went down
		if (oldh > 0 && h > oldh) {
			backIfDone();
		}
	}

	private void backIfDone() {
		TextAreaActivity activity = (TextAreaActivity) getContext();
		if (hide && activity.isBtn()) {
			hide = false;
			activity.back();
		}
	}
}
