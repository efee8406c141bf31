/*
 * Replays Notifier requests on the thread the handler was created on. arg1 picks the action (1
 * toast text, 2 resource notification text, 3 custom toast, 4 explicit notification, 5 resource
 * id), arg2 carries a toast duration, and obj carries the payload whose type each case casts to.
 */
package com.minobex.android.base;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minobex.android.R;
import com.minobex.android.dotnote.activity.MainActivity;

final class NotifyHandler extends Handler {
	final Notifier owner;

	NotifyHandler(Notifier notifier) {
		super();
		owner = notifier;
	}

	public final void handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1:
			owner.notifyText((String) msg.obj, msg.arg2);
			break;
		case 2:
			String message = (String) msg.obj;
			// The text is shown directly only on the worker thread; otherwise the same text is
			// re-posted as action 5.
			if (Thread.currentThread() == owner.workerThread) {
				Context c = owner.context;
				String title = c.getResources().getString(R.string.APP_NAME);
				Intent intent = new Intent(c, MainActivity.class);
				PendingIntent pi = PendingIntent.getActivity(c, 1, intent, PendingIntent.FLAG_ONE_SHOT);
				Notifier.showNotification(c, title, title, message, 1, pi,
						Notification.DEFAULT_SOUND);
				break;
			}
			Message mg = owner.handler.obtainMessage(0, 5, 0);

			mg.obj = message;
			owner.handler.sendMessage(mg);
			break;
		case 3:
			String[] msgs = (String[]) msg.obj;
			notifyBubble(owner, msgs[0], msgs[1], msg.arg2);
			break;
		case 4:
			Object[] array = (Object[]) msg.obj;
			// The payload order is title, content, id, pending intent, defaults; the boxed
			// integers are unboxed here.
			notifyNotification(owner, (String) array[0], (String) array[1], (Integer) array[2], (PendingIntent) array[3],
					(Integer) array[4]);
			break;
		case 5:
			// Action 5 expects obj to be a decimal string of a resource id.
			owner.notifyResource(Integer.parseInt((String) msg.obj));
			break;
		default:
			break;
		}
	}

	private static void notifyNotification(Notifier notifier, String title, String content, int id, PendingIntent pendingIntent, int defaults) {
		Notifier.showNotification(notifier.context, title, title, content, id, pendingIntent, defaults);
	}

	private static void notifyBubble(Notifier notifier, String title, String text, int duration) {
		// Off the worker thread, the title and text travel as a two-element array under action 3.
		if (Thread.currentThread() != notifier.workerThread) {
			Message mg = notifier.handler.obtainMessage(0, 3, duration);
			mg.obj = new String[] { title, text };
			notifier.handler.sendMessage(mg);
			return;
		}
		Context c = notifier.context;
		// The inflated panel is shown as the toast's custom view, with the title placed in its
		// message text view.
		LayoutInflater li = (LayoutInflater) c.getSystemService("layout_inflater");
		View layout = li.inflate(R.layout.incoming_message_panel, null);

		((TextView) layout.findViewById(R.id.VIEW_INCOMING_MESSAGE_MSG)).setText(title);
		Toast toast = new Toast(c);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}
}
