/*
 * Formatting helpers for clock times, durations, dates, file sizes and hex, plus date parsing. The
 * default pattern is served by one shared SimpleDateFormat, and any other pattern gets a new
 * formatter per call.
 */
package com.minobex.util;

import android.content.Context;

import com.minobex.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public final class DateTimeUtils
{
	private static String defaultPattern = "yyyy-MM-dd HH:mm:ss";
	private static SimpleDateFormat defaultFormat = new SimpleDateFormat(defaultPattern);

	/**
	 * Hours are not wrapped at 24. Example: 3723000 ms gives hour 1, min 2 and sec 3, so
	 * "1:02:03"; 125000 ms drops the hour part and gives "02:05".
	 */
	public static String formatClock(long millis)
	{
		int hour = (int) (millis / (1000 * 60 * 60));
		int min = (int) (millis / (1000 * 60)) % 60;
		int sec = (int) (millis / (1000)) % 60;

		if (hour > 0) {
			String format = "%d:%02d:%02d";
			return String.format(format, hour, min, sec);
		}
		else {
			String format = "%02d:%02d";
			return String.format(format, min, sec);
		}
	}

	public static String formatDuration(Context context, long millis)
	{
		int hour = (int) (millis / (1000 * 60 * 60));
		int min = (int) (millis / (1000 * 60)) % 60;
		int sec = (int) (millis / (1000)) % 60;

		// The array alternates number and unit string, so the shorter forms pick the pairs at
		// indexes 2 to 5, or 4 and 5.
		Object[] param = { hour, context.getString(R.string.MSG_PAGE_INFO_FORMAT_01_PARAMS_01), min, context.getString(R.string.MSG_PAGE_INFO_FORMAT_01_PARAMS_02), sec,
				context.getString(R.string.MSG_PAGE_INFO_FORMAT_01_PARAMS_03) };
		if (hour > 0) {
			return String.format("%d%s %d%s %d%s", param);
		}

		// Zero units are dropped only from the front: 3601000 ms still prints hour, minute and
		// second, while 5000 ms prints only seconds.
		return min > 0 ? String.format("%d%s %d%s", param[2], param[3], param[4], param[5]) : String.format("%d%s", param[4], param[5]);
	}

	public static String formatDateForLocale(Context context, Date date)
	{
		String dateFormat = context.getString(R.string.STRING_FORMAT_DATE_DEFAULT);
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		return df.format(date);
	}

	public static String formatNow()
	{
		return formatWithPattern(defaultPattern);
	}

	public static String formatWithPattern(String pattern)
	{
		Date date = new Date();
		if (defaultPattern.compareTo(pattern) == 0) {
			return DateTimeUtils.defaultFormat.format(date);
		}

		DateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}

	public static String formatDefault(Date date)
	{
		return DateTimeUtils.defaultFormat.format(date);
	}

	public static Date parseDefault(String text) throws ParseException
	{
		return DateTimeUtils.defaultFormat.parse(text);
	}

	public static Date parseWithPattern(String pattern, String text) throws ParseException
	{
		if (DateTimeUtils.defaultPattern.compareTo(pattern) == 0) {
			return DateTimeUtils.defaultFormat.parse(text);
		}

		DateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.parse(text);
	}

	public static String formatSize(long fileSize)
	{
		float kb = 1024;
		float mb = kb * kb;

		String displaySize;
		float temp;
		// Each threshold must be strictly greater than one unit, so 1024 bytes prints as "1024
		// Byte", 1536 as "1.50 KB", and 1048576 as "1024.00 KB".
		if ((temp = fileSize / mb) > 1) {
			displaySize = String.format("%.2f MB", temp);
		}
		else if ((temp = fileSize / kb) > 1) {
			displaySize = String.format("%.2f KB", temp);
		}
		else {
			displaySize = String.format("%d Byte", fileSize);
		}

		return displaySize;
	}

	public static String toHex(byte data[])
	{
		if (data == null || data.length == 0)
			return null;

		StringBuffer hexString = new StringBuffer(data.length * 2);

		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF first turns negative bytes into 0 to 255. Prefixing "0" and
			// keeping the last two characters pads single digits: 10 gives "0a" and 255 gives
			// "ff". Null or empty input returns null, not an empty string.
			String byteString = "0" + Integer.toHexString(0xFF & data[i]);

			String s = byteString.substring(byteString.length() - 2);
			hexString.append(s);
		}

		return hexString.toString();
	}

	public static String randomUuid()
	{
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

}
