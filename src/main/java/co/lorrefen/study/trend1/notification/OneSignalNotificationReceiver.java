/*
 * Handles incoming OneSignal remote notifications by saving the title and body into AppManager,
 * then logging the saved value.
 */
package co.lorrefen.study.trend1.notification;

import android.content.Context;
import android.util.Log;

import co.lorrefen.study.trend1.util.AppManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class OneSignalNotificationReceiver implements OneSignal.OSRemoteNotificationReceivedHandler {
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {
        OSNotification notification = event.getNotification();
        // Joins title and body with "@@@" into one string, so title "Hi" and body "Sale" are
        // stored as "Hi@@@Sale".
        AppManager.getInstance(context).setOneSignalPushNotificationMessage(notification.getTitle()+"@@@"+notification.getBody());
        Log.e("NotificationReceiver",AppManager.getInstance(context).getOneSignalPushNotificationMessage());
    }
}
