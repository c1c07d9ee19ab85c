/*
 * Single-method callback that passes on header search text each time it changes.
 */
package co.lorrefen.study.trend1.callback;

public interface HeaderSearchCallback {
    void onTextChanged(String searchString);
}
