/*
 * Shows toasts and status-bar notifications for the app from any thread. The constructing thread
 * is recorded as the worker thread and the NotifyHandler is built on it; calls made on other
 * threads are packed into messages whose arg1 picks the action, and the handler replays them on
 * the worker thread. Notifications posted through showNotification auto-cancel when tapped.
 */
package com.minobex.android.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.minobex.android.R;
import com.minobex.android.dotnote.activity.MainActivity;
import com.minobex.android.dotnote.activity.NotificationPassActivitiy;
import com.minobex.android.dotnote.activity.ReceivedPageMode;

public final class Notifier {
	private final int notifyId = 1;
	Thread workerThread;
	Context context;
	Handler handler;
	private NotificationManager notificationManager = null;

	public Notifier(Context context) {
		workerThread = null;
		this.context = null;
		handler = new NotifyHandler(this);

		try {
			this.context = context;
			// The handler created above is bound to this same thread's looper, so construction
			// needs a thread that has one, and handled messages run where the workerThread checks
			// pass. The calling thread itself is renamed to Notifier.
			workerThread = Thread.currentThread();
			workerThread.setName(getClass().getSimpleName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void postNotification(Context context, Notification notification, int notifyId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is cancelled before posting, so each new notification replaces the
		// previous id-1 one even when posted under another id.
		nm.cancel(1);
		nm.notify(notifyId, notification);
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showNotification(Context context, String ticker, String title, String content, int id,
			PendingIntent pendingIntent, int defaults) {
		Notification notification = new Notification(R.drawable.state_icon_notify, ticker, System
				.currentTimeMillis());
		notification.setLatestEventInfo(context, title, content, pendingIntent);
		// Auto-cancel removes the notification when the user taps it; defaults adds sound or
		// vibration bits on top.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= defaults;
		postNotification(context, notification, id);
	}

	private String getStringById(int id) {
		return context.getResources().getString(id);
	}

	public final void notifyNoSdCard() {
		// Duration 1 is Toast.LENGTH_LONG.
		notifyText(getStringById(R.string.NOTI_NO_SDCARD), 1);
	}

	public final void notifyResource(int messageId) {
		// Off the worker thread, the request goes through NotifyHandler case 2, which shows the
		// text in obj.
		if (Thread.currentThread() != workerThread) {
			Message msg = handler.obtainMessage(0, 2, 0);
			msg.obj = getStringById(messageId);
			handler.sendMessage(msg);
			return;
		}
		String title = getStringById(R.string.APP_NAME);
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,
				PendingIntent.FLAG_ONE_SHOT);
		// On the worker thread the resource id itself becomes the notification id, whereas the
		// handler route posts under id 1.
		showNotification(context, title, title, getStringById(messageId), messageId, pendingIntent, Notification.DEFAULT_SOUND);
	}

	public final void notifyRaw(Notification notification) {
		postNotification(context, notification, 0x1234);
	}

	public final void notifyText(String content, int duration) {
		if (Thread.currentThread() != workerThread) {
			// arg1 of 1 tells NotifyHandler to call notifyText again on the worker thread, with
			// the duration in arg2.
			Message msg = handler.obtainMessage(0, 1, duration);
			msg.obj = content;
			handler.sendMessage(msg);
			return;
		}
		showToast(context, content, duration);
	}

	public final void cancelNotification() {
		// The manager is fetched once and cached; 0x1234 matches the id notifyRaw posts under.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(0x1234);
	}

	public final void notifyReceived(String content, int pageDataIdx) {
		String title = context.getString(R.string.NOTI_RECEIVCED_STORED_DATA);
		// A request code taken from uptime makes each pending intent distinct, so it carries its
		// own page index extra rather than matching an earlier one.
		int requestCode = (int) SystemClock.uptimeMillis();

		Intent intent = new Intent(context, NotificationPassActivitiy.class);
		intent.putExtra(NotificationPassActivitiy.extraType, ReceivedPageMode.RECEIVED_PAGE);
		intent.putExtra(NotificationPassActivitiy.extraPageIdx, pageDataIdx);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_ONE_SHOT);
		showNotification(context, title, title, content, 1, pendingIntent, Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
	}
}
