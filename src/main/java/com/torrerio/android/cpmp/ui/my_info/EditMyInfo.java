/*
 * Lets the signed-in user edit their nickname and sex and replace their avatar, reading starting
 * values from the SmSharedPrefer store named initUserData and writing changes back to it and to
 * the server. A new avatar starts as a gallery pick (request 4) or a camera shot (request 1), goes
 * through onActivityResult into saveIconToSd, which starts a square crop (request 333), and ends
 * in setPicToView, which writes the cropped image to a fixed file and sets isUpdateIcon. Network
 * work runs on worker threads that post mHandelr messages whose what is a button id and whose arg1
 * is a status code, and handleMsg turns those codes into UI changes. On save the avatar status
 * message is sent before the profile status message, so strResultForUpdateIcon is already set when
 * the profile toast is built.
 */
package com.torrerio.android.cpmp.ui.my_info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.ImageHelper;
import com.torrerio.android.commons.PhotoView;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.ui.Main;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.cpmp.ui.MyUpList;
import com.torrerio.android.cpmp.ui.ProblemsListActivity;
import com.torrerio.android.cpmp.ui.SysSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the form widgets, the bottom-menu buttons and the avatar-editing state; cookie values
 * written by the save thread are read again in onResume to restore the sex buttons.
 */
public class EditMyInfo extends BaseActivity {
	
	/** 头像 */
	private ImageView ivwUserIcon;
	/** 更新头像 */
	private Button btnUpdatePersonalIcon;
	/** 更新密码 */
	private TextView btnUpdateMyPassword;
	/** 用户名（用于显示） */
	private TextView txtUserName;
	
	/** 用户昵称 */
	private EditText etNickName;
	/**
	 * Trimmed nickname taken on the save thread; the same value is stored under the cookie key
	 * name and then posted.
	 */
	private String strName;
	
	/** 性别 */
	private RadioGroup rdgUserSex;
	private RadioButton rdoUserSexMan;
	private RadioButton rdoUserSexWoman;
	/**
	 * Set on the save thread to 男, 女 or an empty string when neither button is checked, matching
	 * the value stored under the cookie key sex.
	 */
	private String strSex;
	/** 年龄 */
	private EditText etUserAge;
	/** 职业 */
	private EditText etUserProfessional;
	/** 住址 */
	private EditText etUserAddress;
	
	/** 保存 */
	private Button btnSave;
	/*========================================以下添加底部菜单=============================================*/
	private RadioButton rdoHome; 
	private RadioButton rdoMyEvent;	//我的
	private RadioButton rdo_my_home;
	private RadioButton rdo_more;
	/*========================================以上添加底部菜单=============================================*/
	/**Cookie存放用户信息*/
	SmSharedPrefer cookie=null;
	
	 /**
	  * Becomes true only in setPicToView after a crop result arrives, and nothing in this class
	  * sets it back, so after one crop every later save uploads the file again.
	  */
	 private boolean isUpdateIcon=false;
	 
	/*=========================================以下添加头像更改的=============================================================*/
	/** 对话框内容视图对象 */
	LayoutInflater inFlater = null;
	/**
	 * Inflated again on each avatar-button click; its list holds the photo-source choices supplied
	 * by PhotoView.
	 */
	View dialogView = null;
	
	/** 对话框下拉列表 */
	ListView dialogLV = null;
	/** 警告框 */
	PopupWindow alert = null;
	/** 当前设备对象(查询屏幕分辩率) */
	Display display = null;
	// @ 窗口宽度
	int m_width;
	// @ 窗口高度
	int m_height = 0;
	/** 临时存放图片路径 */
	String strImgPath = null;
	/** 图像流 */
	FileOutputStream fOut = null;
	/** 当前宽度  */
	int dw;
	/** 当前高度 */
	int dh;
	
	 
	/*=========================================以上添加头像更改的=============================================================*/
	/**
	 * 以下是RadioButton控件
	 */
	private RadioButton rdoSquare = null;
	
	//更新头像的返回结果
	private String strResultForUpdateIcon="";
	
	/*==========================================================================================================================*/
	@Override
	protected void init(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.edit_my_info);
		/*=========================================以下添加头像更改的=============================================================*/
		// @ 屏幕以及布局填充对象初始化
		display = this.getWindowManager().getDefaultDisplay();
		// dw and dh keep the full screen size; the gallery branch of onActivityResult computes its
		// own local sizes instead.
		dw = display.getWidth();
		dh = display.getHeight();
		// Popup size comes from the screen: on a 480x800 screen m_width is 480/1.3 = 369 after the
		// int cast truncates, and m_height is 800*0.4 = 320.
		m_width = (int) (display.getWidth() / 1.3);
		m_height = (int) (display.getHeight() * 0.4);
		inFlater = this.getLayoutInflater();
		/*=========================================以上添加头像更改的=============================================================*/
		cookie=new SmSharedPrefer(this,"initUserData");
		// 相机打开时界面被重建，取回照片路径
		if (savedInstanceState != null)
			strImgPath = savedInstanceState.getString("strImgPath");
		//头像
		ivwUserIcon=(ImageView)findViewById(R.id.ivw_user_icon); 
		//更新头像按钮
		btnUpdatePersonalIcon=(Button)findViewById(R.id.btn_update_personal_icon);
		// Every clickable view in this screen routes to onClick, which switches on the view id.
		btnUpdatePersonalIcon.setOnClickListener(this);
		//更新密码
		btnUpdateMyPassword=(TextView)findViewById(R.id.btn_update_my_password);
		// setFlags replaces the paint's whole flag set, leaving only the underline flag on this
		// label.
		btnUpdateMyPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );//添加下画线
		btnUpdateMyPassword.setOnClickListener(this);
		//用户名
		txtUserName=(TextView)findViewById(R.id.txt_user_name);
		// The login name is shown read-only here and is also sent as uname with each server
		// request below.
		txtUserName.setText(cookie.getVal("uname"));
		//用户呢称
		etNickName=(EditText)findViewById(R.id.et_nick_name);
		etNickName.setText(cookie.getVal("name"));
		//性别
		rdgUserSex=(RadioGroup)findViewById(R.id.rdo_user_sex);
		rdoUserSexMan=(RadioButton)findViewById(R.id.rdo_user_sex_man);
		rdoUserSexWoman=(RadioButton)findViewById(R.id.rdo_user_sex_woman);
		//年龄
		etUserAge=(EditText)findViewById(R.id.et_user_age);
		//职业
		etUserProfessional=(EditText)findViewById(R.id.et_user_professional);
		//住址
		etUserAddress=(EditText)findViewById(R.id.et_user_address);
		//加载头像
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// The message what reuses the avatar button id so that it lands in handleMsg's
				// avatar branch, where arg1 6 selects the loading case.
				Message msg=mHandelr.obtainMessage(R.id.btn_update_personal_icon);
				// 6: 头像加载结果
				msg.arg1=6;
				Bundle bundleUser = msg.getData(); 
				// Only a non-null id other than a single space is treated as an avatar id; the
				// icon URL is the root and media strings followed by that id.
				if(cookie.getVal("acciconid")!=null&&!" ".equals(cookie.getVal("acciconid"))){
					//有头像
					String strIconUrl=getString(R.string.root)+getString(R.string.media)+cookie.getVal("acciconid");
		            try{
		                URL picUrl = new URL(strIconUrl); 
		                // The download and decode run on this worker thread; on either exception
		                // nothing is put, so the handler finds no Bitmap and shows the default
		                // icon.
		                Bitmap pngBM = BitmapFactory.decodeStream(picUrl.openStream()); 
		                bundleUser.putParcelable("imgPersonalIcon", pngBM); 
		            }catch (MalformedURLException e) { 
		            	e.printStackTrace(); 
		            } catch (IOException e) { 
		            	e.printStackTrace(); 
		            } 
				}else {
					//无头像
					bundleUser.putString("imgPersonalIcon", "default");
				}
				// Sent in every case, so the image view is always filled in, with the default icon
				// when no Bitmap arrived.
				msg.sendToTarget();
			}
		}).start();
		//保存用户信息
		btnSave=(Button)findViewById(R.id.btn_save_my_info);
		btnSave.setOnClickListener(this);
		/*========================================以下添加底部菜单=============================================*/
		rdoSquare = (RadioButton) findViewById(R.id.rdo_square);
		// The five bottom-menu buttons each forward to another screen in onClick.
		rdoSquare.setOnClickListener(this);

		rdoMyEvent = (RadioButton) findViewById(R.id.rdo_my);
		rdoMyEvent.setOnClickListener(this);
		
		rdoHome = (RadioButton) findViewById(R.id.rdo_root);
		rdoHome.setOnClickListener(this);

		rdo_my_home = (RadioButton) findViewById(R.id.rdo_my_home);
		rdo_my_home.setOnClickListener(this);
		
		rdo_more = (RadioButton) findViewById(R.id.rdo_more);
		rdo_more.setOnClickListener(this);
		/*========================================以上添加底部菜单=============================================*/		
	}

	/**
	 * Nothing runs here; all setup is done in init.
	 */
	@Override
	protected void exec() {	
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera result may arrive after the activity was recreated; saving strImgPath here
		// and restoring it in init keeps the path to the captured file.
		outState.putString("strImgPath", strImgPath);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The sex buttons are restored from the cookie on every resume. A missing or empty value,
		// or any other than 男 or 女 (such as 未知), leaves both unchecked.
		if(cookie.getVal("sex")!=null&&!"".equals(cookie.getVal("sex"))){
			if("男".equals(cookie.getVal("sex"))){
				rdoUserSexMan.setChecked(true);
			}else if("女".equals(cookie.getVal("sex"))){
				rdoUserSexWoman.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case matches an id registered in init; any other id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.rdo_root:
			SmRedirect.forward(this, ProblemsListActivity.class);
			break;
		case R.id.rdo_my_home:
			SmRedirect.forward(this, MyUpList.class);
			break;
		case R.id.rdo_my:
			SmRedirect.forward(this, MyEventActivity.class);
			break;
		case R.id.rdo_square:
			SmRedirect.forward(this, Main.class);
			break;
		case R.id.rdo_more:
			SmRedirect.forward(this, SysSetting.class);
			break;
		case R.id.btn_save_my_info:
			//保存用户信息
			if("".equals(etNickName.getText().toString().trim())){
				// An empty or whitespace-only nickname stops the save before any thread or
				// progress dialog starts.
				Toast.makeText(this, "用户昵称禁止为空！", Toast.LENGTH_LONG).show();
			}else{
				// The progress dialog is closed in handleMsg's save branch, which is reached
				// because the worker always sends its final message.
				Alert.progresShow(EditMyInfo.this, "正在更新,请稍候...");
				new Thread(new Runnable(){
					public void run(){
						String strResponseResult=null;
						// Carries the avatar status; arg1 of an obtained message starts at 0
						// unless a branch below sets it.
						Message msg=mHandelr.obtainMessage(R.id.btn_update_personal_icon);
						//更新头像
						if(isUpdateIcon ){
							String url=getString(R.string.root)+getString(R.string.edit_icon_url_0).trim();
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// This is the fixed file that saveRoundedIconToSd writes after each crop, so
							// the upload always sends the most recent crop.
							params.add(new BasicNameValuePair("uicon",Environment.getExternalStorageDirectory().getPath()+"/urban_problems_support/photo/personal_icon_temp.jpg"));
							// postMedia's trimmed reply is a status or the new media id: -1 and 1
							// are failures, and any other text is taken as the id of the uploaded
							// image.
							strResponseResult=SmRedirect.postMedia(url, params).trim();
							if("-1".equals(strResponseResult)){
								// 0: 服务器连接失败
								msg.arg1=0;
							}else if("1".equals(strResponseResult)){
								// 1: 头像上传失败
								msg.arg1=1;
							}else{
								//用新头像覆盖旧头像
								// 2: 头像上传成功
								msg.arg1=2;
								// The image now shown is cached locally as <media id>.jpg in the
								// photo folder before the second request links that id to the
								// account.
								EditMyInfo.this.saveMediaIconToSd(EditMyInfo.drawableToBitmap(ivwUserIcon.getDrawable()),strResponseResult);
								String url1=getString(R.string.root)+getString(R.string.edit_icon_url_1).trim();
								List<NameValuePair> params1 = new ArrayList<NameValuePair>();
								params1.add(new BasicNameValuePair("uname",cookie.getVal("uname")));
								params1.add(new BasicNameValuePair("media",strResponseResult));
								// Links the uploaded media id to the user name; null gives 3, a
								// trimmed 0 gives 4 and stores the id in the cookie, 1 gives 5,
								// and any other reply leaves arg1 at 2.
								String strResponseResult1=SmRedirect.post(url1, params1);
								if(strResponseResult1==null){
									// 3: 头像更新失败
									msg.arg1=3;
								}else if("0".equals(strResponseResult1.trim())){
									// 4: 头像更新成功
									msg.arg1=4;
									//重新put头像id
									cookie.putVal("acciconid",strResponseResult);
								}else if("1".equals(strResponseResult1.trim())){
									// 5: 头像更新失败
									msg.arg1=5;
								}
							}
							// Sent before the profile message below, so handleMsg stores
							// strResultForUpdateIcon first and the profile toast can prefix it.
							msg.sendToTarget();
						}
						//更新用户信息
						msg=mHandelr.obtainMessage(R.id.btn_save_my_info);
						// Widget values are stored in the cookie before posting, so the cookie
						// holds the new values even when the server rejects them.
						strName=etNickName.getText().toString().trim();
						cookie.putVal("name", strName);
						// With neither button checked, an empty sex is stored and posted.
						if(rdoUserSexMan.isChecked()){
							strSex="男";
							cookie.putVal("sex","男");
						}else if(rdoUserSexWoman.isChecked()){
							strSex="女";
							cookie.putVal("sex","女");
						}else{
							strSex="";
							cookie.putVal("sex","");
						}
						String urlEditInfo=getString(R.string.root)+getString(R.string.editaccinfourl).trim();
						List<NameValuePair> paramsEditInfo = new ArrayList<NameValuePair>();  
						paramsEditInfo.add(new BasicNameValuePair("uname", cookie.getVal("uname")));
						paramsEditInfo.add(new BasicNameValuePair("name", cookie.getVal("name")));
						paramsEditInfo.add(new BasicNameValuePair("sex", cookie.getVal("sex")));
						// The reply is compared untrimmed: null gives 0, exactly 0 gives 1
						// (success), exactly 1 gives 2, and any other text keeps the default 0,
						// which is shown as a failure.
						String strResponseResultEditInfo=SmRedirect.post(urlEditInfo, paramsEditInfo);
						if(strResponseResultEditInfo==null){
							msg.arg1=0;
						}else if("0".equals(strResponseResultEditInfo)){
							msg.arg1=1;
						}else if("1".equals(strResponseResultEditInfo)){
							msg.arg1=2;
						}
						msg.sendToTarget();
					}
				}).start();
			}
			break;
		case R.id.btn_update_my_password:
			SmRedirect.forward(this, UpdatePassword.class);
			break;
		case R.id.btn_update_personal_icon:
			//上传头像
			/*===========================以下为添加修改头像的对话框=====================================*/
			dialogView = inFlater.inflate(R.drawable.dialog_box, null, false);
			((TextView) dialogView.findViewById(R.id.dialog_title))
					.setText("请选择图片来源");
			dialogLV = (ListView) dialogView.findViewById(R.id.lv_dialog_data);

			dialogLV.setAdapter(PhotoView.getPhotoViewItem(getLayoutInflater()));
			// A tapped row passes its rdo_photo button to rdo_dialog_photo_handler, which reads
			// the sibling label to pick the image source.
			dialogLV.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View viewItem,
						int arg2, long arg3) {
					// 调用rdo_dialog_photo_handler方法
					rdo_dialog_photo_handler(((RadioButton) viewItem
							.findViewById(R.id.rdo_photo)));

				}
			});
			// 显示警告框
			if (alert == null)
				alert = new PopupWindow(dialogView, m_width, m_height, true);
			// The popup is sized from m_width and m_height set in init and centred over the avatar
			// view; it is created on the first click and reused afterwards.
			alert.showAtLocation(ivwUserIcon, Gravity.CENTER, 0, 0);

			/*===========================以上为添加修改头像的对话框=====================================*/
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case R.id.btn_save_my_info:
			// Every save-result message closes the progress dialog opened in onClick, whatever its
			// arg1.
			Alert.progressClose();
			switch (msg.arg1) {
			case 0:
				Toast.makeText(EditMyInfo.this, "资料更新失败！", Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Only this success case finishes the screen; the prefix stays empty unless an
				// avatar status message arrived first.
				Toast.makeText(EditMyInfo.this, strResultForUpdateIcon+"资料更新成功！", Toast.LENGTH_LONG).show();
				//返回上一级页面
				finish();
				break;
			case 2:
				Toast.makeText(EditMyInfo.this, strResultForUpdateIcon+"资料更新失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			break;
		// Avatar statuses 0 to 5 only store text for the next profile toast; status 6 updates the
		// image view.
		case R.id.btn_update_personal_icon:
			switch (msg.arg1) {
			case 0:
				strResultForUpdateIcon="服务器连接失败，请稍后重试！";
				break;
			case 1:
				strResultForUpdateIcon="头像上传失败！";
				break;
			case 2:
				strResultForUpdateIcon="头像上传成功！";
				break;
			case 3:
				strResultForUpdateIcon="头像更新失败！";
				break;
			case 4:
				strResultForUpdateIcon="头像更新成功！";
				break;
			case 5:
				strResultForUpdateIcon="头像更新失败！";
				break;
				//加载头像
			case 6:
				if(msg.getData()!=null){
					Bundle resultBundle=msg.getData();
					// A Bitmap in the bundle is shown; when the key is missing, as after a failed
					// download, getParcelable returns null and the default icon is used.
					if(!"default".equals(resultBundle.getParcelable("imgPersonalIcon"))&&resultBundle.getParcelable("imgPersonalIcon")!=null){
						ivwUserIcon.setImageBitmap((Bitmap)resultBundle.getParcelable("imgPersonalIcon"));
					}else{
						ivwUserIcon.setImageResource(R.drawable.default_icon);
					}
				}else{
					//加载默认头像
					ivwUserIcon.setImageResource(R.drawable.default_icon);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/*=========================================以下添加头像更改的=============================================================*/
	/**
	 * RadioButton事件处理函数:从相册选择或拍照获取图片
	 * 
	 * @param view
	 */
	public void rdo_dialog_photo_handler(View view) {
		// The label sits beside the tapped button in the same row; text starting with 相 opens the
		// gallery with request 4, anything else opens the camera with request 1.
		TextView txt = (TextView) ((View) view.getParent())
				.findViewById(R.id.lbl_photo);
		// 使用相册
		if (txt.getText().toString().trim().startsWith("相")) {
			// 设定读取相册
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// 启动相册程序
			this.startActivityForResult(choosePictureIntent, 4);
		}
		// 使用照相机
		else {
			// 储存图片路径
			this.strImgPath = Environment.getExternalStorageDirectory().getPath()+"/DCIM";
			// The camera writes a full-size file to DCIM/<14-digit timestamp>.jpg on the SD card.
			// strImgPath keeps the full path so the result branch can read it back.
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 新建文件命名格式
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";
			// 得到图片文件路径对象
			File outDir = new File(this.strImgPath);
			// 判断文件是否存在，不存在则新建
			if (!outDir.exists())
				outDir.mkdirs();
			// 设定图片文件
			File outFile = new File(this.strImgPath, fileName);
			// 加入路径
			this.strImgPath += (File.separator + fileName);
			// 由File对象获取Uri对象
			Uri uri = Uri.fromFile(outFile);
			// EXTRA_OUTPUT makes the camera write the full image to outFile instead of returning
			// only a thumbnail in the result intent.
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// 使用高质量
			imageCaptureIntent.putExtra("android.intent.extra.videoQuality", 1);
			// Request code 1 matches the camera branch of onActivityResult, which reads the file
			// at strImgPath.
			this.startActivityForResult(imageCaptureIntent, 1);
		}
		// 关闭警告框
		this.dialog_cencel_handler(null);
	}

	/**
	 * 对话框取消Button事件处理函数
	 * 
	 * @param view
	 */
	public void dialog_cencel_handler(View view) {
		// Does nothing when the popup was never created.
		if (this.alert != null)
			this.alert.dismiss();
	}

	/**
	 * 启动有结果信息的Activity
	 * 
	 * @param intent
	 * @param requestCode
	 */
	private void dispatchForResult(Intent intent, int requestCode) {

		// When this activity is embedded in a parent, the request is started from the parent, so
		// the parent's onActivityResult receives the result instead of this one.
		if (this.getParent() == null) {
			this.startActivityForResult(intent, requestCode);
		} else {
			Activity parent = this.getParent();
			parent.startActivityForResult(intent, requestCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 存放照片信息
		Bitmap bmp;
		
		// 如果是相册
		if (requestCode == 4) {
			// A cancelled pick leaves the current avatar and isUpdateIcon unchanged.
			if (resultCode == RESULT_OK) {
				// 获得图片Uri
				Uri imageFileUri = data.getData();
				Display currentDisplay = getWindowManager().getDefaultDisplay();
				// These locals hide the fields; the target height is half the screen minus 100,
				// for example 800/2-100 = 300 on an 800-pixel-high screen.
				int dw = currentDisplay.getWidth();
				// 目标高度
				int dh = currentDisplay.getHeight()/2-100;
				// The stream is opened a second time below because the bounds-only pass consumes
				// the first one.
				try {
					// 设置图片参数
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					// 读入图片，此时只获取图片信息而不把图片读入内存
					bmpFactoryOptions.inJustDecodeBounds = true;
					// 获取照片尺寸信息
					BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(imageFileUri), null,
							bmpFactoryOptions);
					// With a 480x800 screen (target 480x300) and a 2448x3264 photo, heightRatio is
					// ceil(3264/300) = ceil(10.88) = 11 and widthRatio is ceil(2448/480) =
					// ceil(5.1) = 6.
					int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
							/ (float) dh);
					int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
							/ (float) dw);
					// Sampling applies only when both ratios exceed 1, taking the larger, so the
					// photo above uses 11; a 4000x200 panorama gives ratios 9 and 1 and is decoded
					// at full size.
					if (heightRatio > 1 && widthRatio > 1) {
						if (heightRatio > widthRatio) {
							bmpFactoryOptions.inSampleSize = heightRatio;
						} else {
							bmpFactoryOptions.inSampleSize = widthRatio;
						}
					}
					// 读入图片到内存对象bitmap
					bmpFactoryOptions.inJustDecodeBounds = false;
					// 获取照片Bitmap对象
					 bmp = BitmapFactory.decodeStream(getContentResolver()
									.openInputStream(imageFileUri), null,
									bmpFactoryOptions);
					 // saveIconToSd writes the image to a file and starts cropping; the avatar
					 // only changes when the crop result returns.
					 saveIconToSd(bmp);
				} catch (FileNotFoundException e) {
					Log.e("ERROR", e.toString());
				}
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// The camera branch reads back the file whose path was built in
			// rdo_dialog_photo_handler, possibly restored from the saved state.
			FileUtils.photoHandler(this.strImgPath, 1000);
			// 存放照片信息
			 bmp = getLoacalBitmap(this.strImgPath);
			 saveIconToSd(bmp);
		} 
		/*=========================================以下添加头像更改的=============================================================*/
		else if (requestCode == 333) {
			// A cancelled crop can return no intent; then nothing is saved and isUpdateIcon keeps
			// its value.
			if (data != null) 
				//处理裁剪后的图像
				setPicToView(data);
		}
		/*=========================================以上添加头像更改的=============================================================*/
	}

	/**
	 * 根据图片路径获取Bitmap对象
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A file that cannot be opened yields null, and saveIconToSd then returns without
			// writing or cropping.
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * 图片保存入sd中并启动裁剪
	 * 
	 * @param bitmap
	 */
	private void saveIconToSd(Bitmap bitmap) {

		// A null bitmap, from a failed decode or missing file, ends here without writing a file or
		// starting a crop.
		if (bitmap == null)
			return;
		// 储存图片路径
		String strSaveImgPath = Environment.getExternalStorageDirectory()
				.getPath() + "/urban_problems_support/photo";
		// 得到图片文件路径对象
		File outDir = new File(strSaveImgPath);
		// 判断文件是否存在，不存在则新建
		if (!outDir.exists())
			outDir.mkdirs();
		// 新建文件命名格式
		String fileName = "personal_icon_temp"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
		// 设定图片文件
		File outFile = new File(strSaveImgPath, fileName);
		// Each pick or shot goes to a new timestamped file, so earlier files stay in the folder;
		// the crop activity reads this file through its URI.
		try {
			outFile.createNewFile();
			this.fOut = new FileOutputStream(outFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (IOException e) {
			e.printStackTrace();
			// A failure to create or open the file returns before cropping; flush and close
			// failures are only logged and the crop still starts.
			return;
		}
		try {
			// 刷新文件流
			this.fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 关闭流操作
		try {
			this.fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 实现图片裁剪功能
		// 由File对象获取Uri对象
		Uri uri = Uri.fromFile(outFile);
		startPicCut(uri);
	}
	/**
	 * 图片保存入sd中(新增圆角)
	 * 
	 * @param bitmap
	 */
	private void saveRoundedIconToSd(Bitmap bitmap) {

		// 储存图片路径
		String strSaveImgPath = Environment.getExternalStorageDirectory().getPath()+"/urban_problems_support/photo";
		// 得到图片文件路径对象
		File outDir = new File(strSaveImgPath);
		// 判断文件是否存在，不存在则新建
		if (!outDir.exists())
			outDir.mkdirs();
		// 设定图片文件
		String fileName = "personal_icon_temp.jpg";
		// Unlike saveIconToSd the name is fixed, so each crop overwrites the previous one, and
		// this is the path the save thread uploads.
		File outFile = new File(strSaveImgPath, fileName);
		try {
			outFile.createNewFile();
			this.fOut = new FileOutputStream(outFile);
			// The rounded copy is written with PNG compression, which ignores the quality value,
			// under a .jpg file name.
			ImageHelper.getRoundedCornerBitmap(bitmap, 10).compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			// 刷新文件流
			this.fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 关闭流操作
		try {
			this.fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 图片保存入sd中(更新客户端头像)
	 * 
	 * @param bitmap
	 */
	private void saveMediaIconToSd(Bitmap bitmap,String bitmapName) {
		
		// 储存图片路径
		String strSaveImgPath = Environment.getExternalStorageDirectory().getPath()+"/urban_problems_support/photo";
		// 得到图片文件路径对象
		File outDir = new File(strSaveImgPath);
		// 判断文件是否存在，不存在则新建
		if (!outDir.exists())
			outDir.mkdirs();
		// 设定图片文件
		String fileName = bitmapName+".jpg";
		// Named by the media id the server returned, in the same folder as the crop files; an
		// existing file of that name is overwritten.
		File outFile = new File(strSaveImgPath, fileName);
		try {
			outFile.createNewFile();
			this.fOut = new FileOutputStream(outFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			// 刷新文件流
			this.fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 关闭流操作
		try {
			this.fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 启动系统裁剪，返回116x116的图像
	 * @param uri
	 */
	public void startPicCut(Uri uri) {
		// The extras ask the system crop activity for a 1:1 frame and a 116x116 output returned as
		// a Bitmap under the key data, which setPicToView reads; request 333 routes the result
		// there.
		Intent intentCrop = new Intent("com.android.camera.action.CROP");
		// 直接调用裁切intent方法
		intentCrop.setDataAndType(uri, "image/*");
		intentCrop.putExtra("crop", true);
		// 设置宽高比例
		intentCrop.putExtra("aspectX", 1);
		intentCrop.putExtra("aspectY", 1);
		// 设置裁切图片宽高
		intentCrop.putExtra("outputX", 116);
		intentCrop.putExtra("outputY", 116);
		// 设置是否返回数据
		intentCrop.putExtra("return-data", true);
		// 开始
		startActivityForResult(intentCrop, 333);
	}

	/**
	 * 设置圆角图片
	 * 
	 * @param picData
	 */
	private void setPicToView(Intent picData) {
		// A result with no extras saves nothing and leaves isUpdateIcon as it was.
		Bundle bundle = picData.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// The file is written before isUpdateIcon is set, so a later save finds the upload
			// file in place.
			saveRoundedIconToSd(photo);
			ivwUserIcon.setImageBitmap(ImageHelper.getRoundedCornerBitmap(photo, 10));
			this.isUpdateIcon = true;
		}
	}
	
	  /** 
	   * Drawable转换成Bitmap
	   * @param drawable
	   * @return
	   */ 
	  public static Bitmap drawableToBitmap(Drawable drawable) { 
	    // 取 drawable 的长宽 
	    int w = drawable.getIntrinsicWidth(); 
	    // Intrinsic sizes of -1, which some drawables report, make createBitmap throw
	    // IllegalArgumentException.
	    int h = drawable.getIntrinsicHeight(); 
	    // 取 drawable 的颜色格式 
	    Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
	    // 建立对应 bitmap 
	    Bitmap bitmap = Bitmap.createBitmap(w, h, config);
	    // 建立对应 bitmap 的画布 
	    Canvas canvas = new Canvas(bitmap); 
	    // Non-opaque drawables get ARGB_8888 at 4 bytes per pixel and opaque ones RGB_565 at 2, so
	    // a 116x116 icon takes 53,824 or 26,912 bytes; setting bounds to the intrinsic size makes
	    // draw fill exactly the new bitmap.
	    drawable.setBounds(0, 0, w, h); 
	    // 把 drawable 内容画到画布中 
	    drawable.draw(canvas); 
	    // The returned bitmap is new and separate from the drawable, so later changes to the image
	    // view do not alter it.
	    return bitmap; 
	  } 
	  /*=========================================以上添加头像更改的=============================================================*/
}
