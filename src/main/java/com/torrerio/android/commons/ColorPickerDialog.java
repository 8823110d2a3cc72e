/*
 * Builds a dialog holding one row of colour swatches. Tapping a swatch passes that swatch's colour
 * to the listener and then closes the dialog, so each pick reports exactly one colour.
 */
package com.torrerio.android.commons;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 选择画笔颜色：点一个色块即把它的颜色交给监听者并关闭
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = new int[] { 0xFFFF0000, 0xFFFF8800,
			0xFFFFFF00, 0xFF00CC00, 0xFF00CCFF, 0xFF0000FF, 0xFFCC00FF,
			0xFF000000, 0xFFFFFFFF };

	public ColorPickerDialog(Context context,
			final OnColorChangedListener listener, int initialColor) {
		super(context);
		setTitle("选择颜色");
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < COLORS.length; i++) {
			// The colour is copied into a final local so that each click listener keeps its own
			// swatch's colour.
			final int color = COLORS[i];
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			// Width 0 with weight 1 gives every swatch an equal share of the row's width. When
			// initialColor matches none of COLORS, every swatch gets the 10 px margins.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 60, 1);
			// the current colour stands out larger than the others
			int margin = color == initialColor ? 2 : 10;
			lp.setMargins(2, margin, 2, margin);
			row.addView(swatch, lp);
		}
		setContentView(row);
	}
}
