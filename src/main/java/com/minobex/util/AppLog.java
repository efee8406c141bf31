/*
 * Static helpers around android.util.Log. Calls log under the fixed tag or debugTag, or take the
 * tag from a class name or an object's simple class name, and the Format variants run
 * String.format on the arguments first. logMemoryUsage writes system, native heap and Java heap
 * figures to the debug tag.
 */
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

		// availMem is in bytes, so dividing twice by 1024 gives MB; for example, 536870912 bytes
		// logs as 512.000 MB.
		float mbSize = (float) mi.availMem / 1024 / 1024;
		AppLog.logDebugFormat("debug. =================================");
		AppLog.logDebugFormat(String.format("The total available memory on the system : %3.3f MB", mbSize));

		Class<? extends Context> clazz = context.getClass();

		// android built-in heap profiling
		Double allocatedHeap = (new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576)));
		Double totalHeap = (new Double(Debug.getNativeHeapSize()) / 1048576.0);
		Double freeHeap = (new Double(Debug.getNativeHeapFreeSize()) / 1048576.0);

		// Fixed at two fraction digits, so 1.5 prints as 1.50.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		AppLog.logDebugFormat("debug.heap native : allocated " + df.format(allocatedHeap) + "MB of " + df.format(totalHeap) + "MB (" + df.format(freeHeap) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");

		AppLog.logDebugFormat("debug.memory : allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB ("
				+ df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");

		// Requests garbage collection only after the figures are logged, so the request does not
		// change the numbers above.
		System.gc();
		System.gc();
	}

	/**
	 * The message is logged as given and is not passed through String.format.
	 */
	public static void logInfoWithClass(Class<?> clazz, String format)
	{
		Log.i(clazz.getName(), format);
	}

	public static void logInfoFormatWithClass(Class<?> clazz, String format, Object... args)
	{
		Log.i(clazz.getName(), String.format(format, args));
	}

	/**
	 * A null exception logs nothing. An empty message is skipped, but the stack frames are still
	 * logged, one error line each under the fixed tag.
	 */
	public static void logException(Exception e)
	{
		// logging message
		if (e != null) {
			if (!TextUtils.isEmpty(e.getMessage()))
				Log.e(tag, e.getMessage());

			// logging stack trace
			for (StackTraceElement ste : e.getStackTrace()) {
				AppLog.logErrorFormat("at %s.%s(%s:%d)", ste.getClassName(), ste.getMethodName(), ste.getFileName(), ste.getLineNumber());
			}
		}
	}

	public static void logDebugWithObject(Object sender, String format, Object... args)
	{
		String msg = String.format(format, args);
		// A null sender falls back to debugTag.
		String logName = sender == null ? debugTag : sender.getClass().getSimpleName();
		Log.d(logName, msg);
	}

	public static void logInfoMessage(String format)
	{
		Log.i(tag, format);
	}

	public static void logInfoFormat(String format, Object... args)
	{
		Log.i(tag, String.format(format, args));
	}

	public static void logWtfWithClass(Class<?> clazz, String format)
	{
		// Writes at ASSERT, Log's highest priority level.
		Log.println(android.util.Log.ASSERT, clazz.getName(), format);
	}

	public static void logWtfFormatWithClass(Class<?> clazz, String format, Object... args)
	{
		Log.println(android.util.Log.ASSERT, clazz.getName(), String.format(format, args));
	}

	public static void logErrorWithClass(Class<?> clazz, String format)
	{
		Log.e(clazz.getName(), format);
	}

	public static void logErrorFormatWithClass(Class<?> clazz, String format, Object... args)
	{
		Log.e(clazz.getName(), String.format(format, args));
	}

	public static void logErrorFormat(String format, Object... args)
	{
		Log.e(tag, String.format(format, args));
	}

	/**
	 * Everything routed here, including the logMemoryUsage output, goes to debugTag at debug
	 * priority.
	 */
	public static void logDebugFormat(String format, Object... args)
	{
		Log.d(debugTag, String.format(format, args));
	}
}
