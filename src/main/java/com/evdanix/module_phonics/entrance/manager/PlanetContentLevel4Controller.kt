/*
 * Runs the level-4 planet content screen: it picks each cell's background, builds the ViewPager
 * pages, works out lock and scale states and thumbnails for each mode, and launches a mode's
 * first, second or third activity. A WORDS cell of "1" or "2" becomes a single-fragment park page;
 * any other cell becomes a letter-pair page with two fragments. Progress is the step found by
 * looking up mContentData's template plus content in templates, and both the starting page and the
 * freeze states read it. The fragments list is built once per controller and only rebound on later
 * init calls. Each launch plays an audio cue first and opens its destination in the playback
 * callback.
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
import com.evdanix.module_phonics.picture_park.view.PictureParkPlayActivity
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadEnterPageActivity
import com.evdanix.module_phonics.word.view.PlayEnterActivity

class PlanetContentLevel4Controller(val context: PlanetContentActivity) : PlanetContentUIController {

    /**
     * Null until the first initPageView call builds it. Once it is set, later init calls only
     * rebind data, so the pager's adapter and page listener are attached once per controller.
     */
    private var fragments: List<PlanetContentFragment>? = null

    /**
     * Its template and content strings are joined into the templates key; if it is null, Kotlin's
     * nullable string concatenation produces a key that no entry in the map matches.
     */
    override var mContentData: PlanetContentBean? = null

    /* 每格的字母组合, "2" 为绘本乐园, "1" 为复习乐园 */
    override val WORDS: Array<Array<String>> = arrayOf(
            arrayOf("ai","ay","2","1"), arrayOf("ee","ea","2","1"), arrayOf("ie","igh","2","1")
            , arrayOf("oa","oe","2","1"), arrayOf("oo","ue","2","1"), arrayOf("ou","ow","2","1")
            , arrayOf("ar","or","2","1"), arrayOf("air","ear","2","1")
    )


    /**
     * The arguments index row then column of WORDS. For example, WORDS[0][2] is "2" and gives the
     * picture park background, while WORDS[7][0] is "air" and gives the letter background; indices
     * outside the grid throw.
     */
    override fun initBackground(from: Int, index: Int): Int {
        return when (WORDS[from][index]) {
            /*复习乐园*/
            "1" -> R.mipmap.phs_planet_content_lv4_review_park_bg
            "2" -> R.mipmap.phs_planet_content_lv4_picture_park_bg
            else -> R.mipmap.phs_planet_content_lv4_letter_bg
        }
    }

    /**
     * The cell value picks the fragment type passed on: "1" becomes type 4 and "2" becomes type 3.
     * Every other cell builds the two-page letter view.
     */
    override fun initPageView(viewPager: ViewPager, from: Int, index: Int) {
        when (WORDS[from][index]) {
            /*复习乐园*/
            "1" -> initParkPage(viewPager, from, index, 4)
            /*绘本乐园*/
            "2" -> initParkPage(viewPager, from, index, 3)
            /*单词*/
            else -> initLetterView(viewPager, from, index)
        }
    }

    /**
     * Both fragments share the same letter pair and differ only in type, 1 or 2. isCreated records
     * whether this call built them, so the spell panel is shown directly only on the first build;
     * after that, the page listener drives the panel.
     */
    private fun initLetterView(viewPager: ViewPager, row: Int, column: Int) {
        val isCreated: Boolean
        if (fragments != null) {
            isCreated = false
            fragments!!.forEach {
                it.setData(this)
                // setData runs on every fragment, but initView runs only on those already added to
                // the fragment manager.
                if (it.isAdded) it.initView()
            }
        } else {
            isCreated = true
            fragments = listOf(
                    PlanetContentFragment.newInstance(1, row, WORDS[row][column]),
                    PlanetContentFragment.newInstance(2, row, WORDS[row][column])
            )

            fragments!!.forEach { it.setData(this) }
            viewPager.adapter = FragmentListAdapter(context.supportFragmentManager, fragments!!)

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {}
                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
                // Page 0 shows the spell panel and page 1 shows the test panel, each with its own
                // pair of flags.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> context.showCurrentPage(R.raw.phs_planet_title_lv2_spell, context.getString(R.string.phs_planet_lv2_spell), false, true)
                        1 -> context.showCurrentPage(R.raw.phs_planet_title_lv2_test, context.getString(R.string.phs_planet_lv2_test), true, false)
                    }
                }
            })
        }
        // The block runs later from the view's message queue, after the adapter set above has been
        // queued, rather than inline.
        viewPager.post {
            /*前往当前进度所在的页面*/
            if (isUnlocked()) {
                // For example, template "spell" with content "8" gives step 2 and moves to page 1.
                // Step 4, or a key that is not in the map, matches no branch and leaves the page
                // where it is.
                when (templates[mContentData?.template + mContentData?.content]) {
                    0, 1 -> viewPager.setCurrentItem(0, true)
                    2, 3 -> viewPager.setCurrentItem(1, true)
                }
            }
            /*面板*/
            if (viewPager.currentItem == 0 && isCreated) {
                context.showCurrentPage(R.raw.phs_planet_title_lv2_spell, context.getString(R.string.phs_planet_lv2_spell), false, true)
            }
        }
    }

    /**
     * Builds one fragment whose type is whichPark. The title panel is shown only on the first
     * build, before the fragment exists: type 3 uses the play-game title and any other value uses
     * the read-book title.
     */
    private fun initParkPage(pager: ViewPager, row: Int, column: Int, whichPark: Int) {

        if (fragments != null) {
            fragments!!.forEach {
                it.setData(this)
                if (it.isAdded) it.initView()
            }
        } else {

            /*面板*/
            context.showCurrentPage(
                    if (whichPark == 3) R.raw.phs_planet_title_play_game else R.raw.phs_planet_title_read_book,
                    if (whichPark == 3) context.getString(R.string.phs_planet_play_game) else context.getString(R.string.phs_planet_read_book),
                    false,
                    false
            )

            fragments = listOf(
                    PlanetContentFragment.newInstance(whichPark, row, WORDS[row][column])
            )

            fragments!!.forEach { it.setData(this) }
            pager.adapter = FragmentListAdapter(context.supportFragmentManager, fragments!!)

        }
    }

    /**
     * When isUnlocked() is false the callback is never called. content is parsed with toInt(), so
     * a non-numeric string throws and a null string counts as 0.
     */
    override fun setFreezeAndScaleState(freezeAndScaleModel: (Int) -> Unit, mState: Int) {
        if (!isUnlocked()) return
        /*--------------------------------------------------------------------*/

        val cs = mContentData?.content?.toInt() ?: 0
        // With content 0, states 1, 3 and 4 get 0 and every other state gets -1. For example,
        // state 2 with content "0" gives -1.
        if (cs == 0 && mState != 1 && mState != 3 && mState != 4) {
            /*没有内容时 锁定阅读*/
            freezeAndScaleModel(-1)
        } else if (cs == 0) {
            freezeAndScaleModel(0)
        } else {
            /*-----------------------------------------------------------*/
            val key = mContentData?.template + mContentData?.content
            // A missing key falls back to step 0, which is the first step of each sequence.
            val step = templates[key] ?: 0

            when (mState) {
                // Step 0 gives 1, step 1 gives 2 and any later step gives 3. Every step in the map
                // is 0 or more, so no step is left without a value.
                1/*单词*/ -> when (step) {
                    0 -> freezeAndScaleModel(1)
                    1 -> freezeAndScaleModel(2)
                    else -> if (step > 1) freezeAndScaleModel(3)
                }
                // Reading starts at step 2. For example, "read9" is step 3 and gives 1, and
                // "playCollect9" is step 4 and gives 3; earlier steps give -1.
                2/*阅读*/ -> when {
                    step < 2 -> freezeAndScaleModel(-1)
                    step == 2 -> freezeAndScaleModel(0)
                    step == 3 -> freezeAndScaleModel(1)
                    step > 3 -> freezeAndScaleModel(3)
                }
                3/*测试*/ -> when (step) {
                    0 -> freezeAndScaleModel(1)
                    1 -> freezeAndScaleModel(2)
                    else -> if (step > 1) freezeAndScaleModel(3)
                }
                // For the park sequence, "play6" is step 0 and gives 1, while "read6" is step 1
                // and gives 3.
                4/*绘本乐园 复习乐园*/ -> when (step) {
                    0 -> freezeAndScaleModel(1)
                    else -> if (step > 0) freezeAndScaleModel(3)
                }
            }
        }
    }

    /**
     * States 1 and 3 pass three icons and states 2 and 4 pass two; the gray versions are used when
     * isUnlocked() is false. Any other state never calls the callback.
     */
    override fun showModel(mState: Int, showModel: (IntArray) -> Unit) {
        when (mState) {
            1 -> if (isUnlocked()) {
                showModel(intArrayOf(
                        R.mipmap.phs_planet_content_lv4_learn, R.mipmap.phs_planet_content_lv4_practice, R.mipmap.phs_planet_content_lv4_spell
                ))
            } else {
                showModel(intArrayOf(
                        R.mipmap.phs_planet_content_lv4_learn_gray, R.mipmap.phs_planet_content_lv4_practice_gray, R.mipmap.phs_planet_content_lv4_spell_gray
                ))
            }

            2 -> if (isUnlocked()) {
                showModel(intArrayOf(
                        R.mipmap.phs_planet_content_lv4_read, R.mipmap.phs_planet_content_lv4_play
                ))
            } else {
                showModel(intArrayOf(
                        R.mipmap.phs_planet_content_lv4_read_gray, R.mipmap.phs_planet_content_lv4_play_gray
                ))
            }
            3 -> if (isUnlocked()) {
                showModel(intArrayOf(
                        R.mipmap.phs_review_submarine_level3,
                        R.mipmap.phs_review_honey_pick_level4,
                        R.mipmap.phs_review_honey_make_level4
                ))
            } else {
                showModel(intArrayOf(
                        R.mipmap.phs_review_submarine_level3_gray,
                        R.mipmap.phs_review_honey_pick_level4_gray,
                        R.mipmap.phs_review_honey_make_level4_gray
                ))
            }

            4 -> if (isUnlocked()) {
                /*复习乐园 绘本乐园*/
                showModel(intArrayOf(
                            R.mipmap.phs_planet_content_lv4_picture_park_play,
                            R.mipmap.phs_planet_content_lv4_picture_park_read
                    ))
                } else {
                    showModel(intArrayOf(
                            R.mipmap.phs_planet_content_lv4_picture_park_play_gray,
                            R.mipmap.phs_planet_content_lv4_picture_park_read_gray
                    ))

            }
        }
    }

    /**
     * The else branch returns from the whole method before playAudio, so an unknown state does
     * nothing. Each Flutter page receives the saved-data path as "From" together with level.
     */
    override fun gotoFirstModel(from: Int, word: String, mState: Int) {
        val path = PlanetContentActivity.getDataSaveFrom(level, from, word)
        val activity = context as? PlanetContentActivity
        activity?.playAudio(when (mState) {
            1 -> R.raw.phs_planet_model_learn
            2 -> R.raw.phs_planet_model_read
            3 -> R.raw.phs_planet_model_submarine_rescue
            4 -> R.raw.phs_planet_model_play
            else -> return
        }) {
            when (mState) {
                1 -> toFlutterPage("PhonicsLevel4LearnPage", context, Bundle().apply {
                    putString("From", path)
                    putInt("level", level)
                })
                2 -> toFlutterPage("Level4PhonicsFindCard", context, Bundle().apply {
                    putString("From", path)
                    putInt("level", level)
                })
                3 -> toFlutterPage("PhonicsL3SubmarineRescue", context, Bundle().apply {
                    putString("From", path)
                    putInt("level", level)
                })
                // State 4 opens a native activity instead of a Flutter page, passing the same path
                // and level.
                4 -> PictureParkPlayActivity.start(activity, path, level)
            }
        }
    }

    /**
     * State 2 plays the play cue and opens PlayEnterActivity with the extra argument 5, and state
     * 4 opens the picture park reading entry. The order in which this method and its first and
     * third counterparts map each state matches the step numbers in templates.
     */
    override fun gotoSecondModel(from: Int, word: String, mState: Int) {
        val path = PlanetContentActivity.getDataSaveFrom(level, from, word)
        val activity = context as? PlanetContentActivity
        activity?.playAudio(when (mState) {
            1 -> R.raw.phs_planet_model_practice
            2 -> R.raw.phs_planet_model_play
            3 -> R.raw.phs_level4_content_honeypicking
            4 -> R.raw.phs_planet_model_read
            else -> return
        }) {
            when (mState) {
                1 -> toFlutterPage("PhonicsLevel4WhackAMole", context, Bundle().apply {
                    putString("From", path)
                    putInt("level", level)
                })
                2 -> PlayEnterActivity.skipTo(activity, path, level, 5)
                3 -> toFlutterPage("PhonicsL4HonyPicking", context, Bundle().apply {
                    putString("From", path)
                    putInt("level", level)
                })
                4 -> PictureParkReadEnterPageActivity.skipTo(activity, path, level)
            }
        }
    }

    /**
     * Only states 1 and 3 have a third activity; states 2 and 4 return before any audio plays.
     */
    override fun gotoThirdModel(from: Int, word: String, mState: Int) {
        val path = PlanetContentActivity.getDataSaveFrom(level, from, word)
        val activity = context as? PlanetContentActivity
        activity?.playAudio(when (mState) {
            1 -> R.raw.phs_planet_model_spell
            3 -> R.raw.phs_level4_content_honeymake
            else -> return
        }) {
            when (mState) {
                1 -> toFlutterPage("PhonicsLevel4Magician", context, Bundle().apply {
                    putString("From", path)
                    putInt("level", level)
                })
                3 -> toFlutterPage("PhonicsLevel4HoneyMakePage", context, Bundle().apply {
                    putString("From", path)
                    putInt("level", level)
                })
            }
        }
    }


    override val titleLottie: String = "phs_planet_content_title_lv2"

    /**
     * This value goes into every saved-data path and into each Flutter bundle's "level" entry.
     */
    override val level: Int = 4

    /**
     * Each key is a template name followed by a content number, and each value is the step within
     * that mode's sequence. For example, "saveSubmarine5", "honeyKing5" and "crazyHoneyMaker5" are
     * steps 0, 1 and 2, matching the first, second and third launches for state 3.
     */
    companion object {
        /* 模板与内容组合对应的进度 */
        private val templates = mapOf(
                "learn8" to 0, "practice8" to 1, "spell8" to 2, "read9" to 3,
                "playCollect9" to 4, "playFollow9" to 4,
                "saveSubmarine5" to 0, "honeyKing5" to 1, "crazyHoneyMaker5" to 2,
                "play6" to 0, "read6" to 1
        )
    }
}
