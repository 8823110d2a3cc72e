/*
 * Shows a screen of radio buttons and buttons that all send their clicks to one onClick, which
 * moves to another activity through SmRedirect. init only sets the layout and registers listeners;
 * handleMsg and exec do nothing. "My event" and "tag me" both open MyEventActivity and differ only
 * in the boolean "is" put in the bundle.
 */
package com.torrerio.android.cpmp.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.R;

public class MyComment extends BaseActivity {
	private RadioButton rdoSquare = null, rdoMyEvent, rdoMyHome, rdoRoot;
	private Button btnMyComment, btnTagMe, btnMyEvent;

	@Override
	protected void init(Bundle savedInstanceState) {
		System.out.println("a");
		setContentView(R.layout.my_comment);
		rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
		rdoSquare.setOnClickListener(this);
		rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
		rdoMyEvent.setOnClickListener(this);
		rdoMyHome = (RadioButton) findViewById(R.id.rdo_my_home);
		rdoMyHome.setOnClickListener(this);
		rdoRoot = (RadioButton) findViewById(R.id.rdo_root);
		rdoRoot.setOnClickListener(this);
		btnMyComment = (Button) findViewById(R.id.btn_my_comment);
		btnMyComment.setOnClickListener(this);
		btnTagMe = (Button) findViewById(R.id.btn_tag_me);
		btnTagMe.setOnClickListener(this);
		btnMyEvent = (Button) findViewById(R.id.btn_my_event);
		btnMyEvent.setOnClickListener(this);
	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	protected void exec() {

	}

	@Override
	public void onClick(View v) {
		Bundle params;
		switch (v.getId()) {
		// The root button forwards to ProblemsListActivity with the flag true; the other radio
		// buttons use the two-argument form.
		case R.id.rdo_root:
			SmRedirect.forward(MyComment.this, ProblemsListActivity.class,
					true);
			break;
		case R.id.rdo_my_home:
			SmRedirect.forward(MyComment.this, MyUpList.class);
			break;
		case R.id.rdo_my:
			// This button opens MyComment again.
			SmRedirect.forward(MyComment.this, MyComment.class);
			break;
		case R.id.rdo_square:
			SmRedirect.forward(MyComment.this, Main.class);
			break;
		case R.id.ib_edit:
			SmRedirect.forward(MyComment.this, ProblemSend.class);
			break;
		case R.id.btn_my_event:
			// "is" true is sent for the "my event" button and false for the "tag me" button.
			params = new Bundle();
			params.putBoolean("is", true);
			SmRedirect.forward(this, MyEventActivity.class, params, true);
			break;
		case R.id.btn_tag_me:
			params = new Bundle();
			params.putBoolean("is", false);
			SmRedirect.forward(this, MyEventActivity.class, params, true);
			break;
		default:
			break;
		}
	}
}
