/*
 * Shows a profile screen whose three buttons lead elsewhere. init sets the layout and sends every
 * click to onClick; handleMsg and exec do nothing. onClick forwards to FocusList or
 * ProblemsListActivity with the flag true, and to ProblemSend with the flag false.
 */
package com.torrerio.android.cpmp.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.R;

public class MyInfo extends BaseActivity {
	Button btnFocus, btnWeibo;
	ImageButton ibEdit = null;

	@Override
	protected void exec() {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.my_info);
		btnFocus = (Button) findViewById(R.id.btn_focus);
		btnFocus.setOnClickListener(this);
		btnWeibo = (Button) findViewById(R.id.btn_weibo);
		btnWeibo.setOnClickListener(this);
		ibEdit = (ImageButton) findViewById(R.id.ib_edit);
		ibEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_focus:
			SmRedirect.forward(this, FocusList.class, true);
			break;
		case R.id.btn_weibo:
			SmRedirect.forward(this, ProblemsListActivity.class, true);
			break;
		case R.id.ib_edit:
			SmRedirect.forward(MyInfo.this, ProblemSend.class, false);
			break;
		default:
			break;
		}

	}

}
