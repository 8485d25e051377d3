/*
 * Gives every RecyclerView item the same offset on all four sides, worked out once from the
 * spacing passed to the constructor.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the spacing on each side of every item, so neighbours are one spacing apart; the
 * callers pad the RecyclerView by the other half at its edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    public SpaceItemDecoration(int space) {
        // Integer division drops an odd pixel: a spacing of 9 gives 4 per side, so neighbours end
        // up 8 apart.
        halfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
