/*
 * Shows messages to the user in two ways. Static helpers raise a full-screen progress overlay,
 * stock AlertDialog boxes and Toasts, and keep the latest overlay, builder and disabled sender in
 * static fields that progressClose resets. An instance owns one PopupWindow built by a constructor
 * that takes an Activity. show or confirm places it at screen center and sets m_isShow, and
 * closeConfirm dismisses it, whether reached through close or through the close button's onClick.
 */
package com.torrerio.android.cpmp.biz;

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

import com.torrerio.android.commons.App;
import com.torrerio.android.cpmp.R;

public class Alert extends Activity implements View.OnClickListener {
	/**
	 * Set by progresShow(Activity, String) and cleared only by progressClose.
	 */
	private static boolean isProgressShow = false;
	
	private final static Alert alert = new Alert();
	public final static String OK = "确定";
	public final static String CANCEL ="取消";
	static AlertDialog.Builder alertDialog = null;
	static View progressView = null;
	static PopupWindow progressPopup = null;
	/**
	 * The sender stays disabled while the overlay shows; progressClose re-enables it and drops the
	 * reference.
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
	
	public View getDialogView() {
		return dialogView;
	}	
	
	public static boolean isProgressShow() {
		return isProgressShow;
	}	
	
	/**
	 * Each call inflates a fresh overlay into progressPopup, and progressClose dismisses whichever
	 * one is stored there.
	 */
	public static void progresShow(Activity activity,String msg){
		progressView = activity.getLayoutInflater().inflate(R.layout.progress_layout,null,false); 
		
		TextView txtMsg = (TextView) progressView.findViewById(R.id.txt_msg_progress);
		txtMsg.setText(msg);
		txtMsg.requestFocus();
		txtMsg.setFocusable(true);
		
		progressPopup = new PopupWindow(progressView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		progressPopup.setAnimationStyle(R.anim.fade);
		progressPopup.showAtLocation(progressView, Gravity.CENTER, 0, 0);
		
		isProgressShow = true;	
	}
	
	/**
	 * The sender's context is cast to Activity, so it must be a view inside an Activity; disabling
	 * it blocks repeat taps until progressClose.
	 */
	public static void progresShow(String msg,View sender){
		progresShow((Activity)sender.getContext(),msg);		
		mSender = sender;
		mSender.setEnabled(false);
	}

	/**
	 * Works with nothing showing: each part is null-checked, and the flag is cleared either way.
	 */
	public static void progressClose(){
		if(progressPopup!=null){
			progressPopup.dismiss();
			progressPopup = null;
		}
		
		if(mSender!=null){
			mSender.setEnabled(true);
			mSender = null;
		}
		
		isProgressShow = false;	
	}
	
	int m_width = -2, m_height = -2;
	/**
	 * True after show or after either instance confirm; closeConfirm dismisses only while it is
	 * true.
	 */
	boolean m_isShow = false;
	public void show(){
		popup.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
		
		m_isShow = true;
	}
	
	public void close(){
		closeConfirm();
	}
	
	/**
	 * Inflates the confirm layout into a popup of the given size and looks up the title, radio
	 * buttons, separator and close button that confirm fills; the close button routes to onClick.
	 */
	private void instance(Activity activity,int width,int height,Drawable dra){
		
		inFlater = activity.getLayoutInflater();
		dialogView = inFlater.inflate(R.drawable.confirm_dialog, null,false);	
		popup = new PopupWindow(dialogView, width, height);
		
		lblTitle = (TextView)dialogView.findViewById(R.id.dialog_title);		
		rdoYes = (RadioButton)dialogView.findViewById(R.id.rdo_yes);
		rdoNo = (RadioButton)dialogView.findViewById(R.id.rdo_no);
		imageLine3 =  (ImageView)dialogView.findViewById(R.id.img_separate3);
		
		btnClose = (Button) dialogView.findViewById(R.id.img_btn_close_dialog);
		btnClose.setOnClickListener(this);		
	}	

	/**
	 * Both buttons report to one listener, which tells them apart by its which argument:
	 * BUTTON_POSITIVE for OK, BUTTON_NEUTRAL for CANCEL.
	 */
	public static void confirm(Context context,String msg,String title,DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(context);
		alertDialog
		.setTitle(title)
		.setIcon(R.drawable.icon)
		.setMessage(msg)
		.setPositiveButton(OK, click)
		.setNeutralButton(CANCEL, click)
		.show();
	}
	
	public static void confirm(Context context,String msg,DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(context);
		alertDialog
		.setMessage(msg)
		.setPositiveButton(OK, click)
		.setNeutralButton(CANCEL, click)
		.show();
	}
	
	/**
	 * noText must be non-null, since equals is called on it; an empty one hides the No button and
	 * leaves a single choice. styleRes is set as the popup animation before display.
	 */
	public void confirm(String title,String yesText,String noText,int styleRes){		
		lblTitle.setText(title);
		
		rdoYes.setText(yesText);
				
		if(noText.equals("")){
			rdoNo.setVisibility(View.GONE);
		}
		else{
			rdoNo.setText(noText);
		}
		popup.setAnimationStyle(styleRes);
		popup.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
		
		m_isShow = true;
	}
	
	
	/**
	 * Unlike the four-argument form, this clears the No button's check and keeps the current
	 * animation style.
	 */
	public void confirm(String title,String yesText,String noText){
		
		lblTitle.setText(title);
		
		rdoYes.setText(yesText);
		rdoNo.setText(noText);
		rdoNo.setChecked(false);
		
		popup.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
		
		m_isShow = true;
	}
	
	/**
	 * Skips a null popup or one never shown, so an early call does nothing.
	 */
	public void closeConfirm(){
		if(popup != null && m_isShow)
			popup.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		closeConfirm();
	}
	
	public static void show(Context context,String msg,String title,DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(context);
		alertDialog
		.setTitle(title)
		.setIcon(R.drawable.icon)
		.setMessage(msg)
		.setPositiveButton(OK, click)
		.show();
	}
	
	public static void show(Context context,String msg,DialogInterface.OnClickListener click){
		alertDialog = new AlertDialog.Builder(context);
		alertDialog
		.setMessage(msg)
		.setPositiveButton(OK, click)
		.show();
	}
	
	public static void show(Context context,String msg,String title){
		alertDialog = new AlertDialog.Builder(context);
		alertDialog
		.setMessage(msg)
		.setTitle(title)
		.setIcon(R.drawable.icon)
		.show();
	}
	
	public static void show(Context context,String msg){
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(msg).show();
	}
	
	public static void popup(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * state 1 gives LENGTH_LONG; any other value, such as 0, gives LENGTH_SHORT.
	 */
	public static void popup(Context context,String msg,int state){
		if(state==1){
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public Alert(){
	}
	
	public Alert(String msg,String title){
		
	}
	
	/**
	 * Width comes from App.getInt("width"), and height is fixed at 270.
	 */
	public Alert(Activity activity){
		instance(activity, App.getInt("width"), 270, null);
	}
	
	/**
	 * Skips the title and radio lookups, so confirm cannot be used on this instance; callers fill
	 * the layout through getDialogView. Focusable lets its widgets take input.
	 */
	public Alert(Activity activity,int width,int height,int resId){
		inFlater = activity.getLayoutInflater();		
		dialogView = inFlater.inflate(resId, null,true);
		popup = new PopupWindow(dialogView, width, height);
		popup.setFocusable(true);
	}
	
	public Alert(Activity activity,int width,int height,Drawable dra){
		instance(activity, width, height, dra);		
	}
		
	/**
	 * The local progressView shadows the static field, so this only inflates and returns a
	 * detached view; no overlay shows and the static state is untouched.
	 */
	public static View progressMore(Activity activity){
		View progressView = activity.getLayoutInflater().inflate(R.layout.progress_layout,null,false); 
		
		return progressView;
	}
	
	public static void emptyToast(Activity activity){
		Toast toast = new Toast(activity);
		View toastRoot = activity.getLayoutInflater().inflate(R.layout.empty_toast,null,false);
		toast.setView(toastRoot);
		toast.show();
	}	
	
	DialogInterface.OnClickListener alertHander = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};


}
