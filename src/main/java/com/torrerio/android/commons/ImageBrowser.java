package com.torrerio.android.commons;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torrerio.android.cpmp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the images listed in the "imgList" JSON extra one at a time, stepping with the left and
 * right arrows.
 */
public class ImageBrowser extends BaseActivity {
	ArrayList<String> picList = new ArrayList<String>();

	private Button btnExit;
	private ImageView ivwDireLeft;
	private ImageView ivwDireRight;
	private ImageView ivwImg;

	private ImageLoader mImageLoader;

	private String strIntent = null;

	private int currentImgIndex = 0;
	private Bitmap bitmap = null;

	JSONArray array = null;
	JSONObject jsonObj = null;

	private String mediaRoot = "";

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.image_browser);
		mediaRoot = getString(R.string.root) + getString(R.string.media);
		btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);

		mImageLoader = new ImageLoader();
		ivwDireLeft = (ImageView) findViewById(R.id.dire_left);
		ivwDireLeft.setOnClickListener(this);
		ivwDireRight = (ImageView) findViewById(R.id.dire_right);
		ivwDireRight.setOnClickListener(this);

		ivwImg = (ImageView) findViewById(R.id.img_popup);
	}

	@Override
	protected void exec() {
		if (getIntent().getExtras().getString("imgList") != null) {
			strIntent = getIntent().getExtras().getString("imgList");
			picList.clear();

			try {
				array = new JSONArray(strIntent);
				for (int i = 0; i < array.length(); i++) {
					jsonObj = array.getJSONObject(i);
					// The key is the media URL plus each entry's "id", e.g. root "m/" and id "7"
					// give "m/7". The same string is the ImageLoader cache key.
					picList.add(mediaRoot + jsonObj.getString("id"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("ImageBrowser error", picList.toString());
			// An image not in memory or on disk is downloaded by show. An empty list shows none.
			if (!picList.isEmpty()) {
				bitmap = mImageLoader.getBitmapFromCache(picList
						.get(currentImgIndex));
				show(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With no pictures the arrows have nothing to step to.
		if (picList.isEmpty() && v.getId() != R.id.btn_exit) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		case R.id.dire_left:
			// The arrows stop at both ends: left on the first image shows it again instead of
			// wrapping.
			if (currentImgIndex == 0) {
				bitmap = mImageLoader.getBitmapFromCache(picList
						.get(currentImgIndex));
			} else {
				bitmap = mImageLoader.getBitmapFromCache(picList
						.get(--currentImgIndex));
			}
			show(bitmap);
			break;
		case R.id.dire_right:
			if (currentImgIndex == picList.size() - 1) {
				bitmap = mImageLoader.getBitmapFromCache(picList
						.get(currentImgIndex));
			} else {
				bitmap = mImageLoader.getBitmapFromCache(picList
						.get(++currentImgIndex));
			}
			show(bitmap);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume sets browsing back to the first index.
		currentImgIndex = 0;
	}

	/**
	 * Shows the image of currentImgIndex. One not cached yet is downloaded, cached and shown by
	 * handleMsg, unless the user has stepped to another meanwhile.
	 */
	private void show(Bitmap bitmap) {
		ivwImg.setImageBitmap(bitmap);
		if (bitmap == null) {
			final int index = currentImgIndex;
			new Thread(new Runnable() {
				public void run() {
					String url = picList.get(index);
					Bitmap loaded = mImageLoader.loadImageFromInternet(url);
					mImageLoader.addImage2Cache(url, loaded);
					mHandelr.obtainMessage(index, loaded).sendToTarget();
				}
			}).start();
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		if (msg.what == currentImgIndex && msg.obj != null) {
			ivwImg.setImageBitmap((Bitmap) msg.obj);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
