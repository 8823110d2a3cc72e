package com.torrerio.android.ext_widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.torrerio.android.cpmp.R;

/**
 * A CheckBox that carries a name and a value (e.g. a photo's key and path), set in the layout
 * with the attributes name and value, or by code.
 */
public class CheckBoxExt extends CheckBox {
	private String name;
	private String value;

	public CheckBoxExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxExt);
		name = a.getString(R.styleable.CheckBoxExt_name);
		value = a.getString(R.styleable.CheckBoxExt_value);
		a.recycle();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
