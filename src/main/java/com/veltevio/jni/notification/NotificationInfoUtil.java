/*
 * Each notification id owns two keys, "alert_body_"+id and "trigger_time_"+id, stored beside a
 * count and a flag in one private preferences file. That file is reached through a single lazily
 * created instance. Writers call setNotificationInfo once per id and setNotificationInfoSum once,
 * and AlarmService then walks ids 0 to the sum minus one. Every write uses commit, so it reaches
 * disk before the setter returns.
 */
package com.veltevio.jni.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the local notifications, their count and the notify flag in shared preferences, where
 * AlarmService reads them. The flag is on while pushed notifications are pending.
 */
public class NotificationInfoUtil {
	private static final String PREFERENCE_NAME = "NOTIFICATION_INFO";
	private static final String KEY_FLAG = "notify_flag";
	private static final String KEY_SUM = "notification_sum";
	private static final String KEY_BODY = "alert_body_";
	private static final String KEY_TIME = "trigger_time_";

	private static NotificationInfoUtil sInstance = null;
	private final SharedPreferences mPreferences;

	private NotificationInfoUtil(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two first calls cannot build two instances; later calls ignore their
	 * context and return the first instance.
	 */
	public static synchronized NotificationInfoUtil shareNotificationInfoUtil(Context context) {
		if (sInstance == null) {
			sInstance = new NotificationInfoUtil(context);
		}
		return sInstance;
	}

	public boolean getNotifyFlag() {
		return mPreferences.getBoolean(KEY_FLAG, false);
	}

	public void setNotifyFlag(boolean flag) {
		mPreferences.edit().putBoolean(KEY_FLAG, flag).commit();
	}

	public void setNotificationInfo(int id, String alertBody, long triggerMillis) {
		// Body and time go in one edit; e.g. id 3 writes alert_body_3 and trigger_time_3 together.
		mPreferences.edit().putString(KEY_BODY + id, alertBody).putLong(KEY_TIME + id, triggerMillis).commit();
	}

	public void setNotificationInfoSum(int sum) {
		// The sum is a count, not a highest id: a sum of 2 covers ids 0 and 1 only.
		mPreferences.edit().putInt(KEY_SUM, sum).commit();
	}

	public int getNotificationInfoSum() {
		return mPreferences.getInt(KEY_SUM, 0);
	}

	/**
	 * Null for an id that holds no notification.
	 */
	public String getAlertBody(int id) {
		return mPreferences.getString(KEY_BODY + id, null);
	}

	public long getTriggerTime(int id) {
		// Returns 0, the epoch, for an id with no stored time.
		return mPreferences.getLong(KEY_TIME + id, 0);
	}

	/**
	 * Forgets every notification and clears the flag.
	 */
	public void clear() {
		// The count goes as well, so getNotificationInfoSum reads 0 afterwards.
		mPreferences.edit().clear().commit();
	}
}
