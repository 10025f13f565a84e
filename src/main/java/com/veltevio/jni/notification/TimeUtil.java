/*
 * Turns a clock time into its next occurrence in the default time zone, and formats epoch
 * milliseconds for log lines.
 */
package com.veltevio.jni.notification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * The next moment, from now, at which the clock reads the given "HH:mm:ss", in epoch
	 * milliseconds.
	 */
	public static long time2milliSecond(String time) {
		String[] parts = time.trim().split(":");
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		// Missing fields count as zero, so "8" means 08:00:00; a field that is not a number throws
		// NumberFormatException.
		calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
		calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time equal to now counts as past: at exactly 09:00:00.000, "09:00:00" yields
		// tomorrow's 09:00, while "09:00:01" yields today's.
		if (calendar.getTimeInMillis() <= now) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}

	public static String millisecond2TimeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
