package com.torrerio.android.commons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torrerio.android.cpmp.ui.my_info.EditMyInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 界面上常用的小工具
 */
public class WidgetUtils {

	/** The user name stored for a user who has not logged in. */
	public static final String ANONYMOUS = "匿名用户";

	/** The id of every picture thumbnail addImg makes; ProblemSend's click handlers test it. */
	public static final int IMG_ID = 59896655;
	private static final int IMG_SIZE = 120;

	/**
	 * A thumbnail of the local picture at imgPath, with the id 59896655 and both listeners.
	 */
	public static ImageView addImg(Context context, String imgPath,
			View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {
		ImageView img = new ImageView(context);
		img.setId(IMG_ID);
		img.setLayoutParams(new LinearLayout.LayoutParams(IMG_SIZE, IMG_SIZE));
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setPadding(0, 0, 10, 0);
		img.setImageBitmap(FileUtils.generateThum(new File(imgPath)));
		img.setOnClickListener(clickListener);
		img.setOnLongClickListener(longClickListener);
		return img;
	}

	/**
	 * Shows the picture full screen; a tap closes it.
	 */
	public static void showImgBox(Bitmap bitmap, Activity activity) {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView img = new ImageView(activity);
		img.setImageBitmap(bitmap);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(img);
		dialog.show();
	}

	/**
	 * Shows the local picture at path full screen.
	 */
	public static void showImgBox(String path, Activity activity) {
		Bitmap bitmap = FileUtils.getBitmap(path);
		if (bitmap != null) {
			showImgBox(bitmap, activity);
		}
	}

	/**
	 * The short form of a "yyyy-MM-dd HH:mm:ss" time: "HH:mm" today, "MM-dd HH:mm" earlier this
	 * year, "yyyy-MM-dd" before. Text in another form comes back as it is, null as "".
	 */
	public static String getShortTime(String flashTime) {
		if (flashTime == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(flashTime);
		} catch (ParseException e) {
			return flashTime;
		}
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String day = dayFormat.format(date);
		String today = dayFormat.format(new Date());
		if (day.equals(today)) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else if (day.substring(0, 4).equals(today.substring(0, 4))) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return day;
	}

	/**
	 * Downloads the picture at url on the calling thread.
	 * @throws IOException when no picture could be had
	 */
	public static Bitmap getUrlBitmap(Context context, String url) throws IOException {
		Bitmap bitmap = loadImageFromInternet(url);
		if (bitmap == null) {
			throw new IOException("no picture at " + url);
		}
		return bitmap;
	}

	/**
	 * Downloads the picture at url on a worker thread and shows it in the image box back on the
	 * UI thread; a failed download shows a toast instead.
	 */
	public static void showUrlImgBox(final Activity activity, final String url) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadImageFromInternet(url);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (bitmap == null) {
							Toast.makeText(activity, "图片下载失败", Toast.LENGTH_SHORT).show();
						} else if (!activity.isFinishing()) {
							showImgBox(bitmap, activity);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads the picture at url on the calling thread; null when that fails.
	 */
	public static Bitmap loadImageFromInternet(String url) {
		// ImageLoader makes a Handler, which needs a Looper on this thread (callers are workers).
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		return new ImageLoader().loadImageFromInternet(url);
	}

	/**
	 * A random id (32 hex digits), for drafts and made-up e-mail names.
	 */
	public static String generateRandom() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return EditMyInfo.drawableToBitmap(drawable);
	}

	/**
	 * The phone number of the device's SIM, as the phone gives it (may be null or "").
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
}
