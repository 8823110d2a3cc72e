/*
 * Shows a list of users, each row with an icon, a nickname, a hidden text copy of the user and a
 * follow button, and turns a JSON array into the UserInfo list that feeds it. getAdapter builds a
 * ListViewAdapter, whose getView binds each row and asks the is-follow URL whether the signed-in
 * user (the "uname" value kept under "initUserData") already follows that row's user. The button's
 * click listener then posts a follow or an unfollow request and flips the button text on success.
 * The is-follow parameter list is one shared object, cleared and refilled by each getView call and
 * each unfollow click.
 */
package com.torrerio.android.cpmp.biz.impl;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.bitmapfun.util.ImageCache.ImageCacheParams;
import com.torrerio.android.commons.bitmapfun.util.ImageFetcher;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.IUserInfoBiz;
import com.torrerio.android.cpmp.entity.UserInfo;
import com.torrerio.android.cpmp.ui.MyEventActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料 业务操作实现类
 */
public class UserInfoImpl implements IUserInfoBiz{
	
	/**
	 * Directory name handed to ImageCacheParams for the icon cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	/**
	 * Binds UserInfo items to rows inflated from the layout resource passed in, keeping row views
	 * in a ViewHolder stored as the row's tag.
	 */
	public static class ListViewAdapter extends BaseAdapter
	{
		/**
		 * 集合数据
		 */
		private List<UserInfo> data = null;

		/**
		 * 上下文对象
		 */
		Context context;
		/**
		 * 类视器
		 */
		LayoutInflater inflater=null;
		/**
		 * 布局文件
		 */
		int resource=0;

		/**
		 * 布局文件ID
		 */
		int[] ids = null;
		
		/**
		 * 布局文件ID所代表的数据库字段
		 */
		String[] idStr=null;

		/**
		 * 图片根路径
		 */
		String iconRoot = null;
		
		/**
		 * 项总个数
		 */
		int count;
		
		/**
		 * Pixel size read from a dimension resource and handed to the ImageFetcher.
		 */
		private int mImageThumbSize;
		private ImageFetcher mImageFetcher;		
		/**
		 * Prefix joined to each user's icon path to form the download URL.
		 */
		private String mediaRoot = "";
		private boolean mBusy = false;
		/**
		 * 存放键值对
		 */
		private HashMap<String, Object> mapItem = null;
		
		/**
		 * 存放特定Cookie
		 */
		SmSharedPrefer cookie = null;
		/**
		 * 点击头像跳转至用户主页的监听器
		 */
		OnClickListener headListener = new OnClickListener(){
			// Forwards the JSON text that getView placed in the icon's content description as the
			// "uinfo" extra, so it runs only on icons that getView gave a listener.
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("uinfo", ""+v.getContentDescription());
				it.putExtra("hasBack", "yes");
				it.setClass(context, MyEventActivity.class);
				context.startActivity(it);
			}
		};

        //取消关注服务器Url 
        String strUnFollowUrl;
        
        //是否关注服务器Url 
        String strIsFollowUrl;
        
      //增加关注服务器Url 
        String strFollowUrl;
        //增加关注服务器Url 请求参数
        List<NameValuePair> FollowUrlParams;
        /**
         * Refilled on each use, since the unfollow branch calls SmRedirect.post with these same
         * two fields.
         */
        List<NameValuePair> UnFollowUrlParams;
        /**
         * Shared by every row: getView and the unfollow click both clear it and add a new
         * "uname"/"funame" pair before posting.
         */
        List<NameValuePair> IsFollowUrlParams;
        /**
		 * 设置滑动状态
		 * @param isBusy 滑动
		 */
		public void setFlagBusy(boolean isBusy) {
		       this.mBusy = isBusy;
		}
		
		/**
		 * The URL, inflater and image fetcher are set up once here and reused for every row; count
		 * records the list size only at this point.
		 */
		public ListViewAdapter(Context context,  List<UserInfo> data, int resource)
		{
			this.context = context;
			cookie=new SmSharedPrefer(context,"initUserData");
			
			strIsFollowUrl = context.getString(R.string.root)+context.getString(R.string.is_focus_url).trim();
			
			IsFollowUrlParams = new ArrayList<NameValuePair>();
			
			this.data = data;
			this.resource=resource;
			this.count=data.size();
			this.mediaRoot = context.getString(R.string.root)+context.getString(R.string.media);
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);

			ImageCacheParams cacheParams = new ImageCacheParams(context, IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(0.25f);

			mImageFetcher = new ImageFetcher(context, mImageThumbSize);
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
			// The loading image and cache must be set before the first getView call, because that
			// is where loadImage starts.
			mImageFetcher.addImageCache(context, cacheParams);							
		}

		
		@Override
		public int getCount() {
			// Reads the list size live, so rows added to data after construction are counted.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not the UserInfo, so callers must index data
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
				
		/**
		 * A field rather than a local, so it holds only the holder of the row bound most recently.
		 */
		ViewHolder viewHolder = null;

		/**
		 * Reuses convertView when the list supplies one, binds the row at position, then checks
		 * follow state through a network post before returning.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
		        convertView = inflater.inflate(resource, null);
		        viewHolder = new ViewHolder();
		        convertView.setTag(viewHolder);
			}
			else {
			    viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Lookups run on every bind, new or recycled, so the holder always points into the
			// current convertView.
			viewHolder.imvUserIcon=(ImageView) convertView.findViewById(R.id.ivw_user_icon);
			viewHolder.tvNickName=(TextView) convertView.findViewById(R.id.txt_user_name);
			viewHolder.btnAddFocus=(Button) convertView.findViewById(R.id.btn_add_focus);
			viewHolder.tvHiddenData=(TextView) convertView.findViewById(R.id.txt_hidden_data);
			
			// A null or blank icon skips the image load, and a recycled row gets back the default
			// picture and loses the content description and the click listener.
			if (data.get(position).getIcon() != null && !"".equals(data.get(position).getIcon().toString().trim()))
			{
				// For an icon value of "u1.jpg" the fetcher loads mediaRoot followed by "u1.jpg".
				String url = mediaRoot + data.get(position).getIcon();
				viewHolder.imvUserIcon.setTag(data.get(position).getIcon());
				//点击头像，跳转至用户主页。需要传递的数据为JSON格式
				String strIntentValue = "{\"uname\":\""+data.get(position).getId()
						+"\",\"name\":\""+data.get(position).getNickName()
						+"\",\"acciconid\":\""+data.get(position).getIcon()+"\"}";
				// For id "u1", nickname "Amy" and icon "a.png" this holds
				// {"uname":"u1","name":"Amy","acciconid":"a.png"}, which headListener passes on as
				// the "uinfo" extra.
				viewHolder.imvUserIcon.setContentDescription(strIntentValue);
				viewHolder.imvUserIcon.setOnClickListener(headListener);
				mImageFetcher.loadImage(url, viewHolder.imvUserIcon);
			}
			else {
				viewHolder.imvUserIcon.setImageResource(R.drawable.default_icon);
				viewHolder.imvUserIcon.setContentDescription(null);
				viewHolder.imvUserIcon.setOnClickListener(null);
				viewHolder.imvUserIcon.setClickable(false);
			}
						
			if (data.get(position).toString() != null)
			{
				viewHolder.tvHiddenData.setText(data.get(position).toString());
			}
			
			if (data.get(position).getNickName() != null)
			{
				viewHolder.tvNickName.setText(data.get(position).getNickName());
			}
			
			// The button tag keeps the row's user id, which the click listener sends as "funame".
			viewHolder.btnAddFocus.setTag(data.get(position).getId());
			
			//是否关注(如果关注，显示“取消关注”，否则显示“添加关注”)
			IsFollowUrlParams.clear();
			// The signed-in user's "uname" comes from the cookie store, and the row's id goes in
			// as "funame"; the list was cleared first because it is shared.
			IsFollowUrlParams.add(new BasicNameValuePair(
				"uname", cookie.getVal("uname")));
			IsFollowUrlParams.add(new BasicNameValuePair(
					"funame", data.get(position).getId()));
			String strResponseIsFollow = SmRedirect.post(strIsFollowUrl, IsFollowUrlParams);
			if (null!=strResponseIsFollow && strResponseIsFollow.equals("0"))//返回0，表示已经关注了
			{
				viewHolder.btnAddFocus.setText("取消关注");
				viewHolder.btnAddFocus.setContentDescription("取消关注");
			}
			else if(null!=strResponseIsFollow && strResponseIsFollow.equals("-1"))//返回-1，表示尚未关注
			{
				viewHolder.btnAddFocus.setText("添加关注");
				viewHolder.btnAddFocus.setContentDescription("添加关注");
			}
			
			// A new listener is attached on each bind and picks its action from the button's
			// current text, not from any stored state.
			viewHolder.btnAddFocus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((Button)v).getText().toString().equals("取消关注")) 
					{
						// Asks the server again before unfollowing; the cancel request is sent
						// only when the reply is still "0", and otherwise the click does nothing.
						IsFollowUrlParams.clear();
						IsFollowUrlParams.add(new BasicNameValuePair(
							"uname", cookie.getVal("uname")));
						IsFollowUrlParams.add(new BasicNameValuePair(
							"funame", ((Button)v).getTag().toString()));
	
						String strResponseIsFollow = SmRedirect.post(strIsFollowUrl, IsFollowUrlParams);
						if (null!=strResponseIsFollow && strResponseIsFollow.equals("0"))//返回0，表示已经关注了
						{
							strUnFollowUrl = context.getString(R.string.root)+context.getString(R.string.cancel_focus_url).trim();
							UnFollowUrlParams = new ArrayList<NameValuePair>();
							UnFollowUrlParams.add(new BasicNameValuePair(
								"uname", cookie.getVal("uname")));
							UnFollowUrlParams.add(new BasicNameValuePair(
								"funame", v.getTag().toString()));
							
							// Reply "0" means success and turns the button back to the follow
							// text, "-1" means failure, and anything else, null included, shows a
							// general error.
							String strResponseUnFollow = SmRedirect.post(strUnFollowUrl, UnFollowUrlParams);
							if (null!=strResponseUnFollow && strResponseUnFollow.equals("0")) {
								Alert.popup(context, "取消关注成功！");
								((Button)v).setText("添加关注");
							}
							else if(null!=strResponseUnFollow && strResponseUnFollow.equals("-1"))
							{
								Alert.popup(context, "取消关注失败！");
							}
							else 
							{
								Alert.popup(context, "发生错误啦！");
							}
						}
					}
					else
					{
						// Any text other than the unfollow text lands here, including whatever the
						// layout shows before a follow-state reply arrives.
						strFollowUrl = context.getString(R.string.root)+context.getString(R.string.add_focus_url).trim();
						FollowUrlParams = new ArrayList<NameValuePair>();
						FollowUrlParams.add(new BasicNameValuePair(
							"uname", cookie.getVal("uname")));
						FollowUrlParams.add(new BasicNameValuePair(
							"funame", v.getTag().toString()));

						String strResponseFollow = SmRedirect.post(strFollowUrl, FollowUrlParams);
						// Replies "0", "-1" and "1" mean followed, failed and already followed;
						// any other reply, null included, shows a general error.
						if (null!=strResponseFollow && strResponseFollow.equals("0")) {
							Alert.popup(context, "关注成功！");
							((Button)v).setText("取消关注");
						}
						else if(null!=strResponseFollow && strResponseFollow.equals("-1"))
						{
							Alert.popup(context, "关注失败！");
						}
						else if(null!=strResponseFollow && strResponseFollow.equals("1"))
						{
							Alert.popup(context, "已经关注过了！");
						}else {
							Alert.popup(context, "发生错误啦！");
						}
					}
					
				}
			});
			
	        return convertView;
		}	
		
		/**
		 * Holds the views of one row so that a recycled row can get them back from its tag.
		 */
		static class ViewHolder {
			Button btnAddFocus;
			Button btnCancelFocus;
			TextView tvNickName;
			ImageView imvUserIcon;
			TextView tvHiddenData;
	    }
	}	
	
	/**
	 * 获取ListViewAdapter类对象
	 * @param context 上下文对象
	 * @param data 装载数据
	 * @param resource 布局文件ID
	 * @return ListViewAdapter类对象
	 */
	public static ListViewAdapter getAdapter(Context context,  List<UserInfo> data, int resource)
	{
		// Each call builds a new adapter with its own image fetcher and cache parameters.
		return new ListViewAdapter(context, data, resource);
	}

	/**
	 * 将Json格式数据转化成视图在LinstView的形式的数据集合
	 * @param strJson Json格式数据
	 * @return ArrayList<UserInfo> 数据集合
	 */
	public static ArrayList<UserInfo> getListByJson(String strJson) throws JSONException
	{
		// strJson must be a JSON array of objects, or JSONException is thrown; each element is
		// turned back into text and handed to the UserInfo constructor, and an empty array gives
		// an empty list.
		ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
		JSONArray array = new JSONArray(strJson);
		for(int i=0;i<array.length();i++) 
		{
			JSONObject jsonObj = array.getJSONObject(i);
			UserInfo userInfo = new UserInfo(jsonObj.toString());
			userInfos.add(userInfo);
		}
		return userInfos;
	}
}
