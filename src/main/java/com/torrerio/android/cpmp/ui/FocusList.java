/*
 * Shows the follow list layout. Its one action, redirect_user_info, opens MyInfo, and its public
 * void(View) signature lets a layout onClick attribute call it.
 */
package com.torrerio.android.cpmp.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.R;

/**
 * 关注列表主页
 */
public class FocusList extends BaseActivity{

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.focus_list);
	}

	@Override
	protected void exec() {
	}
	@Override
	protected void handleMsg(Message msg) {

	}

	
	public void redirect_user_info(View view){
		SmRedirect.forward(this, MyInfo.class);
	}

	@Override
	public void onClick(View v) {
		
	}
}
