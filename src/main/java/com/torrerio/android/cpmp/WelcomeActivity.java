/*
 * Shows the splash screen with a frame animation and adds a launcher shortcut on first run. It
 * records the screen size in the "initUserData" store and sets up the image fetcher and its cache.
 * A background thread waits two seconds and checks external storage; on the first login it also
 * clears the image cache and creates the photo cache folder. It then sends one REDIRECT message,
 * whose arg1 picks the outcome. handleMsg either stops the animation and opens MainActivity (arg1
 * 0) or shows an SD card error dialog that exits the app (arg1 1).
 */
package com.torrerio.android.cpmp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.LoadingView;
import com.torrerio.android.commons.SdcardUtils;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.bitmapfun.util.ImageCache;
import com.torrerio.android.commons.bitmapfun.util.ImageFetcher;
import com.torrerio.android.cpmp.service.ClearCache;
import com.torrerio.android.cpmp.ui.MainActivity;

import java.io.File;

/**
 * 欢迎页面
 * **/
public class WelcomeActivity extends BaseActivity {
	
	/**
	 * Message code for the outcome of the startup thread; arg1 0 means continue, 1 means the
	 * storage error.
	 */
	private final int REDIRECT=18;
	/**1.定义共享变量*/
	SmSharedPrefer cookie=null;
	/**2.图片预加载，并缓存到DDR中*/
	private LoadingView main_imageview;
	private ImageFetcher mImageFetcher;  
    private static final String IMAGE_CACHE_DIR = "thumbs";  
    /**
     * Never assigned in this class, so the ImageFetcher below is built with 0.
     */
    private int mImageSize; 
    /**3.清空缓存，重新创建文件夹*/
    private String cacheFilePath=Environment.getExternalStorageDirectory().getPath()+File.separator+"urban_problems_support"+File.separator+"photo"+File.separator+"photoCache";
	private File cacheFile;
	
	@Override
	public void onClick(View v) {
		
	}
	/**4.初始化参数*/
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.welcome);
		cookie=new SmSharedPrefer(this,"initUserData");
		
		//判断程序是否第一次运行
		SharedPreferences preferences=getSharedPreferences("first", Context.MODE_PRIVATE);
		// The key is spelled "isfrist" in both places; an absent key defaults to true, so a fresh
		// install counts as a first run.
		boolean isFirst=preferences.getBoolean("isfrist", true);
		if(isFirst){
			createDeskShortCut();
		}
		//把状态修改，将first改成非第一次启动
		SharedPreferences.Editor editor=preferences.edit();
		editor.putBoolean("isfrist", false);
		// Written false on every launch, so the shortcut is only requested while the stored value
		// is still absent or true.
		editor.commit();
		
		main_imageview=(LoadingView)findViewById(R.id.main_imageview);
		//播放预加载图片
		initLoadingImages();
		//图片缓存入内存中
        Display display= getWindowManager().getDefaultDisplay();
		DisplayMetrics dm=new DisplayMetrics();
		display.getMetrics(dm);
		//屏幕分辩率
		float density=dm.density;
		int densityDpi=dm.densityDpi;
		//获取屏幕宽高（px）
		int dWidth=display.getWidth();
		// Stored as text, e.g. a width of 1080 is saved as "1080".
		cookie.putVal("dwidth",dWidth+"");
		int dHeight=display.getHeight();
		cookie.putVal("dheight",dHeight+"");
        //初始化参数
        ImageCache.ImageCacheParams cacheParams=new ImageCache.ImageCacheParams(this,IMAGE_CACHE_DIR);
        // Limits the memory cache to a quarter of the memory the cache size is based on.
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher=new ImageFetcher(this, mImageSize);  
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);  
        mImageFetcher.addImageCache(this, cacheParams);  
        //开启服务去掉缓存
        startService(new Intent(this,ClearCache.class));
        // Runs off the UI thread so the two-second wait does not block the screen. The message is
        // taken once at the start and each branch sends it exactly once.
        new Thread(){
        	public void run(){
        		final Message msg=mHandelr.obtainMessage(REDIRECT);
        		//延时处理效果
        		main_imageview.startAnim();
        		try {
					// Fixed splash delay; an interrupt is only printed, and the checks still run.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
        		// When storage is not mounted, a log line is written and REDIRECT with arg1 1 shows
        		// the SD card error dialog.
        		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        			System.out.println("SD card is not avaiable/writeable right now.");  
        			Log.v("TestFile", "SD card is not avaiable/writeable right now.");
        			msg.arg1=1;
        			msg.sendToTarget();
				}else {
					System.out.println("SD card is no");
					
					// Defaults to true, so when "firstLogin" was never stored the cache is cleared
					// and the folder set up; this class only reads the key.
					if(cookie.getBool("firstLogin", true)){
						mImageFetcher.clearCache();
						if(SdcardUtils.ExistSDCard()){
							File cacheFile=new File(FileUtils.APP_ROOT+File.separator+"photo"+File.separator+"cache");
							if(!cacheFile.exists()){
								// mkdir makes only the last path segment; its result is not
								// checked, and arg1 0 is sent either way.
								cacheFile.mkdir();
							}
							msg.arg1=0;
							msg.sendToTarget();
						}else {
							msg.arg1=1;
							msg.sendToTarget();
						}
					}else {
						// A later login skips the cache work and goes straight on to the main
						// screen.
						msg.arg1=0;
						msg.sendToTarget();
					}
				}
        	}
        }.start();
		
	}

	@Override
	protected void exec() {
		
	}

	@Override
	protected void handleMsg(Message msg) {
		// Only REDIRECT is handled; other message codes are ignored.
		switch (msg.what) {
		case REDIRECT:
			switch (msg.arg1) {
			case 0:
				//停止播放动画并且跳转画面
				main_imageview.stopAnim();
				SmRedirect.forward(this, MainActivity.class,true);
				break;
			case 1:
				new AlertDialog.Builder(this)
				.setTitle("出错啦")
				.setMessage("SD卡不存在，本程序需要SD卡支持!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the dialog is the only way forward from it, and it leaves the
						// app through App.exit.
						App.exit(WelcomeActivity.this);
					}
				}).show();
				break;
			}
			break;
		}
	}

	
	/**
	 * Broadcasts the launcher's install-shortcut action with the app name and icon. "duplicate"
	 * false asks the launcher not to add a second copy. The shortcut's own intent uses MAIN with
	 * the LAUNCHER category, so tapping it opens this screen the same way the app icon does.
	 */
	public void createDeskShortCut(){
		//创建快捷方式的intent
		Intent shortcutIntent=new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		//是否允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		//指定快捷方式的标题
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));
		//设置快捷方式的图标
		Parcelable icon=Intent.ShortcutIconResource.fromContext(this.getApplicationContext(), R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		//设置快捷方式对应的Intent，下面的意味着点击快捷方式相当于点击应用的启动图标
		Intent intent=new Intent(getApplicationContext(), WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		//发送广播 	
		sendBroadcast(shortcutIntent);
		
	}
	
	/**
	 * 初始化预加载图片
	 * */
	private void initLoadingImages(){
		// Six frames, passed to the LoadingView in this order.
		int[] imageIds=new int[]{
			R.drawable.loader_frame_1,
			R.drawable.loader_frame_2,
			R.drawable.loader_frame_3,
			R.drawable.loader_frame_4,
			R.drawable.loader_frame_5,
			R.drawable.loader_frame_6,	
		};
		main_imageview.setImageIds(imageIds);
	}
}
