/*
 * Shows a location as text only: the street description in the top tip, and longitude and latitude
 * on two lines in the map_View text, all read from the starting Intent's extras.
 */
package com.torrerio.android.cpmp.ui.square;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.cpmp.R;

/**
 * 我的位置：没有地图，只以文字显示街道描述（"desc"）与经纬度（"lng"、"lati"）
 */
public class Position extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.position);
		// The starting Intent must carry extras here.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.txtTopTip)).setText(extras.getString("desc"));
		((TextView) findViewById(R.id.map_View)).setText("经度：" + extras.getString("lng")
				+ "\n纬度：" + extras.getString("lati"));
	}

	@Override
	protected void exec() {

	}

	@Override
	protected void handleMsg(Message msg) {

	}
}
