/*
 * Base for screens: each activity registers with App, hides its window title, and splits setup
 * into init, called from onCreate, and exec, called from every onStart, while messages sent to
 * mHandelr go to handleMsg. From onStop until onResume isPause is true; a subclass can call
 * holdWhilePaused inside handleMsg to queue a copy, and onResume replays the queue through
 * handleMsg in arrival order. Back is ignored while Alert's progress popup is up, and
 * redirect_home picks a main screen from a stored flag.
 */
package com.torrerio.android.commons;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.torrerio.android.cpmp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	protected Drawable titleDrawable = null;
	protected Drawable backDrawable = null;
	protected Drawable menuDrawable = null;
	private String backpath;
	private String menupath;
	private String titlepath;
	protected boolean isPause = false;
	/** The messages holdWhilePaused kept while the screen was away; onResume handles them. */
	private List<Message> held = new ArrayList<Message>();
	/**
	 * Created on the thread that builds the activity, so handleMsg runs on that thread's looper.
	 */
	protected Handler mHandelr = new Handler() {
		public void handleMessage(Message msg) {
			handleMsg(msg);
			return;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		// Window features must be requested before content is set, which is why this precedes
		// init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// exec runs before super.onStart on every start, including returns from other screens.
		exec();
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Cleared before the replay below, so the handleMsg calls there are not held again.
		isPause = false;
		super.onResume();
		// The results that came while the screen was away are handled now, in their order.
		for (Message m : held) {
			handleMsg(m);
		}
		held.clear();
	}

	/**
	 * Keeps a copy of msg for onResume while the screen is away (from onStop on). Returns whether
	 * it was kept, so handleMsg leaves it for then.
	 */
	protected boolean holdWhilePaused(Message msg) {
		if (isPause) {
			// A copy is kept because the handler recycles the original message once handleMessage
			// returns.
			held.add(Message.obtain(msg));
		}
		return isPause;
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void setTitle(CharSequence title) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.drawable.title);
		super.setTitle(title);
	}

	protected abstract void init(Bundle savedInstanceState);

	protected abstract void exec();

	protected abstract void handleMsg(Message msg);

	@Override
	public void onClick(View v) {

	}

	protected void onStop() {
		isPause = true;
		super.onStop();
	}

	public void redirect_home(View v) {
		// A missing flag and false both lead to Main; only true leads to Main_list.
		Boolean isList = new SmSharedPrefer(this, "appConfig").getBool("isList");
		String s = "com.torrerio.cgt.ui_main.Main";
		if (isList == null) {
			s = "com.torrerio.cgt.ui_main.Main";
		} else {
			if (isList) {
				s = "com.torrerio.cgt.ui_main.Main_list";
			} else {
				s = "com.torrerio.cgt.ui_main.Main";
			}
		}
		SmRedirect.forward(this, s, true);
	}

	/**
	 * 获取皮肤 文件 </br> 此方法为取通过文件路径获取皮肤</br>
	 */
	public void getThemeFile() {
		// Nothing loads unless all three paths are set; each image loads only if its file is
		// readable, otherwise the earlier drawable stays.
		if (backpath != null && menupath != null && titlepath != null) {
			File menuF = null;
			File backF = null;
			File titleF = null;
			try {
				backF = new File(backpath);
				if (backF != null && backF.canRead()) {
					backDrawable = BitmapDrawable.createFromPath(backpath);
				}
				menuF = new File(menupath);
				if (menuF != null && menuF.canRead()) {
					menuDrawable = BitmapDrawable.createFromPath(menupath);
				}
				titleF = new File(titlepath);
				if (titleF != null && titleF.canRead()) {
					titleDrawable = BitmapDrawable.createFromPath(titlepath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onBackPressed() {
		// While the progress popup shows, Back is swallowed and the screen stays.
		if (!Alert.isProgressShow()) {
			super.onBackPressed();
		}
	}

	public void redirect_up(View v) {
		this.finish();
	}
}
