/*
 * Shows a static about screen from the about_us layout. Its only behavior is a back button, and
 * the other BaseActivity hooks are left empty.
 */
package com.torrerio.android.cpmp.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.cpmp.R;

public class AboutUs extends BaseActivity {
	private Button btnBack;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.about_us);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the button down the same path as the device back key.
				onBackPressed();
			}
		});
	}

	@Override
	protected void exec() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

}
