package com.evdanix.module_phonics.custom_view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.R

/**
 * A dimmed cover with a pointing finger that shows the child where to tap; it swallows taps while
 * shown.
 */
class InstructionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val finger = AppCompatImageView(context).apply { setImageResource(R.drawable.lib_record_finger) }

    init {
        setBackgroundColor(Color.parseColor("#99000000"))
        isClickable = true
        addView(finger,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /** The finger picture of the level's guide. */
    fun setFingerRightBackground(resId: Int) {
        finger.setImageResource(resId)
    }

    /**
     * The finger picture the cover points with.
     */
    fun setFingerLeftBackground(resId: Int) {
        finger.setImageResource(resId)
    }
}
