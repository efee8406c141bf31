/*
 * Static helpers for dialogs, sharing files through chooser intents, a persistent per-install
 * device id, and queries on services, running tasks, external storage and vibration. The dialog
 * helpers wire buttons to this package's listener classes, which forward clicks as handler
 * messages or runnables.
 */
package com.minobex.android.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.minobex.android.R;
import com.minobex.util.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UiHelper {
	/**
	 * Cached after the first lookup for the life of the process.
	 */
	private static String deviceId = null;

	public static Dialog createDialog(Context context, View view, String caption, String message, Handler handler,
			int selectOk, int selectCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (caption != null && caption.length() > 0) {
			builder.setTitle(caption);
		}
		builder.setMessage(message);
		if (view != null) {
			builder.setView(view);
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}

		// OK sends selectOk carrying the view's text or the view, and Cancel sends selectCancel;
		// either code as 0 makes that button only close the dialog, and back cannot dismiss it.
		AlertDialog dialog = builder.setCancelable(false).setPositiveButton(R.string.MSG_CONFIRM_OK, new MessageClickListener(handler, selectOk, view))
				.setNegativeButton(R.string.MSG_CONFIRM_CANCEL, new EmptyMessageClickListener(handler, selectCancel)).create();
		if (view != null && view instanceof EditText) {
			// Opens the soft keyboard together with a text-input dialog.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		return dialog;
	}

	public static String getDeviceId(Context context) {
		if (deviceId != null) {
			return deviceId;
		}
		// With no cached id and no context there is nothing to read, so null comes back.
		if (context == null) {
			return deviceId;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String value = pref.getString("DOTnoteDefine.dotnote_device_id", null);
		// The first call on a fresh install generates and stores the id; commit writes
		// synchronously so later starts read the same id back.
		if (value == null) {
			value = DateTimeUtils.randomUuid();
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("DOTnoteDefine.dotnote_device_id", value);
			edit.commit();
		}
		deviceId = value;
		return value;
	}

	public static void shareFiles(Activity activity, String chooserTitle, String subject, String message,
			String[] to, ArrayList files) {
		// The list must hold only File objects; any other element makes toArray throw
		// ArrayStoreException.
		File[] fileArr = (File[]) files.toArray(new File[files.size()]);
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// This second setType replaces the text/plain type set above, so the intent is offered as
		// image/png.
		intent.setType("image/png");

		ArrayList easUri = new ArrayList();
		for (int i = 0; i < fileArr.length; i++) {
			// Attachments are passed as file scheme URIs in the stream extra.
			easUri.add(Uri.fromFile(fileArr[i]));
		}
		intent.putParcelableArrayListExtra("android.intent.extra.STREAM", easUri);
		// Both share methods use request code 49, so onActivityResult cannot tell them apart by
		// code.
		activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), 49);
	}

	public static void shareFileArray(Activity activity, String chooserTitle, String subjectBody, String messageBody,
			String[] emailAddress, File[] attachments) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		// Same multi-send flow as shareFiles but from an array, typed plain/text and with an empty
		// CC extra.
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, (String[]) null);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectBody);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);

		ArrayList easUri = new ArrayList();
		for (int i = 0; i < attachments.length; i++) {
			easUri.add(Uri.fromFile(attachments[i]));
		}
		emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", easUri);
		activity.startActivityForResult(Intent.createChooser(emailIntent, chooserTitle), 49);
	}

	public static void showAlertById(Context context, int id, Runnable onConfirm) {
		showAlertWithAction(context, context.getString(id), onConfirm);
	}

	public static void showAlert(Context context, String message) {
		showAlertWithAction(context, message, null);
	}

	public static void showAlertWithAction(Context context, String message, Runnable onConfirm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The message is used as the dialog title, not as its body; an empty or null message
		// leaves an untitled dialog with only the OK button.
		if (message != null && message.length() > 0) {
			builder.setTitle(message);
		}

		builder.setPositiveButton(R.string.MSG_CONFIRM_OK,
				new RunnableClickListener(onConfirm)).create().show();
	}

	public static void showConfirm(Context context, String caption, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (caption != null && caption.length() > 0) {
			builder.setTitle(caption);
		}
		builder.setMessage(message);
		// Cancel has no listener, so it only dismisses; OK passes its click to listener, and back
		// cannot cancel the dialog.
		builder.setCancelable(false).setPositiveButton(R.string.MSG_CONFIRM_OK, listener)
				.setNegativeButton(R.string.MSG_CONFIRM_CANCEL, null).create().show();
	}

	public static void showListDialog(Context context, String caption, String[] args, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (caption != null && caption.length() > 0) {
			builder.setTitle(caption);
		}

		// The listener gets the tapped item's index in args as which.
		builder.setItems(args, listener).create().show();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isServiceRunning(Context context, Class clazz) {
		String className = clazz.getName();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Requests every running service and matches the fully qualified class name exactly.
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
		for (final ActivityManager.RunningServiceInfo info : runningServices) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A 50 ms pulse.
		vibrator.vibrate(50);
	}

	public static boolean isActivityRunning(Context context, String activityName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo info : tasks) {
			// Only the top activity of each task is compared, so an activity lower in a task's
			// stack is not found.
			if (info.topActivity.getClassName().equals(activityName)) {
				return true;
			}
		}
		return false;
	}
}
