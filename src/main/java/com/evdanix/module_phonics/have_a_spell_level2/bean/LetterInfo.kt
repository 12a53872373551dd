package com.evdanix.module_phonics.have_a_spell_level2.bean

import android.view.View

/**
 * One word-family letter of the level-2 practice: its view, its word family, whether it is a wrong
 * one, and whether the child already made it go away.
 */
class LetterInfo(val view: View, val text: String, val isWrong: Boolean = false) {
    var isDismissed = false
}
