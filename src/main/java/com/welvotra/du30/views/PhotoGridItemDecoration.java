package com.welvotra.du30.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid: every gap between cells and along the edges is spacing pixels wide.
 * Each cell of a row takes an equal share of the horizontal gaps, so all cells keep one width.
 */
public class PhotoGridItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    public PhotoGridItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // With spacing 10 and two columns: the left cell gets 10 left and 5 right, the right
        // cell 5 left and 10 right.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
