/*
 * Keeps one DbManager for the application, created lazily under the class lock. A caller with a
 * different application context, such as a new process under test, gets a fresh instance in place
 * of the old one.
 */
package co.lorrefen.study.trend1.sqlite;

import android.content.Context;

/**
 * The one DatabaseHelper of the application.
 */
public class DbManager extends DatabaseHelper {
    private static DbManager dbManager;
    private final Context applicationContext;

    private DbManager(Context applicationContext) {
        super(applicationContext);
        this.applicationContext = applicationContext;
    }

    public static synchronized DbManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The contexts are compared by reference, so any context of the same application gets back
        // the existing instance.
        if (dbManager == null || dbManager.applicationContext != applicationContext) {
            dbManager = new DbManager(applicationContext);
        }
        return dbManager;
    }
}
