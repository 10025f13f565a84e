/*
 * Checks local notifications end to end: FRPushNotificationCenter collects them, active starts
 * AlarmService to set one alarm each, and a fired alarm starts the service again to post its
 * notification. Robolectric only queues started services, so each step that starts one is followed
 * by runStartedServices. The notify flag and the quiet window outlive a test, hence removeAll
 * after each test and the window reset at the end of the quiet-window test.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.veltevio.jni.notification.AlarmService;
import com.veltevio.jni.notification.FRPushNotificationCenter;
import com.veltevio.jni.notification.NotificationInfoUtil;
import com.veltevio.jni.notification.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

public class NotificationTest extends GameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Runs AlarmService with each intent started for it, as the system would. */
    private void runStartedServices() {
        Intent intent;
        // Drains the started-service queue, giving each intent a fresh AlarmService with one
        // create and one startCommand, until getNextStartedService returns null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        }
    }

    @After
    public void removeAll() {
        FRPushNotificationCenter.removeAllNotificationForLua();
        // Any service start the removal queues is run here, so none carries into the next test.
        runStartedServices();
    }

    @Test
    public void activeSchedulesAndPostsNotifications() {
        // For before = 1,000,000 the 60-second alarm should trigger near 1,060,000.
        long before = ShadowSystem.currentTimeMillis();
        FRPushNotificationCenter.addLocalNotificationSinceTime(60, "A");
        FRPushNotificationCenter.addLocalNotificationAtNextTime("20:30:00", "B");
        FRPushNotificationCenter.active();
        runStartedServices();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Alarm order is not fixed, so each trigger must be either the next 20:30:00 exactly or
        // within 5000 ms of before + 60000.
        long first = Math.min(scheduled.get(0).getTriggerAtMs(), scheduled.get(1).getTriggerAtMs());
        long second = Math.max(scheduled.get(0).getTriggerAtMs(), scheduled.get(1).getTriggerAtMs());
        long next2030 = TimeUtil.time2milliSecond("20:30:00");
        assertTrue(first == next2030 || Math.abs(first - before - 60000) < 5000);
        assertTrue(second == next2030 || Math.abs(second - before - 60000) < 5000);

        // Each fired alarm queues an AlarmService start, and running those starts posts the
        // notifications.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        runStartedServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        String texts = "" + shadowOf(posted.get(0)).getContentText() + shadowOf(posted.get(1)).getContentText();
        assertTrue(texts.equals("AB") || texts.equals("BA"));
        assertEquals("魔神", shadowOf(posted.get(0)).getContentTitle().toString());
    }

    @Test
    public void notificationInQuietWindowMovesToItsEnd() {
        // The window starts an hour from now and lasts 2 hours: at 10:00 it covers 11:00 to 13:00,
        // so a notification due at 12:00 is moved to 13:00.
        String inOneHour = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(ShadowSystem.currentTimeMillis() + 3600 * 1000));
        FRPushNotificationCenter.setInvalidNotificationTimeInterval(inOneHour, 2);
        FRPushNotificationCenter.addLocalNotificationSinceTime(2 * 3600, "C");
        FRPushNotificationCenter.active();
        runStartedServices();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(TimeUtil.time2milliSecond(inOneHour) + 2 * 3600 * 1000, scheduled.get(0).getTriggerAtMs());
        // Zero length, so later tests schedule without a quiet period.
        FRPushNotificationCenter.setInvalidNotificationTimeInterval("00:00:00", 0);
    }

    @Test
    public void removeAllCancelsAndAllowsNewNotifications() {
        NotificationInfoUtil info = NotificationInfoUtil.shareNotificationInfoUtil(app);
        FRPushNotificationCenter.addLocalNotificationSinceTime(60, "A");
        FRPushNotificationCenter.active();
        runStartedServices();
        // While the flag is set, active starts no service, so the second notification is never
        // scheduled.
        assertTrue(info.getNotifyFlag());
        FRPushNotificationCenter.addLocalNotificationSinceTime(90, "ignored while pending");
        FRPushNotificationCenter.active();
        assertEquals(null, shadowOf(app).getNextStartedService());

        FRPushNotificationCenter.removeAllNotificationForLua();
        runStartedServices();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Removal cancels the alarms and clears the flag, which lets the next active schedule
        // again.
        assertFalse(info.getNotifyFlag());
        FRPushNotificationCenter.addLocalNotificationSinceTime(30, "again");
        FRPushNotificationCenter.active();
        runStartedServices();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void switchToBackstageTellsTheGame() throws Exception {
        FRPushNotificationCenter.switchToBackstage();
        // switchToBackstage is expected to produce a pushNotification call into the game.
        assertEquals("pushNotification", nextGameCall());
    }
}
