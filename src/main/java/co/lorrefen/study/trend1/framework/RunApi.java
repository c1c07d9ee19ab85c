/*
 * Sends form-encoded POST requests through Volley and hands the raw response text to an
 * ApiCallback. The four shorter post overloads fill in defaults (loading shown, no label,
 * UserFunction.APP_URL) and all end in the five-argument post. That post checks connectivity,
 * shows the shared progress HUD, queues the request and dismisses the HUD on success or error. An
 * error shows an alert whose OK button finishes the calling Activity.
 */
package co.lorrefen.study.trend1.framework;

import android.app.Activity;
import android.content.Context;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

public class RunApi {

    private Context context;
    /**
     * One queue per RunApi instance, created in the constructor; every post from this instance
     * goes through it.
     */
    RequestQueue requestQueue;
    /**
     * Shared by every call on this instance, so a label set by one post stays on the HUD for later
     * posts that pass no label.
     */
    KProgressHUD progressDialog;

    public RunApi(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        progressDialog =  KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    public void post(Map<String,String> data, ApiCallback apiCallback){
        post(data,true,apiCallback);
    }

    public void post(Map<String,String> data, boolean showLoading, ApiCallback apiCallback){
        post(data,showLoading,null,apiCallback);
    }

    public void post(Map<String,String> data, String label, ApiCallback apiCallback){
        post(data,true,label,apiCallback);
    }

    public void post(Map<String,String> data, boolean showLoading, String label, ApiCallback apiCallback){
        post(UserFunction.APP_URL,data,showLoading,label,apiCallback);
    }

    public void post(String url,Map<String,String> data, boolean showLoading, String label, ApiCallback apiCallback){
        // Only spaces are encoded, e.g. "a b" becomes "a%20b"; other characters are sent as given.
        url = url.replaceAll(" ","%20");
        // With no connection the method returns before anything is shown or queued, so apiCallback
        // is not invoked for this call.
        if(!Util.isInternetConnected(context)){
            return;
        }
        if(ObjectUtil.notNull(label)){
            progressDialog.setLabel(label);
        }
        if(showLoading){
            progressDialog.show();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismiss runs even when showLoading was false, and any failure inside it
                        // is swallowed so the callback still runs.
                        dismissWithTryCatch(progressDialog);
                        if(apiCallback!=null){
                            apiCallback.notify(context,response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissWithTryCatch(progressDialog);
                        Util.alertDialog(context, "Opps", "Please check your internet connection and try again. If you are running with older version of app, please update or reinstall app from play store.", new OkCallback() {
                            @Override
                            public void onOk() {
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
                        });

                    }
                }
        ){
            // Volley sends this map as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                return data;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from AppManager.getHeaders, read when Volley asks for them, so they can
                // differ between the first attempt and the retry.
                return AppManager.getHeaders(context);
            }
        };
        // The request gets a 15000 ms timeout and one retry; with multiplier 1.0 Volley adds the
        // current timeout to itself, so the retry waits up to 30000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,1,1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Any exception from dismiss, such as when the HUD's window is already gone, is caught and
     * ignored.
     */
    private void dismissWithTryCatch(KProgressHUD progressDialog){
        if(progressDialog!=null){
            try {
                progressDialog.dismiss();
            }catch (IllegalArgumentException e){

            }catch (Exception e){

            }
        }
    }
}
