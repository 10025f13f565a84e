/*
 * Schedules local notifications through static calls. Unless NotificationInfoUtil's notify flag is
 * set, each add method works out a trigger time, raises a shared id counter that starts at -1, and
 * stores the id, text and time. setInvalidNotificationTimeInterval sets a quiet window, and only
 * the seconds-later path moves a trigger that falls inside it. active stores the count and asks
 * AlarmService to push, removeAllNotificationForLua asks it to stop, and switchToBackstage calls
 * the native method.
 */
package com.veltevio.jni.notification;

import android.content.Context;
import android.content.Intent;

import com.veltevio.BaseActivity;
import com.veltevio.jni.usersystem.UserSystemBase;

//---------------------------------------------------
//FRPushNotificationCenter
//USC 推送中心 Java 版本
//新增接口前请先仔细查看下脚本函数调用情况
//主要功能原理同 iOS 推送 
//---------------------------------------------------
public class FRPushNotificationCenter implements NotificationConfig {
	protected static long triggerMilliSecond = 0;//脚本层传入的设置的毫秒数
	/**
	 * Starting at -1 makes the first stored id 0.
	 */
	protected static int notificationId = -1;
	private static long invalidStartTime = 0;
	private static long invalidEndTime = 0;

	/**
	 * Both statics are set once at class load, so BaseActivity's static context must exist before
	 * this class is first used.
	 */
	private static Context sContext = BaseActivity.getStaticContext();
	private static NotificationInfoUtil notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(sContext);

	/**
	 * 过多少秒推送
	 */
	public static void addLocalNotificationSinceTime(int secondsLater,
			String alertBody) {
		if (!notificationInfoUtil.getNotifyFlag()) {
			UserSystemBase.LogD("==addLocalNotificationSinceTime==");
			// The 1000L keeps the product in long arithmetic.
			long shouldTriggerMilliSecond = System.currentTimeMillis()
					+ secondsLater * 1000L;//用系统获取的时间来算
			// With a quiet window from 22:00 lasting 8 hours, a trigger at 23:00 lies inside it
			// and is moved to 06:00, the window's end. A trigger exactly on either edge is moved
			// as well.
			if (shouldTriggerMilliSecond >= invalidStartTime
					&& shouldTriggerMilliSecond <= invalidEndTime) {
				triggerMilliSecond = invalidEndTime;
			} else {
				triggerMilliSecond = shouldTriggerMilliSecond;
			}
			++notificationId;
			notificationInfoUtil.setNotificationInfo(notificationId,
					alertBody, triggerMilliSecond);
		}
	}

	public static void addLocalNotificationAtNextTime(String time,
			String alertBody) {
		if (!notificationInfoUtil.getNotifyFlag()) {
			UserSystemBase.LogD("addLocalNotificationAtNextTime   the  time  is "
					+ time);
			UserSystemBase.LogD("==addLocalNotificationAtNextTime==");
			// Unlike the seconds-later path, this trigger time is not checked against the quiet
			// window.
			triggerMilliSecond = TimeUtil.time2milliSecond(time);
			UserSystemBase.LogD("addLocalNotificationAtNextTime time is "
					+ TimeUtil.millisecond2TimeString(triggerMilliSecond));
			++notificationId;
			notificationInfoUtil.setNotificationInfo(notificationId,
					alertBody, triggerMilliSecond);
		}
	}

	public static void setInvalidNotificationTimeInterval(String startTime,
			int length) {
		if (!notificationInfoUtil.getNotifyFlag()) {
			UserSystemBase.LogD("==setInvalidNotificationTimeInterval==");
			invalidStartTime = TimeUtil.time2milliSecond(startTime);
			// For example, 8 hours gives 8*60*60*1000 = 28,800,000 ms.
			invalidEndTime = invalidStartTime + length * 60 * 60 * 1000;//把小时数转换成毫秒数
		}
	}

	public static void removeAllNotificationForLua() {
		UserSystemBase.LogD("==removeAllNotificationForLua==");
		toStopNotification(sContext);
	}

	public static void active() {
		if (!notificationInfoUtil.getNotifyFlag()) {
			UserSystemBase.LogD("==active==");
			// Ids run from 0 up to notificationId, so the count is id+1; with nothing added the
			// count is 0.
			int notificationSum = notificationId + 1;
			notificationInfoUtil.setNotificationInfoSum(notificationSum);
			toPushNotification(sContext);
		}
	}

	public static void switchToBackstage() {
		nativePushNotification();
	}

	public static void toPushNotification(Context context) {
		if (!notificationInfoUtil.getNotifyFlag()) {
			UserSystemBase.LogD("==toPushNotification  ==");
			Intent serviceIntent = new Intent(context, AlarmService.class);
			// The action is sent as the enum's ordinal, so AlarmService has to read it back in the
			// same enum order.
			serviceIntent.putExtra("notification_action",
					NotificationActionType.kPushNotification.ordinal());
			context.startService(serviceIntent);
		}
	}

	/**
	 * Unlike the other calls, stopping is not gated by the notify flag.
	 */
	public static void toStopNotification(Context context) {
		UserSystemBase.LogD("==toStopNotification==");
		Intent serviceIntent = new Intent(context, AlarmService.class);
		serviceIntent.putExtra("notification_action",
				NotificationActionType.kStopNotification.ordinal());
		context.startService(serviceIntent);
	}

	public static native void nativePushNotification();
}
