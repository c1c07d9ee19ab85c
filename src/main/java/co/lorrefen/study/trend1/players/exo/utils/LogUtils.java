/*
 * Static logging helpers that write under the tag "AppTrace " only when BuildConfig.DEBUG is true,
 * so release builds emit nothing.
 */
package co.lorrefen.study.trend1.players.exo.utils;

import android.util.Log;

import co.lorrefen.study.trend1.BuildConfig;

public class LogUtils {

    public static void log(String x){
        if(BuildConfig.DEBUG){
            Log.i("AppTrace ",x);
        }
    }
    /**
     * Logs the number as its decimal text.
     */
    public static void log(int x){
        if(BuildConfig.DEBUG){
            Log.i("AppTrace ",String.valueOf(x));
        }
    }

    public static void logE(String x){
        if(BuildConfig.DEBUG){
            Log.e("AppTrace ",x);
        }
    }


}
