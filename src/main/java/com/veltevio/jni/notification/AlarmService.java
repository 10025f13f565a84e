/*
 * Acts as a started service whose intent picks one of three modes, and all three read the same
 * NotificationInfoUtil store, whose ids run from 0 to the stored count minus one. A push request
 * arms one RTC_WAKEUP alarm per stored body. Each alarm later restarts this service with only an
 * id extra, and that id is posted. A stop request cancels every alarm in the id range before
 * wiping the store.
 */
package com.veltevio.jni.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.veltevio.R;
import com.veltevio.jni.usersystem.UserSystemBase;

/**
 * Schedules the stored local notifications with AlarmManager (kPushNotification), posts each one
 * when its alarm starts this service with its id, and cancels them all (kStopNotification).
 */
public class AlarmService extends Service implements NotificationConfig {
	private static final String EXTRA_ACTION = "notification_action";
	private static final String EXTRA_ID = "notification_id";
	private static final String CHANNEL_ID = "local_notification";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationInfoUtil info = NotificationInfoUtil.shareNotificationInfoUtil(this);
		// A null intent or a missing action yields -1, which matches no ordinal, so only an id
		// extra can still trigger work.
		int action = intent == null ? -1 : intent.getIntExtra(EXTRA_ACTION, -1);
		if (action == NotificationActionType.kPushNotification.ordinal()) {
			schedule(info);
		} else if (action == NotificationActionType.kStopNotification.ordinal()) {
			cancelAll(info);
		} else if (intent != null && intent.hasExtra(EXTRA_ID)) {
			post(info, intent.getIntExtra(EXTRA_ID, 0));
		}
		// The service is not recreated after its process dies; pending alarms live in
		// AlarmManager, not in this service.
		return START_NOT_STICKY;
	}

	/**
	 * The id doubles as the request code, so schedule and cancelAll build matching PendingIntents
	 * for the same id; e.g. scheduling id 2 again replaces its alarm instead of adding a second
	 * one.
	 */
	private PendingIntent alarmIntent(int id) {
		Intent intent = new Intent(this, AlarmService.class).putExtra(EXTRA_ID, id);
		return PendingIntent.getService(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void schedule(NotificationInfoUtil info) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Ids with no stored body are skipped, so gaps in 0..sum-1 arm nothing.
		for (int id = 0; id < info.getNotificationInfoSum(); id++) {
			if (info.getAlertBody(id) != null) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, info.getTriggerTime(id), alarmIntent(id));
				UserSystemBase.LogD("notification " + id + " at "
						+ TimeUtil.millisecond2TimeString(info.getTriggerTime(id)));
			}
		}
		info.setNotifyFlag(true);
	}

	private void cancelAll(NotificationInfoUtil info) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The loop needs the stored count, so it must run before info.clear(), which resets that
		// count to 0.
		for (int id = 0; id < info.getNotificationInfoSum(); id++) {
			alarmManager.cancel(alarmIntent(id));
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Clearing the whole preferences file also resets the notify flag to false.
		info.clear();
	}

	private void post(NotificationInfoUtil info, int id) {
		String body = info.getAlertBody(id);
		// An id wiped by a stop request, or never set, has no body, so an alarm firing for it
		// posts nothing.
		if (body == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The app label serves as both the channel name and the notification title.
		CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
		// Creating the channel on every post is allowed; an existing channel with this id keeps
		// its settings.
		manager.createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.build();
		// Posting with the same id replaces the notification already shown for it instead of
		// adding another.
		manager.notify(id, notification);
	}
}
