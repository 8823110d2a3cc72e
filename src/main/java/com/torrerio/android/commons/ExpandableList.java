/*
 * Lets the user drill down a tree of items, one level per screen, and hands the chosen leaf back
 * to the caller. Each level lists the children of mParentId from ExpandableNative, and keeps the
 * path taken so far in intentTitleList. Tapping a row with children relaunches the same intent one
 * level deeper, with the path extended. Tapping a leaf returns it as "selectItem" with RESULT_OK.
 * onActivityResult then passes that result up through every open level. A row's item travels
 * through its toString text under TXT_TAG and is rebuilt from that text when tapped.
 */
package com.torrerio.android.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.ExpandableNative;
import com.torrerio.android.cpmp.entity.ExpandableItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ExpandableList extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Keys of each row map; the SimpleAdapter binds them, in this order, to txt_info, img_info and
	 * txt_tag.
	 */
	protected final static String TXT_INFO = "txt_info";
	protected final static String IMG_INFO = "img_info";
	protected final static String TXT_TAG = "txt_tag";

	private ListView lvExpandable = null;

	ArrayList<HashMap<String, Object>> mData = null;

	protected int mParentId = 0;

	protected ExpandableItem parentItem = null;

	/**
	 * Items from the first level down to this one; sent on as the "intentList" extra and shown as
	 * the title.
	 */
	protected ArrayList<ExpandableItem> intentTitleList = new ArrayList<ExpandableItem>();

	/**
	 * Read from the extras and put back unchanged on every outgoing intent.
	 */
	protected int etcid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.expandable_list);
		lvExpandable = (ListView) this.findViewById(R.id.lv_expandable);
		lvExpandable.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		// Without extras, etcid and mParentId stay 0, the title is left unset, the path so far is
		// empty, and the list shows the children of parent 0.
		if (this.getIntent().getExtras() != null) {
			etcid = this.getIntent().getExtras().getInt("etcid");
			mParentId = this.getIntent().getExtras().getInt("parentId", 0);
			intentTitleList = (ArrayList<ExpandableItem>) this.getIntent()
					.getExtras().getSerializable("intentList");
			TextView txtTitle = (TextView) findViewById(R.id.task_title);
			// With a path from an earlier level, the title joins its names, e.g. path A, B gives
			// "A > B > ". Otherwise this is the first level, so the path starts with the parent
			// item itself.
			if (intentTitleList != null && intentTitleList.size() > 0) {
				StringBuilder title = new StringBuilder();
				for (ExpandableItem item : intentTitleList) {
					title.append(String.format("%s > ", item.getName()));
				}
				txtTitle.setText(title);
			} else {
				intentTitleList = new ArrayList<ExpandableItem>();
				parentItem = ExpandableNative.findById(mParentId);
				txtTitle.setText(parentItem.getName());
				intentTitleList.add(parentItem);
			}
		}
		// Must run before the adapter is built, since the adapter wraps the mData list that
		// getData creates.
		this.getData();
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, mData,
				R.layout.expandable_item, new String[] { TXT_INFO, IMG_INFO,
						TXT_TAG }, new int[] { R.id.txt_info, R.id.img_info,
						R.id.txt_tag });
		lvExpandable.setAdapter(listItemAdapter);
		super.onStart();
	}

	protected void getData() {
		mData = new ArrayList<HashMap<String, Object>>();
		ArrayList<ExpandableItem> items = ExpandableNative
				.findByParentId(mParentId);
		if (items != null && items.size() >= 0) {
			for (ExpandableItem item : items) {
				HashMap<String, Object> viewItem = new HashMap<String, Object>();
				viewItem.put(TXT_INFO, item.getName());
				viewItem.put(IMG_INFO, R.drawable.more2);
				// Lets onItemClick rebuild the item from the row's text alone.
				viewItem.put(TXT_TAG, item.toString());
				mData.add(viewItem);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView txtTag = (TextView) view.findViewById(R.id.txt_tag);
		try {
			// The ExpandableItem(String) constructor can throw JSONException; the catch below only
			// prints it, so that click does nothing.
			ExpandableItem currentItem = new ExpandableItem(txtTag.getText()
					.toString());
			ArrayList<ExpandableItem> items = ExpandableNative
					.findByParentId(currentItem.getId());
			// An item with children opens a deeper level; one without is a leaf and becomes the
			// result.
			if (items != null && items.size() > 0) {
				this.intentTitleList.add(currentItem);
				// Reusing this activity's own intent starts the same activity again, now with the
				// tapped item's id as parentId.
				Intent redirectIntent = this.getIntent();
				redirectIntent.putExtra("etcid", etcid);
				redirectIntent.putExtra("parentId", currentItem.getId());
				redirectIntent.putExtra("intentList", intentTitleList);
				this.startActivityForResult(redirectIntent, 55);
			} else {
				Intent resultIntent = this.getIntent();
				resultIntent.putExtra("etcid", etcid);
				resultIntent.putExtra("selectItem", currentItem);
				this.setResult(Activity.RESULT_OK, resultIntent);
				this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the deeper level's result and data up and closes this level, so the whole chain
		// unwinds once a leaf is chosen, or is cancelled by BACK at a deeper level.
		this.setResult(resultCode, data);
		this.finish();
	}
}
