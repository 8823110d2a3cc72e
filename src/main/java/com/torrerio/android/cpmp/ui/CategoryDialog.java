/*
 * Lets the user pick a report category from a two-level list and returns the choice to the calling
 * activity as a result. init fills two parallel lists: the group titles, and one list of item
 * labels per group. It then wraps them in ExpandInfoAdapter, which reads the same lists for counts
 * and row text. A child tap joins the group and child labels, stores them under categoryDialog and
 * finishes the screen.
 */
package com.torrerio.android.cpmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.cpmp.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryDialog extends BaseActivity {

	private ExpandableListView listView;
	public static final String tag = "CategoryDialog";

	/**
	 * Index i here names the group whose items sit at index i of child; addItemByValue keeps the
	 * two lists aligned.
	 */
	public List<String> group;
	public List<List<String>> child;
	// 适配器
	public ExpandInfoAdapter adapter;

	// 做一个ExpandableListAdapter只要继承ExpandableListAdapter然后覆盖其内的方法就好了，
	// 最主要的有GroupCount，ChildCount，GroupView，ChildView，返回正确的Group/Child数目，View就好了。
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.category_dialog);
		listView = (ExpandableListView) findViewById(R.id.expandable_list_view);
		// The same single-line drawable separates both the groups and the items inside them.
		listView.setDivider(getResources().getDrawable(
				R.drawable.bg_single_line));
		listView.setChildDivider(getResources().getDrawable(
				R.drawable.bg_single_line));

		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();

		addItemByValue("市容环境", "01私搭乱建", "02暴露垃圾", "03积存垃圾渣土", "04道路不洁", "05水域不洁",
				"06绿地脏乱", "07废弃车辆", "08废弃家具设备", "09非装饰性树挂", "10道路破损", "11河堤破损",
				"12道路遗撒", "13建筑物外立面不洁", "14水域秩序问题", "15焚烧垃圾、树叶", "16油烟污染",
				"17动物尸体清理", "18擅自饲养家禽家畜", "19其它市容环境问题");
		addItemByValue("宣传广告", "01非法小广告", "02违章张贴悬挂广告牌匾", "03占道广告牌", "04街头散发广告",
				"05广告招牌破损");
		addItemByValue("施工管理", "01施工扰民", "02工地扬尘", "03施工废弃料", "04施工占道", "05无证掘路",
				"06其它施工管理问题");

		addItemByValue("突发事件", "01路面塌陷", "02自来水管破裂", "03燃气管道破裂", "04下水道堵塞或破损",
				"05热力管道破裂", "06道路积水", "07道路积雪结冰", "08架空线缆损坏", "09群发性事件",
				"10其它突发事件");
		addItemByValue("街面秩序", "01无照经营游商", "02流浪乞讨", "03占道废品收购", "04店外经营",
				"05机动车乱停放", "06非机动车乱停放", "07乱堆物堆料", "08商业噪音", "09黑车拉客",
				"10露天烧烤", "11沿街晾挂", "12非法出版物销售", "13空调室外机低挂", "14其它街面秩序问题");
		addItemByValue("扩展事件", "其他");
		addItemByValue("发布路况", "01发布路况");
		addItemByValue("问题反馈", "问题反馈");

		// Built only after every group is added, because the adapter reads group and child each
		// time it is asked rather than copying them.
		adapter = new ExpandInfoAdapter(CategoryDialog.this);
		listView.setAdapter(adapter);
		// 子资源的点击事件
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 获取分组项的索引
				Log.i(tag, "groupPosition:" + groupPosition);
				Log.i(tag, "childPosition:" + childPosition);
				Log.i(tag, "id:" + id);

				// Reuses the launching Intent as the result. The extra is added after setResult
				// but still arrives, because setResult keeps this same Intent object.
				Intent intent = getIntent();
				setResult(Activity.RESULT_OK, intent);
				// Example: group 1, child 0 gives "宣传广告:01非法小广告".
				intent.putExtra("categoryDialog", group.get(groupPosition) + ":"
						+ child.get(groupPosition).get(childPosition));
				finish();

				// Returning true marks the click as handled.
				return true;
			}

		});
	}

	/**
	 * Appends one group and its items in a single step, so both lists grow together. A call with
	 * no items gives a group with nothing to expand, and duplicate titles are kept as separate
	 * groups.
	 */
	public void addItemByValue(String group, String... child) {
		this.group.add(group);
		List<String> item = new ArrayList<String>();
		for (String string : child) {
			item.add(string);
		}
		this.child.add(item);
	}

	@Override
	protected void exec() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	/**
	 * Inner, non-static class so it can read the enclosing activity's group and child lists
	 * directly; counts and labels come straight from those lists.
	 */
	public class ExpandInfoAdapter extends BaseExpandableListAdapter {
		LayoutInflater mInflater;
		Activity activity;
		Bitmap mIcon;

		public ExpandInfoAdapter(Activity act) {
			activity = act;
			mInflater = LayoutInflater.from(activity);
			// Decoded once here and shared by every child row, rather than decoded per row.
			mIcon = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.icon);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, and hasStableIds returns false to match, since positions
			// would shift if the lists changed.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return getView(groupPosition, childPosition, convertView, parent);
		}

		/**
		 * Reuses a recycled row when one is passed in. The first inflation caches the text and
		 * icon views in a ViewHolder stored as the view's tag, so later calls skip the lookups.
		 */
		public View getView(int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_icon_text, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = child.get(groupPosition).get(childPosition);
			holder.text.setText(name);
			holder.icon.setImageBitmap(mIcon);
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Ignores convertView, so each call builds a fresh header view.
			return this.getGroupViewStub(getGroup(groupPosition).toString());
		}

		public TextView getGroupViewStub(String name) {
			// Width fills the parent and height is fixed at 64, in the pixel unit
			// AbsListView.LayoutParams uses.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 64);
			TextView textview = new TextView(activity);
			textview.setLayoutParams(lp);
			// The one-argument setTextSize takes scaled pixels, so 20 follows the user's font
			// scale.
			textview.setTextSize(20);
			// Center the text vertically, align it left
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textview.setPadding(36, 0, 0, 0);
			textview.setText(name);
			return textview;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {

		}

		@Override
		public void onGroupCollapsed(int groupPosition) {

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}

	/**
	 * Holds the two view lookups for a recycled child row; it is static because it needs nothing
	 * from the activity.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView text;
	}

}
