/*
 * Stand-in for OneSignal's notification (com.onesignal.OSNotification, 4.x API): the title and body
 * the push service hands in.
 */
package com.onesignal;

public class OSNotification {

    private final String title;
    private final String body;

    public OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
