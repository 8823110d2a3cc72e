/*
 * Keeps navigation state for case-file boxes and forwards data calls to BoxDao. setCurrentBox and
 * setCurrentLink store a box type and a link type in static fields, and setCurrentTitle later
 * reads both to pick a header, so the setters must run first. A bottom menu popup is also held
 * statically, with isShowing tracking it between showMenuPopup and closeMenuPopup.
 */
package com.torrerio.android.cpmp.biz;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 案卷箱信息操作类
 *
 *
 */
public class BoxBiz  {

	//案卷箱类型
	public static final int URGENT_BOX = 0;
	public static final int OVERTIME_BOX = 1;
	public static final int SUPERVISE_BOX = 2;
	public static final int FOCUS_BOX = 3;
	/**
	 * Box types run from 0 to 3; from BOX_DETAIL on, 4 to 7 are link types for setCurrentLink.
	 */
	public static final int BOX_DETAIL = 4;
	public static final int BOX_SEND = 5;
	public static final int BOX_PROCESS = 6;
	public static final int RECODER_DETAIL = 7;
	
	//案卷基本信息常量
	public static final String ARCHIVES_NAME = "archives_name";
	public static final String ARCHIVES_DESC = "archives_desc";
	public static final String ARCHIVES_TASK_ID = "archives_task_id";
	public static final String ARCHIVES_CATEGORY = "archives_category";
	public static final String ARCHIVES_BIG_CLASS = "archives_big_class";
	public static final String ARCHIVES_SMALL_CLASS = "archives_small_class";
	public static final String ARCHIVES_MEDIA = "archives_media";
	public static final String ARCHIVES_CREATE_TIME = "archives_create_time";
	public static final String ISDO = "IsDo";
	
	//案卷办理过程
	public static final String TRANSACT_IDEA = "transact_idea";
	public static final String TRANSACT_NAME = "transact_name";
	public static final String TRANSACT_PERSON = "transact_person";
	public static final String TRANSACT_DATE = "transact_date";
    
    
	private static boolean isShowing = false;
	/**
	 * Static ints start at 0, so before setCurrentBox is called the box reads as URGENT_BOX.
	 */
	private static int current_box;
	private static int current_link;
	private static PopupWindow menuPopup;


	public static boolean isShow(){
		return isShowing;
	}
	
	public static void setCurrentBox(int type){
		current_box = type;
	}	
	
	public static void setCurrentLink(int type){
		current_link = type;
	}
	
	/**
	 * Only the BOX_DETAIL link sets text, and any other pair leaves tv unchanged. For example,
	 * OVERTIME_BOX with BOX_DETAIL sets the overtime box detail title, while URGENT_BOX with
	 * BOX_SEND writes nothing.
	 */
	public static void setCurrentTitle(TextView tv){
		switch (current_box) {
		case URGENT_BOX:
			switch(current_link){
			case BOX_DETAIL:
				tv.setText("急要件箱详情");
				break;
			}
			break;
		case OVERTIME_BOX:
			switch(current_link){
			case BOX_DETAIL:
				tv.setText("超时件箱详情");
				break;
			}
			break;
		case SUPERVISE_BOX:
			switch(current_link){
			case BOX_DETAIL:
				tv.setText("督办件箱详情");
				break;	
			}
			break;
		case FOCUS_BOX:
			switch(current_link){
			case BOX_DETAIL:
				tv.setText("关注件箱详情");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Each call inflates res into a new full-width popup 120 pixels high, shows it at the bottom
	 * offset by 90, and replaces menuPopup, so closeMenuPopup dismisses the latest one.
	 */
	public static void showMenuPopup(Activity ac,int res,int style){
		View menuLayout = ac.getLayoutInflater().inflate(res, null);
		menuPopup = new PopupWindow(menuLayout,LayoutParams.MATCH_PARENT,120);
		menuPopup.setAnimationStyle(style);
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(false);
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.showAtLocation(menuLayout, Gravity.BOTTOM, 0, 90);
		isShowing = true;
	}
	
	/**
	 * Must follow showMenuPopup, since menuPopup is only assigned there.
	 */
	public static void closeMenuPopup(){
		menuPopup.dismiss();
		isShowing = false;
	}
	/**
	 * The text is trimmed before its ends are tested, so " <a/> " counts as XML, while "1" or null
	 * does not.
	 */
	public static boolean isXml(String s){
		return s != null && s.trim().startsWith("<") && s.trim().endsWith(">");
	}
	
	
	public static BoxResponseInfo getBoxResponseInfo( ){
		
		return BoxDao.findBoxResponseInfo();
		
	}
	
	public static BoxTaskInfo getBoxTaskInfoById(String id){
		
		return BoxDao.findBoxTaskInfoById(id);
	}
	
    /**
     * Returns null when uid or tid is null or empty; otherwise it passes on BoxDao's result, which
     * is an Integer status or a list of TransactProcessInfo.
     */
    public static Object getAllTransactProcessInfo(String url,String uid,String tid){
    	Object value ;

    	System.err.println("uid:" +uid);
    	System.err.println("tid:"+tid);
        
        //验证uid和tid是否为空
        if(uid ==null||tid ==null||"".equals(uid)||"".endsWith(tid)){
        	value = null;
        }else{
        	value = BoxDao.findAllTransactProcessInfo( url,uid, tid);
        	
        }
        
        
        return value;       
        
    }

	
}
