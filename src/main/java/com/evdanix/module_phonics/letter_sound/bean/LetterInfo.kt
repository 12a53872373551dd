package com.evdanix.module_phonics.letter_sound.bean

import android.widget.ImageView

/**
 * One letter of the letter-picking game: its view, its picture, upper or lower case, whether it is
 * a wrong letter, and whether the child already made it go away.
 */
class LetterInfo(val view: ImageView, val path: String, val isBig: Boolean, val isError: Boolean = false) {
    var isDismissed = false
}
