/*
 * An image view for a choice in the hand-puppets show that runs its animations in sequence. It
 * slides up from a full screen height below while fading in, and stays disabled until it lands; it
 * then bobs up and down without end. It can also shake with a vibration, start a bloom at its
 * centre, and finally become a small star that flies along a curved path onto joinView. The flight
 * reads joinView when it starts, hides the view when it ends, and then calls the caller's
 * callback.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory
import com.evdanix.module_library.widget.bloom.Bloom
import com.evdanix.module_maincourse.R
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 1.进场动画
 * 2.无限动画
 * 3.点击抖动 动画
 * 4.气泡动画
 * 5.飞行到加分动画
 */

class HandPuppetsPlayChooseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : AppCompatImageView(
    context, attrs
) {
    /**
     * Builds the endless bob; bindLifecycle is called in init only when the context is a
     * LifecycleOwner.
     */
    private val infiniteAnimatorFactory = InfiniteAnimatorFactory()

    /**
     * Looked up on the first shake and reused for later shakes.
     */
    private var vibrator: Vibrator? = null

    /**
     * Flight target; playFloatingAnimation reads its size with !!, so it must still be set when
     * the flight begins.
     */
    var joinView: View? = null
    var activity: Activity? = null

    init {
        if (context is LifecycleOwner) infiniteAnimatorFactory.bindLifecycle()
    }

    private fun startInfiniteAnimation() {
        infiniteAnimatorFactory.getInfiniteAnimator {
            // Two vertical offsets, 10 px down and 10 px up, with reverse mode, so each 1000 ms
            // leg swings back the way it came.
            translates = listOf(PointF(0f, 10f), PointF(0f, -10f))
            duration = 1000L
            translateMode = ValueAnimator.REVERSE
        }.apply {
            startAnimation(this@HandPuppetsPlayChooseView)
        }
    }

    /**
     * Start values come from the screen height, so the view rises from fully below the screen to
     * its layout position. Returns this so callers can chain calls.
     */
    fun startEntranceAnim(): HandPuppetsPlayChooseView {
        isEnabled = false

        ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat("translationY", ScreenUtils.getScreenHeight(context).toFloat(), 0f),
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).apply {
            duration = 1000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isEnabled = true
                    startInfiniteAnimation()
                }
            })
        }.start()

        return this
    }

    fun startShakeAnim() {
        // The keyframes 0, -15, 15 and 0 take 100 ms, and repeatCount 10 adds ten more runs, so
        // the shake lasts about 1100 ms.
        ObjectAnimator.ofFloat(this, "translationX", 0f, -15f, 15f, 0f).apply {
            duration = 100
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = 10

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    if (vibrator == null) {
                        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    }
                    vibrator?.run {
                        // Vibrates once as the shake starts: for 800 ms before API 26, and
                        // afterwards a 100 ms one-shot at amplitude 100 on the 1–255 scale.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            vibrate(800)
                        } else {
                            vibrate(VibrationEffect.createOneShot(100, 100))
                        }
                    }

                }
            })
        }.start()
    }

    /**
     * shr 1 halves the size, so a 200×120 view centres the bloom at (100, 60).
     */
    fun createBloom(activity: Activity) = Bloom.create(
        activity, width shr 1, height shr 1
    ).apply {
        start(this@HandPuppetsPlayChooseView)
    }

    //开始飞行到加分view
    fun startFlyToJoinViewAnim(onFlyAnimationFinish: () -> Unit) {
        // The star is shown at quarter size, scaled about its own centre, with the background
        // removed, before any flight starts.
        setImageResource(R.drawable.mc_hand_puppets_score_star)
        pivotX = width.toFloat()/2
        pivotY = height.toFloat()/2
        scaleX = 0.25f
        scaleY = 0.25f
        background = null
        visibility = View.VISIBLE
        // With no joinView, no flight runs and onFlyAnimationFinish is never called.
        joinView?.let {
            // Window position of joinView minus that of this view's parent gives its position in
            // the parent's coordinates; for example, 300 − 100 = 200. A parent that isn't a View
            // leaves the subtraction at 0.
            val location = IntArray(2)
            it.getLocationInWindow(location)
            val parentLocation = IntArray(2)
            (parent as? View)?.getLocationInWindow(parentLocation)
            playFloatingAnimation(
                Point(
                    location[0] - parentLocation[0],
                    location[1] - parentLocation[1]
                ),
                onFinish = onFlyAnimationFinish
            )
        }
    }

    //计算动画参数
    private fun playFloatingAnimation(
        point: Point,
        onFinish: () -> Unit
    ) {
        // Offsets the end point so this view's centre meets joinView's centre. For example, a
        // width of 100 against 40 moves x left by 30.
        val controlPoint = Point(
            point.x - (measuredWidth - joinView!!.width) / 2,
            point.y - (measuredHeight - joinView!!.height) / 2
        )
        // The path starts at the layout left and top, not at any current translation.
        val shopCarLocation = intArrayOf(left, top)
        val path = Path().apply {
            reset()
            moveTo(shopCarLocation[0].toFloat(), shopCarLocation[1].toFloat())
            val middlePointF = getControlPoint(shopCarLocation, controlPoint)
            quadTo(
                middlePointF.x, middlePointF.y,
                controlPoint.x.toFloat(), controlPoint.y.toFloat()
            )
        }
        // forceClosed is false, so the length covers only the open curve.
        val pathMeasure = PathMeasure(path, false)
        //属性动画
        val currentAnimator = ValueAnimator.ofFloat(0f, 1f).apply {

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Hides the star before the callback runs, so the callback sees it invisible.
                    visibility = View.INVISIBLE
                    onFinish.invoke()
                }
            })
            duration = 1000
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // The animated fraction scales the arc length, so 0.5 places the view at half
                    // the curve's length; x and y are set directly.
                    val value = animation.animatedFraction
                    val currentPosition = FloatArray(2)
                    pathMeasure.getPosTan(pathMeasure.length * value, currentPosition, null)
                    x = currentPosition[0]
                    y = currentPosition[1]
                }
            })
        }
        currentAnimator.start()
    }


    //动态画贝塞尔曲线  p2和p0点需返回 动点
    private fun getControlPoint(p0: IntArray, p2: Point): PointF {
        //通过两点获得两点间的长度
        val length = sqrt(
            (p2.x - p0[0]).toDouble().pow(2.0) + (p2.y - p0[1]).toDouble().pow(2.0)
        )
        //通过长度除2,再除以正弦值求得半径
        val radius = length / 2 / sin(
            Math.toRadians(45.0)
        )
        // This works out to p0.x + (|dx| + |dy|) / 2. For example, going from (0, 0) to (0, 100)
        // gives a length of 100, a radius of 70.71 and an angle of 90°, so x = 50.
        val x = (radius * sin(
            Math.toRadians(
                45.0 + Math.toDegrees(
                    asin(
                        (abs(
                            (p2.y - p0[1])
                        ) / length).toDouble()
                    )
                )
            )
        )).toFloat() + p0[0]

        // The control point shares the end's y, so the curve bends out to that level before
        // arriving.
        return PointF(x, p2.y.toFloat())
    }
}
