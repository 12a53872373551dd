/*
 * Shows a letter and the rest of a word, with line views standing in for hidden parts, and builds
 * the animation that reveals or bounces them. The animation type comes from the awv_animation_type
 * XML attribute or from setAnimationType. It decides which views start hidden in setAnimationType,
 * setWord and reset, and which animation getWordAnimation builds. getWordAnimation stores a fresh
 * AnimatorSet in animatorSet and returns it without starting it, so the caller starts it; reset
 * and detaching from the window cancel it. The start_line and end_line views are fetched by id
 * through findCachedView and faded by startLineDismissAnimation.
 */
package com.evdanix.module_phonics.custom_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_phonics.R

class AnimationWordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Public so callers can reach the letter directly; getLetterView(LineType.LETTER) returns the
     * same object.
     */
    val letterView: TextView
    private val letterLineView: View
    private val wordFrontView: TextView
    // 英文单词
    private val wordEndView: TextView

    /**
     * Holds one of the companion constants; any other value leaves visibilities unchanged and
     * makes getWordAnimation return an empty set.
     */
    private var animationType: Int = 0

    // 管理动画集合
    private var animatorSet: AnimatorSet? = null

    // view缓存
    private var viewCache: HashMap<Int, View>? = null
    /**
     * 在这里获取xml中传过来的动画类型
     * @param context Activity上下文
     * @param attrs AttrsSet
     * @param defStyleAttr defStyleAttr
     */
    init {
        // Turned off so children scaled or jumped past this layout's bounds are drawn instead of
        // being cut off.
        clipChildren = false
        val root = LayoutInflater.from(context).inflate(R.layout.phs_view_jump_word, this)
        letterView = root.findViewById(R.id.letter)
        letterLineView = root.findViewById(R.id.letter_line)
        wordEndView = root.findViewById(R.id.word_end)
        wordFrontView = root.findViewById(R.id.word_front)

        var animType = 0
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.AnimationWordView)
            // Falls back to SCALE when the attribute is absent; with no attrs at all animType
            // stays 0, which is also SCALE.
            animType = typedArray.getInt(R.styleable.AnimationWordView_awv_animation_type, SCALE)
            typedArray.recycle()
        }
        // Called only after every view field is assigned, because it changes their visibility; for
        // SCALE_LETTER_END the inflated layout must contain end_line or the !! throws.
        setAnimationType(animType)
    }

    fun setWord(letter: String, wordEnd: String) {
        letterView.text = letter
        wordEndView.text = wordEnd

        // Only the word end is touched here; in SCALE_LETTER_END it stays hidden until the start
        // listener in playScaleAnimation shows it.
        when (animationType) {
            SCALE, JUMP, JUMP_REVIEW -> wordEndView.visibility = View.VISIBLE
            SCALE_LETTER_END -> wordEndView.visibility = View.INVISIBLE
        }
    }

    /**
     * 获取字母和单词值
     */
    fun getWord(): Array<String> {
        // Index 0 is the letter, index 1 the word end.
        return arrayOf(letterView.text.toString(), wordEndView.text.toString())
    }

    // 根据线类型获取对应的View
    fun getLetterView(type: LineType): View {
        return when (type) {
            LineType.FRONT -> wordFrontView
            LineType.LETTER -> letterView
            LineType.END -> wordEndView
        }
    }

    fun setAnimationType(type: Int) {
        animationType = type
        when (type) {
            SCALE -> {
                letterView.visibility = View.INVISIBLE
                letterLineView.visibility = View.VISIBLE
            }
            JUMP, JUMP_REVIEW -> {
                letterView.visibility = View.VISIBLE
                letterLineView.visibility = View.INVISIBLE
            }
            SCALE_LETTER_END -> {
                letterView.visibility = View.INVISIBLE
                letterLineView.visibility = View.VISIBLE
                wordEndView.visibility = View.INVISIBLE
                // In this type both the letter and the word end start hidden, each replaced by its
                // line view.
                findCachedView(R.id.end_line)!!.visibility = View.VISIBLE
            }
        }
    }

    fun getAnimationType(): Int {
        return animationType
    }

    /**
     * 重置字母View和单词View(INVISIBLE对应的View)
     */
    fun reset() {
        // Puts back the visibility and alpha that setAnimationType set up, undoing fades from
        // startLineDismissAnimation; the jump types instead cancel the set and clear transforms.
        when (animationType) {
            SCALE -> {
                // Letter view
                letterView.visibility = View.INVISIBLE
                // LetterLineView
                letterLineView.visibility = View.VISIBLE
                letterLineView.alpha = 1.0f
            }
            JUMP, JUMP_REVIEW -> resetWordAnimation()
            SCALE_LETTER_END -> {
                // Letter view
                letterView.visibility = View.INVISIBLE
                // LetterLineView
                letterLineView.visibility = View.VISIBLE
                letterLineView.alpha = 1.0f
                // WordEndView
                wordEndView.visibility = View.INVISIBLE
                findCachedView(R.id.end_line)!!.visibility = VISIBLE
                findCachedView(R.id.end_line)!!.alpha = 1.0f
            }
        }
    }

    /**
     * 显示字母和单词，消失lineView(动画的最后一步)
     */
    fun showWordAndDismissLine() {
        letterView.visibility = View.VISIBLE
        letterLineView.visibility = View.INVISIBLE
        // Both line ids are looked up with !!, so the layout must contain start_line and end_line
        // for any type.
        findCachedView(R.id.start_line)!!.visibility = INVISIBLE
        findCachedView(R.id.end_line)!!.visibility = INVISIBLE
    }

    /**
     * 开始线dismiss动画
     */
    fun startLineDismissAnimation(type: LineType) {
        val image = when (type) {
            LineType.FRONT -> findCachedView(R.id.start_line)
            LineType.LETTER -> letterLineView
            LineType.END -> findCachedView(R.id.end_line)
        }
        // Fades the chosen view from 1 to 0 over 500 ms and then marks it INVISIBLE; reset
        // restores alpha 1 only for the letter line and end_line.
        val alphaAnim = ObjectAnimator.ofFloat(image, "alpha", 1f, 0f)
        alphaAnim.duration = 500
        alphaAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                image?.visibility = View.INVISIBLE
            }
        })
        alphaAnim.start()
    }

    /************************************************************************************
     * 以下代码为算法动画开发部分
     **************************************************************************************/

    /**
     * 单词动画
     *
     * @param endListener 动画结束回调
     * @param timeArray   长度必须是3,分别对应英文字母跳动时间和该字母+单词跳动时间和整体跳动时间,假设设置300,300,400 表示字母跳动的时间为300,字母+英文单词跳动的时间300和单词整体跳动的时间400
     */
    fun getWordAnimation(endListener: () -> Unit, timeArray: LongArray?): Animator {
        // Replaced on every call, so reset and onDetachedFromWindow act on the most recently built
        // set.
        animatorSet = AnimatorSet()
        if (timeArray == null || timeArray.size != 3) {
            // This check only reports through ExceptionUtil; only a null array is replaced by the
            // defaults below.
            ExceptionUtil.logException(IndexOutOfBoundsException("这个动画必须传3个值"))
        }
        when (animationType) {
            SCALE -> playScaleAnimation(endListener)
            JUMP -> playJumpAnimation(endListener, false, timeArray ?: longArrayOf(850, 850, 1500))
            JUMP_REVIEW -> playJumpAnimation(endListener, true, timeArray ?: longArrayOf(850, 850, 1500))
            SCALE_LETTER_END -> playScaleAnimation(endListener)
        }
        // animatorSet was assigned at the top, so the fallback set is not reached in practice.
        return animatorSet ?: AnimatorSet()
    }

    /**
     * 动画集合清空
     */
    private fun resetWordAnimation() {
        animatorSet?.let {
            // Listeners go first because cancel still delivers onAnimationEnd, which would
            // otherwise run endListener and reset the pivots.
            it.removeAllListeners()
            it.cancel()
        }
        letterView.scaleX = 1f
        letterView.scaleY = 1f
        letterView.translationX = 0f
        letterView.translationY = 0f

        wordEndView.scaleX = 1f
        wordEndView.scaleY = 1f
        wordEndView.translationX = 0f
        wordEndView.translationY = 0f

        // The whole-view jump animates this layout itself, so its own transform is cleared as
        // well.
        scaleX = 1f
        scaleY = 1f
        translationX = 0f
        translationY = 0f
    }

    /**
     * 播放缩放动画
     */
    private fun playScaleAnimation(endListener: () -> Unit) {
        // Each animator goes 1 to 1.5 and back to 1, so every stage ends at normal size.
        val xEnglishAnim = ObjectAnimator.ofFloat(letterView, "scaleX", 1f, 1.5f, 1f)
        val yEnglishAnim = ObjectAnimator.ofFloat(letterView, "scaleY", 1f, 1.5f, 1f)
        val xWordAnim = ObjectAnimator.ofFloat(wordEndView, "scaleX", 1f, 1.5f, 1f)
        val yWordAnim = ObjectAnimator.ofFloat(wordEndView, "scaleY", 1f, 1.5f, 1f)
        val xTotalAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.5f, 1f)
        val yTotalAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.5f, 1f)

        // 因为字母动画开始的时候要添加缩放动画,所以在这里显示字母
        xEnglishAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                letterView.visibility = View.VISIBLE
            }
        })
        xWordAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                wordEndView.visibility = View.VISIBLE
            }
        })
        // The letter's X and Y run together, then the word end's pair, then the whole view's pair,
        // each pair starting when the previous one ends.
        animatorSet?.let {
            // 先播放字母动画,再播放单词动画,最后整体缩放
            it.play(xWordAnim).with(yWordAnim).after(xEnglishAnim).after(yEnglishAnim).before(xTotalAnim).before(yTotalAnim)
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    endListener()
                }
            })
            // A set duration overrides every child, so each of the three stages takes 1000 ms,
            // about 3000 ms in all.
            it.duration = 1000
        }

    }

    /**
     * 播放弹球动画
     * isReview为true时弹跳高度较小
     *
     * @param timeArray   长度必须是3,分别对应英文字母跳动时间和该字母+单词跳动时间和整体跳动时间,假设设置300,300,400 表示字母跳动的时间为300,字母+英文单词跳动的时间300和单词整体跳动的时间400
     * @param endListener 动画结束回调
     */
    private fun playJumpAnimation(endListener: () -> Unit, isReview: Boolean, timeArray: LongArray) {
        animatorSet?.let {
            // The height is a fraction of each view's own height: a 100 px view rises 40 px, or 20
            // px in review. The letter jumps first, then the word end, then the whole view.
            val englishHeight = if (isReview) 0.2f else 0.4f
            // 弹字母和单词
            it.play(generateJumpAnim(wordEndView, englishHeight, false, timeArray[1]))
                    .after(generateJumpAnim(letterView, englishHeight, false, timeArray[0]))
                    .before(generateJumpAnim(this, englishHeight, true, timeArray[2]))
            it.addListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {
                    // Pivots move to the bottom so the squash and stretch scale around the
                    // baseline rather than the centre.
                    letterView.pivotY = letterView.height.toFloat()
                    wordEndView.pivotY = letterView.height.toFloat()
                    pivotY = height.toFloat()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Pivots go back to the centre before endListener runs, so later scaling, such
                    // as playScaleAnimation, grows from the middle.
                    letterView.pivotY = letterView.height / 2.toFloat()
                    wordEndView.pivotY = letterView.height / 2.toFloat()
                    pivotY = height / 2.toFloat()
                    endListener()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }
            })
        }
    }

    /**
     * @param isWholeView 是否是整体弹球
     * @param time        弹球总时长
     */
    private fun generateJumpAnim(view: View, jumpHeight: Float, isWholeView: Boolean, time: Long): Animator {
        // 动画移动范围为0~-top;从低到高
        val jumpAnim = AnimatorSet()

        // 按下缩放
        val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f)
        // Squash phase: widen to 1.1 and flatten to 0.85 over 23.5% of time, or 20% for the whole
        // view.
        scaleUpX.duration = (if (isWholeView) (time * 0.20).toLong() else (time * 0.235).toLong())
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.85f)
        scaleUpY.duration = (if (isWholeView) (time * 0.20).toLong() else (time * 0.235).toLong())

        // 上弹缩放
        val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1f)
        // REVERSE with one repeat plays 1.1 to 1 and back, so the view is squashed again when it
        // lands, which is where the bounce keyframes start.
        scaleDownX.repeatCount = 1
        scaleDownX.repeatMode = ValueAnimator.REVERSE
        scaleDownX.duration = (if (isWholeView) (time * 0.266).toLong() else (time * 0.353).toLong())
        val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1f)
        scaleDownY.repeatCount = 1
        scaleDownY.repeatMode = ValueAnimator.REVERSE
        scaleDownY.duration = (if (isWholeView) (time * 0.266).toLong() else (time * 0.353).toLong())

        // 弹起
        val pointUp = ObjectAnimator.ofFloat(view, "translationY", 0f, -view.height * jumpHeight)
        // view.height is read when the animator is built; a view not yet laid out has height 0 and
        // does not rise. With one reversed repeat the rise and fall each take the full duration.
        pointUp.interpolator = DecelerateInterpolator(1.5f)
        pointUp.repeatCount = 1
        pointUp.repeatMode = ValueAnimator.REVERSE
        pointUp.duration = (if (isWholeView) (time * 0.266).toLong() else (time * 0.353).toLong())

        // 弹回缩放
        val bounceX: ObjectAnimator
        // Keyframes are evenly spaced, so the trailing 1f values make the wobble fill only the
        // first 3 of 7 intervals and then hold still.
        bounceX = if (isWholeView) {
            ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 0.95f, 1.06f, 1f, 1f, 1f, 1f, 1f)
        } else {
            ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 0.95f, 1.06f, 1f)
        }
        bounceX.interpolator = DecelerateInterpolator()
        bounceX.duration = (if (isWholeView) (time * 0.533).toLong() else (time * 0.412).toLong())
        val bounceY: ObjectAnimator
        bounceY = if (isWholeView) {
            ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1.05f, 0.9f, 1f, 1f, 1f, 1f, 1f)
        } else {
            ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1.05f, 0.9f, 1f)
        }
        bounceY.interpolator = DecelerateInterpolator()
        bounceY.duration = (if (isWholeView) (time * 0.533).toLong() else (time * 0.412).toLong())

        // Squash, then rise and fall together with the stretch, then bounce. For time 850 the
        // parts are 199, 2 × 300 and 350 ms, about 1149 ms; for the whole view at 1500 they are
        // 300, 2 × 399 and 799 ms, about 1897 ms.
        jumpAnim.play(scaleDownX).with(scaleDownY).with(pointUp).after(scaleUpX).after(scaleUpY).before(bounceX).before(bounceY)
        return jumpAnim
    }

    /**
     * A sealed set of objects, so the when expressions over it need no else branch.
     */
    sealed class LineType {
        object FRONT : LineType()
        object LETTER : LineType()
        object END : LineType()
    }

    /**
     * The values read from awv_animation_type and accepted by setAnimationType.
     */
    companion object {
        const val SCALE = 0
        const val JUMP = 1
        const val JUMP_REVIEW = 2
        const val SCALE_LETTER_END = 3
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 取消所有动画并移除监听
        animatorSet?.let {
            it.removeAllListeners()
            it.cancel()
            // The child animators are cancelled and cleared one by one, as well as the set itself.
            for (animator in it.childAnimations) {
                animator.removeAllListeners()
                animator.cancel()
            }
        }
    }

    /**
     * Lazily creates the map on first use and then serves later lookups of the same id from it.
     */
    fun findCachedView(id: Int): View? {
        val viewCache = viewCache
        return if (viewCache == null) {
            this.viewCache = HashMap()
            val view = findViewById<View>(id)
            this.viewCache?.put(id, view)
            view
        } else {
            // A null entry counts as a miss, so an id that was not found is searched for again on
            // the next call.
            viewCache[id] ?: let {
                val view = findViewById<View>(id)
                viewCache[id] = view
                view
            }
        }
    }
}
