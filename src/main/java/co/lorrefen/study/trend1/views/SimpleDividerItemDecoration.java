/*
 * getItemOffsets reserves a strip below each item, and onDrawOver paints that strip with a
 * ColorDrawable of R.color.grey. The line therefore fills the reserved gap instead of covering
 * item content.
 */
package co.lorrefen.study.trend1.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;

/**
 * A one-pixel grey line under every item.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public SimpleDividerItemDecoration(Context context) {
        divider = new ColorDrawable(ContextCompat.getColor(context, R.color.grey));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The size is one pixel, not one dp, so the line looks thinner on dense screens. The last
        // item gets the strip as well.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are drawn, so only the lines of laid-out items are painted each
        // frame.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the bottom margin, which is exactly where the offset reserved
            // in getItemOffsets begins.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(child.getLeft(), top, child.getRight(), top + 1);
            divider.draw(canvas);
        }
    }
}
