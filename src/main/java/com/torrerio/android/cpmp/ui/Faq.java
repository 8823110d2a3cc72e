/*
 * Collects feedback text and a star rating and returns them to the caller as an activity result.
 * The rating listener keeps level current as the user moves the bar, and exec sets the header from
 * an optional title extra. onClick either finishes at once on back, or checks the input and
 * returns it on submit.
 */
package com.torrerio.android.cpmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.cpmp.R;

/**
 * 问题反馈：可以选择评星级，可以输入文本内容
 * 
 */
public class Faq extends BaseActivity {
	private Button imvBack;
	private Button btnSubmit = null;
	EditText txtTag = null;
	private TextView title;
	private RatingBar rbLevel;
	/**
	 * Stays "0" if the rating is never changed; otherwise it holds the rating's text.
	 */
	private String level="0";

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.faq);
		imvBack = (Button) findViewById(R.id.imv_back);
		imvBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.task_title);
		txtTag = (EditText) findViewById(R.id.edit_val);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		rbLevel = (RatingBar) findViewById(R.id.rb_level);
		rbLevel
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						// Float-to-string keeps the decimal, so 3 stars gives "3.0" and 3.5 gives
						// "3.5".
						level = rating + "";

					}

				});
	}

	@Override
	protected void exec() {
		// Both checks cover a launch with no extras or no title, which leaves the layout's own
		// header text.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("title") != null) {
				title.setText(getIntent().getExtras().getString("title"));
			}
		}
	}



	/**
	 * 1:设置返回值 2:关闭当前页面
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_back:
			// Back closes without setResult, so the caller receives no result data.
			finish();
			break;
		case R.id.btn_submit:
			Intent data = new Intent();
			String result_text_value = txtTag.getText().toString().trim();
			// Whitespace-only input also trims to empty. The break leaves the switch before
			// setResult, so the screen stays open.
			if (result_text_value.equals("")) {
				Toast.makeText(this, "您没有输入任何内容？", Toast.LENGTH_SHORT).show();
				break;
			}

			data.putExtra("result_text_value", result_text_value);
			data.putExtra("level", level);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void handleMsg(Message msg) {

	}
}
