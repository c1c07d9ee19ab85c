package co.lorrefen.study.trend1.mcq.utils;

/**
 * Asks the screen that owns a list to load it again, e.g. after a row was deleted.
 */
public interface ReloadRecyclerViewListener {

    void onReload();
}
