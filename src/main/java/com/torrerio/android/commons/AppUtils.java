/*
 * Offers two exit prompts built on Alert.confirm's titled OK/Cancel dialog, where only OK does
 * anything. The first ends the process with System.exit; the second posts a notification with
 * sound that opens the given activity class when tapped, and ends nothing itself.
 */
package com.torrerio.android.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torrerio.android.cpmp.R;

public class AppUtils {
	/* 退出应用 */
	public static void exit(Context context) {
		Alert.confirm(context, "确定要退出吗？", "温馨提示",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// CANCEL only closes the dialog.
						case DialogInterface.BUTTON_POSITIVE:
							System.exit(0);
							break;
						}
					}
				});
	}

	/* 确认退出后发出通知 */
	public static void exit(final Context context,
			final Class<?> target) {
		Alert.confirm(context, "确定要退出吗？", "温馨提示",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							NotificationManager m_NotificationManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// Built through the old public fields and setLatestEventInfo rather
							// than a builder.
							Notification m_Notification = new Notification();
							// 设置图标:
							m_Notification.icon = R.drawable.icon;
							m_Notification.tickerText = "城管通";
							// 声音
							m_Notification.defaults = Notification.DEFAULT_SOUND;

							Intent m_Intent = new Intent(context,
									target);
							// Request code 0 and no flags; because notify uses id 0, confirming
							// again replaces the earlier notification instead of adding one.
							PendingIntent m_PendingIntent = PendingIntent
									.getActivity(context, 0, m_Intent, 0);
							// 设置通知的标题和内容
							m_Notification.setLatestEventInfo(context, "数字城市管理系统",
									"通知内容", m_PendingIntent);
							// 发出通知
							m_NotificationManager.notify(0, m_Notification);
							break;
						}
					}
				});
	}
}
