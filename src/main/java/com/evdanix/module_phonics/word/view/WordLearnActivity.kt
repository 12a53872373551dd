/*
 * Runs a phonics word-learning screen that fills the blank in each word of a list with the unit's
 * letter. Once resource data arrives, the screen shows the current word, then posts WordEnterTask.
 * A tap on the letter flies it into the blank, and BlankRevealListener takes over when that flight
 * ends. playWordShowAnim ends by revealing the next button. nextStep either animates to the next
 * word or, after the last one, submits progress. The shared state is curWord, which indexes
 * wordList, plus three animator sets, two posted runnables and two players, all of which onDestroy
 * tears down.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.graphics.PathMeasure
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.evdanix.module_library.decouple.DoAttach

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.word.bean.NaturalSpellWordDtoLists
import com.evdanix.module_phonics.word.bean.WordLearnBean
import com.evdanix.module_phonics.word.model.WordLearnModel
import kotlinx.android.synthetic.main.activity_word_learn.*

class WordLearnActivity : PhonicsBaseActivity<WordLearnModel>() {
    companion object {
        val FOLLOW_WORDS =
            arrayOf("", "", "", "")

        /**
         * Passes its arguments as the extras "from" and "Level" and starts the screen from the
         * given context.
         */
        fun skipTo(context: Context, from: String, level: Int) {
            val intent = Intent(context, WordLearnActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }

    override val mShowBackDialog: Boolean = false

    // Created on first use and tied to this activity's lifecycle through bindLifecycle. Both
    // infinite animations in highlightWordTask come from this factory, and clearAnimation stops
    // them.
    private val infiniteAnimatorFactory: InfiniteAnimatorFactory by lazy {
        InfiniteAnimatorFactory().apply {
            bindLifecycle(
                this@WordLearnActivity
            )
        }
    }

    val wordPlayer: QueuedMediaPlayer by lazy { QueuedMediaPlayer(null) }

    val audioPlayer: QueuedMediaPlayer by lazy { QueuedMediaPlayer(null) }

    // learnData and wordList are assigned only in onResourceDataReady. Any click, animation end or
    // task that reads them must therefore run after the data is ready.
    lateinit var learnData: WordLearnBean
    lateinit var wordList: List<NaturalSpellWordDtoLists>
    // Index of the word on screen in wordList. It starts at 0 and only nextStep advances it.
    var curWord: Int = 0
    /**
     * 汇聚动效
     */
    var wordChangeAnim: AnimatorSet? = null
    /**
     * 单词出现动效
     */
    private var wordShowAnim: AnimatorSet? = null
    /**
     * 单词跳转动效
     */
    private var wordJumpAnim: AnimatorSet? = null

    // Holds true until the instruction has been scheduled once. The stored preference, which
    // defaults to true, keeps that first-time state across launches.
    private var isFirstEnter = true

    override fun getResourceInfo(): PhonicsResourceInfo =
        PhonicsResourceInfo(getFrom(), 3, "learn", WordLearnBean::class.java)

    override fun setModel(): DoAttach<WordLearnModel> = WordModelAttach()

    override fun doCreate() {
        initPhonicsResource()

        setOnClickListener(
            this,
            img_back,
            word_read_letter,
            word_next
        )
    }

    private fun initPhonicsResource() {
        isFirstEnter =
            PreferenceStoreCache.get("")
                .getBoolean("first_in_word_learn", true)
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // Only a WordLearnBean is expected here, since getResourceInfo requests that class, so the
        // cast fails on any other data type.
        learnData = (data as WordLearnBean)
        wordList = data.naturalSpellWordDtoLists

        // The prompt gets its audio here but does not start until highlightWordTask runs.
        getLoopPlayPrompt().setAudios(getMCommonResourceL1Data().wordLearnGuideUrl)
        getStudyTime()
    }

    private fun getStudyTime() {
        // Fills in the current word before the images load. The letter image goes into both the
        // blank and the movable letter so the two match once the letter lands.
        setSplitWord()

        GlideUtil.loadImage(
            this,
            learnData.letterUrl,
            word_read_blank
        )

        GlideUtil.loadImage(
            this,
            wordList[curWord].wordUrl,
            word_read_img
        )

        GlideUtil.loadImage(
            this,
            learnData.letterUrl,
            word_read_letter
        )

        // Delays the letter's entry by 1000 ms after the first word is set up. nextStep reuses the
        // same task with a 100 ms delay.
        word_read_letter.postDelayed(wordEnterTask, 1000L)
    }

    private val wordEnterTask = WordEnterTask(this)

    private fun setSplitWord() {
        // The word is split at its first underscore. For example, a word with one underscore
        // between "c" and "t" gives a front "c" and an end "t", shown on either side of the blank.
        val words = wordList[curWord].word.split("_")

        // Without an underscore there is no second part, so words[1] would not exist. Only a toast
        // is shown, and the previous texts stay on screen.
        if (wordList[curWord].word.indexOf("_") < 0) {
            ToastUtils.showShort(this, getString(R.string.lib_error_data))
        } else {
            word_front.text = getSpanWord(words[0])
            word_end.text = getSpanWord(words[1])
        }

    }

    private fun getSpanWord(word: String): SpannableString {
        val spannableString = SpannableString(word)

        val flag = ""
        val index = word.indexOf(flag)
        // A word that starts with its letter has an empty front part, with nothing to colour.
        if (index != -1 && index < word.length) {
            spannableString.setSpan(
                ForegroundColorSpan(
                    resources.getColor(
                        R.color.phs_word_color_backup
                    )
                ),
                index,
                index + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return spannableString
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // After the base class handles the click, checkClickAccess can block the action entirely.
        if (!checkClickAccess()) {
            return
        }

        when (v?.id) {
            R.id.img_back -> onBackPressed()
            R.id.word_next -> nextStep()
            R.id.word_read_letter -> mergeWord()
        }
    }


    // Builds a quadratic Bezier from start to end, bent toward the control point, and animates the
    // distance along it from 0 to the path's length.
    fun getBezierAnim(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        controlX: Float,
        controlY: Float
    ): ValueAnimator {

        val path = Path().apply {
            moveTo(startX, startY)
            quadTo(controlX, controlY, endX, endY)
        }

        val pathMeasure = PathMeasure(path, false)
        return ValueAnimator.ofFloat(0F, pathMeasure.length).apply {

            val currentPosition = FloatArray(2)

            addUpdateListener { anim ->
                val value = anim.animatedValue as Float
                // Converts the travelled distance into an x,y point on the curve, ignoring the
                // tangent.
                pathMeasure.getPosTan(value, currentPosition, null)

                // Subtracting left and top turns the point into a translation, which puts the
                // letter's top-left corner on the curve in its parent's coordinates.
                word_read_letter.translationX = currentPosition[0] - word_read_letter.left
                word_read_letter.translationY = currentPosition[1] - word_read_letter.top
            }
        }
    }

    // Shows the glow behind the letter, pulses the letter, scales the glow and loops the prompt
    // audio. These effects keep running until mergeWord or instructionTask clears them.
    val highlightWordTask: Runnable = Runnable {
        word_read_letter_light.visibility = View.VISIBLE
        infiniteAnimatorFactory
            .getInfiniteAnimator(
                PulseAnimatorConfig
            ).startAnimation(word_read_letter)
        infiniteAnimatorFactory
            .getInfiniteAnimator(
                ScaleAnimatorConfig
            ).startAnimation(word_read_letter_light)

        getLoopPlayPrompt().start()

        // Only the first visit ever writes the flag and schedules the instruction 2000 ms later.
        // Later visits just loop the highlight.
        if (isFirstEnter) {
            isFirstEnter = false
            PreferenceStoreCache.get("")
                .put("first_in_word_learn", false).apply()

            word_read_letter.postDelayed(instructionTask, 2000L)
        }
    }

    // Replaces the glow and infinite animations with the instruction view. mergeWord removes this
    // task, so a tap within the 2 s means the instruction never appears.
    private val instructionTask = Runnable {
        word_read_letter_light.visibility = View.GONE
        infiniteAnimatorFactory.clearAnimation()
        word_read_instruction.show()
    }

    /**
     * 将字母移入单词空缺处
     */
    private fun mergeWord() {
        // Disabling the letter stops a second tap from starting another flight while this one
        // runs.
        word_read_letter.isEnabled = false
        getLoopPlayPrompt().stop()

        word_read_letter.removeCallbacks(instructionTask)
        word_read_instruction.hide()
        infiniteAnimatorFactory.clearAnimation()
        word_read_letter_light.visibility = View.GONE

        word_read_letter.apply {
            // With the pivot at the top-left corner, the scale shrinks or grows the letter toward
            // the same corner the translation targets, so both edges land on the blank.
            pivotX = 0f
            pivotY = 0f

            // The target is the blank's position plus the layout's offset. For example, with a
            // blank left of 40, a layout left of 200 and a letter left of 500, the letter moves by
            // -260.
            animate().translationXBy(
                (word_read_blank.left + word_layout.left).toFloat() - word_read_letter.left
            )
                .translationYBy(
                    (word_read_blank.top + word_layout.top).toFloat() - word_read_letter.top
                )
                .scaleX(word_read_blank.width.toFloat() / word_read_letter.width)
                .scaleY(word_read_blank.height.toFloat() / word_read_letter.height)
                .setListener(BlankRevealListener(word_read_letter, this@WordLearnActivity))
                .setDuration(1000)
                .start()

        }

    }

    // First fades the blank's underline over 500 ms. Then the blank pops 1 to 1.5 to 1 over 2000
    // ms, and after that the whole word layout pops the same way. WordShowListener is attached to
    // the layout's X scale and LetterShowListener to the blank's X scale.
    fun playWordShowAnim() {
        wordShowAnim = AnimatorSet()

        val fadeAnim =
            ObjectAnimator.ofFloat(word_read_blank_line, "alpha", 1f, 0f)
        val wordAnimX =
            ObjectAnimator.ofFloat(word_read_blank, "scaleX", 1f, 1.5f, 1f)
        val wordAnimY =
            ObjectAnimator.ofFloat(word_read_blank, "scaleY", 1f, 1.5f, 1f)
        val anim1 =
            ObjectAnimator.ofFloat(word_layout, "scaleX", 1f, 1.5f, 1f)
        val anim2 =
            ObjectAnimator.ofFloat(word_layout, "scaleY", 1f, 1.5f, 1f)

        fadeAnim.duration = 500
        wordAnimX.duration = 2000
        wordAnimY.duration = 2000
        anim1.duration = 2000
        anim2.duration = 2000

        anim1.addListener(WordShowListener(this@WordLearnActivity))
        wordAnimX.addListener(LetterShowListener(this@WordLearnActivity))

        wordShowAnim?.apply {
            play(wordAnimX)
                .with(wordAnimY)
                .after(fadeAnim)
                .before(anim1)
                .before(anim2)

            // The next button appears only after every child animation in the set has ended, so
            // the player cannot skip ahead mid-animation.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    word_next.visibility = View.VISIBLE
                }
            })

            getAvLifecycleManager().startAnimation(this)
        }

    }

    /**
     * 前往下一个单词
     */
    private fun nextStep() {
        word_next.visibility = View.GONE

        // The index is advanced before the check. For example, with 3 words and curWord at 2, it
        // becomes 3 and equals the size, so progress is submitted instead of indexing past the
        // list.
        if (++curWord == wordList.size) {
            submitStudyInfo(
                learnData.unitId,
                0,
                countStar(learnData.maxStar),
                "",
                callback = ProgressCompletionHandler(this)
            )
        } else {
            wordJumpAnim = AnimatorSet()

            // Drops the word layout down past the bottom of the root view while the picture slides
            // out to the right.
            val transAnim = ObjectAnimator.ofFloat(
                word_layout, "translationY", 0f, (rootView.bottom - word_layout.top).toFloat()
            )

            val borExitAnim = ObjectAnimator.ofFloat(word_read_img, "translationX",
                0f, (rootView.right - word_read_img.left).toFloat()).apply {
                // The swap happens when the exit animation ends, while both views are off screen.
                // It loads the next word and picture, hides the blank, restores the underline and
                // resets both translations before the entry animations begin.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        setSplitWord()

                        GlideUtil.loadImage(
                            this@WordLearnActivity,
                            wordList[curWord].wordUrl,
                            word_read_img
                        )

                        word_read_blank.visibility = View.INVISIBLE
                        word_read_blank_line.alpha = 1f

                        word_layout.translationY = 0f
                        word_read_img.translationX = 0f
                    }
                })
            }

            // After the exit finishes, the layout slides back from the right edge and the picture
            // drops in from above its own bottom edge.
            val transAnim1 = ObjectAnimator.ofFloat(
                word_layout, "translationX", (rootView.right - word_layout.left).toFloat(), 0f
            )

            val borEnterAnim = ObjectAnimator.ofFloat(word_read_img, "translationY",
                -word_read_img.bottom.toFloat(), 0f)


            wordJumpAnim?.apply {
                play(transAnim)
                    .with(borExitAnim)
                    .before(transAnim1)
                    .before(borEnterAnim)

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        word_read_letter.postDelayed(wordEnterTask, 100L)
                    }
                })

                // On an AnimatorSet this sets 800 ms for each child, so the exit pair and the
                // entry pair each last 800 ms.
                duration = 800

                getAvLifecycleManager().startAnimation(this)
            }
        }
    }

    /** The letter's entry is started by WordEnterTask, which waits while the screen is upright. */
    public override fun isScreenLockedAndCache(run: Runnable): Boolean = super.isScreenLockedAndCache(run)

    override fun onDestroy() {
        super.onDestroy()

        // Removing the posted tasks stops them from touching views after the activity is gone.
        word_read_letter.removeCallbacks(wordEnterTask)
        word_read_letter.removeCallbacks(instructionTask)
        word_read_letter.animate().cancel()

        wordChangeAnim?.let {
            // Listeners are removed before cancel because cancelling an AnimatorSet calls
            // onAnimationEnd. Those end callbacks would otherwise show views, swap words or post
            // tasks during teardown.
            it.removeAllListeners()
            it.childAnimations?.forEach { animator ->
                animator.removeAllListeners()
                animator.cancel()
            }
            it.cancel()
        }
        wordShowAnim?.let {
            it.removeAllListeners()
            it.childAnimations?.forEach { animator ->
                animator.removeAllListeners()
                animator.cancel()
            }
            it.cancel()
        }
        wordJumpAnim?.let {
            it.removeAllListeners()
            it.childAnimations?.forEach { animator ->
                animator.removeAllListeners()
                animator.cancel()
            }
            it.cancel()
        }

        // Both players are released last, after every animation and task that could use them has
        // been stopped.
        wordPlayer.release()
        audioPlayer.release()
    }
}
