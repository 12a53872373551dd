/*
 * Cross-fades a text view's background when its selected state changes, but only if a foreground
 * drawable is set. XML attributes supply that drawable and the fade length, and init also applies
 * the FontUtils typeface. On each setSelected call, the current background is wrapped in a
 * GradientDrawable and any running fade is cancelled. One of two lazily built animators then
 * drives the gradient alpha through a shared listener: from 0 to 255 when selected, or from 255 to
 * 0 when not.
 */
package com.evdanix.module_phonics.review_park.view.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evdanix.module_library.utils.FontUtils
import com.evdanix.module_phonics.R

class GradientDrawableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :

    AppCompatTextView(context, attrs, defStyleAttr) {

    private val gradientDrawable = GradientDrawable()

    /**
     * Fade length in milliseconds: 200 unless the gradientDuration attribute is given.
     */
    private var gradientDuration: Long = 200

    /**
     * Forwarded to gradientDrawable before it is stored. While it is null, setSelected skips all
     * fading.
     */
    var foregroundDrawable: Drawable? = null
        set(value) {
            gradientDrawable.setForegroundDrawable(value)
            field = value
        }

    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        val pro = it.animatedValue as Float
        // Maps the animated fraction to an alpha value, so 0.5 gives 127, then redraws.
        gradientDrawable.setGradientAlpha((255 * pro).toInt())
        this.invalidate()
    }

    private val gradientShowAnim by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(updateListener)
        }
    }

    private val gradientHideAnim by lazy {
        ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener(updateListener)
        }
    }

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.GradientDrawableTextView)
        if (typedArray.hasValue(R.styleable.GradientDrawableTextView_gradientDrawable)) {
            foregroundDrawable =
                typedArray.getDrawable(R.styleable.GradientDrawableTextView_gradientDrawable)
        }
        if (typedArray.hasValue(R.styleable.GradientDrawableTextView_gradientDuration)) {
            gradientDuration = typedArray.getInt(
                R.styleable.GradientDrawableTextView_gradientDuration,
                200
            ).toLong()
        }
        typedArray.recycle()
        typeface = FontUtils.getXeroxSansFont(context)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (foregroundDrawable != null) {
            // 用渐变 drawable 包裹原背景
            if (background !is GradientDrawable) {
                // Only the first wrap captures the original background. After that, background is
                // gradientDrawable itself, so it is never wrapped twice.
                gradientDrawable.baseDrawable = background
                background = gradientDrawable
            }
            if (gradientShowAnim.isStarted) gradientShowAnim.cancel()
            if (gradientHideAnim.isStarted) gradientHideAnim.cancel()
            // Cancelling both animators first stops them writing alpha at the same time. The reset
            // makes the new fade begin from its own start value.
            gradientDrawable.setGradientAlpha(if (selected) 0 else 255)
            if (selected) {
                gradientShowAnim.duration = gradientDuration
                gradientShowAnim.start()
            } else {
                gradientHideAnim.duration = gradientDuration
                gradientHideAnim.start()
            }
        }
    }
}
