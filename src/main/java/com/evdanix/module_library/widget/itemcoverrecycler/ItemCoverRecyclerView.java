package com.evdanix.module_library.widget.itemcoverrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose overlapping items are drawn so that the item nearest the middle covers
 * its neighbours, and each of those covers the ones further out.
 */
public class ItemCoverRecyclerView extends RecyclerView {

    public ItemCoverRecyclerView(Context context) {
        this(context, null);
    }

    public ItemCoverRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCoverRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Draws children from the farthest from the middle to the nearest: with 5 children and the
     * middle one centred, the order is 0, 4, 1, 3, 2.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        Integer[] order = new Integer[childCount];
        for (int i = 0; i < childCount; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, (a, b) -> Float.compare(distanceToMiddle(getChildAt(b)), distanceToMiddle(getChildAt(a))));
        return order[drawingPosition];
    }

    private float distanceToMiddle(View child) {
        float middle = getWidth() / 2f;
        return Math.abs(child.getLeft() + child.getTranslationX() + child.getWidth() / 2f - middle);
    }
}
