package com.evdanix.module_maincourse.family_game.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Rounds the corners of a game picture (a tenth of its height).
 */
class FamilyGameOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, view.height / 10f)
    }
}
