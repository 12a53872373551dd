/*
 * Drives the level-two planet content screen hosted by PlanetContentActivity. It picks background
 * art and pager pages for each cell of the WORDS grid, tells the caller which module slots to
 * freeze or scale from saved progress, and opens the activity or Flutter page behind each slot.
 * Progress is read from mContentData by joining its template and content and looking the result up
 * in templates, which gives a step index. That index drives both the pager page shown for letter
 * cells and the freeze state. The fragments list is built on the first initPageView call, and
 * later calls only rebind this controller to the same fragments.
 */
package com.evdanix.module_phonics.entrance.manager

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.evdanix.module_library.adapter.FragmentListAdapter
import com.evdanix.module_library.flutter.toFlutterPage
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean
import com.evdanix.module_phonics.entrance.view.PlanetContentActivity
import com.evdanix.module_phonics.entrance.view.PlanetContentFragment
import com.evdanix.module_phonics.have_a_exam_level2.view.ReadActivity
import com.evdanix.module_phonics.have_a_spell_level2.view.Level2HaveSpellActivity
import com.evdanix.module_phonics.have_a_spell_level2.view.Level2PracticeActivity
import com.evdanix.module_phonics.picture_park.view.PictureParkLearnActivity
import com.evdanix.module_phonics.picture_park.view.PictureParkPlayActivity
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadEnterPageActivity
import com.evdanix.module_phonics.review_park.view.ReviewParkRocketActivity
import com.evdanix.module_phonics.word.view.PlayEnterActivity

/**
 * <p>
 * 二级的模块入口模板
 */
class PlanetLevel2Controller(val context: PlanetContentActivity) : PlanetContentUIController {
    /**
     * Indices repeat across groups: 0 means learn8, rocket5 or play6, so an index only has meaning
     * together with the module group (mState) it is read under. A key that is not in the map looks
     * up as null.
     */
    companion object {
        // 模板名 + 进度 => index
        private val templates = mapOf(
            "learn8" to 0,         // learn 对应 learn8
            "practice8" to 1,      // practice 对应 practice8
            "spell8" to 2,         // spell 对应 spell8

            "read9" to 3,          // read 对应 read9

            // collect 与 follow 共用同一个 index
            "play1Collect9" to 4,  // collect 对应 play1Collect9
            "play1Follow9" to 4,   // follow 对应 play1Follow9 【都是 index == 4】

            "play2Collect9" to 5,   // collect 对应 play2Collect9
            "play2Follow9" to 5,   // follow 对应 play2Follow9 【都是 index == 5】

            "rocket5" to 0,             // 登上火箭        rocket5
            "iceBallFactory5" to 1,     // 冰激凌工厂      iceBallFactory5
            "delicacyIceBall5" to 2,    // 美味冰激凌      delicacyIceBall5

            "play6" to 0,  // 进入图书馆 play    从0开始计数
            "read6" to 1   // 进行阅读   read    从0开始计数
        )
    }


    /**
     * Each row is one letter, and every row has the same shape. Columns 0 and 1 hold the two
     * letter-page words; column 2 holds "2" (review park) and column 3 holds "1" (picture park).
     * For example, WORDS[5][0] is "a_e1", which gets the letter background, while WORDS[5][3] is
     * "1", which gets the picture-park background.
     */
    override val WORDS = arrayOf(
        arrayOf("a1", "a2", "2", "1"),
        arrayOf("e1", "e2", "2", "1"),
        arrayOf("i1", "i2", "2", "1"),
        arrayOf("o1", "o2", "2", "1"),
        arrayOf("u1", "u2", "2", "1"),
        arrayOf("a_e1", "a_e2", "2", "1"),
        arrayOf("i_e1", "i_e2", "2", "1"),
        arrayOf("o_e1", "o_e2", "2", "1"),
        arrayOf("u_e1", "u_e2", "2", "1")
    )

    override var mContentData: PlanetContentBean? = null

    override val level: Int = 2

    override val titleLottie = "phs_planet_content_title_lv2"

    /**
     * Stays null until the first initPageView call. It then holds either two letter fragments or
     * one park fragment, and is never rebuilt, so whichever layout is created first is reused.
     */
    private var fragments: List<PlanetContentFragment>? = null

    override fun isUnlocked(): Boolean {
        return super.isUnlocked()
    }

    override fun initBackground(row: Int, column: Int) = when (WORDS[row][column]) {
        "1" -> {
            R.mipmap.phs_planet_content_lv2_picture_park_bg
        }
        "2" -> {
            R.mipmap.phs_planet_content_lv2_review_park_bg
        }
        else -> {
            R.mipmap.phs_planet_content_lv2_letter_bg
        }
    }

    /**
     * The "1" (picture park) cell gets park page 4, whose title is read-book; the "2" (review
     * park) cell gets page 3, whose title is play-game.
     */
    override fun initPageView(viewPager: ViewPager, row: Int, column: Int) {
        when (WORDS[row][column]) {
            "1" -> {
                initParkPage(viewPager, row, column, 4)
            }
            "2" -> {
                initParkPage(viewPager, row, column, 3)
            }
            else -> {
                initLetterView(viewPager, row, column)
            }
        }
    }

    private fun initLetterView(viewPager: ViewPager, row: Int, column: Int) {
        // Records whether this call built the fragments, so the posted Runnable shows the spell
        // title only on the first build.
        var first = false
        // Reuse path: no new adapter or listener is attached. Only fragments currently added to
        // the activity get initView, since a detached fragment has no view to refresh.
        if (fragments != null) {
            fragments?.forEach {
                it.setData(this)
                if (it.isAdded) {// 没有被销毁掉
                    it.initView()
                }
            }
        } else {
            first = true
            // Both pages get the same word; the first argument, 1 or 2, selects which letter page
            // each fragment shows.
            fragments = listOf(
                PlanetContentFragment.newInstance(1, row, WORDS[row][column]),
                PlanetContentFragment.newInstance(2, row, WORDS[row][column])
            )
            fragments?.forEach {
                it.setData(this)
            }
            viewPager.adapter =
                FragmentListAdapter(context.supportFragmentManager, fragments)
            // Keeps the title and arrows in step with swipes. Page 0 (spell) shows only the right
            // arrow and page 1 (test) only the left, which matches a pager of exactly two pages.
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            // phs_planet_title_lv2_spell
                            context.apply {
                                showCurrentPage(
                                    R.raw.phs_planet_title_lv2_spell,
                                    getString(R.string.phs_planet_lv2_spell),
                                    leftArrowVisible = false,
                                    rightArrowVisible = true
                                )
                            }
                        }
                        1 -> {
                            // phs_planet_title_lv2_test
                            context.apply {
                                showCurrentPage(
                                    R.raw.phs_planet_title_lv2_test,
                                    getString(R.string.phs_planet_lv2_test),
                                    leftArrowVisible = true,
                                    rightArrowVisible = false
                                )
                            }
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
        }

        val mFirst = first
        // Posting defers the jump until the current message finishes, after the adapter set above
        // is in place.
        viewPager.post(object : Runnable {
            override fun run() {
                if (isUnlocked()) {
                    // The key is template followed by content, for example "spell" plus 8 giving
                    // "spell8", which maps to 2 and selects page 1. Index 5 (play2) and a null
                    // lookup leave the pager where it is.
                    val index = templates[mContentData?.template + mContentData?.content]
                    when (index) {
                        0, 1 -> { //状态是 learn practice 定位到 Fragment1
                            viewPager.setCurrentItem(0, true)
                        }
                        2, 3, 4 -> { //状态是 spell read 定位到 Fragment2
                            viewPager.setCurrentItem(1, true)
                        }
                    }
                }

                // 第一次 && 0 position ==>这里特殊处理
                if (viewPager.currentItem == 0 && mFirst) {
                    // When the pager stays on page 0, no page change happens, so the listener has
                    // not set the title yet. This sets it, but only on the first build.
                    context.apply {
                        showCurrentPage(
                            R.raw.phs_planet_title_lv2_spell,
                            getString(R.string.phs_planet_lv2_spell),
                            leftArrowVisible = false,
                            rightArrowVisible = true
                        )
                    }
                }
            }
        })
    }

    /**
     * whichPark is passed to the fragment as its page type and also chooses the title text. Any
     * value other than 3 gets the read-book title.
     */
    private fun initParkPage(
        pager: ViewPager,
        row: Int,
        column: Int,
        whichPark: Int // 3 or 4
    ) {
        // Same reuse rule as the letter path; here the title is not shown again either.
        if (fragments != null) {
            fragments?.forEach {
                it.setData(this)
                if (it.isAdded) {// 没有被销毁掉
                    it.initView()
                }
            }
        } else {

            // 展示PageView
            val idPageView = if (whichPark == 3) {
                R.raw.phs_planet_title_play_game
            } else {
                R.raw.phs_planet_title_read_book
            }
            // Both arrows are hidden because this pager holds a single page.
            context.apply {
                showCurrentPage(
                    idPageView,
                    if (whichPark == 3) getString(R.string.phs_planet_play_game)else getString(R.string.phs_planet_read_book),
                    leftArrowVisible = false,
                    rightArrowVisible = false
                )
            }

            fragments = listOf(
                PlanetContentFragment.newInstance(whichPark, row, WORDS[row][column])
            )
            fragments?.forEach {
                it.setData(this)
            }
            pager.adapter =
                FragmentListAdapter(context.supportFragmentManager, fragments)
        }
    }

    /**
     * mState names the module group: 1 card, 2 book, 3 ranking, 4 play. When locked, the callback
     * is never invoked. Otherwise it receives one value chosen from progress, ranging from -1 to
     * 3.
     */
    override fun setFreezeAndScaleState(freezeAndScaleModel: (Int) -> Unit, mState: Int) {
        if (!isUnlocked()) {
            return
        }
        // A missing content counts as 0, which means no progress.
        val content = mContentData?.content ?: 0
        if (content == 0) {
            when (mState) {
                // With no progress, card, ranking and play get 0, while the book group gets -1.
                1, 3, 4 -> { // card && ranking && play
                    freezeAndScaleModel(0)
                }
                else -> {// 所有的slider都冻结
                    freezeAndScaleModel(-1)
                }
            }
        } else {
            // A key missing from templates falls back to 0 here, the same value as the first step.
            // For example, in the card group, "practice8" gives 1, so the callback receives 2.
            val index = templates[mContentData?.template + mContentData?.content] ?: 0
            when (mState) {
                1 -> {// card
                    when {
                        index == 0 -> {
                            freezeAndScaleModel(1)
                        }
                        index == 1 -> {
                            freezeAndScaleModel(2)
                        }
                        index > 1 -> {
                            freezeAndScaleModel(3)
                        }
                    }
                }
                // The book group reads the later steps. "learn8" or "practice8" (index below 2)
                // gives -1; "read9" (3) gives 1; "play2Follow9" (5) gives 3.
                2 -> {// book
                    when {
                        index < 2 -> {
                            freezeAndScaleModel(-1)
                        }
                        index == 2 -> {// spell8 index == 2
                            freezeAndScaleModel(0)
                        }
                        index == 3 -> {// read9  index == 3
                            freezeAndScaleModel(1)
                        }
                        index == 4 -> {// play1Collect9 play1Follow9 index == 4
                            freezeAndScaleModel(2)
                        }
                        index > 4 -> {
                            freezeAndScaleModel(3)
                        }
                    }
                }
                // Ranking follows the same 1/2/3 pattern as card. For example, "iceBallFactory5"
                // gives index 1 and the callback receives 2.
                3 -> {// ranking
                    when { // rocket5 iceBallFactory5 delicacyIceBall5
                        index == 0 -> {
                            freezeAndScaleModel(1)
                        }
                        index == 1 -> {
                            freezeAndScaleModel(2)
                        }
                        index > 1 -> {
                            freezeAndScaleModel(3)
                        }
                    }
                }
                // The play group has two slots: "play6" (0) gives 1, and "read6" or any higher
                // index gives 3.
                4 -> {// play
                    when { // play6
                        index == 0 -> {
                            freezeAndScaleModel(1)
                        }
                        index > 0 -> {
                            freezeAndScaleModel(3)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the slot images for one group: three each for card, book and ranking, and two for
     * play. The gray variants are used while locked. An unknown model never calls the callback.
     */
    override fun showModel(model: Int, showModel: (IntArray) -> Unit) {
        when (model) {
            1 -> {//card
                if (isUnlocked()) {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_planet_content_lv2_learn,
                            R.mipmap.phs_planet_content_lv2_practice,
                            R.mipmap.phs_planet_content_lv2_spell
                        )
                    )
                } else {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_planet_content_lv2_learn_gray,
                            R.mipmap.phs_planet_content_lv2_practice_gray,
                            R.mipmap.phs_planet_content_lv2_spell_gray
                        )
                    )
                }
            }
            2 -> {//book
                if (isUnlocked()) {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_planet_content_lv2_read,
                            R.mipmap.phs_planet_content_lv2_play1,
                            R.mipmap.phs_planet_content_lv2_play2
                        )
                    )
                } else {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_planet_content_lv2_read_gray,
                            R.mipmap.phs_planet_content_lv2_play1_gray,
                            R.mipmap.phs_planet_content_lv2_play2_gray
                        )
                    )
                }
            }
            3 -> {//ranking
                if (isUnlocked()) {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_review_rocket_level2,
                            R.mipmap.phs_planet_content_lv2_review_icefactory,
                            R.mipmap.phs_planet_content_lv2_review_delicious_iceball
                        )
                    )
                } else {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_review_rocket_level2_gray,
                            R.mipmap.phs_planet_content_lv2_review_icefactory_gray,
                            R.mipmap.phs_planet_content_lv2_review_delicious_iceball_gray
                        )
                    )
                }
            }
            4 -> {//play
                if (isUnlocked()) {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_planet_content_lv2_picture_park_play,
                            R.mipmap.phs_planet_content_lv2_picture_park_read
                        )
                    )
                } else {
                    showModel(
                        intArrayOf(
                            R.mipmap.phs_planet_content_lv2_picture_park_play_gray,
                            R.mipmap.phs_planet_content_lv2_picture_park_read_gray
                        )
                    )
                }
            }
        }
    }

    /**
     * Every branch first plays an audio cue and opens the target from the cue's callback. mFrom is
     * built from the level, from and word, and is passed to every target.
     */
    override fun gotoFirstModel(from: Int, word: String, mState: Int) {
        val mFrom = PlanetContentActivity.getDataSaveFrom(level, from, word)
        when (mState) {
            1 -> { // learn
                context.playAudio(R.raw.phs_planet_model_learn) {
                    // When from is below 5, picture-park learning opens; otherwise a Flutter page
                    // is chosen from the word's digit.
                    if (from < 5) {
                        PictureParkLearnActivity.skipTo(context, level, mFrom)
                    } else {
                        // 真实学习
                        when { // a_e1 => learn1真实学习   a_e2 => learn2真实学习
                            // "1" is checked before "2". For example, "a_e1" opens PhonicsL2AE1
                            // and "a_e2" opens PhonicsL2AE2. A word with neither digit plays the
                            // cue but opens nothing.
                            word.contains("1") -> {
                                toFlutterPage(
                                    "PhonicsL2AE1",
                                    context,
                                    Bundle().apply {
                                        // Every Flutter page opened from this controller receives
                                        // the same two Bundle keys, "From" and "level".
                                        putString("From", mFrom)
                                        putInt("level", level)
                                    }
                                )
                            }
                            word.contains("2") -> {
                                toFlutterPage(
                                    "PhonicsL2AE2",
                                    context,
                                    Bundle().apply {
                                        putString("From", mFrom)
                                        putInt("level", level)
                                    }
                                )
                            }
                        }
                    }
                }
            }
            2 -> {// read
                context.playAudio(R.raw.phs_planet_model_read) {
                    ReadActivity.start(context, mFrom, level)
                }
            }
            3 -> { // ranking
                context.playAudio(R.raw.phs_planet_model_rocket) {
                    ReviewParkRocketActivity.skipTo(context, mFrom, level)
                }
            }
            4 -> {// play
                context.playAudio(R.raw.phs_planet_model_play) {
                    PictureParkPlayActivity.start(context, mFrom, level)
                }
            }
        }
    }

    /**
     * Second slot of each group. The book group reuses PlayEnterActivity with 2, and the third
     * slot uses 3, so the same screen serves both games.
     */
    override fun gotoSecondModel(from: Int, word: String, mState: Int) {
        val mFrom = PlanetContentActivity.getDataSaveFrom(level, from, word)
        when (mState) {
            1 -> { // learn
                context.playAudio(R.raw.phs_planet_model_practice) {
                    Level2PracticeActivity.skipTo(context, mFrom, level)
                }
            }
            2 -> {// read
                context.playAudio(R.raw.phs_planet_model_play1) {
                    PlayEnterActivity.skipTo(context, mFrom, level, 2)
                }
            }
            3 -> { // ranking
                context.playAudio(R.raw.phs_planet_model_ice_ball_factory) {
                    toFlutterPage(
                        "PhonicsLevel2IceFactory",
                        context,
                        Bundle().apply {
                            putString("From", mFrom)
                            putInt("level", level)
                        }
                    )
                }
            }
            4 -> {// play
                // The play group's second slot uses the read cue and opens the picture-park read
                // entry page.
                context.playAudio(R.raw.phs_planet_model_read) {
                    PictureParkReadEnterPageActivity.skipTo(context, mFrom, level)
                }
            }
        }
    }

    /**
     * There is no branch for mState 4, which matches the play group having only two images in
     * showModel.
     */
    override fun gotoThirdModel(from: Int, word: String, mState: Int) {
        val mFrom = PlanetContentActivity.getDataSaveFrom(level, from, word)
        when (mState) {
            1 -> { // learn
                context.playAudio(R.raw.phs_planet_model_spell) {
                    Level2HaveSpellActivity.start(context, mFrom, level)
                }
            }
            2 -> {// read
                context.playAudio(R.raw.phs_planet_model_play2) {
                    PlayEnterActivity.skipTo(context, mFrom, level, 3)
                }
            }
            3 -> { // ranking
                context.playAudio(R.raw.phs_planet_model_delicious_ice_ball) {
                    toFlutterPage(
                        "PhonicsLevel2DeliciousICEPage",
                        context,
                        Bundle().apply {
                            putString("From", mFrom)
                            putInt("level", level)
                        }
                    )
                }
            }
        }
    }
}
