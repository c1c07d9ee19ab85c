/*
 * Static helpers that start view animations loaded from the app's animation resources: a bottom-up
 * layout animation for list items, and a zoom-in and a shake for single views.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;

public class AnimationUtil {
    public static void animate(Context context, RecyclerView recyclerView) {
        int animationDuration=600;
        int residList = R.anim.eg_layout_animation_from_bottom;
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, residList);

        // The 600 ms set here overrides whatever duration the resource declares for each item's
        // animation.
        controller.getAnimation().setDuration(animationDuration);
        // This only attaches the controller; the RecyclerView plays it on its next layout of its
        // children.
        recyclerView.setLayoutAnimation(controller);
    }

    public static void animate(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
    }

    public static void shakeView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
    }
}
