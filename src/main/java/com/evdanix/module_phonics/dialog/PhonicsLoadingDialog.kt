/*
 * Shows a loading screen as a dialog, with its background image and Lottie animation folder picked
 * by one of three LoadingModel cases. configView applies that choice, starts the animation and
 * wires the back button to endListener. Callers report progress through progressUpdate, which
 * posts each text change to the progress view. The dialog appears with no entry animation and
 * fades out on exit.
 */
package com.evdanix.module_phonics.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.LinearInterpolator
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_library.widget.background_imageview.BackgroundImageView
import com.evdanix.module_phonics.R

class PhonicsLoadingDialog(context: Context, private val model: LoadingModel, private val endListener: () -> Unit) :
        BaseDialogView(context) {

    /**
     * The cases are singleton objects, so configView matches them with ==; each of the three has
     * its own branch.
     */
    sealed class LoadingModel {
        object LETTER : LoadingModel()
        object REVIEW_PARK : LoadingModel()
        object PICTURE_PARK : LoadingModel()
    }

    override fun getLayoutResource(): Int = R.layout.phs_dialog_loading

    override fun configView(view: View) {
        setBackgroundColor(Color.TRANSPARENT)
        if (model == LoadingModel.LETTER) {
            findViewById<BackgroundImageView>(R.id.phs_loading_bg).run {
                setImageResource(R.mipmap.lib_phs_letter_loading_bg)
            }
            findViewById<SimpleLottieAnimationView>(R.id.phs_loading_lottie).run {
                setResDir("phs_loading_letter")
            }
        } else if (model == LoadingModel.REVIEW_PARK) {
            findViewById<BackgroundImageView>(R.id.phs_loading_bg).run {
                setImageResource(R.mipmap.lib_phs_review_park_loading_bg)
            }
            findViewById<SimpleLottieAnimationView>(R.id.phs_loading_lottie).run {
                setResDir("phs_loading_review_park")
            }
        } else if (model == LoadingModel.PICTURE_PARK) {
            findViewById<BackgroundImageView>(R.id.phs_loading_bg).run {
                setImageResource(R.mipmap.lib_phs_picture_park_loading_bg)
            }
            findViewById<SimpleLottieAnimationView>(R.id.phs_loading_lottie).run {
                setResDir("phs_loading_picture_park")
            }
        }
        // Runs after the branch has set the resource folder, so the animation plays the assets of
        // the chosen model.
        findViewById<SimpleLottieAnimationView>(R.id.phs_loading_lottie).playAnimation()
        // The back button only calls endListener; this class does not dismiss itself here.
        findViewById<FeedbackImageView>(R.id.img_back).setOnClickListener {
            endListener()
        }
    }

    override fun onShowOutAnimator(view: View): Animator {
        // Fades alpha linearly from 1 to 0 over 500 ms.
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).apply {
            duration = 500
            interpolator = LinearInterpolator()
        }
    }

    /**
     * Returning null gives no entry animator.
     */
    override fun onShowInAnimator(view: View): Animator? {
        return null
    }

    /**
     * The safe call skips the update when the view is not found; otherwise the number is formatted
     * into the lib_phs_loading_notice string on the view's thread.
     */
    val progressUpdate: (Int) -> Unit = {
        findViewById<TypefaceTextView>(R.id.progress_notice)?.post {
            findViewById<TypefaceTextView>(R.id.progress_notice).text = String.format(getString(R.string.lib_phs_loading_notice), it)
        }
    }
}
