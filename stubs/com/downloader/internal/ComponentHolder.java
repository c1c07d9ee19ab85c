/*
 * Stand-in for PRDownloader's component holder (com.downloader.internal.ComponentHolder): the progress
 * store, and the application context the completion broadcast is sent from.
 */
package com.downloader.internal;

import android.content.Context;

import com.downloader.database.DbHelper;

public class ComponentHolder {

    private static final ComponentHolder INSTANCE = new ComponentHolder();

    private final DbHelper dbHelper = new DbHelper();

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Nothing hands the downloader a Context (the app never calls an initialize method), so the
     * running application is asked for through ActivityThread.currentApplication().
     */
    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
