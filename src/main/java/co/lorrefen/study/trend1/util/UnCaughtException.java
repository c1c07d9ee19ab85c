/*
 * Serves as a thread's uncaught-exception handler. It turns the throwable into its printed stack
 * trace and starts CrashReportActivity with that text and the simple class name of the context it
 * was given. It then kills its own process.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import co.lorrefen.study.trend1.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler: hands the stack trace to CrashReportActivity in a new task and ends the process.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
    private Context context;

    public UnCaughtException(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter report = new StringWriter();
        // printStackTrace also prints the "Caused by" chain, so the report holds every nested
        // cause.
        throwable.printStackTrace(new PrintWriter(report));

        Intent intent = new Intent(context, CrashReportActivity.class);
        intent.putExtra("report", report.toString());
        intent.putExtra("activity", context.getClass().getSimpleName());
        // NEW_TASK lets a context that is not an activity start the screen. CLEAR_TASK removes
        // that task's earlier activities, so the report screen stands alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // System.exit runs only if killProcess has not already ended the process.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
