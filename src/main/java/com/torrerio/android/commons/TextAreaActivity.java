/*
 * Shows an edit box inside a MyRelativeLayout, prefilled from the "text_value" extra with the
 * cursor at the end of the text. exec relies on the views, timer and imm that init creates, so it
 * must run after init. exec brings up the soft keyboard after a short delay and marks the layout
 * as changed on each edit. The button and the first Back press both go through keyBack, which sets
 * isBtn, tells the layout to hide and toggles the keyboard. back() hands the trimmed text to the
 * caller as "result_text_value" with RESULT_OK.
 */
package com.torrerio.android.commons;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torrerio.android.cpmp.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 创建一个ScrollView和输入txt的组件
 * 该类功能是点击按钮后，强制隐藏输入框
 * */
public class TextAreaActivity extends BaseActivity {
	/**1.定义变量*/
	private MyRelativeLayout myRelative;
	private LayoutInflater inflater;
	private View linear;
	private EditText et;
	private Button btn;
	private Timer timer;
	private InputMethodManager imm;
	private String content;
	private String text;
	/**
	 * Starts false; only keyBack changes it, to true, and nothing here resets it.
	 */
	private boolean isBtn=false;
	public boolean isBtn() {
		return isBtn;
	}
	
	@Override
	protected void exec() {
		// Runs once, 200 ms later, on the Timer's own thread. imm is assigned in init already, so
		// keyBack has it before this runs.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// Replaces the manager taken in init with one fetched from the edit box's context.
				imm = (InputMethodManager) et.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY); // 切换输入法显示状态
				imm.showSoftInput(myRelative, InputMethodManager.SHOW_IMPLICIT); // 显示输入法
			}			
		}, 200);
		
		btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				keyBack();
			}
			
		});
		
		et.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only sets the flag to true; nothing here clears it.
				myRelative.setTextChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
			}
			
		});
	}
	
	/**
	 * Shared by the button and the Back key, so both paths hide the same way.
	 */
	private void keyBack(){
		isBtn=true;
		myRelative.setHide(true);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		//如果在没点击按钮之前点击手机上的返回按钮
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			keyBack();
			result=false;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	public void back(){
		//先取出et中的值
		content=et.getText().toString().trim();
		//用一个意图，存起来，像上级命令传递
		Intent data = new Intent();
		data.putExtra("result_text_value",content);
		// The result is set before onBackPressed so that it is in place when the activity
		// finishes.
		this.setResult(RESULT_OK, data);
		this.onBackPressed();
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// Must come before setContentView below, or the no-title feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myRelative=new MyRelativeLayout(this);
		MyRelativeLayout.LayoutParams param=new MyRelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		inflater=getLayoutInflater();
		linear=inflater.inflate(R.layout.text_area,null);
		myRelative.addView(linear,param);
		//获取组件
		et=(EditText)linear.findViewById(R.id.edit_val);
		btn=(Button)linear.findViewById(R.id.btn);
		setContentView(myRelative);
		timer=new Timer();
		imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		text=this.getIntent().getStringExtra("text_value");
		if(text!=null){
			et.setText(text);
			// Puts the cursor after the last character, e.g. "abc" gives position 3.
			et.setSelection(text.length());
		}
	}

	@Override
	public void onClick(View v) {

	}



	@Override
	protected void handleMsg(Message msg) {

	}
}
