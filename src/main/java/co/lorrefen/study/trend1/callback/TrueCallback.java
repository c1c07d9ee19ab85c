/*
 * Single-method callback that reports a boolean outcome through onOk(status).
 */
package co.lorrefen.study.trend1.callback;

public interface TrueCallback {
    void onOk(boolean status);
}
