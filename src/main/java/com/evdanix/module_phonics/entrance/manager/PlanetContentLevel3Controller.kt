/*
 * Drives the level 3 planet content screen for PlanetContentActivity. A 6x6 grid of phonics groups
 * decides, for each cell, its background, the pages placed in the activity's ViewPager, the icons
 * shown for a state and the screen each icon opens. A cell holding "2" or "1" is a park; any other
 * string is a letter group. initPageView builds the pager pages once into the shared fragments
 * list, and later calls only refresh them. mContentData feeds the templates map, whose index picks
 * the starting pager page and the model passed to the freeze callback. The goto methods take the
 * same state number as showModel and open their target inside the callback given to playAudio.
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
import com.evdanix.module_phonics.have_a_spell_level2.view.Level2HaveSpellActivity
import com.evdanix.module_phonics.have_a_spell_level2.view.Level2PracticeActivity
import com.evdanix.module_phonics.picture_park.view.PictureParkPlayActivity
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadEnterPageActivity
import com.evdanix.module_phonics.word.view.PlayEnterActivity

/**
 *<pre>
 *     @Des  : planet页面controller
 *</pre>
 */
class PlanetContentLevel3Controller(val context: PlanetContentActivity) : PlanetContentUIController {
    /**
     * Each row has four letter-group strings in columns 0 to 3, then the marker "2" in column 4
     * and "1" in column 5. initBackground and initPageView switch on these two markers.
     */
    override val WORDS = arrayOf(
            arrayOf("bl", "cl", "fl", "gl", "2", "1"),
            arrayOf("br", "cr", "fr", "gr", "2", "1"),
            arrayOf("pr", "tr", "dr", "wr", "2", "1"),
            arrayOf("ch", "tch", "sh", "th", "2", "1"),
            arrayOf("wh", "kn", "ck", "ng", "2", "1"),
            arrayOf("sc", "sk", "sp", "st", "2", "1")
    )
    override val titleLottie: String
        get() = "phs_planet_content_title_lv2"
    override val level: Int
        get() = 3

    override var mContentData: PlanetContentBean? = null

    /**
     * Column 4 ("2") gets the review park background, column 5 ("1") the picture park one, and
     * every other cell the letter background. row and column must lie in 0 to 5, or the array
     * lookup throws.
     */
    override fun initBackground(row: Int, column: Int): Int {
        return when (WORDS[row][column]) {
            "2" -> R.mipmap.phs_planet_content_lv3_review_park_bg
            "1" -> R.mipmap.phs_planet_content_lv3_picture_park_bg
            else -> R.mipmap.phs_planet_content_lv3_letter_bg
        }
    }

    /**
     * Marker "2" builds a single park page with fragment type 3, "1" a single page with type 4,
     * and any letter group the two-page spell and test pager.
     */
    override fun initPageView(viewPager: ViewPager, row: Int, column: Int) {
        when (WORDS[row][column]) {
            "2" -> {
                initParkPage(viewPager, row, column, 3)
            }
            "1" -> {
                initParkPage(viewPager, row, column, 4)
            }
            else -> {
                initLetterView(viewPager, row, column)
            }
        }
    }

    /**
     * On the first call this builds two fragments (types 1 and 2) for the group, then sets the
     * adapter and a listener that retitles the activity on page change. Later calls skip the
     * building and hand this controller to the existing fragments again.
     */
    private fun initLetterView(viewPager: ViewPager, row: Int, column: Int) {
        // Records whether the adapter was set in this call; the posted block below reads it.
        var newPage = false
        if (fragments == null) {
            newPage = true
            fragments = listOf(
                    PlanetContentFragment.newInstance(1, row, WORDS[row][column]),
                    PlanetContentFragment.newInstance(2, row, WORDS[row][column])
            ).also { list ->
                list.forEach {
                    // Each fragment receives this controller as its data source.
                    it.setData(this)
                }

                viewPager.adapter = FragmentListAdapter(context.supportFragmentManager, list)
                viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Page 0 is spell, with only the right arrow visible; page 1 is test, with
                    // only the left arrow visible. Two fragments mean no other position exists.
                    override fun onPageSelected(position: Int) {
                        context.apply {
                            when (position) {
                                0 -> showCurrentPage(R.raw.phs_planet_title_lv2_spell, this.getString(R.string.phs_planet_lv2_spell), leftArrowVisible = false, rightArrowVisible = true)
                                1 -> showCurrentPage(R.raw.phs_planet_title_lv2_test, this.getString(R.string.phs_planet_lv2_test), leftArrowVisible = true, rightArrowVisible = false)
                            }
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
            }
        } else {
            fragments?.apply {
                this.forEach {
                    it.setData(this@PlanetContentLevel3Controller)
                    // Fragments that are not added yet are skipped and get only the new data.
                    if (it.isAdded) {
                        it.initView()
                    }
                }
            }
        }
        // Posted so the page jump runs after the pager has taken its adapter. For example,
        // template "spell" with content 8 maps to 2 and opens page 1, while "learn8" or
        // "practice8" stays on page 0. A key missing from the map matches neither branch and
        // leaves the page unchanged.
        viewPager.post {
            if (isUnlocked()) {
                when (templates[mContentData?.template + mContentData?.content]) {
                    0, 1 -> viewPager.setCurrentItem(0, true)
                    2, 3 -> viewPager.setCurrentItem(1, true)
                }
            }
            // ViewPager does not report onPageSelected for the page it starts on, so a freshly
            // built pager still on page 0 needs its title set here by hand.
            if (viewPager.currentItem == 0 && newPage) {
                context.showCurrentPage(R.raw.phs_planet_title_lv2_spell, context.getString(R.string.phs_planet_lv2_spell), leftArrowVisible = false, rightArrowVisible = true)
            }
        }
    }


    /**
     * On the first call this shows the play game title for park 3 and the read book title
     * otherwise, with both arrows hidden, then puts one fragment of type park in the pager. Later
     * calls reuse the existing fragments and do not show the title again.
     */
    private fun initParkPage(pager: ViewPager, row: Int, column: Int, park: Int) {
        if (fragments == null) {
            context.apply {
                showCurrentPage(if (park == 3) R.raw.phs_planet_title_play_game else R.raw.phs_planet_title_read_book,
                        if (park == 3) getString(R.string.phs_planet_play_game) else getString(R.string.phs_planet_read_book)
                        , leftArrowVisible = false, rightArrowVisible = false)
            }
            fragments = listOf(
                    PlanetContentFragment.newInstance(park, row, WORDS[row][column])
            ).also { list ->
                list.forEach {
                    it.setData(this)
                }
                pager.adapter = FragmentListAdapter(context.supportFragmentManager, list)
            }
        } else {
            fragments?.apply {
                this.forEach {
                    it.setData(this@PlanetContentLevel3Controller)
                    if (it.isAdded) {
                        it.initView()
                    }
                }
            }
        }
    }


    /**
     * Does nothing while isUnlocked() is false. With a non-zero content, the templates index picks
     * the model for each state, and a missing key counts as 0. Example: template "read" with
     * content 9 gives index 3, so state 2 passes 1 and state 1 or 3 passes 3. With content 0 or
     * null, states 1, 3 and 4 pass 0 and any other state passes -1.
     */
    override fun setFreezeAndScaleState(freezeAndScaleModel: (model: Int) -> Unit, state: Int) {
        if (isUnlocked()) {
            if (mContentData?.content ?: 0 != 0) {
                val index = templates[mContentData?.template + mContentData?.content] ?: 0
                when (state) {
                    1, 3 -> {
                        when {
                            index == 0 -> freezeAndScaleModel(1)
                            index == 1 -> freezeAndScaleModel(2)
                            index > 1 -> freezeAndScaleModel(3)
                        }
                    }
                    // In state 2, indexes 0 and 1 both give -1, index 2 gives 0, index 3 gives 1
                    // and higher indexes give 3.
                    2 -> {
                        when {
                            index < 2 -> freezeAndScaleModel(-1)
                            index == 2 -> freezeAndScaleModel(0)
                            index == 3 -> freezeAndScaleModel(1)
                            index > 3 -> freezeAndScaleModel(3)
                        }
                    }
                    // State 4 gives 1 for index 0 and 3 for any higher index.
                    4 -> {
                        when {
                            index == 0 -> freezeAndScaleModel(1)
                            index > 0 -> freezeAndScaleModel(3)
                        }
                    }
                }
            } else {
                if (state == 1 || state == 3 || state == 4) {
                    freezeAndScaleModel(0)
                } else {
                    freezeAndScaleModel(-1)
                }
            }
        }
    }

    /**
     * The gray icon set is used whenever isUnlocked() is false. States 1 and 3 have three entries,
     * states 2 and 4 have two.
     */
    override fun showModel(state: Int, showIcons: (IntArray) -> Unit) {
        // The icon order follows the goto methods. In state 4, for example, the play icon comes
        // first, as gotoFirstModel opens PictureParkPlayActivity and gotoSecondModel opens the
        // read entry. Any state outside 1 to 4 never calls showIcons.
        when (state) {
            1 -> {
                if (isUnlocked()) {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_planet_content_lv3_learn,
                                    R.mipmap.phs_planet_content_lv3_practice,
                                    R.mipmap.phs_planet_content_lv3_spell
                            )
                    )
                } else {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_planet_content_lv3_learn_gray,
                                    R.mipmap.phs_planet_content_lv3_practice_gray,
                                    R.mipmap.phs_planet_content_lv3_spell_gray
                            )
                    )
                }
            }
            2 -> {
                if (isUnlocked()) {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_planet_content_lv3_read,
                                    R.mipmap.phs_planet_content_lv3_play
                            )
                    )
                } else {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_planet_content_lv3_read_gray,
                                    R.mipmap.phs_planet_content_lv3_play_gray
                            )
                    )
                }
            }
            3 -> {
                if (isUnlocked()) {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_review_submarine_level3,
                                    R.mipmap.phs_review_wash_level3,
                                    R.mipmap.phs_review_drying_level3
                            )
                    )
                } else {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_review_submarine_level3_gray,
                                    R.mipmap.phs_review_wash_level3_gray,
                                    R.mipmap.phs_review_drying_level3_gray
                            )
                    )
                }
            }
            4 -> {
                if (isUnlocked()) {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_planet_content_lv3_picture_park_play,
                                    R.mipmap.phs_planet_content_lv3_picture_park_read
                            )
                    )
                } else {
                    showIcons(
                            intArrayOf(
                                    R.mipmap.phs_planet_content_lv3_picture_park_play_gray,
                                    R.mipmap.phs_planet_content_lv3_picture_park_read_gray
                            )
                    )
                }
            }
        }
    }

    /**
     * fromName comes from PlanetContentActivity.getDataSaveFrom for this level, from and word, and
     * is passed on with the level to every target. Each branch plays its cue sound and opens its
     * target inside the callback given to playAudio. A state outside 1 to 4 does nothing.
     */
    override fun gotoFirstModel(from: Int, word: String, mState: Int) {
        val fromName = PlanetContentActivity.getDataSaveFrom(level, from, word)
        context?.run {
            when (mState) {
                1 -> {
                    playAudio(R.raw.phs_planet_model_learn) {
                        val extras = Bundle().apply {
                            putString("From", fromName)
                            putInt("level", level)
                            // from maps to type as follows: 0 and 1 give 1; 2 gives 1 only for
                            // "pr", so "tr" gives 2; 3 and 4 give 2; anything else gives 3.
                            val type = when (from) {
                                0, 1 -> 1
                                2 -> if (word == "pr") 1 else 2
                                3, 4 -> 2
                                else -> 3
                            }
                            putInt("type", type)
                        }
                        toFlutterPage("PhonicsLevel3LearnPage", context, extras)
                    }
                }
                2 -> {
                    playAudio(R.raw.phs_planet_model_read) {
                        val extras = Bundle().apply {
                            putString("From", fromName)
                            putInt("level", level)
                        }
                        toFlutterPage("PhonicsFindCard", context, extras)
                    }
                }
                3 -> {
                    playAudio(R.raw.phs_planet_model_submarine_rescue) {
                        val extras = Bundle().apply {
                            putString("From", fromName)
                            putInt("level", level)
                        }
                        toFlutterPage("PhonicsL3SubmarineRescue", context, extras)
                    }
                }
                4 -> {
                    playAudio(R.raw.phs_planet_model_play) {
                        PictureParkPlayActivity.start(context, fromName, level)
                    }
                }
            }
        }
    }

    /**
     * Uses the same fromName and playAudio pattern as gotoFirstModel. State 1 opens practice, 2
     * the play entry with a fixed 4 as its last argument, 3 the wash clothes Flutter page and 4
     * the picture park read entry.
     */
    override fun gotoSecondModel(from: Int, word: String, mState: Int) {
        val fromName = PlanetContentActivity.getDataSaveFrom(level, from, word)
        context?.run {
            when (mState) {
                1 -> {
                    playAudio(R.raw.phs_planet_model_practice) {
                        Level2PracticeActivity.skipTo(this, fromName, level)
                    }
                }
                2 -> {
                    playAudio(R.raw.phs_planet_model_play) {
                        PlayEnterActivity.skipTo(context, fromName, level, 4)
                    }
                }
                3 -> {
                    playAudio(R.raw.phs_planet_model_wash_clothes) {
                        val extras = Bundle().apply {
                            putString("From", fromName)
                            putInt("level", level)
                        }
                        toFlutterPage("PhonicsL3WashClothes", context, extras)
                    }
                }
                4 -> {
                    playAudio(R.raw.phs_planet_model_read) {
                        PictureParkReadEnterPageActivity.skipTo(this, fromName, level)
                    }
                }
            }
        }
    }

    /**
     * Only states 1 and 3 have a third target, matching the three-icon sets in showModel. States 2
     * and 4 fall through with no action.
     */
    override fun gotoThirdModel(from: Int, word: String, mState: Int) {
        val fromName = PlanetContentActivity.getDataSaveFrom(level, from, word)
        context?.run {
            when (mState) {
                1 -> {
                    playAudio(R.raw.phs_planet_model_spell) {
                        Level2HaveSpellActivity.start(context, fromName, level)

                    }
                }
                3 -> {
                    playAudio(R.raw.phs_planet_model_drying_clothes) {
                        val extras = Bundle().apply {
                            putString("From", fromName)
                            putInt("level", level)
                        }
                        toFlutterPage("PhonicsL3DryingClothes", context, extras)
                    }
                }
            }
        }
    }

    /**
     * Shared by initLetterView and initParkPage. It stays null until one of them first runs, and
     * later calls of either reuse the list.
     */
    private var fragments: List<PlanetContentFragment>? = null

    companion object {
        /**
         * Keys join a template name with the content number, as built in initLetterView and
         * setFreezeAndScaleState. Values are positions within a set: 0 to 2 for the content 8 and
         * 5 sets, 3 and 4 for the 9 set, and 0 and 1 for the 6 set. Both play variants of 9 share
         * 4.
         */
        private val templates = mapOf(
                "learn8" to 0,
                "practice8" to 1,
                "spell8" to 2,
                "read9" to 3,
                "playCollect9" to 4,
                "playFollow9" to 4,
                "saveSubmarine5" to 0,
                "washClothes5" to 1,
                "dryClothes5" to 2,
                "play6" to 0,
                "read6" to 1
        )
    }
}
