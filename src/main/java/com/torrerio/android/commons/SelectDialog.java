/*
 * Shows a list of Option names in a centered popup and reports the one that is tapped. init
 * inflates the layout and fills a SimpleAdapter with each option's name and value, and show opens
 * the popup. Tapping a row rebuilds an Option from the row's two text views and hands it to the
 * IOptionHandler, if one was given, then closes the popup through onClick. With the views-based
 * constructor, clicking any of the given views closes the popup.
 */
package com.torrerio.android.commons;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.entity.Option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内部选择列表框
 * 
 */
public class SelectDialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// 对话框各控件id常量值
	private static final String LBL_DIALOG = "lbl_dialog";
	private static final String HIDDEN_INFO = "hidden_info";

	// 自定义对话框视图
	private View categoryDialogView;

	Alert alert = null;

	ArrayList<Option> mOptionList = null;

	View mView = null;
	LayoutInflater mInFlater = null;
	/**
	 * These are the row maps for the adapter; init appends to them without clearing, so a second
	 * init call would list every option twice.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	// 标题
	String mTitle = "未命名";

	ListView lvLayerNameData = null;
	Context mContext = null;
	PopupWindow pwLayer = null;

	IOptionHandler mOptionHandler = null;

	public SelectDialog(String title, ArrayList<Option> optionList,
			View... views) {
		mTitle = title;
		// At least one view is required, because the context is taken from the first one and an
		// empty array throws.
		mContext = views[0].getContext();
		for (View view : views) {
			view.setOnClickListener(this);
		}

		mOptionList = optionList;
		init();
	}

	public SelectDialog(String title, ArrayList<Option> optionList,
			Context context, IOptionHandler optionHandler) {


		mContext = context;
		mOptionList = optionList;
		mOptionHandler = optionHandler;
		mTitle = title;
		init();
	}

	/**
	 * 外部事件
	 */
	@Override
	public void onClick(View v) {
		// pwLayer is created by show() and cleared here, so only a shown popup is dismissed.
		if (pwLayer != null) {
			pwLayer.dismiss();
			pwLayer = null;
		}
		return;
	}

	/**
	 * 初始化
	 */
	public void init() {
		if (mInFlater == null) {
			mInFlater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		categoryDialogView = mInFlater.inflate(R.drawable.dialog_box, null,
				false);
		View btnCancel = categoryDialogView.findViewById(R.id.img_btn_dialog);
		btnCancel.setOnClickListener(this);

		lvLayerNameData = (ListView) categoryDialogView
				.findViewById(R.id.lv_dialog_data);

		TextView title = (TextView) categoryDialogView
				.findViewById(R.id.dialog_title);
		title.setText(mTitle);

		// listview item click
		lvLayerNameData.setOnItemClickListener(this);

		for (Option option : mOptionList) {
			Map<String, Object> viewItem = new HashMap<String, Object>();

			viewItem.put(LBL_DIALOG, option.getName());
			// The value goes into the hidden_info view and onItemClick reads it back from there,
			// so the handler receives it as the row's displayed text.
			viewItem.put(HIDDEN_INFO, option.getVal());

			data.add(viewItem);
		}

		lvLayerNameData.setAdapter(new SimpleAdapter(mContext, data,
				R.drawable.option_dialog_item, new String[] { LBL_DIALOG,
						HIDDEN_INFO }, new int[] { R.id.lbl_dialog,
						R.id.hidden_info }));
	}

	/**
	 * 显示对话框
	 */
	public void show() {

		// The popup is focusable, so it takes input while shown; pwLayer is given a popup only
		// here.
		pwLayer = new PopupWindow(categoryDialogView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pwLayer.setAnimationStyle(R.style.animation_zoom);
		pwLayer.showAtLocation(categoryDialogView, Gravity.CENTER, 0, 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView txtItem = (TextView) view.findViewById(R.id.lbl_dialog);
		TextView txtItemVal = (TextView) view.findViewById(R.id.hidden_info);

		// The views-only form has no option handler: the tap only closes the popup.
		if (mOptionHandler != null) {
			mOptionHandler.callback(new Option(txtItem.getText().toString(),
					txtItemVal.getText().toString()));
		}

		// Passing null works because onClick ignores its argument.
		onClick(null);
	}

	public interface IOptionHandler {
		void callback(Option option);
	}
}
