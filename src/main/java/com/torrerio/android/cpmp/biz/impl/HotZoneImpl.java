/*
 * Turns a JSON array of hot-zone records into HotZone objects, then into maps keyed by the field
 * constants, and shows those maps in a list through ListViewAdapter. getListByJson hands each
 * element's JSON text to the HotZone constructor. getData maps each HotZone with
 * generateItemByHotZone, and the adapter reads the maps back by the same keys into the four text
 * views of each row.
 */
package com.torrerio.android.cpmp.biz.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrerio.android.commons.ImageLoader;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.IHotZoneBiz;
import com.torrerio.android.cpmp.entity.HotZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotZoneImpl implements IHotZoneBiz{
	
	//Json格式下字段
	public static final String COUNT = "count";
	/**
	 * These names also key the row maps, so generateItemByHotZone and getView must use the same
	 * constants.
	 */
	public static final String FLASH_TIME = "flashtime";
	public static final String HOT_CONTENT = "hot_content";
	public static final String HID = "id";
	public static final String STREET = "street";
	/**
	 * 接收热点信息列表并生成显示列表的list数据
	 */
	public static ArrayList<HotZone> getListByJson(String jsonData) {
		ArrayList<HotZone> hotZoneList = new ArrayList<HotZone>();
		try {
			// Invalid text yields an empty list; a bad element stops the loop but keeps the items
			// parsed before it.
			JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				HotZone hotZone = new HotZone(jsonObj.toString());
				hotZoneList.add(hotZone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return hotZoneList;
	}
	
	
	public static ListViewAdapter getAdapter(Context context,List<Map<String, Object>> data,int resource){
		return new ListViewAdapter(context, data, resource);
	}
	public static List<Map<String, Object>> getData(ArrayList<HotZone> hotZoneList){
		List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
		try {
			// A thrown exception ends the loop and returns the maps built so far; a null HotZone
			// adds a null entry.
			for (int i = 0; i < hotZoneList.size(); i++) {
				data.add(generateItemByHotZone(hotZoneList.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	public static Map<String, Object> generateItemByHotZone(HotZone hotZone){
		Map<String,Object> data=null;
		if (hotZone == null) {
			return null;
		}
		data=new HashMap<String, Object>();
		data.put(HID, hotZone.getId());
		data.put(STREET, hotZone.getStreet());
		data.put(COUNT, hotZone.getCount());
		data.put(HOT_CONTENT, hotZone.getHot_content());
		data.put(FLASH_TIME, hotZone.getFlashtime());
		return data;
		
	}
	/**
	 * 显示界面和数据界面连接类
	 */
	public static class ListViewAdapter extends BaseAdapter {

		private Context context;
		LayoutInflater inflater = null;
		private List<Map<String, Object>> data;
		int resource = 0;
		int[] ids = null;
		String[] idStr = null;
		/**
		 * Size captured at construction; getCount reads data.size() instead, so later changes to
		 * the list are counted.
		 */
		int count;

		String iconRoot = null;

		private ImageButton btnRecording = null;

		private String mediaRoot = "";

		private ImageLoader mImageLoader;

		private boolean mBusy = false;

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public ListViewAdapter(Context context, List<Map<String, Object>> data,
				int resource) {

			this.context = context;
			this.data = data;
			this.resource = resource;
			this.count = data.size();
			this.context.getString(R.string.media);
			mImageLoader = new ImageLoader();
			mediaRoot = context.getString(R.string.media);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused: every call inflates a fresh row and stores a new holder
			// in the shared viewHolder field.
			View view = inflater.inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.txtStreet = (TextView) view.findViewById(R.id.hzi_street_name);
			viewHolder.txtCount = (TextView) view.findViewById(R.id.hzi_street_count);
			viewHolder.txtHotContent = (TextView) view.findViewById(R.id.hzi_hotest_content);
			viewHolder.txtFlashtime = (TextView) view.findViewById(R.id.hzi_hotest_content_flashtime);

			// Appending "" turns a value missing from the map into the text null, and a number
			// such as a count of 3 into "3".
			viewHolder.txtStreet.setText(data.get(position).get(STREET) + "");
			viewHolder.txtCount.setText(data.get(position).get(COUNT) + "");
			viewHolder.txtHotContent.setText(data.get(position).get(HID) + "");
			viewHolder.txtFlashtime.setText(data.get(position).get(FLASH_TIME) + "");
			return view;
		}

		ViewHolder viewHolder = null;

		static class ViewHolder {
			TextView txtStreet;
			TextView txtCount;
			TextView txtHotContent;
			TextView txtFlashtime;
		}
	}

}
