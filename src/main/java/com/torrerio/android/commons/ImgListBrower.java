/*
 * Lists every file in the folder given by BXmlMgr's "photoPath" as an inflated row in a vertical
 * container, showing the thumbnail, name, size in KB and a checkbox. init resolves the folders and
 * creates the thum subfolder; exec builds all rows at once, generating and caching any thumbnail
 * that is missing. ck_Item_handler keeps checkedImgPath in step with a row's checkbox, and
 * rl_item_handler opens SelectImgBrower for the path tagged on a row.
 */
package com.torrerio.android.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cgt.jni.business.BXmlMgr;

import com.torrerio.android.cpmp.R;
import com.torrerio.android.ext_widget.CheckBoxExt;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ImgListBrower extends BaseActivity {

	private LayoutInflater inFlater = null;

	private View item = null;

	private LinearLayout llPage = null;

	private CheckBoxExt ckItem = null;

	private ImageView img_file_res = null;

	private TextView txtImgName = null;

	private TextView txtImgSize = null;

	private int rowCount = 0;

	private String photosDir = null;

	private String photosThumDir = null;

	private File[] photosFiles = null;

	private File photosFolder = null;

	private File thumFolder = null;

	private FileUtils fileUtils = null;

	private HashMap<String, String> checkedImgPath = null;

	private RelativeLayout rlItem = null;

	private Bitmap bitmap = null;

	/**
	 * exec reads what FileUtils.getBitmap leaves here as a number and divides it by 1024, so
	 * 204800 shows as 200KB; it is emptied after each row so values from different rows do not
	 * mix.
	 */
	StringBuffer len = new StringBuffer();

	@Override
	protected void init(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_file_browse);

		inFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		llPage = (LinearLayout) findViewById(R.id.fl_img_file_);
		checkedImgPath = new HashMap<String, String>();

		photosDir = BXmlMgr.GetInstance().getAbsolutePath("photoPath");
		photosThumDir = photosDir + File.separator + "thum";
		thumFolder = new File(photosThumDir);
		if (!thumFolder.exists()) {
			thumFolder.mkdirs();
		}
		photosFolder = new File(photosDir);
	}

	@Override
	protected void exec() {

		if (photosFolder.isDirectory()) {
			photosFiles = photosFolder.listFiles();
			for (File fileItem : photosFiles) {
				if (fileItem.exists() && fileItem.isFile()) {

					item = inFlater.inflate(R.drawable.file_item, null);
					rlItem = (RelativeLayout) item.findViewById(R.id.rl_item);
					// The tag carries the file path that rl_item_handler later passes on as
					// "currentPath".
					rlItem.setTag(fileItem.getPath());
					img_file_res = (ImageView) item
							.findViewById(R.id.img_file_res);
					txtImgName = (TextView) item.findViewById(R.id.lbl_img_name);
					txtImgSize = (TextView) item.findViewById(R.id.lbl_img_size);
					ckItem = (CheckBoxExt) item.findViewById(R.id.img_item_ck);

					File fileThum = new File(photosThumDir + File.separator
							+ fileItem.getName());
					if (!fileThum.exists()) {
						// A newly generated thumbnail does not fill len, so its row shows 0KB
						// unless len still holds text.
						bitmap = FileUtils.generateThum(fileItem);

						img_file_res.setImageBitmap(bitmap);
						try {
							FileUtils.saveBitmap(bitmap, photosThumDir
									+ File.separator + fileItem.getName());
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						img_file_res.setImageBitmap(FileUtils.getBitmap(
								photosThumDir + File.separator
										+ fileItem.getName(), len));
					}
					// Checkbox names run ck0, ck1 and so on in listing order; ck_Item_handler uses
					// them as map keys.
					ckItem.setName("ck" + rowCount++);
					ckItem.setValue(fileItem.getPath());
					txtImgName.setText(fileItem.getName());
					if (len != null && len.length() > 0) {
						txtImgSize.setText(Integer.parseInt(len.toString())
								/ 1024 + "KB");
						len.delete(0, len.length());
					} else {
						txtImgSize.setText("0KB");
					}

					llPage.addView(item);
				}
			}
		}
	}

	@Override
	protected void handleMsg(Message msg) {

	}

	public void ck_Item_handler(View view) {
		ckItem = (CheckBoxExt) view;
		if (ckItem.isChecked()) {
			checkedImgPath.put(ckItem.getName(), ckItem.getValue());
		} else {
			checkedImgPath.remove(ckItem.getName());
		}
	}

	public void rl_item_handler(View view) {
		rlItem = (RelativeLayout) view;
		Bundle param = new Bundle();
		param.putString("currentPath", rlItem.getTag()
				.toString());
		SmRedirect.forward(this, SelectImgBrower.class, param, false);
	}

	@Override
	public void onClick(View v) {

	}

}
