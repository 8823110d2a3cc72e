/*
 * Shows a neighbour screen whose radio buttons and buttons all send their clicks to onClick, which
 * forwards to another activity through SmRedirect. init sets the layout and registers the
 * listeners; handleMsg and exec do nothing. Unlike in MyComment, the rdo_my button here opens
 * MyEventActivity, and the edit button is registered.
 */
package com.torrerio.android.cpmp.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.R;

public class Neighbour extends BaseActivity {
	private RadioButton rdoSquare = null, rdoMyEvent, rdoMyHome, rdoRoot;
	private Button btnHomeInfo, btnMyNeighbour;
	private ImageButton ibEdit = null;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.my_neighbour);
		rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
		rdoSquare.setOnClickListener(this);
		rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
		rdoMyEvent.setOnClickListener(this);
		rdoMyHome = (RadioButton) findViewById(R.id.rdo_my_home);
		rdoMyHome.setOnClickListener(this);
		btnHomeInfo = (Button) findViewById(R.id.btn_home_info);
		btnHomeInfo.setOnClickListener(this);
		btnMyNeighbour = (Button) findViewById(R.id.btn_my_neighbour);
		btnMyNeighbour.setOnClickListener(this);
		rdoRoot = (RadioButton) findViewById(R.id.rdo_root);
		rdoRoot.setOnClickListener(this);
		ibEdit = (ImageButton) findViewById(R.id.ib_edit);
		ibEdit.setOnClickListener(this);
	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	protected void exec() {

	}

	@Override
	public void onClick(View v) {
		// btnMyNeighbour has no case of its own, so its clicks fall to default and do nothing.
		switch (v.getId()) {
		case R.id.rdo_root:
			SmRedirect.forward(Neighbour.this, ProblemsListActivity.class, true);
			break;
		case R.id.rdo_my_home:
			SmRedirect.forward(Neighbour.this, MyUpList.class);
			break;
		case R.id.rdo_my:
			SmRedirect.forward(Neighbour.this, MyEventActivity.class);
			break;
		case R.id.rdo_square:
			SmRedirect.forward(Neighbour.this, Main.class);
			break;
		case R.id.ib_edit:
			SmRedirect.forward(Neighbour.this, ProblemSend.class);
			break;
		case R.id.btn_home_info:
			// Home info opens MyUpList with the flag true, while rdo_my_home opens the same
			// activity through the two-argument form.
			SmRedirect.forward(Neighbour.this, MyUpList.class, true);
			break;
		default:
			break;
		}
	}
}
