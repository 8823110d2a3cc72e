/*
 * Shows the comment screen and opens ProblemSend through SmRedirect when the edit button is
 * tapped. The activity itself is the button's click listener and dispatches by view id.
 */
package com.torrerio.android.cpmp.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.R;

public class Comment extends BaseActivity {
	Button btnEditComment = null;



	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.comment);
		btnEditComment = (Button) findViewById(R.id.btn_edit_comment);
		btnEditComment.setOnClickListener(this);

	}

	@Override
	protected void exec() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_comment:
			SmRedirect.forward(this, ProblemSend.class);
			break;
		// Any other view id routed here is ignored.
		default:
			break;
		}

	}

	@Override
	protected void handleMsg(Message msg) {

	}
}
