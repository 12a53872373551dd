/*
 * Shows a share dialog, built from the ks_share_dialog layout, over four animated firefly views.
 * The create factory packs the tip text, image path, voice flag and a type value into an arguments
 * Bundle on a new instance. configView runs the base setup, then starts one looping path animation
 * per firefly from a shared factory and registers the dialog as click listener on four space
 * views. onClick lets the base class handle the click first, then dismisses for three of those
 * views.
 */
package com.evdanix.module_kidspeak.view.widget

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_kidspeak.R
import com.evdanix.module_library.share.ShareDialog
import com.evdanix.module_library.utils.DensityUtil
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory

class KsShareDialog(context: Context) : ShareDialog(context, R.layout.ks_share_dialog) {

    companion object {


        /**
         * The inputs travel as an arguments Bundle rather than constructor fields, so the key
         * strings below must stay exactly as written for anything that reads them back.
         */
        @JvmStatic
        fun create(
            context: Context, DialogTip: String, imageFilePath: String, needShutDownVoice: Boolean
        ): KsShareDialog =
            KsShareDialog(context).apply {

                Bundle().apply {
                    putString("tip", DialogTip)
                    putString("imageFilePath", imageFilePath)
                    putBoolean("needShutDownVoice", needShutDownVoice)
                    putInt("type", 2)
                }.let {
                    setArguments(it)
                }
            }

    }




    override fun configView(view: View) {
        // The base setup runs first, before the fireflies and click listeners are wired.
        super.configView(view)
        setAnimationAble(true)
        val one_img= view.findViewById<View>(R.id.firefly_one)
        val two_img= view.findViewById<View>(R.id.firefly_two)
        val three_img= view.findViewById<View>(R.id.firefly_three)
        val four_img= view.findViewById<View>(R.id.firefly_four)

        // One factory builds a looping path animation for each firefly
        val factory = InfiniteAnimatorFactory()

        // Each path starts and ends at (0,0), so every lap closes where the next begins. With
        // offset 10dp the stops are (0,0), (10,5), (20,16.7) and back, in dp.
        val fireflyOneAnimator = factory.getInfiniteAnimator {
            val offset = DensityUtil.dp2px(context, 10f).toFloat()
            translates = (listOf(
                PointF(0f, 0f),
                PointF(offset, offset / 2),
                PointF(offset * 2, offset * (5f / 3)),
                PointF(0f, 0f)
            ))
            duration = 11000
            translateMode = 1
        }
        val fireflyTwoAnimator = factory.getInfiniteAnimator {
            val offset = DensityUtil.dp2px(context, 5f).toFloat()
            // With offset 5dp the third stop is about (-17.3, 17.3) dp, since 2·√3·5 ≈ 17.3.
            translates = (listOf(
                PointF(0f, 0f),
                PointF(-offset, offset * 2),
                PointF(-offset * 2 * Math.sqrt(3.0).toFloat(), offset * 2 * Math.sqrt(3.0).toFloat()),
                PointF(0f, 0f)
            ))
            duration = 11000
            translateMode = 1
        }


        val fireflyThreeAnimator= factory.getInfiniteAnimator {
            val offset = DensityUtil.dp2px(context, 5f).toFloat()
            // Both middle stops, (-5, 8.66) and (-8.66, 5) dp, lie 10dp from the origin.
            translates = (listOf(
                PointF(0f, 0f),
                PointF(-offset, offset * Math.sqrt(3.0).toFloat()),
                PointF(-offset * Math.sqrt(3.0).toFloat(), offset),
                PointF(0f, 0f)
            ))
            duration = 11000
            translateMode = 1
        }


        val fireflyFourAnimator= factory.getInfiniteAnimator {
            val offset = DensityUtil.dp2px(context, 10f).toFloat()
            // Mirrors the first firefly's path horizontally: (-10, 6.7) then (-20, 16.7) dp.
            translates = (listOf(
                PointF(0f, 0f),
                PointF(-offset, offset * 2 / 3),
                PointF(-offset * 2, offset * (5f / 3)),
                PointF(0f, 0f)
            ))
            duration = 11000
            translateMode = 1
        }

        fireflyOneAnimator.startAnimation(one_img)
        fireflyTwoAnimator.startAnimation(two_img)
        fireflyThreeAnimator.startAnimation(three_img)
        fireflyFourAnimator.startAnimation(four_img)

        // The factory is bound to a lifecycle only when the context is a LifecycleOwner; other
        // contexts skip this call.
        if (context is LifecycleOwner) {
            factory.bindLifecycle(context as LifecycleOwner)
        }


        // All four views report to this dialog, but only space_view_1 to space_view_3 dismiss it
        // in onClick; space_view_4 reaches only the base handler.
        view.findViewById<View>(R.id.space_view_1).setOnClickListener(this)
        view.findViewById<View>(R.id.space_view_2).setOnClickListener(this)
        view.findViewById<View>(R.id.space_view_3).setOnClickListener(this)
        view.findViewById<View>(R.id.space_view_4).setOnClickListener(this)
    }





    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.space_view_1,R.id.space_view_2,R.id.space_view_3->dismiss()
        }
    }

}
