package co.lorrefen.study.trend1.framework;

import android.content.Context;
import android.util.Log;

import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a backend reply. The reply is {"success": true, ...payload} or
 * {"success": false, "message": "..."}; the whole object goes to onSuccess.
 */
public abstract class ApiCallback {

    public abstract void onSuccess(JSONObject jsonObject);

    public void onErrorMessage(Context context, String errorMessage) {
        Util.alertDialog(context, "Opps", errorMessage);
    }

    public void notify(Context context, String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            // A reply that does not parse calls neither path.
            Log.e("ApiCallback", "unreadable reply: " + response);
            return;
        }
        if (!jsonObject.has("success")) {
            Log.e("ApiCallback", "reply without success flag: " + response);
            return;
        }
        if (jsonObject.optBoolean("success", false)) {
            onSuccess(jsonObject);
        } else {
            onErrorMessage(context, jsonObject.optString("message", ""));
        }
    }
}
