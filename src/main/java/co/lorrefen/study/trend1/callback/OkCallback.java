/*
 * Single-method callback that runs when the user confirms an OK dialog.
 */
package co.lorrefen.study.trend1.callback;

public interface OkCallback {
    void onOk();
}
