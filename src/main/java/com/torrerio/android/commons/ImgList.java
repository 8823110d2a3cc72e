/*
 * Shows the photos in /sdcard/DCIM as a grid of thumbnails, fifteen per page, lets the user tick
 * photos, deletes ticked files together with their cached thumbnails, and hands the selection back
 * to the caller. init builds the buttons and the empty mData list; exec takes the incoming
 * selection, loads the first page with getData(true), and bind attaches the adapter and listeners.
 * When scrolling stops twice at the same bottom spot, mCallback starts a background thread that
 * runs getData(false) on the UI thread and posts REFRESH, so handleMsg hides the progress bar and
 * notifies the adapter. mData, checkedImgPath, mPositions and isRefresh are shared by all of these
 * paths.
 */
package com.torrerio.android.commons;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrerio.android.cpmp.R;
import com.torrerio.android.ext_widget.CheckBoxExt;
import com.torrerio.android.ext_widget.SimpleAdapterExt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImgList extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener {
	private int countImg;

	private RadioButton m_rdo_delete_selected;

	private RadioButton m_rdo_ok;

	private GridView lvImgList = null;

	/**
	 * Keys of each row map in mData; bind maps IMG_RES (a Bitmap or a thumbnail Uri) to
	 * R.id.img_file_res and IMG_CK (the checkbox string) to R.id.img_item_ck.
	 */
	private static final String IMG_RES = "img_file_res";

	private static final String IMG_CK = "img_item_ck";

	/**
	 * One row per loaded photo; row indexes equal grid positions, which is what mPositions and
	 * setViewItemVal rely on.
	 */
	private List<Map<String, Object>> mData = null;

	/**
	 * Checkbox name to absolute file path; seeded from the "checkedImgPath" intent extra and
	 * returned by onBackPressed.
	 */
	private HashMap<String, String> checkedImgPath = null;

	private SimpleAdapterExt simpleAdapterExt = null;

	private RadioButton m_rdo_return_page = null;

	private View prg_more_bar = null;

	/**
	 * Next page number, starting at 1; getData(true) resets it and every getData call advances it
	 * by one.
	 */
	private int index = 1;

	private int size = 15;

	/**
	 * Becomes false once a requested page starts past the last file; mCallback and handleMsg then
	 * show the last-page toast instead of loading.
	 */
	private boolean isRefresh = true;

	private HashMap<String, Object> mViewItem;

	private JSONObject mJsonObj;

	private static final int REFRESH = 1;

	/**
	 * Grid positions of rows to remove; filled by onItemClick and the delete button, consumed and
	 * cleared by removeViewDataAts, and also cleared in onStart.
	 */
	private HashSet<Integer> mPositions = new HashSet<Integer>();

	public interface AutoLoadCallBack {
		void execute(String url);
	}

	/**
	 * Bottom item position and its screen y from the previous idle stop; the scroll listener loads
	 * more only when a second stop matches both.
	 */
	private int lastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	/**
	 * Shows the progress bar and starts a loader thread only when none is alive, so a second
	 * bottom stop during a load does not start another one; the url argument is never read.
	 */
	private AutoLoadCallBack mCallback = new AutoLoadCallBack() {

		@Override
		public void execute(String url) {

			if (isRefresh) {
				prg_more_bar.setVisibility(View.VISIBLE);

				if (loadDownPageThread == null
						|| !loadDownPageThread.isAlive()) {
					loadDownPageThread = new Thread(loadDownPageRunnable);
					loadDownPageThread.start();
				}

			} else {
				Toast.makeText(ImgList.this, "已经是最后一页", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private Thread loadDownPageThread = null;

	private Runnable loadDownPageRunnable = new Runnable() {

		@Override
		public void run() {

			// Reads the next page on the UI thread, the only one that changes the adapter's list.
			// The adapter is then notified through the REFRESH message, which runs after it.
			runOnUiThread(new Runnable() {
				public void run() {
					getData(false);
				}
			});

			mHandelr.sendEmptyMessage(REFRESH);

		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_list);
		m_rdo_delete_selected = (RadioButton) findViewById(R.id.rdo_delete_selected);
		m_rdo_delete_selected.setOnClickListener(this);
		m_rdo_ok = (RadioButton) findViewById(R.id.rdo_ok);
		m_rdo_ok.setOnClickListener(this);
		prg_more_bar = findViewById(R.id.prg_more_bar);

		// Created here because exec calls getData, which adds to this list, before bind hands it
		// to the adapter.
		mData = new ArrayList<Map<String, Object>>();
	}

	@Override
	protected void onStart() {
		mPositions.clear();
		super.onStart();
	}

	@Override
	protected void exec() {
		if (getIntent().getExtras() != null) {
			checkedImgPath = (HashMap<String, String>) getIntent().getExtras()
					.get("checkedImgPath");
		}
		if (checkedImgPath == null) {
			checkedImgPath = new HashMap<String, String>();
		}
		// The first page is read before bind, so the adapter starts with rows already in mData.
		getData(true);

		lvImgList = (GridView) findViewById(R.id.lv_img_list);
		bind();
	}

	/**
	 * Builds a new adapter over mData each time; the delete button calls it again after rows are
	 * removed.
	 */
	protected void bind() {
		simpleAdapterExt = new SimpleAdapterExt(this, mData,
				R.drawable.img_list_item, new String[] { IMG_RES, IMG_CK },
				new int[] { R.id.img_file_res, R.id.img_item_ck });
		lvImgList.setAdapter(simpleAdapterExt);
		lvImgList.setOnItemClickListener(this);
		lvImgList.setOnScrollListener(onScrollListener);
		lvImgList.setOnItemLongClickListener(onItemLongClick);
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case REFRESH:
			prg_more_bar.setVisibility(View.GONE);
			// False here means the page that was just read started past the end and added no rows.
			if (isRefresh) {
				simpleAdapterExt.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Copies photosFiles from (index-1)*size up to index*size into currentFileList, cut short at
	 * the array end. With 40 files and size 15, page 3 gives m=30 and j=45, clamped to 40, so
	 * files 30 to 39 are copied; page 4 starts at 45, past the end, so isRefresh becomes false and
	 * currentFileList becomes null. Page 0 is read as page 1.
	 */
	protected void getCurrentPageFileInfo(int index, int size) {
		if (photosFiles == null || photosFiles.length <= 0 || photosFiles == null) {
			return;
		}
		int k = 0;
		int m;
		boolean isInit = true;
		if (index > 1) {
			m = (index - 1) * size;
		} else {
			m = 0;
		}
		if (index == 0) {
			index = 1;
		}

		for (int i = m, j = index * size; i < j; i++) {
			if (i >= photosFiles.length) {
				isRefresh = false;
				currentFileList = null;
				return;
			}
			if (photosFiles.length < j) {
				j = photosFiles.length;
			}
			if (isInit) {
				// Sized to every remaining file from i, so slots past this page stay null; getData
				// skips null entries.
				currentFileList = new File[photosFiles.length - i];
				isInit = false;
			}
			currentFileList[k] = photosFiles[i];
			k++;
		}
	}

	/**
	 * Listing taken on the first getData call and kept; later pages are slices of this same array.
	 */
	private File[] photosFiles = null;

	private File[] currentFileList = null;

	/**
	 * Running counter used as the checkbox name for unselected rows; it grows across pages, so
	 * names stay distinct between pages.
	 */
	int offset = 0;

	/**
	 * Appends the next page of photos to mData; when isClear is true it first empties mData and
	 * starts again at the first page. Each entry holds a thumbnail and a checkbox string of the
	 * form {name,val,checked}.
	 */
	private void getData(boolean isClear) {
		if (isClear) {
			mData.clear();
			index = 1;
		}

		// Covers getData being reached before exec has set the selection map.
		if (checkedImgPath == null && getIntent().getExtras() != null) {
			checkedImgPath = (HashMap<String, String>) getIntent().getExtras()
					.get("checkedImgPath");
		}

		final File photosFolder = new File("/sdcard/DCIM");
		if (!photosFolder.exists()) {
			photosFolder.mkdirs();
		}

		final String thumPath = "/sdcard/DCIM" + File.separator + "thum";
		final File thumFolder = new File(thumPath);
		if (!thumFolder.exists()) {
			thumFolder.mkdirs();
		}

		if (photosFolder.isDirectory()) {
			// Listed only once, so files added later are not picked up while this activity lives.
			if (photosFiles == null) {
				photosFiles = photosFolder.listFiles();
			}

			Bitmap bitmap = null;
			RelativeLayout bg_container = (RelativeLayout) findViewById(R.id.bg_container);
			// A folder holding only directories gets the no_exists background but still pages
			// through its entries; an empty folder gets it and returns with no rows.
			if (photosFolder.listFiles().length != 0) {
				boolean isFile = false;
				for (int i = 0; i < photosFolder.listFiles().length; i++) {
					if (photosFolder.listFiles()[i].isFile()) {
						isFile = true;
						break;
					}
				}
				if (!isFile) {
					bg_container.setBackgroundResource(R.drawable.no_exists);
				}
			} else {
				bg_container.setBackgroundResource(R.drawable.no_exists);
				return;
			}
			// Passes the current page number, then advances it for the next call.
			getCurrentPageFileInfo(index++, size);
			if (currentFileList == null) {
				isRefresh = false;
				return;
			}
			for (File fileItem : currentFileList) {
				HashMap<String, Object> viewItem = new HashMap<String, Object>();

				if (fileItem != null && fileItem.exists() && fileItem.isFile()) {
					File thumFile = new File(thumPath + File.separator
							+ fileItem.getName());
					viewItem.put(IMG_RES, bitmap);
					// A cached thumbnail is used through its path as a Uri; otherwise one is
					// generated and saved under thum so later loads find it.
					if (thumFile.exists()) {
						viewItem.put(
								IMG_RES,
								Uri.parse(thumPath + File.separator
										+ fileItem.getName()));
					} else {
						bitmap = FileUtils.generateThum(fileItem);
						viewItem.put(IMG_RES, bitmap);
						try {
							FileUtils.saveBitmap(bitmap, thumFile);
						} catch (IOException e) {
							Log.e("ImgList", "getData  savaBitMap exception");
							e.printStackTrace();
						}
					}

					boolean flag = false;
					// A file already in the selection keeps that selection's name and is marked
					// checked, so onItemClick can later remove it under the same key, e.g.
					// {name:'ck3',val:'/sdcard/DCIM/a.jpg',checked:'true'}.
					if (checkedImgPath != null && checkedImgPath.size() > 0) {
						for (Map.Entry<String, String> entry : checkedImgPath
								.entrySet()) {
							if (entry != null
									&& !"".equals(entry.getValue().toString())
									&& !"".equals(entry.getKey().toString())) {
								if (fileItem.getAbsolutePath().trim()
										.equals(entry.getValue().toString()
												.trim())) {
									viewItem.put(
											IMG_CK,
											String.format(
													"{name:'%s',val:'%s',checked:'%s'}",
													entry.getKey().toString(),
													fileItem.getAbsolutePath(),
													true));
									flag = true;
									offset++;
									break;
								}
							}
						}
					}
					if (!flag) {
						viewItem.put(
								IMG_CK,
								String.format(
										"{name:'%s',val:'%s',checked:'%s'}",
										offset++, fileItem.getAbsolutePath(),
										false));
					}

					mData.add(viewItem);
				}

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View viewItem,
			int position, long id) {

		CheckBoxExt checkBox = (CheckBoxExt) viewItem
				.findViewById(R.id.img_item_ck);
		// The view is toggled first, and the row string in mData then gets the same state, so a
		// redrawn row matches what the user sees.
		checkBox.setChecked(!checkBox.isChecked());

		// 动态修改item选中或取消的值
		setViewItemVal(position, checkBox.isChecked());

		if (checkBox.isChecked()) {
			// The checkbox name is the key, so ticking another row that has the same name replaces
			// the stored path.
			checkedImgPath.put(checkBox.getName(), checkBox.getValue());
			mPositions.add(position);

		} else {
			if (checkedImgPath.containsKey(checkBox.getName())) {
				checkedImgPath.remove(checkBox.getName());
				mPositions.remove(position);
			}
		}
	}

	/**
	 * 动态改变选中或取消的状态
	 * 
	 * @param checked
	 */
	protected void setViewItemVal(int position, boolean checked) {
		// org.json reads the single-quoted IMG_CK string and writes it back as standard JSON with
		// a boolean checked, e.g. {"name":"ck3","val":"/sdcard/DCIM/a.jpg","checked":true}. If the
		// string cannot be parsed, the row stays unchanged.
		mViewItem = (HashMap<String, Object>) mData.get(position);
		String ckJsonData = (String) mViewItem.get(IMG_CK);
		try {
			mJsonObj = new JSONObject(ckJsonData);
			mJsonObj.put("checked", checked);

			mData.get(position).put(IMG_CK, mJsonObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除单个item
	 * 
	 * @param position
	 */
	protected void removeViewAt(int position) {
		mData.remove(position);
	}

	/**
	 * 移除所有选中的item
	 * */
	protected void removeViewDataAts() {

		// 排序，从大到小。
		if (mPositions != null && mPositions.size() > 0) {

			Integer[] array = mPositions.toArray(new Integer[] {});

			// 冒泡排序
			for (int i = 0; i < array.length - 1; i++) {
				for (int j = 0; j < array.length - 1 - i; j++) {
					int temp = array[j];
					if (array[j] < array[j + 1]) {
						array[j] = array[j + 1];
						array[j + 1] = temp;
					}
				}
			}

			// 从大向小删除，前面的位置不会因删除而变化
			for (int i : array) {
				// Because i is an unboxed int, this calls List.remove(int index), not
				// remove(Object).
				mData.remove(i);
			}

			array = null;

			mPositions.clear();

		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if (checkedImgPath != null) {
			// Going back with more than one ticked photo is refused with a toast; otherwise the
			// selection is returned with result code 8.
			if(checkedImgPath.size() > 1){
				Toast.makeText(ImgList.this, "只允许选择一张图片", Toast.LENGTH_LONG).show();
				return;
			}
			intent.putExtra("checkedImgPath", checkedImgPath);
		}
		setResult(8, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// For each selected entry whose file exists, deletes the file and its thumbnail, finds its
		// row by the path in "val", records that position and drops the entry. Rows are then
		// removed and the adapter is rebuilt. Entries whose file is missing, or whose row is not
		// found, stay selected.
		case R.id.rdo_delete_selected:
			if (checkedImgPath != null
					&& (checkedImgPath == null || checkedImgPath.size() > 0)) {

				// 删除选择的文件
				Iterator<Map.Entry<String, String>> iterator = checkedImgPath
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();

					File file = new File(entry.getValue() + "");

					if (file.exists()) {
						file.delete();
						StringBuffer sb = new StringBuffer(file.getAbsolutePath());
						// Puts the thum folder before the file name, e.g. /sdcard/DCIM/a.jpg
						// becomes /sdcard/DCIM/thum/a.jpg.
						sb.insert(sb.lastIndexOf("/"), "/thum");
						File thumFile = new File(sb.toString());
						if (thumFile.exists()) {
							thumFile.delete();
						}

						if (checkedImgPath.containsKey(entry.getKey())) {

							int j = mData.size() - 1;
							// Scans from both ends toward the middle, checking row i and then row
							// j each pass; with 5 rows the order is 0, 4, 1, 3, 2, 2.
							for (int i = 0; i <= j; i++, j--) {
								Map<String, Object> map = mData.get(i);
								try {
									JSONObject obj = new JSONObject(map.get(IMG_CK)
											.toString());
									String str = obj.getString("val");

									if (str.trim().equals(entry.getValue().trim())) {

										mPositions.add(i);

										// Removing through the iterator lets the entry leave
										// checkedImgPath while that map is being iterated.
										iterator.remove();
										break;
									}

								} catch (JSONException e) {

								}

								map = mData.get(j);
								try {
									JSONObject obj = new JSONObject(map.get(IMG_CK)
											.toString());
									String str = obj.getString("val");

									if (str.trim().equals(entry.getValue().trim())) {
										mPositions.add(j);

										iterator.remove();
										break;
									}

								} catch (JSONException e) {
								}
							}

						}
					}
				}

				removeViewDataAts();
				bind();
				simpleAdapterExt.notifyDataSetChanged();

			} else {
				Toast.makeText(ImgList.this, "请您选择要删除的图片",
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.rdo_return_page:
			finish();
			break;

		case R.id.rdo_ok:
			// Confirming goes through the same path as Back, including the one-photo limit.
			onBackPressed();
			break;
		default:
			break;
		}

	}

	AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> ParentView, View view,
				int position, long id) {
			CheckBoxExt ckbox = (CheckBoxExt) view
					.findViewById(R.id.img_item_ck);
			// Opens SelectImgBrower with the long-pressed photo's path, taken from the checkbox
			// value.
			Bundle param = new Bundle();
			param.putString("currentPath", ckbox.getValue());
			SmRedirect.forward(ImgList.this, SelectImgBrower.class, param,
					false);
			// Consumed, so releasing the finger does not also tap (and check) the photo.
			return true;
		}
	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Each idle stop with the last item visible is compared with the previous one: a new
			// position and new y are stored and nothing is loaded; the same position and same y
			// triggers mCallback. Any other idle stop resets both stored values to 0.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					View v = view.getChildAt(view.getChildCount() - 1);

					int[] location = new int[2];
					v.getLocationOnScreen(location);

					int x = location[0];
					int y = location[1];

					Log.e("x" + x, "y" + y);

					if (view.getLastVisiblePosition() != lastVisiblePosition
							&& lastVisiblePositionY != y) {
						lastVisiblePosition = view.getLastVisiblePosition();
						lastVisiblePositionY = y;
						return;
					} else if (view.getLastVisiblePosition() == lastVisiblePosition
							&& lastVisiblePositionY == y) {
						mCallback.execute(">>>>>拖至底部");
					}
				}
				lastVisiblePosition = 0;
				lastVisiblePositionY = 0;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

}
