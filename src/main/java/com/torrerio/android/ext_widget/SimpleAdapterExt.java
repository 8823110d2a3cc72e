/*
 * Extends SimpleAdapter's binding through a ViewBinder that tries three cases first: JSON text on
 * a CheckBoxExt, a Bitmap on an ImageView and a Uri on an ImageView. Returning false leaves any
 * other view and value to SimpleAdapter's own binding.
 */
package com.torrerio.android.ext_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that also binds a Bitmap or a Uri to an ImageView, and the text
 * "{name:'..',val:'..',checked:'true|false'}" to a CheckBoxExt (its name, value and check).
 */
public class SimpleAdapterExt extends SimpleAdapter {

	public SimpleAdapterExt(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// A String on a CheckBoxExt is parsed, not shown:
				// {name:'k',val:'/a.jpg',checked:'true'} gives name k, value /a.jpg and a check,
				// because optBoolean also reads the text true. A missing key gives an empty string
				// or false.
				if (view instanceof CheckBoxExt && data instanceof String) {
					CheckBoxExt checkBox = (CheckBoxExt) view;
					try {
						JSONObject jo = new JSONObject((String) data);
						checkBox.setName(jo.optString("name"));
						checkBox.setValue(jo.optString("val"));
						checkBox.setChecked(jo.optBoolean("checked"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Returns true even when parsing fails, so the JSON never becomes the box's
					// label.
					return true;
				}
				if (view instanceof ImageView && data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				if (view instanceof ImageView && data instanceof Uri) {
					((ImageView) view).setImageURI((Uri) data);
					return true;
				}
				return false;
			}
		});
	}
}
