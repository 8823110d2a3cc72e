/*
 * Splash screen that stores the display width and height in the "initUserData" preferences and
 * starts a six-frame loading animation. A background thread then waits about two seconds and posts
 * a REDIRECT message. On a first login that message also depends on whether the SD card exists,
 * and the photo cache directory is created when it does. handleMsg reads arg1 from that message: 0
 * forwards to ProblemsListActivity, and 1 shows a dialog whose only button exits the app.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.LoadingView;
import com.torrerio.android.commons.SdcardUtils;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;

import java.io.File;

public class Welcome extends BaseActivity {
	private LoadingView main_imageview;
	/**
	 * Message `what` code; handleMsg reacts only to messages carrying this value.
	 */
	private final int REDIRECT = 18;
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Preferences wrapper for "initUserData", used both in init and by the background thread.
	 */
	SmSharedPrefer cookie = null;	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.welcome);
		
		cookie = new SmSharedPrefer(this, "initUserData");
		
		main_imageview = (LoadingView) findViewById(R.id.main_imageview);
		// The frame ids must be set here, before the thread calls startAnim.
		initLoadingImages();
		//获取主机设备窗口大小
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		int dwidth = display.getWidth();
		// Values are stored as strings by concatenation; for example, a width of 720 is stored as
		// "720".
		cookie.putVal("dwidth", dwidth + "");
		int dheight = display.getHeight();
		cookie.putVal("dheight", dheight + "");
		// The wait runs off the UI thread so the splash stays responsive; the result returns
		// through mHandelr to handleMsg.
		new Thread(){
			public void run() {
				Message msg = mHandelr.obtainMessage(REDIRECT);
				main_imageview.startAnim();
				try {
					// Keeps the splash visible for at least about two seconds; if interrupted, it
					// logs and continues at once.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// getBool defaults to true, so a missing "firstLogin" value takes the first-login
				// branch.
				if(cookie.getBool("firstLogin",true)){//第一次登陆时，创建缓存目录
					if(SdcardUtils.ExistSDCard()){
						File file = new File(FileUtils.APP_ROOT + File.separator + "photo" + File.separator + "cache");
						if(!file.exists()) file.mkdir();
						// arg1 0 means continue to the problem list; arg1 1 means the SD card is
						// missing.
						msg.arg1=0;
						msg.sendToTarget();
					}else{
						msg.arg1=1;
						msg.sendToTarget();
					}
				}else{//非首次登陆
					// Later logins skip the SD card check and always continue.
					msg.arg1=0;
					msg.sendToTarget();
				}
			}
		}.start();
	}
	
	@Override
	protected void exec() {

	}
	
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case REDIRECT:
			switch(msg.arg1){
			case 0:
				SmRedirect.forward(this, ProblemsListActivity.class, true);
				break;
			case 1:
				// The dialog cannot be dismissed into the app: its only button calls App.exit.
				new AlertDialog.Builder(this).setTitle("出错啦").setMessage("SD卡不存在，本程序需要SD卡支持!")
				.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						App.exit(Welcome.this);
					}
				}).show();
				break;
			}
			break;
		}
	}
	
	private void initLoadingImages() {
		// The six frames are played in this order by the LoadingView.
		int[] imageIds = { R.drawable.loader_frame_1, R.drawable.loader_frame_2,
				R.drawable.loader_frame_3, R.drawable.loader_frame_4, R.drawable.loader_frame_5,
				R.drawable.loader_frame_6 };
		main_imageview.setImageIds(imageIds);
	}
}
