package co.lorrefen.study.trend1.callback;

/**
 * player is 1 for the web player and 2 for the native player.
 */
public interface PlayerSelectionCallback {
    void onPlayerSelection(int player);
}
