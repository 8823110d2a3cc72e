/*
 * Password recovery screen that checks the typed e-mail address. An invalid address shows an alert
 * and leaves the user on the screen. A valid one only logs the attempt and shows a "server
 * temporarily unavailable" toast before forwarding to LoginActivity, so no recovery request is
 * ever sent.
 */
package com.torrerio.android.cpmp.ui.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.Validates;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.LoginActivity;

public class GetPassword extends BaseActivity {
	 
	private Button btnGetPassword;
	private EditText txtUserEmailAddress;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_get_password :
			// Trimming stops leading or trailing spaces from failing the e-mail check.
			String valText = txtUserEmailAddress.getText().toString().trim();
			if(Validates.isEmail(valText) == false){
				//邮箱格式不正确
				new AlertDialog.Builder(this).setTitle("信息提示").setMessage("邮箱格式不正确！").setPositiveButton("确定", null).show();
				// Returning here keeps the user on this screen to correct the address.
				return;
			}
			Log.i("GetPassword", "lost password .");
			// Every valid address ends the same way: a "server unavailable" toast, then a forward
			// to the login screen.
			Toast.makeText(this, "非常抱歉，服务器暂时不可用，请稍后重试！", Toast.LENGTH_SHORT).show();
			SmRedirect.forward(this, LoginActivity.class, true);
			break;
		}
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.get_password);
		// Registers this activity with the App singleton alongside the other screens.
		App.getInstance().addActivity(this);
		btnGetPassword = (Button)findViewById(R.id.btn_get_password);
		btnGetPassword.setOnClickListener(this);
		
		txtUserEmailAddress = (EditText)findViewById(R.id.txtUserEmailAddress);		
	}

	@Override
	protected void exec() {

	}
	@Override
	protected void handleMsg(Message msg) {
	}

	
}
