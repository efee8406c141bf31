package com.minobex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import java.text.DecimalFormat;

public final class AppLog
{
	static String tag = "MINOBEX";
	static String debugTag = "MINOBEX_DEBUG";

	public static void logMemoryUsage(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo(mi);

		float mbSize = (float) mi.availMem / 1024 / 1024;
		AppLog.logDebugAsFormat("debug. =================================");
		AppLog.logDebugAsFormat(String.format("The total available memory on the system : %3.3f MB", mbSize));

		Class<? extends Context> clazz = context.getClass();

		// android built-in heap profiling
		Double restAvailableHeap = (new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576)));
		Double totalHeap = (new Double(Debug.getNativeHeapSize()) / 1048576.0);
		Double freeHeap = (new Double(Debug.getNativeHeapFreeSize()) / 1048576.0);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		AppLog.logDebugAsFormat("debug.heap native : allocated " + df.format(restAvailableHeap) + "MB of " + df.format(totalHeap) + "MB (" + df.format(freeHeap) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");

		AppLog.logDebugAsFormat("debug.memory : allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB ("
				+ df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");

		System.gc();
		System.gc();
	}

	public static void logInfoWithClazz(Class<?> clazz, String format)
	{
		Log.i(clazz.getName(), format);
	}

	public static void logInfoAsFormatWithClazz(Class<?> clazz, String format, Object... args)
	{
		Log.i(clazz.getName(), String.format(format, args));
	}

	public static void logException(Exception e)
	{
		// logging message
		if (e != null) {
			if (!TextUtils.isEmpty(e.getMessage()))
				Log.e(tag, e.getMessage());

			// logging stack trace
			for (StackTraceElement ste : e.getStackTrace()) {
				AppLog.logError("at %s.%s(%s:%d)", ste.getClassName(), ste.getMethodName(), ste.getFileName(), ste.getLineNumber());
			}
		}
	}

	public static void logDebug(Object sender, String format, Object... args)
	{
		String msg = String.format(format, args);
		String logName = sender == null ? debugTag : sender.getClass().getSimpleName();
		Log.d(logName, msg);
	}

	public static void logInfoMsg(String format)
	{
		Log.i(tag, format);
	}

	public static void logInfoMsgAsFormat(String format, Object... args)
	{
		Log.i(tag, String.format(format, args));
	}

	public static void logWtfWithClazz(Class<?> clazz, String format)
	{
		Log.println(android.util.Log.ASSERT, clazz.getName(), format);
	}

	public static void logWtfWithClazzAsFormat(Class<?> clazz, String format, Object... args)
	{
		Log.println(android.util.Log.ASSERT, clazz.getName(), String.format(format, args));
	}

	public static void logErrorWithClazz(Class<?> clazz, String format)
	{
		Log.e(clazz.getName(), format);
	}

	public static void logErrorWithClazzAsFormat(Class<?> clazz, String format, Object... args)
	{
		Log.e(clazz.getName(), String.format(format, args));
	}

	public static void logError(String format, Object... args)
	{
		Log.e(tag, String.format(format, args));
	}

	public static void logDebugAsFormat(String format, Object... args)
	{
		Log.d(debugTag, String.format(format, args));
	}
}
