/*
 * Receives a crash report through its intent extras. When possible, it sends the report to the
 * crash-log endpoint together with the user id, app version, SDK level, device model and brand,
 * and the "activity" extra. It then restarts the dashboard in a fresh task. No layout is ever set.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONObject;

public class CrashReportActivity extends Activity {

  Context context;
  /**
   * Stays empty when the package lookup fails, because that exception is swallowed.
   */
  String appVersion = "";

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    try {
      PackageManager pm = getPackageManager();
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      appVersion = pi.versionName;
    } catch (Exception e) {
    }

    // The upload is only attempted when a report extra exists and the device is online. In every
    // case the dashboard is relaunched below.
    if (getIntent().getStringExtra("report") != null && Util.isInternetConnected(context)) {
      new RunApi(context).post(new UserFunction().crashLog(
          AppManager.getInstance(context).getUserId(),
          appVersion,
          String.valueOf(Build.VERSION.SDK_INT),
          Build.MODEL,
          Build.BRAND,
          getIntent().getStringExtra("activity"), getIntent().getStringExtra("report")), false, new ApiCallback() {
        // The response is ignored.
        @Override public void onSuccess(JSONObject jsonObject) {
        }
      });
    }

    // This runs right after the post is queued, without waiting for the upload. NEW_TASK together
    // with CLEAR_TASK starts the dashboard as the only activity of a new task.
    Intent i = new Intent(context, DashboardActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(i);
  }

  /**
   * Left empty so that the back key does nothing on this blank screen.
   */
  @Override public void onBackPressed() {
  }
}
