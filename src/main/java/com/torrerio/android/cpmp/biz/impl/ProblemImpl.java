/*
 * Turns problem data from XML, JSON, the local list cache and SQLite into Problem lists, and binds
 * those lists to Android list rows. The JSON and cache helpers build Problem objects; the JSON
 * helpers also hand non-empty results to DataCurlBiz.updateCacheProblems. getData and
 * generateItemByProblem flatten problems into maps keyed by the string constants at the end of the
 * class. The two adapters render either Problem objects or such maps into inflated rows, and row
 * clicks open detail, profile, gallery or draft screens by passing the serialized problem text
 * through view tags. switchUser shows an account-type dialog, writes the choice to the
 * "initUserData" preferences and may then navigate.
 */
package com.torrerio.android.cpmp.biz.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.ImageHelper;
import com.torrerio.android.commons.ImageLoader;
import com.torrerio.android.commons.SelectDialog;
import com.torrerio.android.commons.SmGalleryBrowser;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.SqliteHelp;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.commons.bitmapfun.util.ImageCache;
import com.torrerio.android.commons.bitmapfun.util.ImageFetcher;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.IProblemBiz;
import com.torrerio.android.cpmp.entity.ListCache;
import com.torrerio.android.cpmp.entity.Option;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.ui.EventDetail;
import com.torrerio.android.cpmp.ui.LoginActivity;
import com.torrerio.android.cpmp.ui.MyEventActivity;
import com.torrerio.android.cpmp.ui.MyInfo;
import com.torrerio.android.cpmp.ui.ProblemSend;
import com.torrerio.android.cpmp.ui.ProblemsListActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements IProblemBiz. The instance members hold the list built by
 * generateProblemListByStandardStyle, while the static members are shared by every caller and
 * every adapter.
 */
public class ProblemImpl implements IProblemBiz {
	/**
	 * Collects parsed problems across calls and is never cleared here, so each XML parse appends
	 * to the earlier results.
	 */
	private ArrayList<Problem> problems = new ArrayList<Problem>();
	private ArrayList<String> imgPath = null;
	private Problem problem;
	/**
	 * Static, so each call to getMoreEventProblemList overwrites the row and DAO that the previous
	 * call left behind.
	 */
	private static ListCache listCache;
	private static SqliteHelp<ListCache> listCacheDao;

	/**
	 * Opens a new SQLite helper for Problem rows, passes an empty condition to findByWhere and
	 * closes the helper before returning. No connection is kept between calls, but the helper is
	 * still stored in the field below.
	 */
	public ArrayList<Problem> findAll() throws Exception {

		sqliteHelp = new SqliteHelp<Problem>(Problem.class);
		ArrayList<Problem> list = sqliteHelp.findByWhere("");
		sqliteHelp.close();
		return list;
	}

	/**
	 * Assigned only inside findAll and replaced on every call.
	 */
	private SqliteHelp<Problem> sqliteHelp;

	@Override
	public boolean sendProblem(Problem p) {
		return false;
	}

	/**
	 * Reads the string as UTF-8 XML and turns each Request element into a Problem. UserName
	 * becomes the uname, TaskDesc becomes the tag, the audio and video paths are empty and the
	 * state is 0. Any parse error is printed and swallowed, so the caller gets whatever had been
	 * appended before the failure, plus the results of earlier calls.
	 */
	@Override
	public ArrayList<Problem> generateProblemListByStandardStyle(
			String StandardStyleData) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory
				.newInstance();
		try {
			// 禁止DOCTYPE声明，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Used only when the parser rejects the DOCTYPE feature; entity references are then
			// left unexpanded instead.
			dbf.setExpandEntityReferences(false);
		}
		try {
			//格式转换
			InputStream is = new ByteArrayInputStream(
					StandardStyleData.getBytes("UTF-8"));
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// Matches Request elements at any depth below the root, in document order; a document
			// without them returns the list unchanged.
			NodeList taskList = doc.getDocumentElement().getElementsByTagName(
					"Request");

			Element tempelement = null;
			for (int i = 0; i < taskList.getLength(); i++) {
				tempelement = (Element) taskList.item(i);
				// problems is an instance field, so repeated calls on one instance append to the same
				// list.
				problem = new Problem();
				// By the DOM standard, a missing attribute yields an empty string rather than
				// null, so these toString calls get a value.
				problem.setUname(tempelement.getAttribute("UserName").toString());
				problem.setTag(tempelement.getAttribute("TaskDesc").toString());
				problem.setAudioPath("");
				problem.setState(0);
				problem.setVideoPath("");
				problems.add(problem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return problems;
	}

	// 切换账号
	public static void switchUser(final ProblemsListActivity activity) {
		// The callback parses each option's value as its switch key, which is why the four labels
		// carry the values 0 to 3.
		ArrayList<Option> options = new ArrayList<Option>();
		options.add(new Option("新浪微博账号", "0"));
		options.add(new Option("腾讯微博账号", "1"));
		options.add(new Option("手机号登录", "2"));
		options.add(new Option("注册账号", "3"));
		SelectDialog categoryDialog = new SelectDialog("使用以下账号登录", options,
				activity, new SelectDialog.IOptionHandler() {

					@Override
					public void callback(Option option) {
						final SmSharedPrefer cookie = new SmSharedPrefer(
								activity, "initUserData");
						// Choices 0 and 1 only store the account type and stay on the current
						// screen. Choice 2 also stores the device phone number as uname and opens
						// LoginActivity, and choice 3 opens MyInfo. The value must parse as an
						// integer, or parseInt throws.
						switch (Integer.parseInt(option.getVal().trim())) {
						case 0:
							cookie.putVal("type", "sina");
							break;
						case 1:
							cookie.putVal("type", "qq");
							break;
						case 2:
							cookie.putVal("type", "default");
							cookie.putVal("uname",
									WidgetUtils.getPhoneNumber(activity));
							SmRedirect.forward(activity, LoginActivity.class);
							break;
						case 3:
							cookie.putVal("type", "default");
							SmRedirect.forward(activity, MyInfo.class);
							break;
						}
					}
				});
		categoryDialog.show();
	}

	/**
	 * Each array element is re-serialized and parsed by Problem's string constructor, and every
	 * item gets category "0". Only a non-empty result is written through DataCurlBiz, so an empty
	 * array leaves the cache untouched. Invalid JSON throws JSONException before anything is
	 * cached.
	 */
	public static ArrayList<Problem> getListByJson(String data)
			throws JSONException {
		ArrayList<Problem> problemList = new ArrayList<Problem>();
		JSONArray jArr = new JSONArray(data);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			Problem item = new Problem(jObj.toString());
			item.setCategory("0");
			problemList.add(item);
		}

		if (problemList.size() > 0) {
			DataCurlBiz.updateCacheProblems(problemList);
		}
		return problemList;

	}

	/**
	 * Same flow as the one-argument form, but each problem is tagged with the given category.
	 */
	public static ArrayList<Problem> getListByJson(String data, String category)
			throws JSONException {
		ArrayList<Problem> problemList = new ArrayList<Problem>();
		JSONArray jArr = new JSONArray(data);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			Problem item = new Problem(jObj.toString());
			item.setCategory(category);
			problemList.add(item);
		}

		if (problemList.size() > 0) {
			DataCurlBiz.updateCacheProblems(problemList);
		}
		return problemList;

	}

	/**
	 * Display labels for user levels 0 to 4. ListViewAdapter.getView writes the same literals
	 * directly rather than reading these fields.
	 */
	public static String USER_LEVEL0 = "布衣百姓";
	public static String USER_LEVEL1 = "铁牌城管";
	public static String USER_LEVEL2 = "铜牌城管";
	public static String USER_LEVEL3 = "金牌城管";
	public static String USER_LEVEL4 = "城管达人";

	/**
	 * 从列表缓存中读取一页数据：eventIdnew为0时取该类别最新一页，否则取id不大于eventIdnew的一页
	 */
	public static ArrayList<Problem> getMoreEventProblemList(int eventIdnew,
			int type) {
		ArrayList<Problem> listArr = new ArrayList<Problem>();
		try {
			// Both the DAO and the selected row go into static fields shared by all callers.
			listCacheDao = new SqliteHelp<ListCache>(ListCache.class);
			listCache = new ListCache();
			// With 0, the newest cache row of this type is taken. Otherwise it is the newest row
			// whose id does not exceed eventIdnew. Example: with rows 3, 5 and 9 of type 1 and
			// eventIdnew 6, row 5 is chosen.
			if (eventIdnew == 0) {
				// If no row matches, get(0) throws, and the catch below leaves listCache as the
				// new ListCache created just above.
				listCache = listCacheDao.findByWhere(
						"where type=" + type + " order by id  desc limit 1 ")
						.get(0);
			} else {
				ArrayList<ListCache> listEvent = listCacheDao.findByWhere(
						"where id <= " + eventIdnew + " and type=" + type
								+ " order by id  desc limit 1 ");
				// A null list ends the call with null. Otherwise the same query runs a second time
				// to take its first row.
				if (listEvent == null) {
					return null;
				}
				listCache = listCacheDao.findByWhere(
						"where id <= " + eventIdnew + " and type=" + type
								+ " order by id  desc limit 1 ").get(0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		// Empty content returns null; any other content is parsed as a JSON array of problems.
		if (!"".equals(listCache.getContent())) {
		} else {
			return null;
		}
		try {
			// Malformed JSON is printed, and the problems parsed before the error are returned
			// rather than null.
			JSONArray jArr = new JSONArray(listCache.getContent());
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				Problem item = new Problem(jObj.toString());
				listArr.add(item);
			}
			return listArr;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listArr;
	}

	/**
	 * Factory for the Problem-list adapter; resource is the row layout inflated for each item.
	 */
	public static ListViewAdapter getAdapter(Context ctx, List<Problem> data,
			int resource) {
		return new ListViewAdapter(ctx, data,
				resource);
	}

	/**
	 * Factory for the draft adapter, which takes maps instead of Problem objects.
	 */
	public static DraftboxListViewAdapter getDraftboxAdapter(Context ctx,
			List<Map<String, Object>> data, int resource) {
		return new DraftboxListViewAdapter(ctx,
				data, resource);
	}

	/**
	 * 内部类用于在主线程中加载数据，监听
	 */
	public static class ListViewAdapter extends BaseAdapter {
		/**
		 * Obtained from the context's layout inflater service in the constructor and used for
		 * every new row.
		 */
		LayoutInflater inflater = null;
		int resource = 0;
		int[] ids = null;
		String[] idStr = null;
		String iconRoot = null;
		private ImageButton btnRecording = null;// 录音播放按钮
		private String mediaRoot = "";// 多媒体文件地址前缀
		private boolean mBusy = false;
		private HashMap<String, Object> mapItem = null;
		OnViewItem mOnViewItem;
		/**
		 * Static, so every ListViewAdapter instance shares this list. updateData trims it and
		 * removes the maps keyed by the ids of the current problems.
		 */
		static ArrayList<HashMap<String, Object>> views = new ArrayList<HashMap<String, Object>>();

		public void setFlagBusy(boolean flag) {
			this.mBusy = flag;
		}

		Context context;
		private List<Problem> data;
		int count;
		private ImageLoader mImageLoader;
		private ImageFetcher mImageFetcher;
		private int mImageThumbSize;
		private int mImageThumbSpacing;

		/**
		 * The constructor keeps a reference to the caller's list rather than a copy. getCount
		 * reads data.size() live, so changes to that list show after the adapter is notified, and
		 * the count field is left unused by getCount.
		 */
		public ListViewAdapter(Context context, List<Problem> data, int resource) {
			this.context = context;
			this.data = data;
			this.resource = resource;
			this.count = data.size();
			mImageLoader = new ImageLoader();
			// The root string resource joined with the media string resource; every icon id and
			// image id is appended to it to form a URL.
			this.mediaRoot = context.getString(R.string.root)
					+ context.getString(R.string.media);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The image_detail_pager_margin dimension sets the size the fetcher decodes thumbnails
			// to.
			mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					context, IMAGE_CACHE_DIR);
			// The memory cache is set to 25 percent, and the thumbnail disk cache uses the thumbs
			// directory named by IMAGE_CACHE_DIR.
			cacheParams.setMemCacheSizePercent(0.25f);
			mImageFetcher = new ImageFetcher(context, mImageThumbSize);
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
			mImageFetcher.addImageCache(context, cacheParams);
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 及时清除数据：数据为空时清空缓存，缓存数据>100时删除前面部分数据，并去除与当前数据id对应的缓存
		 */
		public void updateData() {
			// Clears the shared list when this adapter has no problems.
			if (data.size() == 0 && views != null && views.size() != 0) {
				views.clear();
			}
			if (views != null) {
				// Trimming starts only once the shared list grows past 100 entries.
				if (views.size() > 100) {
					for (int t = 0, len = views.size(); t < len; t++) {
						if (t < 20) {
							views.remove(t);
							len--;
						}
					}
				}
				// For each current problem, any shared map keyed by that problem's id is removed,
				// and the problem's default state is reset to "0".
				for (int j = 0, len = data.size(); j < len; j++) {
					for (int m = 0, n = views.size(); m < n; m++) {
						if (views.get(m).containsKey(data.get(j).getId())) {
							views.remove(m);
							// 状态默认
							data.get(j).setDefaultState("0");
						}
					}
				}
			}
		}

		/**
		 * This field is reassigned on every getView call. The click listeners below therefore read
		 * from the clicked view and never from the holder.
		 */
		ViewHolder viewHolder = null;
		HashMap<String, Object> viewItem = new HashMap<String, Object>();

		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {
			// New rows get a fresh holder stored in their tag, and recycled rows reuse theirs. The
			// findViewById calls below still run on every bind.
			if (convertview == null) {
				convertview = inflater.inflate(resource, null);
				viewHolder = new ViewHolder();
				convertview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertview.getTag();
			}

			viewHolder.txtAuthor = (TextView) convertview
					.findViewById(R.id.txt_author);
			// 处理事件流图片
			viewHolder.bitmapList = new ArrayList<String>();
			viewHolder.txtAuthorLevel = (TextView) convertview
					.findViewById(R.id.txt_us_level);
			viewHolder.txtTag = (TextView) convertview
					.findViewById(R.id.txt_tag);
			viewHolder.ivHead = (ImageView) convertview
					.findViewById(R.id.iv_head);
			viewHolder.txtHiddenData = (TextView) convertview
					.findViewById(R.id.txt_hidden_data);
			viewHolder.txtCollSum = (TextView) convertview
					.findViewById(R.id.txt_collect_sum);
			viewHolder.txtCommentSum = (TextView) convertview
					.findViewById(R.id.txt_comment_count);
			viewHolder.txtTime = (TextView) convertview
					.findViewById(R.id.txt_time);
			viewHolder.txtState = (TextView) convertview
					.findViewById(R.id.txt_state);
			viewHolder.txtPosition = (TextView) convertview
					.findViewById(R.id.txt_position_info);
			viewHolder.llItem = convertview.findViewById(R.id.ll_item);
			viewHolder.pr_item_photo_list = (LinearLayout) convertview
					.findViewById(R.id.ll_img_container);

			/******************************** 赋值操作--start ***********************************/
			// 用户
			if (data.get(position).getName() != null) {
				viewHolder.txtAuthor.setText(data.get(position).getName()
						.toString());
			}
			viewHolder.txtAuthor.setTag(data.get(position).getName());
			// Only the literal text "null" maps straight to the base label. Any other value must
			// parse as an integer, and values outside 0 to 4 match no case and set no text.
			if ("null".equals(data.get(position).getLevel())) {
				viewHolder.txtAuthorLevel.setText("布衣百姓");
			} else {
				switch (Integer.parseInt(data.get(position).getLevel()
						.toString())) {
				case 0:
					viewHolder.txtAuthorLevel.setText("布衣百姓");
					break;
				case 1:
					viewHolder.txtAuthorLevel.setText("铁牌城管");
					break;
				case 2:
					viewHolder.txtAuthorLevel.setText("铜牌城管");
					break;
				case 3:
					viewHolder.txtAuthorLevel.setText("金牌城管");
					break;
				case 4:
					viewHolder.txtAuthorLevel.setText("城管达人");
					break;
				}
			}
			viewHolder.txtTime.setText(WidgetUtils.getShortTime(data.get(
					position).getFlashTime())
					+ "");
			// 状态
			int state = Integer.parseInt(data.get(position).getState() + "");
			int assess = Integer.parseInt(data.get(position).getAssess() + "");
			viewHolder.txtState.setText(getStateName(state, assess));
			// 计数 -- start
			viewHolder.txtCollSum.setText(data.get(position).getCollectSum()
					+ "");
			viewHolder.txtCommentSum.setText(data.get(position).getCommentSum()
					+ "");
			// 计数 -- end
			// 隐藏域，默认显示
			viewHolder.txtHiddenData
					.setText(data.get(position).toString() + "");

			// 事件话题
			if (data.get(position).getTag() != null) {
				// A tag in the form #category#content is split at its second '#'. Example:
				// "#road#broken,pipe" gives result0 "road#broken,pipe" and idx 4. The category
				// becomes "road#" and is rendered blue as "#road#", and "broken,pipe" is appended
				// piece by piece. Without a second '#', idx is -1, the category is empty and the
				// whole remainder becomes content.
				String tagCtx = data.get(position).getTag().toString();
				viewHolder.txtTag
						.setTag(data.get(position).toString() + "");
				if (tagCtx != null && !"".equals(tagCtx)&& "#".equals(tagCtx.subSequence(0, 1))) {
					String result0 = tagCtx.substring(1, tagCtx.length());
					int idx = result0.indexOf("#");
					String category = result0.substring(0, idx + 1);
					String tagContent = result0.substring(idx + 1, result0
							.length());
					String code = "<font color=\"#1C41AB\">#" + category
							+ "</font>" ;
					// LinkMovementMethod makes any links in the rendered HTML respond to touch.
					viewHolder.txtTag.setMovementMethod(LinkMovementMethod
							.getInstance());
					viewHolder.txtTag.setText(Html.fromHtml(code));
							
					// The pieces are appended again with commas between them. A piece containing
					// cgtp_face is turned into an image span, and the others are added as plain
					// text.
					String[] strArr = tagContent.split(",");
					for (int i = 0; i < strArr.length; i++) {
						if(strArr[i].contains("cgtp_face")){
							int num = strArr[i].length();

							// 表情资源名为末尾11个字符
							String value = strArr[i].substring(num - 11, num);
							Field f;
							int index;
							try {
								// The drawable id is found by reflection on R.drawable using the
								// name taken above. If the lookup fails, the error is printed and
								// the piece is left out of the text.
								f = R.drawable.class.getDeclaredField(value);
								index = Integer.parseInt(f.get(null).toString());
								Drawable d = context.getResources().getDrawable(index);
								// The emoticon is drawn at a fixed 50 by 50 pixels.
								d.setBounds(0, 0, 50, 50);
								SpannableString spanned = new SpannableString(strArr[i]+",");
								
								ImageSpan span = new ImageSpan(d);
								// The span covers the name suffix plus the added comma, so any
								// text before the name stays visible. Example: for a 15-character
								// piece, the span runs from index 4 to 16 of the 16-character
								// string.
								spanned.setSpan(span,strArr[i].length()-value.length() , strArr[i].length()+1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder.txtTag.append(spanned);
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}else{
							// Plain pieces get a trailing comma except the last one, while face
							// pieces always keep theirs inside the span.
							if (i == strArr.length - 1) {
								viewHolder.txtTag.append(strArr[i]);
							} else {
								viewHolder.txtTag.append(strArr[i] + ",");
							}
						}
					}

				} else {
					viewHolder.txtTag.setText(Html.fromHtml(tagCtx));
				}
			}
			// Opens EventDetail with the serialized problem read from the clicked view's tag,
			// which is set above only when the problem has a tag.
			viewHolder.txtTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentDetail = new Intent(context, EventDetail.class);
					intentDetail
							.putExtra("currentProblem", v.getTag().toString());
					intentDetail.putExtra("notEnd", true);
					context.startActivity(intentDetail);

				}
			});

			// 地址
			if (data.get(position).getAddr() != null) {
				// For addresses that start with one of the four listed city prefixes, commas
				// become spaces and the first seven characters are dropped. An address starting
				// with the text "null" shows a fixed placeholder, and other addresses only swap
				// commas for spaces. A null address leaves the field as it was.
				if (data.get(position).getAddr().startsWith("北京市")
						|| data.get(position).getAddr().startsWith("重庆市")
						|| data.get(position).getAddr().startsWith("上海市")
						|| data.get(position).getAddr().startsWith("天津市")) {
					viewHolder.txtPosition.setText(data.get(position).getAddr()
							.replace(",", " ").substring(7)
							+ "");// 去除前面“北京市”
				} else if (data.get(position).getAddr().startsWith("null")) {
					viewHolder.txtPosition.setText("未知地址");
				} else {
					viewHolder.txtPosition.setText(data.get(position).getAddr()
							.replace(",", " ")
							+ "");
				}

			}

			/******************************** 赋值操作--end ***********************************/

			// 头像
			if (data.get(position).getIcon() != null
					&& !"".equals(data.get(position).getIcon().toString()
							.trim())) {

				// The avatar URL is mediaRoot plus the icon id. A small JSON string holding uname,
				// name and icon id goes into the content description, which headListener forwards
				// to MyEventActivity.
				String imgHead = mediaRoot + data.get(position).getIcon();
				viewHolder.ivHead.setTag(data.get(position).getIcon());
				String strIntentValue = "{\"uname\":\""
						+ data.get(position).getUname() + "\",\"name\":\""
						+ data.get(position).getName() + "\",\"acciconid\":\""
						+ data.get(position).getIcon() + "\"}";
				viewHolder.ivHead.setContentDescription(strIntentValue);
				viewHolder.ivHead.setOnClickListener(headListener);
				mImageFetcher.loadImage(imgHead, viewHolder.ivHead);

			} else {
				// Without an icon, the default drawable is shown with corners rounded at radius 5,
				// and avatar clicks are turned off.
				Bitmap bmp = WidgetUtils.drawableToBitmap(context
						.getResources().getDrawable(R.drawable.default_icon));
				viewHolder.ivHead.setImageBitmap(ImageHelper
						.getRoundedCornerBitmap(bmp, 5));
				viewHolder.ivHead.setContentDescription(null);
				viewHolder.ivHead.setOnClickListener(null);
				viewHolder.ivHead.setClickable(false);
			}

			// The media string is read below as a JSON array of objects that have a type and an
			// id.
			final String strImgPath = data.get(position).getMediaStr()
					+ "";

			if (strImgPath != null && !"".equals(strImgPath)
					&& !"[]".equals(strImgPath)) {
				try {
					JSONArray jArr = new JSONArray(strImgPath);
					// Thumbnails are 120 by 120 pixels. Existing children are removed first
					// because a recycled row still holds the previous row's images.
					viewHolder.pr_item_photo_list.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							120, 120);
					viewHolder.bitmapList.clear();
					viewHolder.pr_item_photo_list.removeAllViewsInLayout();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jObj = jArr.getJSONObject(i);
						// 图片
						switch (jObj.getInt("type")) {
						// Only type 0 entries get a thumbnail; entries of any other type are
						// skipped.
						case 0:
							String imgId = jObj.getString("id");
							viewHolder.bitmapList.add(mediaRoot + imgId);
							final ImageView img = new ImageView(context);
							viewHolder.pr_item_photo_list.addView(img);
							img.setLayoutParams(lp);
							img.setFocusable(false);
							// Each thumbnail keeps its image id in its tag and the whole media
							// JSON in its content description. The gallery receives both, so it
							// can show the full set starting from that id.
							img.setTag(imgId);
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							img.setContentDescription(strImgPath);
							img.setPadding(0, 0, 10, 0);
							mImageFetcher.loadImage(mediaRoot + imgId, img);
							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									// 防止重复点击 1s后才能继续点击
									v.setEnabled(false);
									new Handler().postDelayed(new Runnable() {
										public void run() {
											v.setEnabled(true);
										}
									}, 1000);
									// 切换到缩放的Activity
									if (v.getTag().toString()
											.startsWith("file://")) {
										File f = new File(v.getTag().toString()
												.substring(7));
										if (f.exists()) {
											Bitmap bmp = FileUtils
													.getBitmap(v.getTag()
															.toString()
															.substring(7));
											if (bmp != null) {
												WidgetUtils.showImgBox(bmp,
														(Activity) context);
											}
										}
									} else {

										Intent itp = new Intent();
										itp.putExtra("imgList", v
												.getContentDescription()
												.toString());
										itp.putExtra("currentId", v.getTag()
												.toString());
										itp.setClass((Activity) context,
												SmGalleryBrowser.class);
										context.startActivity(itp);
									}
								}
							});
							break;
						}
					}
					// Returns as soon as all entries are bound. On a JSONException, the images
					// added so far stay, and the final return hands back the row.
					return convertview;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.pr_item_photo_list.setVisibility(View.GONE);
			}
			return convertview;
		}

		/**
		 * 列表项控件缓存
		 */
		static class ViewHolder {
			TextView txtProblemId;
			TextView txtAuthor;
			TextView txtTag;
			ImageView ivHead;
			TextView txtHiddenData;
			TextView txtCollSum;
			TextView txtCommentSum;
			TextView txtTime;
			TextView txtState;
			TextView txtPosition;
			TextView txtAuthorLevel;
			View llItem;
			LinearLayout pr_item_photo_list;
			ArrayList<String> bitmapList;
		}

		View.OnClickListener onRecordclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
		AdapterView.OnItemClickListener onItemClickListener;
		/**
		 * Calls the callback set through setOnViewItem, when there is one, and then shows a short
		 * toast.
		 */
		View.OnClickListener onViewItemclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (null != mOnViewItem) {
					mOnViewItem.onClick(v);
				}
				Toast.makeText(context, "item click", Toast.LENGTH_SHORT).show();
			}
		};

		/**
		 * assess is not read. State 0 gives "未评分" and any other state gives "已评分".
		 */
		public static String getStateName(int state, int assess) {
			StringBuilder
				 value = new StringBuilder();
			if (state == 0) {
				value.append("未评分");
			} else {
				value.append("已评分");
			}
			
			return value.toString();
		}

		public interface OnViewItem {
			void onClick(View view);
		}

		/**
		 * 设置列表项点击回调
		 * 
		 * @param onViewItem
		 */
		public void setOnViewItem(OnViewItem onViewItem) {
			mOnViewItem = onViewItem;
		}

		// 头像点击事件
		View.OnClickListener headListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the content description built in getView as uinfo, together with hasBack
				// set to yes.
				Intent it = new Intent();
				System.err.println("v.getContentDescription()+"+v.getContentDescription());
				it.putExtra("uinfo", v.getContentDescription()+"");
				it.putExtra("hasBack", "yes");
				it.setClass(context, MyEventActivity.class);
				context.startActivity(it);
			}
		};
	}

	/**
	 * Renders draft maps into rows showing the tag text and hidden data. It reads the keys "tag"
	 * and "txt_hidden_data", which match TAG and HIDDEN_DATA.
	 */
	public static class DraftboxListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		int resource = 0;
		int[] ids = null;
		String[] idStr = null;
		String iconRoot = null;
		private ImageButton btnRecording = null;// 录音播放按钮
		private String mediaRoot = "";// 多媒体文件地址前缀
		private boolean mBusy = false;

		public void setFlagBusy(boolean flag) {
			this.mBusy = flag;
		}

		Context context;
		private List<Map<String, Object>> data;
		int count;
		private ImageLoader mImageLoader;

		public DraftboxListViewAdapter(Context context,
				List<Map<String, Object>> data, int resource) {
			this.context = context;
			this.data = data;
			this.resource = resource;
			// The list is held by reference, and getCount reads its size live.
			this.count = data.size();
			mImageLoader = new ImageLoader();
			this.mediaRoot = context.getString(R.string.root)
					+ context.getString(R.string.media);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder viewHolder = null;

		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {

			// A new row is inflated on every call, so the recycled convertview is never reused and
			// no holder is kept in a tag.
			convertview = inflater.inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.txtTag = (TextView) convertview
					.findViewById(R.id.lv_draft_box_item);

			/******************************** 赋值操作--start ***********************************/
			// 事件话题
			if (data.get(position).get("tag") != null) {
				String tagCtx = data.get(position).get("tag").toString();
				// The map's toString is stored in the tag and later handed to ProblemSend as
				// currentProblem.
				viewHolder.txtTag
						.setTag(data.get(position).toString() + "");
				if (tagCtx != null && !"".equals(tagCtx)
						&& "#".equals(tagCtx.subSequence(0, 1))) {
					String result0 = tagCtx.substring(1, tagCtx.length());
					int idx = result0.indexOf("#");
					String category = result0.substring(0, idx + 1);
					String tagContent = result0.substring(idx + 1, result0.length());
					String code = "<font color=\"#1C41AB\">#" + category
							+ "</font>";
					viewHolder.txtTag.setMovementMethod(LinkMovementMethod
							.getInstance());
					viewHolder.txtTag.setText(Html.fromHtml(code));
					String[] strArr = tagContent.split(",");
					for (int i = 0; i < strArr.length; i++) {
						if(strArr[i].contains("cgtp_face")){
							int num = strArr[i].length();
							// 表情资源名为末尾11个字符
							String value = strArr[i].substring(num - 11, num);
							Field f;
							int index;
							try {
								f = R.drawable.class.getDeclaredField(value);
								index = Integer.parseInt(f.get(null).toString());
								// Here the emoticon is decoded to a bitmap at its natural size and
								// aligned to the text baseline, instead of being drawn at a fixed
								// 50 by 50.
								Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), index);
								ImageSpan imgspan = new ImageSpan(context, bmp, ImageSpan.ALIGN_BASELINE);
								SpannableString spanned = new SpannableString(strArr[i]+",");
								spanned.setSpan(imgspan,strArr[i].length()-value.length(), strArr[i].length()+1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder.txtTag.append(spanned);
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}else{
							if (i == strArr.length - 1) {
								viewHolder.txtTag.append(strArr[i]);
							} else {
								viewHolder.txtTag.append(strArr[i] + ",");
							}
						}
					}
				} else {
					viewHolder.txtTag.setText(Html.fromHtml(tagCtx));
				}
			}
			viewHolder.txtTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the draft's map text to ProblemSend rather than EventDetail.
					Intent intentDetail = new Intent(context, ProblemSend.class);
					intentDetail
							.putExtra("currentProblem", v.getTag().toString());
					intentDetail.putExtra("notEnd", true);
					context.startActivity(intentDetail);

				}
			});
			// 隐藏域，默认显示(不可见即可）
			viewHolder.txtHiddenData = (TextView) convertview
					.findViewById(R.id.txt_hidden_data);
			// A missing entry is shown as the text null because of the string concatenation.
			viewHolder.txtHiddenData.setText(data.get(position).get(
					"txt_hidden_data")
					+ "");

			/******************************** 赋值操作--end ***********************************/
			return convertview;
		}

		/**
		 * 列表项控件缓存
		 */
		static class ViewHolder {
			TextView txtTag, txtHiddenData;
		}

	}

	/**
	 * Returns null for null input, and getData adds that null to its list as it is.
	 */
	public static Map<String, Object> generateItemByProblem(Problem p) {

		if (p == null) {
			return null;
		}

		Map<String, Object> item = new HashMap<String, Object>();
		// Keys come from the constants at the end of the class; several of them match layout ids
		// used by the row views.
		item.put(PID, p.getId());
		item.put(TAG, p.getTag());
		item.put(HIDDEN_DATA, p.toString());
		item.put(STATE, p.getState());
		item.put(HEAD, p.getIcon());

		item.put(NAME, p.getName());
		item.put(COLLECT_SUM, p.getCollectSum());
		item.put(COMMENT_COUNT, p.getCommentSum());
		item.put(UNAME, p.getUname());
		item.put(TIME, WidgetUtils.getShortTime(p.getFlashTime()));
		item.put(FORM, p.getFrom());
		item.put(IMG_PATH, p.getMediaStr());
		item.put(ASSESS, p.getAssess());
		// 判断地址是否是北京等 中文直辖市，无地址时位置为空
		if (p.getAddr() == null) {
			item.put(POSITION, "");
		} else if (p.getAddr().startsWith("北京市") || p.getAddr().startsWith("重庆市")
				|| p.getAddr().startsWith("上海市")
				|| p.getAddr().startsWith("天津市")) {
			// The same seven-character cut that getView applies to addresses with the four listed
			// city prefixes.
			item
					.put(POSITION,
							p.getAddr().replace(",", " ").substring(7) + "");// 去除前面“北京市”
		} else {
			item.put(POSITION, p.getAddr().replace(",", " ") + "");// 去除逗号,
		}
		// The default state is the value updateData resets to "0".
		item.put(DEFAULTSTATE, p.getDefaultState());
		item.put(LEVEL, p.getLevel());
		return item;
	}

	/**
	 * Flattens the problems in order. An exception partway through is printed, and the maps built
	 * so far are returned; a null list therefore yields an empty list.
	 */
	public static List<Map<String, Object>> getData(ArrayList<Problem> problems) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		try {
			for (int i = 0; i < problems.size(); i++) {
				data.add(generateItemByProblem(problems.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/*缩略图缓存目录*/
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/*事件ID*/
	public static final String PID = "pid";
	/*事件话题*/
	public static final String TAG = "tag";
	/*隐藏数据*/
	public static final String HIDDEN_DATA = "txt_hidden_data";
	/*事件状态*/
	public static final String STATE = "txt_state";
	/*用户头像*/
	public static final String HEAD = "iv_head";
	/*用户姓名*/
	public static final String NAME = "author";
	/*收藏总量*/
	public static final String COLLECT_SUM = "txt_collect_sum";
	/*评论总数*/
	public static final String COMMENT_COUNT = "txt_comment_count";
	/*用户名*/
	public static final String UNAME = "uname";
	/*事件时间*/
	public static final String TIME = "txt_time";
	/*事件来源*/
	public static final String FORM = "txt_form";
	/*图片路径*/
	public static final String IMG_PATH = "imgPath";
	/*音频路径*/
	public static final String AUDIO_PATH = "audioPath";
	/*视频路径*/
	public static final String VIDEO_PATH = "videoPath";
	/*评价*/
	public static final String ASSESS = "assess";
	/*位置*/
	public static final String POSITION = "txt_position";
	/*默认状态*/
	public static final String DEFAULTSTATE = "default_state";
	/*用户等级*/
	public static final String LEVEL = "txt_us_level";

}
