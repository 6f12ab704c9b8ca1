/*
 * Gives every item the same inset on all four sides, whatever its position. The outer edges of the
 * list therefore get half a space, while gaps between items get a full one.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Half the space on each side of every item, so neighbouring grid items are one space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: an odd space such as 9 gives 4 on each side, so neighbours end up 8
        // apart.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
