package com.evdanix.module_maincourse.family_game.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts a gap of 1/30 of the screen width after each game.
 */
class FamilyGameSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, view.resources.displayMetrics.widthPixels / 30, 0)
    }
}
