/*
 * Runs a pair-matching game on a 7-column by 5-row grid of sixteen tappable letter blocks.
 * initData must run first: it fills the layout data (blocks) and text views (blockViews), where
 * index i of one list belongs to index i of the other. onMeasure sizes each block by its type and
 * onLayout places it by its grid position. onClick collects two taps and hands each word to
 * gameLetterSelectedCallback; the second tap's continuation posts disappearRunnable, which either
 * explodes a matching pair or shakes a wrong one. The disappearing flag blocks taps until the
 * explosion or shake animation ends.
 */
package com.evdanix.module_phonics.review_park.view.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import androidx.appcompat.widget.AppCompatTextView

import com.evdanix.module_library.download.AnimationEndListener
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.review_park.bean.Letter
import com.evdanix.module_phonics.review_park.b.LetterBlock
import com.evdanix.module_phonics.review_park.b.RocketGameBlockGenerator

import java.util.Locale

/**
 * Description : 自定义带尺寸的方格
 */
class RocketGameView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * 控制TextView的字号大小，比例尺
     */
    var textRatio = 0.7f

    /**
     * 消失的延迟时间
     */
    var disappearDelayTime = 300L

    /**
     * 每次成功消除一对方块后的回调，参数为当前的进度
     */
    var gameProcessCallback: ((Int) -> Unit)? = null

    /**
     * 回调获得的失败结果
     */
    var gameGetWrongCallback: (() -> Unit)? = null

    /**
     * 选择完一个后的方块后，向数据层传递
     */
    var gameLetterSelectedCallback: ((String, (() -> Unit)?) -> Unit)? = null

    /**
     * 对game的结果累计
     */
    private var gameProgress = 0

    /**
     * 每次点的第一个方块，通过和第二个方块比较，确认是否相同
     */
    private var selectedBlockOne: AppCompatTextView? = null

    /**
     * 每次点的第二个方块，通过和第一个方块比较，确认是否相同
     */
    private var selectedBlockTwo: AppCompatTextView? = null

    /**
     * Each block's own text color, saved before the selected purple is applied so that
     * clearBlockSelection can restore it.
     */
    private var blockColorOne = 0
    private var blockColorTwo = 0

    /**
     * 是否正在消失
     */
    private var disappearing = false

    /**
     * 数据
     */
    private val blocks = ArrayList<LetterBlock>()

    /**
     * 每个位置的存储block对应的view
     */
    private val blockViews = ArrayList<GradientDrawableTextView>()

    /**
     * The end listener on this view is the only thing that clears disappearing after a match;
     * explodeAnimationTwo plays alongside it without a listener.
     */
    private val explodeAnimationOne by lazy {
        SimpleLottieAnimationView(context).apply {
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    disappearing = false
                }
            })
            setResDir("phs_rocket_block_explode")
        }
    }

    private val explodeAnimationTwo by lazy {
        SimpleLottieAnimationView(context).apply {
            setResDir("phs_rocket_block_explode")
        }
    }

    /**
     * Posted only from the continuation passed with the second selection. The lambda reads
     * shakingFinishListener only when it runs, so declaring that field later is fine.
     */
    private var disappearRunnable = Runnable {
        val one = selectedBlockOne?.text.toString()
        val two = selectedBlockTwo?.text.toString()
        // The comparison ignores case, so in mixed levels "b" and "B" count as a pair.
        if (one.equals(two, true)) {
            // 两个一样,消除掉
            selectedBlockOne?.visibility = View.INVISIBLE
            selectedBlockTwo?.visibility = View.INVISIBLE
            // 消除的方法
            explode(explodeAnimationOne, selectedBlockOne!!)
            explode(explodeAnimationTwo, selectedBlockTwo!!)
            // This is a post-increment, so the first match reports 0, the second 1, and so on.
            gameProcessCallback?.let { it(gameProgress++) }
            clearBlockSelection()
        } else {
            // 两个不同，答案错误
            gameGetWrongCallback?.let { it() }
            // Only the first shake gets the listener, and it clears both selections. Both shakes
            // start together with the same timing.
            shakeAndDisappear(selectedBlockOne!!, shakingFinishListener)
            shakeAndDisappear(selectedBlockTwo!!)
        }
    }

    /**
     * 摇晃动画结束的监听
     */
    private val shakingFinishListener = object : AnimationEndListener() {
        // Fires after 9 plays of 60 ms, about 540 ms, and then taps are accepted again.
        override fun onAnimationEnd(animation: Animation) {
            // 在动画结束后去掉选中的item
            clearBlockSelection()
            disappearing = false
        }
    }

    /**
     * blocks[i] describes blockViews[i]. Sixteen views are built and four copies are made per
     * letter, so letters needs exactly four entries (the caller checks); letterTexts[i] fails
     * past the end.
     */
    fun initData(letters: ArrayList<Letter>, level: Int) {
        // 初始化block的布局; a second call replaces the first game's blocks and reuses its views
        blocks.clear()
        // onMeasure and onLayout index blocks by view index, so the generator must return at least
        // sixteen entries.
        blocks.addAll(RocketGameBlockGenerator().generatorLayout())

        // 根据当前的关卡确认出现的是全小写或是大小写混合的单词
        val letterTexts = getFinalLetters(letters, level)

        // 然后初始化TextView
        for (i in 0 until 16) {
            // Views are created only on the first call and reused afterwards, so old text,
            // visibility and listeners are all overwritten here.
            if (i == blockViews.size) blockViews.add(GradientDrawableTextView(context))
            blockViews[i].visibility = View.VISIBLE
            blockViews[i].setBackgroundResource(R.mipmap.phs_rocket_button_normal)
            blockViews[i].foregroundDrawable = context.getDrawable(R.mipmap.phs_rocket_button_selected)
            blockViews[i].setOnClickListener(this)
            blockViews[i].gravity = Gravity.CENTER
            blockViews[i].text = letterTexts[i]

            // The color cycles by slot index, not by letter, because the texts are shuffled, so
            // the same word can appear in different colors.
            blockViews[i].setTextColor(
                    when (i % 4) {
                        0 -> Color.parseColor("#A5FF9F")
                        1 -> Color.parseColor("#FFCA83")
                        2 -> Color.parseColor("#EDFF1F")
                        else -> Color.parseColor("#FFA0A0")
                    }
            )

            // The parent check stops a reused view from being added twice, because addView rejects
            // a child that already has a parent.
            if (blockViews[i].parent == null) {
                addView(blockViews[i])
            }
        }

        // Added after the blocks, so the explosions draw on top of them.
        if (explodeAnimationOne.parent == null) {
            addView(explodeAnimationOne)
        }

        if (explodeAnimationTwo.parent == null) {
            addView(explodeAnimationTwo)
        }

        // 唤醒重新进行布局以及测量
        requestLayout()
    }

    /**
     * Builds four entries per letter. At level 2 all four are lowercase; at any other level there
     * are two lowercase and two uppercase, e.g. "b" gives b, b, B, B.
     */
    private fun getFinalLetters(letters: ArrayList<Letter>, level: Int): ArrayList<String> {
        val finalLetters = ArrayList<String>()

        // The shuffle runs after each letter's entries are added, so the last pass mixes the whole
        // list.
        letters.forEach { it ->
            if (level != 2) {
                // 两个小写，两个大写
                finalLetters.add(it.word.lowercase(Locale.ENGLISH))
                finalLetters.add(it.word.lowercase(Locale.ENGLISH))
                finalLetters.add(it.word.uppercase(Locale.ENGLISH))
                finalLetters.add(it.word.uppercase(Locale.ENGLISH))
            } else {
                // 全部小写
                finalLetters.add(it.word.lowercase(Locale.ENGLISH))
                finalLetters.add(it.word.lowercase(Locale.ENGLISH))
                finalLetters.add(it.word.lowercase(Locale.ENGLISH))
                finalLetters.add(it.word.lowercase(Locale.ENGLISH))
            }

            // 确保最终获得的单词的位置是随机的值
            finalLetters.shuffle()
        }

        return finalLetters
    }

    /**
     * Example: a view measured at 700 by 500 gets 100 by 100 units. A type-4 block is then 200 by
     * 200 and its text is 500 / 5 × 0.7 = 70 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            // 按7列5行划分出单位方块的宽高
            val block4Size = measuredWidth / 7
            val block3Height = measuredHeight / 5

            for (i in 0 until blockViews.size) {
                if (blockViews[i].parent != null) {
                    // Text size follows the unit height for every block type, so taller blocks
                    // keep the same text size.
                    blockViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, block3Height.toFloat() * textRatio)
                    when (blocks[i].type) {
                        // 1:1*1 2:2*1 3:1*2 4:2*2
                        1 -> {
                            blockViews[i].layoutParams.width = block4Size
                            blockViews[i].layoutParams.height = block3Height
                        }
                        2 -> {
                            blockViews[i].layoutParams.width = block4Size * 2
                            blockViews[i].layoutParams.height = block3Height
                        }
                        3 -> {
                            blockViews[i].layoutParams.width = block4Size
                            blockViews[i].layoutParams.height = block3Height * 2
                        }
                        4 -> {
                            blockViews[i].layoutParams.width = block4Size * 2
                            blockViews[i].layoutParams.height = block3Height * 2
                        }
                    }
                }
            }

            // Explosions are sized like the largest, 2 by 2 block.
            explodeAnimationOne.layoutParams.width = block4Size * 2
            explodeAnimationOne.layoutParams.height = block3Height * 2

            explodeAnimationTwo.layoutParams.width = block4Size * 2
            explodeAnimationTwo.layoutParams.height = block3Height * 2
        }
        // Because the layoutParams now hold fixed pixel sizes, measureChildren turns them into
        // exact measurements for each child.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The position is read as a cell in a 7-wide grid. Example: position 9 gives column 2 and row
     * 1, so at 100 px units the block sits at left 200, top 100. The explosion views are not
     * placed here.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val block4Size = measuredWidth / 7
        val block3Height = measuredHeight / 5
        for (i in 0 until blockViews.size) {
            val left = blocks[i].position % 7 * block4Size
            val top = blocks[i].position / 7 * block3Height
            blockViews[i].layout(left, top, left + blockViews[i].measuredWidth, top + blockViews[i].measuredHeight)
        }
    }

    /**
     * The first tap selects and reports a word with a null continuation. The second tap on a
     * different block selects it and reports it with a continuation. Any other tap clears the
     * selection.
     */
    override fun onClick(v: View) {
        if (blockViews.contains(v)) {
            // Taps are ignored while a pair is waiting to be judged or animating.
            if (disappearing) {
                return
            } else {
                val selectedBlock = v as AppCompatTextView
                if (selectedBlockOne == null) {
                    selectedBlockOne = selectedBlock

                    selectedBlockOne!!.isSelected = true
                    blockColorOne = selectedBlockOne!!.currentTextColor
                    selectedBlockOne!!.setTextColor(Color.parseColor("#7758F8"))

                    // 向数据层传递已经选中的单词
                    gameLetterSelectedCallback?.let { it(selectedBlockOne!!.text.toString().uppercase(Locale.ENGLISH), null) }
                } else {
                    // 第二个只能选择和第一个不同的view，否则数据无效
                    if (selectedBlockTwo == null && selectedBlockOne != selectedBlock) {
                        selectedBlockTwo = selectedBlock

                        selectedBlockTwo!!.isSelected = true
                        blockColorTwo = selectedBlockTwo!!.currentTextColor
                        selectedBlockTwo!!.setTextColor(Color.parseColor("#7758F8"))

                        // 向数据层传递已经选中的单词
                        gameLetterSelectedCallback?.let {
                            // The receiver decides when to call this continuation. post defers the
                            // runnable to a later message even if the continuation is called at
                            // once.
                            it(selectedBlockTwo!!.text.toString().uppercase(Locale.ENGLISH)) {
                                post(disappearRunnable)
                            }
                        }

                        // Set after the callback, but the posted runnable runs later, so the flag
                        // is already true when the pair is judged.
                        disappearing = true
                    } else {
                        // Reached by tapping the first block again, which deselects it.
                        clearBlockSelection()
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending judgement so it does not run on a detached view.
        removeCallbacks(disappearRunnable)
    }

    /**
     * 清除已选择的
     */
    private fun clearBlockSelection() {
        // Safe to call with one or no selection, thanks to the null-safe calls.
        selectedBlockOne?.isSelected = false
        selectedBlockTwo?.isSelected = false
        selectedBlockOne?.setTextColor(blockColorOne)
        selectedBlockTwo?.setTextColor(blockColorTwo)
        selectedBlockOne = null
        selectedBlockTwo = null
    }

    /**
     * 摇晃的动画
     */
    private fun shakeAndDisappear(view: View, listener: Animation.AnimationListener? = null) {
        // Rocks the block between +3 and -3 degrees around its center.
        val rotate = RotateAnimation(3f, -3f, view.width / 2f, view.height / 2f)

        //设置动画执行的时间
        rotate.duration = 60L
        rotate.repeatMode = Animation.REVERSE
        // With REVERSE mode, 8 repeats give 9 swings back and forth.
        rotate.repeatCount = 8

        listener?.let { rotate.setAnimationListener(it) }
        view.startAnimation(rotate)
    }

    /**
     * 消除的方法
     */
    private fun explode(animationView: SimpleLottieAnimationView, view: View) {
        // The block's center in parent coordinates. Example: x = 200 with width 100 gives 250, so
        // a 200-wide explosion is laid out from 150 to 350.
        val x = view.x + view.width / 2
        val y = view.y + view.height / 2

        // Laid out directly here because onLayout never positions the explosion views.
        animationView.layout(
                (x - animationView.measuredWidth / 2).toInt(),
                (y - animationView.measuredHeight / 2).toInt(),
                (x + animationView.measuredWidth / 2).toInt(),
                (y + animationView.measuredHeight / 2).toInt()
        )

        animationView.playAnimation()
    }
}
