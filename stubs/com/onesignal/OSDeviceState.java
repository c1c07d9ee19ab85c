/*
 * Stand-in for OneSignal's device state (com.onesignal.OSDeviceState, 4.x API): always subscribed.
 */
package com.onesignal;

public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public boolean isSubscribed() {
        return true;
    }

    public String getUserId() {
        return userId;
    }
}
