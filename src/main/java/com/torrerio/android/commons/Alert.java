/*
 * Wraps three kinds of on-screen messages: a full-screen progress popup kept in static fields, a
 * confirm panel built per instance from an inflated layout in a PopupWindow, and platform
 * AlertDialog and Toast helpers. The progress path is static: progresShow inflates the layout,
 * shows it and sets isProgressShow, and progressClose dismisses it, re-enables the sender view and
 * clears the flag, so each show should be paired with a close. Instance methods such as show,
 * confirm and closeConfirm use the popup and dialogView set up by the Activity constructors. Each
 * static dialog helper replaces alertDialog with a fresh builder.
 */
package com.torrerio.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.cpmp.R;

public class Alert extends Activity implements View.OnClickListener{
	
	private static final Alert alert = new Alert();
	/**
	 * Holds the builder from the latest static confirm or show call; each call overwrites it.
	 */
	static AlertDialog.Builder alertDialog = null;
	/**
	 * Set by progresShow and cleared by progressClose; BaseActivity.onBackPressed reads it through
	 * isProgressShow and ignores Back while it is true.
	 */
	private static boolean isProgressShow = false;
	static View progressView = null;
	static PopupWindow progressPopup = null;
	/**
	 * The view that started the progress popup; it stays disabled while the popup shows so it
	 * can't be pressed again, and progressClose re-enables it.
	 */
	static View mSender = null;
	PopupWindow popup = null;
	LayoutInflater inFlater = null;
	Button btnClose = null;
	TextView lblTitle = null;
	RadioButton rdoYes = null;
	RadioButton rdoNo = null;
	ImageView imageLine3 = null;
	View dialogView = null;
	int m_width = LayoutParams.WRAP_CONTENT;
	int m_height = LayoutParams.WRAP_CONTENT;
	/**
	 * Set when this instance's popup is shown; closeConfirm dismisses only when it is true.
	 */
	boolean m_isShow = false;
	
	public Alert() {
		
	}
	
	public Alert(Activity activity) {
		// Uses the width stored under "width" in App's value map and a fixed height of 270;
		// App.getInt gives -1 when no width was set, which as a layout width equals MATCH_PARENT.
		instance(activity, App.getInt("width"), 270, null);
	}
	
    /**
     * Inflates the given layout as a focusable popup but looks up no title or radio views, so the
     * confirm overloads, which need those views, only work on instances built through instance.
     */
    public Alert(Activity activity, int width, int height, int resId) {
		inFlater = activity.getLayoutInflater();
		dialogView = inFlater.inflate(resId ,null, true);
		popup = new PopupWindow(dialogView, width, height);
		popup.setFocusable(true);
	}

    public View getDialogView(){
    	return dialogView;
    }
	public Alert(Activity activity, int width, int height, Drawable dra) {
		instance(activity, width, height, dra);
	}
	
	public Alert(String msg, String title) {
		
	}
	
	public static boolean isProgressShow(){
		return isProgressShow;
	}
	/**
	 * Covers the screen with a fill-parent popup showing msg. A second call before progressClose
	 * replaces progressPopup, so progressClose then dismisses only the newest popup.
	 */
	public static void progresShow(Activity activity, String msg) {
		progressView = activity.getLayoutInflater().inflate(R.layout.progress_layout,null, false);
		TextView txtMsg = (TextView)progressView.findViewById(R.id.txt_msg_progress);
		txtMsg.setText(msg);
		txtMsg.requestFocus();
		txtMsg.setFocusable(true);
		progressPopup = new PopupWindow(progressView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		progressPopup.setAnimationStyle(R.anim.fade);
		progressPopup.showAtLocation(progressView, Gravity.CENTER, 0, 0);
        isProgressShow = true;		
	}
	
	public static void progresShow(String msg, View sender) {
		// The sender's Context must be an Activity, or the cast throws ClassCastException.
		progresShow((Activity)sender.getContext(), msg);
		mSender = sender;
		mSender.setEnabled(false);
	}	
	
    /**
     * Each step checks for null, so with no popup or sender up this only clears the flag.
     */
    public static void progressClose(){
    	if(progressPopup != null){
    		progressPopup.dismiss();
    		progressPopup = null;
    	}
    	if(mSender != null){
    		mSender.setEnabled(true);
    		mSender = null;
    	}
    	isProgressShow = false;
    }
	public void show(){
		popup.showAtLocation(dialogView, Gravity.CENTER, 0, 0);	
		m_isShow = true;
	} 
	
	public void close(){
		closeConfirm();
	}
	/**
	 * Shared setup for the Activity and Drawable constructors: inflates confirm_dialog into a
	 * popup of the given size, caches the title, radio, separator and close views, and sends close
	 * clicks to onClick, which dismisses the popup.
	 */
	private void instance(Activity activity, int width, int height, Drawable dra) {
		inFlater = activity.getLayoutInflater();
		dialogView = inFlater.inflate(R.drawable.confirm_dialog ,null, false);
		popup = new PopupWindow(dialogView, width, height);
		lblTitle = (TextView)dialogView.findViewById(R.id.dialog_title);
		rdoYes = (RadioButton)dialogView.findViewById(R.id.rdo_yes);
		rdoNo = (RadioButton)dialogView.findViewById(R.id.rdo_no);
		imageLine3 = (ImageView)dialogView.findViewById(R.id.img_separate3);
		btnClose = (Button)dialogView.findViewById(R.id.img_btn_close_dialog);
		btnClose.setOnClickListener(this);
	} 
	
	/**
	 * Both buttons report to the same listener, which tells them apart by its which argument:
	 * BUTTON_POSITIVE for OK, BUTTON_NEUTRAL for CANCEL.
	 */
	public static void confirm(Context context, String msg, String title, DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(context);
		
		alertDialog
		  .setTitle(title)
		   .setIcon(R.drawable.icon )
		   .setMessage(msg)
		   .setPositiveButton(OK, click)//设置确定按钮，OnClickListener是点击后产生的动作
		   .setNeutralButton(CANCEL, click)//设置取消按钮，OnClickListener是点击后产生的动作
		   .show();//创建并显示对话框
		
	}
	
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(context);
		
		alertDialog
		   .setMessage(msg)
		   .setPositiveButton(OK, click)//设置确定按钮，OnClickListener是点击后产生的动作
		   .setNeutralButton(CANCEL, click)//设置取消按钮，OnClickListener是点击后产生的动作
		   .show();//创建并显示对话框
	}
	
	/**
	 * no must be non-null. An empty string hides rdoNo, and neither confirm overload makes it
	 * visible again.
	 */
	public void confirm(String title, String yes, String no,int styleRes){
		lblTitle.setText(title);
		rdoYes.setText(yes);
		if(no.equals("")){
			rdoNo.setVisibility(View.GONE);
		}else{
			rdoNo.setText(no);
		}
		popup.setAnimationStyle(styleRes);
		popup.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
		m_isShow = true;
	}
	
	public void confirm(String title, String yes, String no){
		lblTitle.setText(title);
		rdoYes.setText(yes);
		rdoNo.setText(no);
		// Clears the No choice left from an earlier use of the panel; Yes keeps whatever state it
		// had.
		rdoNo.setChecked(false);
		popup.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
		m_isShow = true;
	}
	
	public void closeConfirm(){
		// A popup that was never shown is not dismissed.
		if(popup != null && m_isShow)
		{
			popup.dismiss();
		}
	}
	
	public static final String OK = "确定";
	public static final String CANCEL = "取消";
	
	DialogInterface.OnClickListener alertHander=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * Reached from the close button wired up in instance.
	 */
	@Override
	public void onClick(View v) {
			closeConfirm();
	}	
	
	/*
	 * 显示 有</br>
	 * --确定按钮 </br>
	 * --标题</br>
	 * 对话框
	 */
	public static void show(Context c, String msg, String title,DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(c);
		alertDialog
		   .setTitle(title)
		   .setIcon(R.drawable.icon )
		   .setMessage(msg)
		   .setPositiveButton(OK, click)//设置确定按钮，OnClickListener是点击后产生的动作
		   .show();//创建并显示对话框

	}
	/*
	 * 显示 有</br>
	 * --确定按钮</br>
	 * 对话框
	 */
	public  static void show(Context c, String msg, DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(c);	   
		alertDialog
		   .setMessage(msg)
		   .setPositiveButton(OK, click)
		   .show();//创建并显示对话框
	}
	/*
	 * 显示 有</br>
	 * --标题 </br>
	 * 对话框
	 */
	public  static void show(Context c, String msg,String title){
		// No buttons are set, so this dialog closes only by being cancelled, for example with
		// Back.
		alertDialog = new AlertDialog.Builder(c);	  
		alertDialog
		   .setMessage(msg)
		   .setTitle(title)
		   .setIcon(R.drawable.icon)
		   .show();//创建并显示对话框
	}
	/*
	 * 显示 有</br>
	 * 显示</br>
	 * 内容对话框
	 */
	public  static void show(Context c, String msg){
		alertDialog = new AlertDialog.Builder(c);	   
		alertDialog
		   .setMessage(msg)
		   .show();//创建并显示对话框
	}
	/*
	 * 默认 toast时长为 Toast.LENGTH_SHORT
	 */
	public static void popup(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 
	 * @param state
	 * Toast.LENGTH_SHORT <br/>
	 * Toast.LENGTH_LONG<br/>
	 */
	public static void popup(Context context, String msg,int state){
		Toast.makeText(context, msg, state).show();
	}

	/**
	 * Inflates the same progress layout as progresShow but returns it unshown, for callers that
	 * place it themselves.
	 */
	public static View progressMore(Activity activity) {
		return activity.getLayoutInflater().inflate(R.layout.progress_layout,null, false);
 
	}

	public static void emptyToast(Activity activity){
		// A Toast built with new takes a custom view; no duration is set, so the Toast default
		// applies.
		Toast toast = new Toast(activity);
		toast.setView(activity.getLayoutInflater().inflate(R.layout.empty_toast, null, false));
		toast.show();
	}
}
