/*
 * Shows the picture whose path arrives in the "currentPath" extra and offers two buttons. One
 * button opens ScrawlView with the same extras; the other goes back.
 */
package com.torrerio.android.commons;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.torrerio.android.cpmp.R;

/**
 * 长按图片打开：显示"currentPath"的图片，可去涂鸦（ScrawlView）或返回
 */
public class SelectImgBrower extends BaseActivity {
	private ImageView imageView;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.select_img_brower);
		imageView = (ImageView) findViewById(R.id.imageView);
		findViewById(R.id.rdo_scrawl).setOnClickListener(this);
		findViewById(R.id.rdo_return).setOnClickListener(this);
	}

	/**
	 * A missing or unreadable file gives a null bitmap, which leaves the view empty.
	 */
	@Override
	protected void exec() {
		// Loaded on every start, so a picture saved by ScrawlView shows on return.
		imageView.setImageBitmap(FileUtils.getBitmap(getIntent().getExtras()
				.getString("currentPath")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rdo_scrawl:
			// Passing the same extras on gives ScrawlView the same "currentPath" that this screen
			// shows.
			SmRedirect.forward(this, ScrawlView.class, getIntent().getExtras(), false);
			break;
		case R.id.rdo_return:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {

	}
}
