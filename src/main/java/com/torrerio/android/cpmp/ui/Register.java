/*
 * Registers a new account. init binds the form and routes button clicks to onClick, which checks
 * the fields in turn and stops at the first failure with a dialog. When all checks pass, onClick
 * shows a progress dialog and posts the account on a worker thread. The worker maps the server's
 * reply to an arg1 code and, on success, replaces the stored account in the initUserData
 * preferences before sending the message. handleMsg then closes the progress dialog and shows a
 * toast for the code; on success only, it forwards to MainActivity.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.MD5Util;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.Validates;
import com.torrerio.android.cpmp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * callback(strResponseResult)可能的返回结果及其具体的含义
 *     0 账户注册成功
 *     1 账户已经存在
 *     2 邮箱已经被注册 
 *     3 错误
 */
public class Register extends BaseActivity {
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtVerifyUserPassword;
	private EditText txtUserEmailAddress;
	private Button btnRegisterSubmit;
	private String strUserName;
	private String strPassword;
	private String strUserEmailAddress;
	/**
	 * Preferences holding the signed-in account; cookieApp holds app settings, and only its
	 * startId is touched here.
	 */
	SmSharedPrefer cookie = null;
	SmSharedPrefer cookieApp = null;

	/**
	 * No work here; the screen is set up in init.
	 */
	@Override
	protected void exec() {
	}

	@Override
	protected void handleMsg(Message msg) {
		// Only messages whose what is the submit button id are handled; the worker obtains its
		// message with that id.
		switch (msg.what) {
		case R.id.btnRegisterSubmit:
			Alert.progressClose();
			// arg1 is the server reply shifted up by one so that 0 can mean no reply: reply 0
			// gives 1, 1 gives 2, 2 gives 3, 3 gives 4. A reply outside 0 to 3 leaves the default
			// 0 and so shows the connection failure toast.
			switch (msg.arg1) {
			case 3:
				Toast.makeText(this, "邮箱已注册？", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this, "账户已经存在？", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(this, "注册成功！", Toast.LENGTH_LONG).show();
				SmRedirect.forward(this, MainActivity.class);
				break;
			case 0:
				Toast.makeText(this, "服务器连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(this, "是否开启了大写？发生了错误!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.register);
		App.getInstance().addActivity(this);
		
		cookie = new SmSharedPrefer(this, "initUserData");
		cookieApp = new SmSharedPrefer(this, "appConfig");

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtVerifyUserPassword = (EditText) findViewById(R.id.txtVerifyUserPasswrod);
		txtUserEmailAddress = (EditText) findViewById(R.id.txtUserEmailAddress);
		btnRegisterSubmit = (Button) findViewById(R.id.btnRegisterSubmit);
		// The activity itself is the listener, so clicks land in onClick below.
		btnRegisterSubmit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegisterSubmit:
			String valVerifyPassword;
			// Checks run in this order: account, password, confirmation, email. Each value is
			// trimmed first, so the limits apply to the trimmed text; for example "  abc  " counts
			// as 3 characters and is rejected.
			strUserName = txtUserName.getText().toString().trim();

			if("".equals(strUserName))
			{
				new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("账号禁止为空!").setPositiveButton("确定", null).show();  
			}
			else if(strUserName.length() < 4 || strUserName.length() > 16)
			{
				new AlertDialog.Builder(this).setTitle("信息提示")
						.setMessage("建议账号长度限制在4-16个字符内，且为字母！").setPositiveButton("确定", null).show();
			}
			else
			{
				// The password is read only after the account passes; it must be 6 to 20
				// characters inclusive.
				strPassword = txtPassword.getText().toString().trim();
				
				if("".equals(strPassword))
				{
					new AlertDialog.Builder(this).setTitle("信息提示")
							.setMessage("密码禁止为空！").setPositiveButton("确定", null).show();
				}
				else if(strPassword.length() < 6 || strPassword.length() > 20){
					new AlertDialog.Builder(this).setTitle("信息提示")
							.setMessage("密码长度限制在6-20个字符，且为数字字母混合！").setPositiveButton("确定", null).show();
				}
				else{
					valVerifyPassword = txtVerifyUserPassword.getText().toString()
							.trim();
					
					// The confirmation must match the trimmed password exactly.
					if (strPassword.equals(valVerifyPassword)) 
					{
						strUserEmailAddress = txtUserEmailAddress.getText().toString()
								.trim();
						if("".equals(strUserEmailAddress))
						{
							new AlertDialog.Builder(this).setTitle("信息提示")
									.setMessage("邮箱禁止为空！").setPositiveButton("确定", null).show();
						}
						else if(!Validates.isEmail(strUserEmailAddress))
						{
							new AlertDialog.Builder(this).setTitle("信息提示")
									.setMessage("邮箱格式不正确！").setPositiveButton("确定", null).show();
						}
						else{
							Alert.progresShow(this, "正在提交,请稍候...");
							// The network call runs off the UI thread and reads the strUserName,
							// strPassword and strUserEmailAddress fields set just above.
							new Thread(new Runnable() {

								public void run() {
									final Message msg = mHandelr.obtainMessage(R.id.btnRegisterSubmit);
									String url = getString(R.string.root)+ getString(R.string.register_url).trim();
									// 传递新注册用户的账号、密码摘要、性别与邮箱
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("uname",strUserName));
									// Only the MD5 digest of the password is sent, and the same
									// digest is stored locally on success.
									params.add(new BasicNameValuePair("pswd",MD5Util.toMD5(strPassword)));
									params.add(new BasicNameValuePair("name",strUserName));
									params.add(new BasicNameValuePair("sex","0"));
									params.add(new BasicNameValuePair("email",strUserEmailAddress));

									String strResponseResult = SmRedirect.post(url, params);

									if (strResponseResult == null){
										msg.arg1 = 0;
									} else {
										if ("0".equals(strResponseResult)){
											msg.arg1 = 1;
											// Old account keys are removed first, so values the
											// new account does not set, such as type, qq and
											// startId, do not carry over from a previous user.
											clearAccount();
											cookie.putVal("uname", strUserName);
											cookie.putVal("name", strUserName);
											cookie.putVal("pwd", MD5Util.toMD5(strPassword));
											cookie.putVal("email", strUserEmailAddress);
											// The stored sex is 男, while the request sent 0.
											cookie.putVal("sex", "男");
											cookie.putVal("acciconid", " ");
										} else if ("1".equals(strResponseResult)){
											msg.arg1 = 2;
										} else if ("2".equals(strResponseResult)){
											msg.arg1 = 3;
										} else if ("3".equals(strResponseResult)){
											msg.arg1 = 4;
										}
									}
									// Sent after the preferences are written, so the new account
									// is stored before handleMsg forwards to MainActivity.
									msg.sendToTarget();
								}
							}).start();
						}
					} else {
						new AlertDialog.Builder(this).setTitle("信息提示")
								.setMessage("两次密码不一致！").setPositiveButton("确定", null).show();
					}					
				}
			}
			
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Matches zero or more digits, so the empty string also returns true; "12a" returns false.
	 */
	public static boolean isNumeric(String str) {  
		  Pattern pattern = Pattern.compile("[0-9]*");  
		  return pattern.matcher(str).matches();     
	}  
	
	/**
	 * Accepts 3 to 15 lowercase letters, digits, underscores or hyphens: "abc_1" passes, while
	 * "ab" and "Abc" fail.
	 */
	public static boolean isUserName(String str) {  
		  Pattern pattern = Pattern.compile("^[a-z0-9_-]{3,15}$");  
		  return pattern.matcher(str).matches();     
	} 
	
	//清除已保存的账户数据
	public void clearAccount(){
    	// Removes eight keys from initUserData and the startId key from appConfig.
    	cookie.removeVal("uname");
    	cookie.removeVal("name");
    	cookie.removeVal("pwd");
    	cookie.removeVal("email");
    	cookie.removeVal("sex");
    	cookie.removeVal("acciconid");
    	cookie.removeVal("type");
    	cookie.removeVal("qq");
    	cookieApp.removeVal("startId");
		
	}


}
