package com.evdanix.module_maincourse.family_game.view

import android.view.View

/**
 * Keeps one of the filter buttons selected: a click selects it, clears the others and calls onSelected.
 */
class FamilyGameFilterHelper(private val buttons: List<View>, selected: View, private val onSelected: (View) -> Unit) {
    init {
        buttons.forEach { button ->
            button.isSelected = button === selected
            button.setOnClickListener { select(it) }
        }
    }

    private fun select(view: View) {
        if (view.isSelected) return
        buttons.forEach { it.isSelected = it === view }
        onSelected(view)
    }
}
