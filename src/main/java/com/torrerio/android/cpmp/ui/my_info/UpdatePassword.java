/*
 * Lets the user change their password. Focus listeners set up in exec check each field as the user
 * leaves it. On a click, onClick reads the fields again, checks that none is empty and that both
 * new entries match, then posts the user name, the MD5 of the old password and the MD5 of the new
 * password on a worker thread. The server's reply becomes an arg1 code that handleMsg turns into a
 * toast; on success it stores the new hash under "pwd" and closes the screen.
 */
package com.torrerio.android.cpmp.ui.my_info;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdatePassword extends BaseActivity {
	private EditText etOldPassword, txtNewPassword, txtVerifyNewPasswrod;
	private Button btnUpdatePassword;
	SmSharedPrefer cookie = null;

	/**
	 * strCurrentPassword holds the MD5 of the typed old password, not the plain text;
	 * strNewPassword is plain trimmed text and is hashed both when it is sent and when it is
	 * stored.
	 */
	private String strCurrentPassword = "",// 影子密码
	strNewPassword = "",// 新密码
	strVerifyNewPassword = "";// 验证密码

	/**
	 * Set by the match check in onClick and by the listener on the verify field.
	 */
	private boolean isPassword = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_password:
			strVerifyNewPassword = txtVerifyNewPasswrod.getText().toString()
					.trim();
			strCurrentPassword = MD5Util.toMD5(etOldPassword.getText().toString().trim());
			strNewPassword = txtNewPassword.getText().toString().trim();
			// 判断信息是否为空
			if ("".equals(strCurrentPassword) || "".equals(strNewPassword)
					|| "".equals(strVerifyNewPassword)) {
				Toast.makeText(UpdatePassword.this, "输入内容不允许为空？",
						Toast.LENGTH_SHORT).show();
			} else {
				// The verify text is compared with the new-password field as it is now, not with
				// the strNewPassword value cached by the focus listener.
				if (!strVerifyNewPassword.equals(txtNewPassword.getText()
						.toString().trim())) {
					isPassword = false;
					new AlertDialog.Builder(UpdatePassword.this)
							.setTitle("信息提示")
							.setMessage("再次输入密码不一致！")
							.setPositiveButton("确定", null)
							.show();
				} else {
					isPassword = true;
				}

				// A request is sent only when both new entries match.
				if (isPassword) {
					// 显示等待
					
					Alert.progresShow(UpdatePassword.this,"正在提交，请稍候……");

					// 线程处理提交
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = mHandelr
									.obtainMessage(R.id.btn_update_password);

							String urlEditPwd = getString(R.string.root)
									+ getString(R.string.editaccpwdurl)
											.trim();

							List<NameValuePair> paramsEditPwd = new ArrayList<NameValuePair>();
							paramsEditPwd.add(new BasicNameValuePair("uname",
									cookie.getVal("uname")));
							paramsEditPwd.add(new BasicNameValuePair("oldpswd",
									strCurrentPassword));
							paramsEditPwd.add(new BasicNameValuePair("newpswd",
									MD5Util.toMD5(strNewPassword)));

							String strResponseResult = SmRedirect.post(
									urlEditPwd, paramsEditPwd);

							// Null or unknown replies become -1, and "0", "1" and "2" keep their
							// values; for example a reply of " 1\n" trims to "1" and gives arg1 1,
							// which is shown as a wrong original password.
							if (strResponseResult == null) {
								msg.arg1 = -1;
							} else {
								strResponseResult = strResponseResult.trim();
								if ("0".equals(strResponseResult)) {
									msg.arg1 = 0;
								} else if ("1".equals(strResponseResult)) {
									msg.arg1 = 1;
								} else if ("2".equals(strResponseResult)) {
									msg.arg1 = 2;
								} else {
									msg.arg1 = -1;
								}
							}
							msg.sendToTarget();
						}
					}).start();
				}
			}
			break;
		}
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.update_password);
		App.getInstance().addActivity(this);
		// 获得cookie值
		cookie = new SmSharedPrefer(UpdatePassword.this, "initUserData");
		
		etOldPassword = (EditText) findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
		txtVerifyNewPasswrod = (EditText) findViewById(R.id.txtVerifyNewPasswrod);
		btnUpdatePassword = (Button) findViewById(R.id.btn_update_password);
		btnUpdatePassword.setOnClickListener(this);
	}
	@Override
	protected void exec() {
		etOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus listeners fire on both gaining and losing focus; this check limits the
				// work to the moment the field is left.
				if (!etOldPassword.hasFocus()) {
					strCurrentPassword = MD5Util
							.toMD5(etOldPassword.getText().toString().trim());
					// The hash of the typed old password is compared with the hash stored under
					// "pwd"; if they differ, an alert is shown and the field is cleared.
					if (strCurrentPassword != null
							&& !"".equals(strCurrentPassword)
							&& !strCurrentPassword.equals(cookie.getVal("pwd") )) {
						new AlertDialog.Builder(UpdatePassword.this)
								.setTitle("信息提示")
								.setMessage("密码长度在8-20,数字字母混合！")
								.setPositiveButton("确定", null)
								.show();
						cusToast("密码输入错误");
						etOldPassword.setText("");
					}
				}
			}
		});

		txtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!txtNewPassword.hasFocus()) {
					strNewPassword = txtNewPassword.getText().toString()
							.trim();
					// The length check is inclusive: 7 characters trigger the length alert, while
					// 8 to 20 characters go on to Validates.isPassword.
					if (!(strNewPassword.length() >= 8 && strNewPassword
							.length() <= 20)) {
						new AlertDialog.Builder(
								UpdatePassword.this)
								.setTitle("信息提示")
								.setMessage("密码长度在8-20！")
								.setPositiveButton("确定", null)
								.show();
					} else {
						if (!Validates.isPassword(strNewPassword)) {
							new AlertDialog.Builder(
									UpdatePassword.this)
									.setTitle("信息提示")
									.setMessage("密码长度在8-20,数字字母混合！")
									.setPositiveButton("确定", null)
									.show();
						}
					}
				}

			}
		});

		txtVerifyNewPasswrod.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!txtVerifyNewPasswrod.hasFocus()) {
					String valText = txtVerifyNewPasswrod.getText().toString()
							.trim();
					// Any mismatch shows an alert and a match sets isPassword, though onClick
					// checks the match again before sending.
					if (!valText.equals(txtNewPassword.getText().toString()
							.trim())) {
						new AlertDialog.Builder(UpdatePassword.this)
								.setTitle("信息提示")
								.setMessage("再次输入密码不一致！")
								.setPositiveButton("确定", null)
								.show();
					} else {
						isPassword = true;

					}
				}
			}
		});
	}
	
	@Override
	protected void handleMsg(Message msg) {
		// Replies that arrive while paused are ignored, including the success path that stores
		// "pwd".
		if (isPause) {
			return;
		}
		switch (msg.what) {
		case R.id.btn_update_password:
			
			// The progress dialog opened in onClick is closed before any result is shown.
			Alert.progressClose();
			
			switch (msg.arg1) {
			case -1:
				Toast.makeText(UpdatePassword.this, "服务器连接失败，请稍后重试！",
						Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(UpdatePassword.this, "修改成功！",
						Toast.LENGTH_LONG).show();
				// The new hash is saved so that a later old-password check in the focus listener
				// compares against the new password.
				cookie.putVal("pwd", MD5Util.toMD5(strNewPassword));
				finish();
				break;
			case 1:
				Toast.makeText(UpdatePassword.this, "原始密码错误",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(UpdatePassword.this, "新密码与原始密码一样，无法修改！",
						Toast.LENGTH_LONG).show();
				break;
			}

			break;
		}
	}
	
	private void cusToast(String message) {
	}
}
