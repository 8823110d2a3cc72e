package com.torrerio.android.cpmp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.ProblemImpl;
import com.torrerio.android.cpmp.entity.Problem;

import org.json.JSONException;

/**
 * 事件详情：显示"currentProblem"（Problem.toString()）的事件；关闭时把状态、评价、收藏数和评论数
 * 交回列表（RESULT_OK，"state"、"assess"为int，"collectCount"、"commentCount"为数字字符串）。
 */
public class EventDetail extends BaseActivity {
	/** 等级"0".."4"的称号，"null"为0级，与列表行相同 */
	private static final String[] LEVELS = { "布衣百姓", "铁牌城管", "铜牌城管", "金牌城管", "城管达人" };
	private Problem problem = new Problem();

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.event_detail);
		try {
			problem = new Problem(getIntent().getStringExtra("currentProblem"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		show();
	}

	private void show() {
		text(R.id.txt_name, problem.getName());
		String level = "null".equals(problem.getLevel()) ? "0" : problem.getLevel();
		if (level.matches("[0-4]")) {
			text(R.id.txt_level, LEVELS[Integer.parseInt(level)]);
		}
		text(R.id.txt_status, ProblemImpl.ListViewAdapter.getStateName(
				problem.getState(), problem.getAssess()));
		// "#话题#内容": the topic in blue as in the list rows.
		String tag = problem.getTag();
		int idx = tag.startsWith("#") ? tag.indexOf("#", 1) + 1 : 0;
		TextView txtTag = (TextView) findViewById(R.id.txt_tag);
		txtTag.setText(Html.fromHtml("<font color=\"#1C41AB\">"
				+ tag.substring(0, idx) + "</font>"));
		txtTag.append(tag.substring(idx));
		text(R.id.txt_flash_time, WidgetUtils.getShortTime(problem.getFlashTime()));
		text(R.id.txt_from, "来自" + problem.getFrom());
		text(R.id.txt_comment_count, problem.getCommentSum() + "");
		text(R.id.txt_collect_sum, problem.getCollectSum() + "");
		String addr = problem.getAddr();
		text(R.id.txt_positon, addr.length() == 0 || addr.startsWith("null") ? "未知地址"
				: addr.replace(",", " "));
	}

	private void text(int id, CharSequence value) {
		((TextView) findViewById(id)).setText(value);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("state", problem.getState());
		intent.putExtra("assess", problem.getAssess());
		intent.putExtra("collectCount", problem.getCollectSum() + "");
		intent.putExtra("commentCount", problem.getCommentSum() + "");
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void exec() {

	}

	@Override
	protected void handleMsg(Message msg) {

	}
}
