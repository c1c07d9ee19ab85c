/*
 * Common base for screens that call the server and show messages. onCreate stores the activity as
 * the shared context that the other methods and subclasses use, lifts StrictMode's thread checks
 * and, in release builds only, installs an app-wide crash handler. checkStreamSelection and
 * callConfigurationAPI each post a request through RunApi and pass the result on: the first stores
 * the stream name and then runs a callback, or sends the user to stream selection. The second
 * stores the configuration list and then calls the overridable configurationUpdated hook.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.UnCaughtException;
import co.lorrefen.study.trend1.util.Util;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends PermissionActivity {

    private UnCaughtException unCaughtException;
    /**
     * Set to this activity in onCreate and null before that, so subclasses must not use it before
     * super.onCreate runs.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        // permitAll turns off StrictMode's thread checks, so disk or network work on the main
        // thread is not flagged or stopped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        getIntent().putExtra("v_1", "v_1");

        // Debug builds keep the platform's default crash behaviour, and only release builds route
        // uncaught exceptions to UnCaughtException.
        if (!BuildConfig.DEBUG) {
            setCrashHandler();
        }
    }

    public Context getContext() {
        return context;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showSnackBarToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Gets the user's stream from the server. On success the stream name is saved in AppManager
     * before okCallback runs, so the callback can read it. A reply without "streamName" is only
     * printed and okCallback is not called. okCallback may be null.
     */
    public void checkStreamSelection(boolean showLoading, final OkCallback okCallback) {

        new RunApi(context).post(new UserFunction().checkStream(AppManager.getInstance(context).getUserId()), showLoading, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    AppManager.getInstance(context).setStreamName(jsonObject.getString("streamName"));

                    if (okCallback != null) okCallback.onOk();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                // Any error message is shown in a dialog whose OK button opens stream selection
                // for a result.
                Util.alertDialog(context, "Caution", errorMessage, new OkCallback() {
                    @Override
                    public void onOk() {
                        startStreamActivity();
                    }
                });
            }
        });
    }

    protected void callConfigurationAPI() {
        //check the configuration
        new RunApi(this).post(new UserFunction().configuration(), false, "Checking Configuration...", new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    //store the configuration object into AppManager
                    ConfigurationDetail[] configurationList = new Gson().fromJson(jsonObject.getJSONArray("configuration").toString(), ConfigurationDetail[].class);
                    AppManager.getInstance(context).setConfigurations(configurationList);

                    configurationUpdated();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                // The hook also runs when the request fails, so subclasses continue either way. It
                // does not run when the reply lacks a "configuration" array.
                configurationUpdated();
            }
        });
    }

    /**
     * Empty by default; subclasses override it to act once the configuration request has finished.
     */
    public void configurationUpdated() {
    }

    /**
     * The handler is created once and reused if this is called again, then set as the default
     * handler for every thread.
     */
    private void setCrashHandler() {
        if (!ObjectUtil.notNull(unCaughtException)) {
            unCaughtException = new UnCaughtException(this);
        }

        Thread.setDefaultUncaughtExceptionHandler(unCaughtException);
    }

    public void startStreamActivity() {
        startActivityForResult(new Intent(context, StreamSelectionActivity.class), StreamSelectionActivity.STREAM_ACTIVITY_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the field is cleared here; the default handler stays as set.
        if (ObjectUtil.notNull(unCaughtException)) {
            unCaughtException = null;
        }
    }
}
