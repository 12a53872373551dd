/*
 * A clickable text span whose text and background colors follow a pressed flag; the flag is read
 * only when the span redraws, so a change from setPressed shows after the text is drawn again.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.widget.TextView

abstract class ClassicTouchableSpan(
    private val mPressedTextColor: Int,
    private val mNormalBackgroundColor: Int = android.graphics.Color.TRANSPARENT,
    private val mPressedBackgroundColor: Int = android.graphics.Color.TRANSPARENT,
    private val mTextView: TextView
) : ClickableSpan() {
    private val TAG = "TouchableSpan"
    private var mIsPressed = false

    fun setPressed(isSelected: Boolean) {
        mIsPressed = isSelected
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // When not pressed, text takes the TextView's default text color instead of the paint's
        // link color.
        ds.color = if (mIsPressed) mPressedTextColor else mTextView.getTextColors()
            .getDefaultColor()
        ds.bgColor = if (mIsPressed) mPressedBackgroundColor else mNormalBackgroundColor
        ds.setUnderlineText(false)
    }
}
