/*
 * Screen for one event. It draws at once from the Problem JSON in the intent, then refreshes from
 * the server. Each request goes through send on a worker thread and is tagged with its URL
 * resource id. handleMsg dispatches on that id. The detail reply replaces problem, redraws, and
 * then asks for the comment list. A comment, collect or end reply shows a toast and calls load
 * again. Every action therefore ends in the same detail-then-comments chain, which keeps the
 * counts that finish returns up to date.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.ImageHelper;
import com.torrerio.android.commons.SmGalleryBrowser;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.commons.bitmapfun.util.ImageCache;
import com.torrerio.android.commons.bitmapfun.util.ImageFetcher;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.BoxBiz;
import com.torrerio.android.cpmp.biz.impl.BoxProcess;
import com.torrerio.android.cpmp.biz.impl.ProblemImpl;
import com.torrerio.android.cpmp.entity.Problem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件详情：显示"currentProblem"（Problem.toString()）的事件和它的评论；刷新、评论、收藏，上报人可结束事件；
 * 点状态看办理流程(Process)，点"进度"看办理详情(BoxProcess)。关闭时把状态、评价、收藏数和评论数
 * 交回列表（RESULT_OK，"state"、"assess"为int，"collectCount"、"commentCount"为数字字符串）。
 */
public class EventDetail extends BaseActivity {
	/** 等级"0".."4"的称号，"null"为0级，与列表行相同 */
	private static final String[] LEVELS = { "布衣百姓", "铁牌城管", "铜牌城管", "金牌城管", "城管达人" };
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Starts as an empty Problem, so show() still draws defaults if the intent JSON fails to
	 * parse.
	 */
	private Problem problem = new Problem();
	/** 打开时的状态 */
	private int startState;
	private SmSharedPrefer cookie;
	private ImageFetcher mImageFetcher;
	private String mediaRoot;
	private List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.event_detail);
		try {
			problem = new Problem(getIntent().getStringExtra("currentProblem"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Taken before any reload, so finish can tell whether the event was still open when the
		// screen opened.
		startState = problem.getState();
		cookie = new SmSharedPrefer(this, "initUserData");
		mediaRoot = getString(R.string.root) + getString(R.string.media);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin));
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(this, cacheParams);
		adapter = new SimpleAdapter(this, comments, R.drawable.comment_item, new String[] { "name", "flashtime",
				"text" }, new int[] { R.id.txt_author, R.id.txt_time, R.id.txt_tag });
		((ListView) findViewById(R.id.lv_comment_list)).setAdapter(adapter);
		// The image thumbnails are not in this list; show() gives them this listener, and they
		// reach the default branch of onClick.
		int[] buttons = { R.id.rdo_refresh, R.id.rdo_comment, R.id.rdo_love, R.id.btn_end, R.id.txt_status, R.id.search };
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(this);
		}
		// show() draws the intent's copy straight away; load() then fetches the server copy, whose
		// reply redraws the same views.
		show();
		load();
	}

	private void show() {
		text(R.id.txt_name, problem.getName());
		// Any value outside "0".."4" after the "null" mapping, including "", leaves txt_level as
		// it was, so LEVELS is never indexed out of range.
		String level = "null".equals(problem.getLevel()) ? "0" : problem.getLevel();
		if (level.matches("[0-4]")) {
			text(R.id.txt_level, LEVELS[Integer.parseInt(level)]);
		}
		text(R.id.txt_status, ProblemImpl.ListViewAdapter.getStateName(
				problem.getState(), problem.getAssess()));
		// 上报人可结束未结束的事件
		findViewById(R.id.btn_end).setVisibility(problem.getUname().equals(cookie.getVal("uname"))
				&& problem.getState() == 0 ? View.VISIBLE : View.GONE);
		// "#话题#内容": the topic in blue as in the list rows, each ",cgtp_faceNN" piece as its emoticon.
		String tag = problem.getTag();
		// For "#ab#text,cgtp_face01", indexOf("#", 1) is 3 and idx is 4, so "#ab#" turns blue and
		// "text,cgtp_face01" follows. A tag with no closing # gets -1 + 1 = 0, so nothing is
		// coloured.
		int idx = tag.startsWith("#") ? tag.indexOf("#", 1) + 1 : 0;
		TextView txtTag = (TextView) findViewById(R.id.txt_tag);
		txtTag.setText(Html.fromHtml("<font color=\"#1C41AB\">"
				+ tag.substring(0, idx) + "</font>"));
		// split removes the commas, so every piece except the last gets its comma back before it
		// is appended; "text,cgtp_face01" is appended as "text," then "cgtp_face01".
		String[] pieces = tag.substring(idx).split(",");
		for (int i = 0; i < pieces.length; i++) {
			SpannableString piece = new SpannableString(pieces[i] + (i < pieces.length - 1 ? "," : ""));
			// The last 11 characters, "cgtp_face" plus two digits, are looked up as a drawable
			// name. getIdentifier returns 0 when no such drawable exists, and the piece then stays
			// plain text.
			int face = pieces[i].matches(".*cgtp_face\\d\\d") ? getResources().getIdentifier(
					pieces[i].substring(pieces[i].length() - 11), "drawable", getPackageName()) : 0;
			if (face != 0) {
				Drawable d = getResources().getDrawable(face);
				d.setBounds(0, 0, 50, 50);
				// The span runs from the start of the face code to the end of the piece, so the
				// comma appended to a non-final piece falls under the image as well.
				piece.setSpan(new ImageSpan(d), pieces[i].length() - 11, piece.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			txtTag.append(piece);
		}
		text(R.id.txt_flash_time, WidgetUtils.getShortTime(problem.getFlashTime()));
		text(R.id.txt_from, "来自" + problem.getFrom());
		text(R.id.txt_comment_count, problem.getCommentSum() + "");
		text(R.id.txt_collect_sum, problem.getCollectSum() + "");
		String addr = problem.getAddr();
		// An empty address, or one starting with "null" (the form optString gives for a JSON
		// null), shows 未知地址; otherwise "A,B,C" is shown as "A B C".
		text(R.id.txt_positon, addr.length() == 0 || addr.startsWith("null") ? "未知地址"
				: addr.replace(",", " "));
		ImageView ivHead = (ImageView) findViewById(R.id.iv_head);
		// The trim sends a blank icon name to the bundled default_icon, drawn with rounded
		// corners.
		if (problem.getIcon().trim().length() > 0) {
			mImageFetcher.loadImage(mediaRoot + problem.getIcon(), ivHead);
		} else {
			ivHead.setImageBitmap(ImageHelper.getRoundedCornerBitmap(WidgetUtils.drawableToBitmap(
					getResources().getDrawable(R.drawable.default_icon)), 5));
		}
		// 图片：媒体JSON中type为0的缩略图，点击打开图集
		LinearLayout imgs = (LinearLayout) findViewById(R.id.ll_img_fram);
		// Cleared first because show() runs again after every reload; without it the thumbnails
		// would be added once more each time.
		imgs.removeAllViews();
		try {
			// An empty mediaStr parses as an empty array. A parse error stops the loop and keeps
			// any thumbnails already added.
			JSONArray media = new JSONArray(problem.getMediaStr().length() == 0 ? "[]" : problem.getMediaStr());
			for (int i = 0; i < media.length(); i++) {
				if (media.getJSONObject(i).getInt("type") == 0) {
					ImageView img = new ImageView(this);
					img.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setPadding(0, 0, 10, 0);
					// The media id is kept as the view tag; the default branch of onClick reads it
					// back as the gallery's current image.
					img.setTag(media.getJSONObject(i).getString("id"));
					img.setOnClickListener(this);
					imgs.addView(img);
					mImageFetcher.loadImage(mediaRoot + img.getTag(), img);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void text(int id, CharSequence value) {
		((TextView) findViewById(id)).setText(value);
	}

	/** 重新取事件，再取评论 */
	private void load() {
		// The progress view is hidden only when the comment list reply arrives, at the end of the
		// detail-then-comments chain.
		findViewById(R.id.rl_refresh_data_progress).setVisibility(View.VISIBLE);
		send(R.string.event_detail_url, null);
	}

	/** 在工作线程把caseid、uname（和text）发到root + url，回复交给handleMsg，what为url */
	private void send(final int url, final String text) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("caseid", problem.getId()));
				params.add(new BasicNameValuePair("uname", cookie.getVal("uname")));
				if (text != null) {
					params.add(new BasicNameValuePair("text", text));
				}
				Message msg = mHandelr.obtainMessage(url);
				msg.obj = SmRedirect.post(getString(R.string.root) + getString(url), params);
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Only the Process and BoxProcess branches fill this Bundle.
		Bundle params = new Bundle();
		switch (v.getId()) {
		case R.id.rdo_refresh:
			load();
			break;
		case R.id.rdo_comment:
			final EditText edit = new EditText(this);
			new AlertDialog.Builder(this).setTitle("发表评论").setView(edit)
					.setPositiveButton("发表", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The text is trimmed before the empty check, so a comment of only
							// spaces is refused here and never sent.
							String text = edit.getText().toString().trim();
							if (text.length() == 0) {
								toast("评论内容不能为空");
							} else {
								send(R.string.comm_add, text);
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.rdo_love:
			send(R.string.add_love, null);
			break;
		case R.id.btn_end:
			// btn_end is visible only to the reporter of an event whose state is 0, as set in
			// show().
			send(R.string.end_event, null);
			break;
		case R.id.txt_status:
			// Process回来时重开详情，所以这里关闭
			params.putString("archives_task_id", problem.getId());
			// Passes the latest loaded copy of the event, under the same "currentProblem" key that
			// init reads.
			params.putString("currentProblem", problem.toString());
			SmRedirect.forward(this, Process.class, params, true);
			break;
		case R.id.search:
			params.putString(BoxBiz.ARCHIVES_TASK_ID, problem.getId());
			SmRedirect.forward(this, BoxProcess.class, params, false);
			break;
		default:
			// Only the thumbnails from show() reach this branch; they carry their media id as the
			// tag, and the whole media JSON goes along as imgList.
			Intent gallery = new Intent(this, SmGalleryBrowser.class);
			gallery.putExtra("imgList", problem.getMediaStr());
			gallery.putExtra("currentId", v.getTag().toString());
			startActivity(gallery);
			break;
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void finish() {
		// As a trace, a screen opened with state 2 and no notEnd returns 0 whatever the current
		// state is, while one opened with state 0 and ended here returns 1.
		Intent intent = new Intent();
		// 带"notEnd"的列表把state抄进行里；MyUpList、MyCollectList在state为1时去掉该行，
		// 所以只有事件在这里由未结束变为结束时才给它们1
		intent.putExtra("state", getIntent().getBooleanExtra("notEnd", false) || startState == 0
				? problem.getState() : 0);
		intent.putExtra("assess", problem.getAssess());
		intent.putExtra("collectCount", problem.getCollectSum() + "");
		intent.putExtra("commentCount", problem.getCommentSum() + "");
		// Back navigation also goes through finish, so RESULT_OK and these extras are set on every
		// exit.
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void exec() {

	}

	@Override
	protected void handleMsg(Message msg) {
		// A null reply becomes the text "null", which fails every JSON parse and every "0"/"1"
		// comparison below and is treated as a failure.
		String reply = msg.obj + "";
		switch (msg.what) {
		case R.string.event_detail_url:
			// A bad detail reply keeps the previous problem and view but still moves on to the
			// comment list, so the progress view gets hidden.
			try {
				problem = new Problem(reply);
				show();
			} catch (JSONException e) {
				toast("刷新失败");
			}
			send(R.string.comm_list, null);
			break;
		case R.string.comm_list:
			findViewById(R.id.rl_refresh_data_progress).setVisibility(View.GONE);
			// Cleared before parsing. A reply that is not an array leaves the list empty, and an
			// error partway keeps the rows parsed so far.
			comments.clear();
			try {
				JSONArray list = new JSONArray(reply);
				for (int i = 0; i < list.length(); i++) {
					JSONObject c = list.getJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", c.optString("name"));
					row.put("flashtime", WidgetUtils.getShortTime(c.optString("flashtime")));
					row.put("text", c.optString("text"));
					comments.add(row);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a parse failure, so the cleared list is redrawn.
			adapter.notifyDataSetChanged();
			break;
		case R.string.comm_add:
			// The server's "0" means success, and anything else counts as failure. The detail
			// reloads either way, so the comment count refreshes.
			toast("0".equals(reply) ? "评论成功" : "评论失败");
			load();
			break;
		case R.string.add_love:
			// "1" is the answer for an event that was already collected.
			toast("0".equals(reply) ? "收藏成功" : "1".equals(reply) ? "已经收藏过了" : "收藏失败");
			load();
			break;
		case R.string.end_event:
			// After a successful end, the reload brings the new state, which hides btn_end and
			// changes the state that finish returns.
			toast("0".equals(reply) ? "事件已结束" : "结束失败");
			load();
			break;
		}
	}
}
