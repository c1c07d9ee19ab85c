/*
 * Stand-in for the OneSignal push SDK, 4.x API (com.onesignal.OneSignal); the push service cannot be
 * had. The device counts as subscribed, with a push id the stand-in made once per install and keeps in
 * SharedPreferences. notificationReceived is what the push service (or a test acting as it) calls to
 * deliver a notification: it hands it to the extension the manifest names under
 * "com.onesignal.NotificationServiceExtension".
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class OneSignal {

    private OneSignal() {
    }

    /**
     * Null while no application is running to keep the push id in.
     */
    public static OSDeviceState getDeviceState() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("onesignal_device", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("userId", userId).commit();
        }
        return new OSDeviceState(userId);
    }

    public static void notificationReceived(Context context, OSNotification notification) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String extension = info.metaData == null ? null : info.metaData.getString("com.onesignal.NotificationServiceExtension");
            if (extension != null) {
                ((OSRemoteNotificationReceivedHandler) Class.forName(extension).newInstance())
                        .remoteNotificationReceived(context, new OSNotificationReceivedEvent(notification));
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface OSRemoteNotificationReceivedHandler {

        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
    }
}
