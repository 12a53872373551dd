/*
 * Shows a dialog whose Lottie animation closes it once the animation ends. It supplies no entrance
 * animator, and on exit it fades the anchor from alpha 1 to 0 over 1000 ms. View lookups by id go
 * through a small cache.
 */
package com.evdanix.module_library.eyeProtectionMode

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import com.evdanix.module_library.R
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.SimpleLottieAnimationView

class EnterEyeProtectionModeDialog(context:Context):BaseDialogView(context){
    override fun getLayoutResource(): Int =R.layout.lib_eye_protaction_mode_dialog

    override fun configView(view: View?) {
        // The !! throws if the layout has no view with this id. The listener ties the dialog's
        // dismissal to the end of the animation.
        getViewById<SimpleLottieAnimationView>(R.id.enter_animation)!!.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                dismiss()
            }
        })

        setBackgroundColor(Color.WHITE)
        setBackgroundResource(R.color.black80P)
    }

    override fun onShowInAnimator(anchor: View?): Animator? =null

    /**
     * A null anchor gives no exit animator.
     */
    override fun onShowOutAnimator(anchor: View?): Animator? = anchor?.let {
        ObjectAnimator.ofFloat(it,"alpha",1f,0f).apply {
            duration= 1000
        }
    }
    private var viewCache:HashMap<Int, View>?=null

    /**
     * The cache map is created on first use. A null lookup result is stored, but a stored null
     * counts as a miss, so the next call searches again. A cached view of another type yields null
     * through as?.
     */
    fun <T:View> getViewById(rid:Int):T?{
        if (viewCache==null) {
            viewCache=HashMap()
        }
        val view= viewCache!![rid]
        if (view==null){
            val nativeView=findViewById<T>(rid)
            viewCache!![rid]=nativeView
            return nativeView
        }else return view as? T
    }
}
