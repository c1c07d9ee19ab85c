/*
 * Stand-in for OneSignal's received-notification event (com.onesignal.OSNotificationReceivedEvent,
 * 4.x API), made by OneSignal.notificationReceived.
 */
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
