/*
 * The sender and AlarmService must agree on declaration order: kPushNotification travels as 0 and
 * kStopNotification as 1.
 */
package com.veltevio.jni.notification;

/**
 * The ordinal of NotificationActionType travels in the "notification_action" extra.
 */
public interface NotificationConfig {
	public enum NotificationActionType {
		kPushNotification, kStopNotification
	}
}
