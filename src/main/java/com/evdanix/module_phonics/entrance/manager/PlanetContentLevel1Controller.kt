/*
 * Drives the level-1 planet content screen for PlanetContentActivity. A 7-row grid of letter
 * cells, review-park "2" cells and picture-book-park "1" cells decides the background, the
 * ViewPager fragments and the page titles. initPageView builds the fragment list once and caches
 * it; later calls only hand the controller back to each fragment. Progress in mContentData is
 * turned into a key for the templates map, and the index found there picks the starting pager page
 * and, through setFreezeAndScaleState, a state value for each module card. showModel supplies
 * coloured or grey icons per module, and the three goto methods play a cue sound, then open the
 * matching exercise activity with a save key built from level, row and letter.
 */
package com.evdanix.module_phonics.entrance.manager

import android.Manifest
import androidx.viewpager.widget.ViewPager
import com.evdanix.module_library.adapter.FragmentListAdapter
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean
import com.evdanix.module_phonics.entrance.view.PlanetContentActivity
import com.evdanix.module_phonics.entrance.view.PlanetContentFragment
import com.evdanix.module_phonics.letter_common.view.LetterCommonLearnActivity
import com.evdanix.module_phonics.letter_more.view.ForeignTeacherActivity
import com.evdanix.module_phonics.letter_phonetic.view.LetterPhoneticPlayActivity
import com.evdanix.module_phonics.letter_phonetic.view.LetterPhoneticSpeakActivity
import com.evdanix.module_phonics.letter_sound.view.LetterSoundPlayActivity
import com.evdanix.module_phonics.letter_sound.view.LetterSoundWriteActivity
import com.evdanix.module_phonics.picture_park.view.PictureParkLearnActivity
import com.evdanix.module_phonics.picture_park.view.PictureParkPlayActivity
import com.evdanix.module_phonics.picture_park.view.PictureParkPracticeActivity
import com.evdanix.module_phonics.picture_park.view.PictureParkSpellActivity
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadEnterPageActivity
import com.evdanix.module_phonics.review_park.view.ReviewParkAirShipActivity
import com.evdanix.module_phonics.review_park.view.ReviewParkRocketActivity
import com.evdanix.module_phonics.review_park.view.ReviewParkSpaceActivity
import com.evdanix.module_phonics.word.view.PlayEnterActivity
import com.evdanix.module_phonics.word.view.WordLearnActivity
import com.evdanix.module_phonics.word.view.WordReadActivity
import io.reactivex.functions.Consumer

/**
 * Description:第一语素数据管理类
 */
class PlanetContentLevel1Controller(val context: PlanetContentActivity) : PlanetContentUIController {

    companion object {
        /**
         * Keys are a template name followed by the content number. Values are a progress index
         * within one area: letter keys run 0 to 10, and review and picture-book keys start again
         * at 0. "playCollect3" and "playFollow3" share 7, so both lead to the same page and card
         * states.
         */
        val templates = mapOf("learn2" to 0, "play2" to 1, "write2" to 2,
                "learn1" to 3, "play1" to 4, "say1" to 5,
                "learn3" to 6, "playCollect3" to 7, "playFollow3" to 7, "read3" to 8, "practice4" to 9, "sing4" to 10,
                "airship5" to 0, "rocket5" to 1, "space5" to 2,
                "learn7" to 0, "practice7" to 1, "spell7" to 2,
                "play6" to 3, "read6" to 4)
    }

    /**
     * Read on every page placement and card-state call. While null, content counts as 0 in
     * setFreezeAndScaleState. The joined lookup key then becomes the text of two nulls, which
     * matches no templates entry, so no page jump is made.
     */
    override var mContentData: PlanetContentBean? = null

    /**
     * Shared by all three init paths. Whichever path runs first fixes this list, and every later
     * initPageView call only refreshes these fragments instead of building new ones, whatever kind
     * of cell it is given.
     */
    private var fragments: List<PlanetContentFragment>? = null

    /**
     * Passed to getDataSaveFrom and to every launched activity, so saved progress and exercises
     * are tied to level 1.
     */
    override val level: Int = 1

    /**
     * 页面二维数组
     * 每行为字母课程，"2" 为复习乐园，"1" 为绘本乐园，" " 为空位
     * */
    override val WORDS: Array<Array<String>> = arrayOf(
            arrayOf("s", "a", "t", "m", "2", "1"),
            arrayOf("n", "o", "f", "b", "2", "1"),
            arrayOf("c", "u", "r", "h", "2", "1"),
            arrayOf("l", "p", "d", "i", "2", "1"),
            arrayOf("e", "w", "g", "j", "2", "1"),
            arrayOf("k", "q", "v", "x", "2", "1"),
            arrayOf("y", "z", "2", "1", " ", " ")
    )

    override val titleLottie: String = "phs_planet_content_title_lv1"

    /**
     * Park cells ("1" or "2") always get the magic background; letter cells get one chosen by row.
     * Example: from = 3, index = 0 is "l", which gets the pandora background. from and index must
     * both lie inside WORDS.
     */
    override fun initBackground(from: Int, index: Int): Int {
        val word = WORDS[from][index]
        return if (word == "1" || word == "2") {
            R.mipmap.phs_planet_content_magic_bg
        } else {
            initLetterBackGround(from)
        }
    }

    /**
     * 根据位置获取背景
     */
    private fun initLetterBackGround(position: Int): Int {
        // Row 6 is the y/z row; any row index past 6 falls back to the magic background, the same
        // as row 0.
        return when (position) {
            0 -> R.mipmap.phs_planet_content_magic_bg
            1 -> R.mipmap.phs_planet_content_shadow_bg
            2 -> R.mipmap.phs_planet_content_light_fire_bg
            3 -> R.mipmap.phs_planet_content_pandora_bg
            4 -> R.mipmap.phs_planet_content_alpha_bg
            5 -> R.mipmap.phs_planet_content_storm_bg
            6 -> R.mipmap.phs_planet_content_king_bg
            else -> R.mipmap.phs_planet_content_magic_bg
        }
    }

    override fun initPageView(viewPager: ViewPager, from: Int, index: Int) {
        // Uses the same cell lookup as initBackground. The blank " " cells of the last row are not
        // "1" or "2", so they take the letter branch.
        when (WORDS[from][index]) {
            "2" -> initReviewPark(viewPager, from, index)
            "1" -> initPictureBookPark(viewPager, from, index)
            else -> initLetterView(viewPager, from, index)
        }
    }

    /**
     * 初始化字母园部分
     */
    private fun initLetterView(viewPager: ViewPager, row: Int, column: Int) {
        /*是否为首次创建页面*/
        val isFirstInit = fragments == null
        // On a repeat call the existing fragments get this controller again, but only those
        // already added to a FragmentManager rebuild their views through initView; the others are
        // only given the data.
        if (fragments != null) {
            fragments?.forEach { t ->
                t.setData(this)
                if (t.isAdded)
                    t.initView()
            }
        } else {
            // Builds four pages for a letter. Fragment types 1 to 4 are the same module numbers
            // that showModel and the goto methods take as mState, and each page carries the row
            // and the letter.
            fragments = listOf(
                    PlanetContentFragment.newInstance(1, row, WORDS[row][column]),
                    PlanetContentFragment.newInstance(2, row, WORDS[row][column]),
                    PlanetContentFragment.newInstance(3, row, WORDS[row][column]),
                    PlanetContentFragment.newInstance(4, row, WORDS[row][column]))
            fragments?.forEach { t -> t.setData(this) }
            // The adapter holds this same list, so the refresh branch reaches exactly the pages
            // the pager shows.
            viewPager.adapter = FragmentListAdapter(context.supportFragmentManager, fragments!!)
            // Registered only on the first build, so repeat calls never add a second listener. It
            // sets the activity title for pages 0 to 3. The two flags are false/true on the first
            // page, true/true on the middle pages and true/false on the last.
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> context.showCurrentPage(R.raw.phs_planet_title_letter_sound, context.getString(R.string.phs_planet_letter_sound), false, true)
                        1 -> context.showCurrentPage(R.raw.phs_planet_title_letter_phonics, context.getString(R.string.phs_planet_letter_phonics), true, true)
                        2 -> context.showCurrentPage(R.raw.phs_planet_title_word, context.getString(R.string.phs_planet_word), true, true)
                        3 -> context.showCurrentPage(R.raw.phs_planet_title_outside_class, context.getString(R.string.phs_planet_outside_class), true, false)
                    }
                }
            })
        }
        // Posted, so it runs after the current pass, once the adapter set above is in place.
        viewPager.post {

            // The key from template plus content (for example "learn1") gives an index that
            // chooses the page. Indexes 0–1 go to the sound page, 2–4 to the phonics page, 5–7 to
            // the word page and 8–9 to the outside-class page. "learn1" gives 3 and opens page 1;
            // index 10 ("sing4") or a missing key changes nothing.
            if (isUnlocked()) {
                /*加载完毕根据学习进度定位当前语素ViewPager在哪个课程*/
                when (templates[(mContentData?.template + mContentData?.content)]) {
                    0, 1 -> viewPager.setCurrentItem(0, true)
                    2, 3, 4 -> viewPager.setCurrentItem(1, true)
                    5, 6, 7 -> viewPager.setCurrentItem(2, true)
                    8, 9 -> viewPager.setCurrentItem(3, true)
                }
            }
            // Selecting page 0 while the pager is already there does not fire onPageSelected. So
            // on the first build the sound-page title is set here, and on a refresh the current
            // title is left as it is.
            if (viewPager.getCurrentItem() == 0 && isFirstInit) {
                context.showCurrentPage(R.raw.phs_planet_title_letter_sound, context.getString(R.string.phs_planet_letter_sound), false, true)
            }

        }
    }

    /**
     * 初始化玩游戏部分
     */
    private fun initReviewPark(pager: ViewPager, row: Int, column: Int) {
        // The review park has a single page, so its title is set once when it is built, and it
        // needs no page listener or progress jump.
        if (fragments != null) {
            fragments?.forEach { t ->
                t.setData(this)
                if (t.isAdded)
                    t.initView()
            }
        } else {
            context.showCurrentPage(R.raw.phs_planet_title_play_game, context.getString(R.string.phs_planet_play_game), false, false)
            // Fragment type 5 is the review module, whose three entry points are airship, rocket
            // and space in showModel and the goto methods.
            fragments = listOf(
                    PlanetContentFragment.newInstance(5, row, WORDS[row][column])
            )
            fragments?.forEach { t -> t.setData(this) }
            pager.adapter = FragmentListAdapter(context.supportFragmentManager, fragments!!)
        }

    }

    /**
     * 初始化绘本乐园部分
     */
    private fun initPictureBookPark(viewPager: ViewPager, row: Int, column: Int) {
        /*是否为首次创建页面*/
        val isFirstInit = fragments == null
        if (fragments != null) {
            fragments?.forEach { t ->
                t.setData(this)
                if (t.isAdded)
                    t.initView()
            }
        } else {
            // Two pages: type 6 sits under the word-spell title and type 7 under the read-book
            // title set by the listener below.
            fragments = listOf(
                    PlanetContentFragment.newInstance(6, row, WORDS[row][column]),
                    PlanetContentFragment.newInstance(7, row, WORDS[row][column])
            )
            fragments?.forEach { t -> t.setData(this) }
            viewPager.adapter = FragmentListAdapter(context.supportFragmentManager, fragments!!)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> context.showCurrentPage(R.raw.phs_planet_title_word_spell, context.getString(R.string.phs_planet_word_spell), false, true)
                        1 -> context.showCurrentPage(R.raw.phs_planet_title_read_book, context.getString(R.string.phs_planet_read_book), true, false)
                    }
                }
            })
        }
        viewPager.post {
            if (isUnlocked()) {
                // Picture-book indexes 0–1 (learn7, practice7) stay on page 0 and set its title
                // directly, since the pager may already be there. Indexes 2–3 (spell7, play6) move
                // to page 1, where onPageSelected sets the title. read6 = 4 matches no branch.
                when (templates[(mContentData?.template + mContentData?.content)]) {
                    0 -> {
                        viewPager.setCurrentItem(0, true)
                        context.showCurrentPage(R.raw.phs_planet_title_word_spell, context.getString(R.string.phs_planet_word_spell), false, true)
                    }

                    1 -> {
                        viewPager.setCurrentItem(0, true)
                        context.showCurrentPage(R.raw.phs_planet_title_word_spell, context.getString(R.string.phs_planet_word_spell), false, true)
                    }

                    2 -> viewPager.setCurrentItem(1, true)
                    3 -> viewPager.setCurrentItem(1, true)
                }
            }
            if (viewPager.getCurrentItem() == 0 && isFirstInit) {
                context.showCurrentPage(R.raw.phs_planet_title_word_spell, context.getString(R.string.phs_planet_word_spell), false, true)
            }
        }
    }

    /**
     * Nothing is reported unless isUnlocked() is true. With content != 0, the index for the joined
     * key (0 if missing) is compared with each module's band: -1 for a module not yet reached,
     * otherwise 0 to 3 for how far progress is inside or past it. Example: mState = 2 with
     * "learn1" gives index 3, so the callback gets 1; mState = 3 with the same key gives -1.
     */
    override fun setFreezeAndScaleState(freezeAndScaleModel: (Int) -> Unit, mState: Int) {
        if (isUnlocked()) {
            val contentPosition: Int = mContentData?.content ?: 0
            if (contentPosition != 0) {
                val index: Int = templates[mContentData?.template + mContentData?.content] ?: 0
                when (mState) {
                    /*第一课*/
                    1 -> when {
                        /*当前在进行第一课*/
                        index == 0 -> freezeAndScaleModel(1)
                        /*当前在进行第二课*/
                        index == 1 -> freezeAndScaleModel(2)
                        /*当前在进行更后*/
                        index > 1 -> freezeAndScaleModel(3)
                    }
                    /*第二课*/
                    2 -> when {
                        // Modules 2, 3 and 4 cover the letter index bands 2–4, 5–7 and 8 upward;
                        // any index below a module's band reports -1.
                        index < 2 -> freezeAndScaleModel(-1)
                        /*正在进行第三课*/
                        index == 2 -> freezeAndScaleModel(0)
                        /*正在进行第四课*/
                        index == 3 -> freezeAndScaleModel(1)
                        /*正在进行第五课*/
                        index == 4 -> freezeAndScaleModel(2)
                        /*正在进行第六课*/
                        index > 4 -> freezeAndScaleModel(3)
                    }
                    /*第三课*/
                    3 -> when {
                        index < 5 -> freezeAndScaleModel(-1)
                        /*正在进行第六课*/
                        index == 5 -> freezeAndScaleModel(0)
                        /*正在进行第七课*/
                        index == 6 -> freezeAndScaleModel(1)
                        /*正在进行第八课*/
                        index == 7 -> freezeAndScaleModel(2)
                        /*正在进行第九课*/
                        index > 7 -> freezeAndScaleModel(3)
                    }
                    /*第四课*/
                    4 -> when {
                        // Module 4 shows only two cards in showModel, so its highest value is 2
                        // rather than 3.
                        index < 8 -> freezeAndScaleModel(-1)
                        /*正在进行第九课*/
                        index == 8 -> freezeAndScaleModel(0)
                        /*正在进行第十课*/
                        index == 9 -> freezeAndScaleModel(1)
                        /*正在进行第十第以上*/
                        index > 9 -> freezeAndScaleModel(2)
                    }
                    /*第五课*/
                    5 -> when {
                        /*当前在进行第一课*/
                        index == 0 -> freezeAndScaleModel(1)
                        /*当前在进行第二课*/
                        index == 1 -> freezeAndScaleModel(2)
                        /*当前在进行更后*/
                        index > 1 -> freezeAndScaleModel(3)
                    }
                    /*第六课*/
                    6 -> when {
                        /*当前在进行第一课*/
                        index == 0 -> freezeAndScaleModel(1)
                        /*当前在进行第二课*/
                        index == 1 -> freezeAndScaleModel(2)
                        /*当前在进行更后*/
                        index > 1 -> freezeAndScaleModel(3)
                    }
                    // Module 7's band starts at picture-book index 2 (spell7); an index of 4
                    // (read6) or more reports 3.
                    7 -> when {
                        index < 2 -> freezeAndScaleModel(-1)
                        /*正在进行第三课*/
                        index == 2 -> freezeAndScaleModel(0)
                        /*正在进行第四课*/
                        index == 3 -> freezeAndScaleModel(1)
                        /*正在进行更后*/
                        index > 3 -> freezeAndScaleModel(3)
                    }
                }
            } else {
                // content == 0 means no recorded progress. Modules 1, 5 and 6, the first module of
                // each area, report 0, and every other module reports -1.
                when (mState) {
                /*第一课、游戏部分、绘本部分，如果为初级课程默认进行第一课学习*/
                    1, 5, 6 -> freezeAndScaleModel(0)
                    else -> freezeAndScaleModel(-1)
                }
            }
        }
    }

    /**
     * Each module gets one icon per entry point. The three-icon modules (1, 2, 3, 5, 6) match the
     * three goto methods, and the two-icon modules (4, 7) match only the first two. Without
     * unlock, every icon is swapped for its grey variant, and an mState outside 1–7 calls nothing.
     */
    override fun showModel(mState: Int, showModel: (IntArray) -> Unit) {
        when (mState) {
/*第一课*/
            1 -> if (isUnlocked())
                showModel(intArrayOf(R.mipmap.phs_planet_content_sound_study, R.mipmap.phs_planet_content_sound_play, R.mipmap.phs_planet_content_write))
            else
                showModel(intArrayOf(R.mipmap.phs_planet_content_sound_study_gray, R.mipmap.phs_planet_content_sound_play_gray, R.mipmap.phs_planet_content_write_gray))
/*第二课*/
            2 -> if (isUnlocked())
                showModel(intArrayOf(R.mipmap.phs_planet_content_phonics_study, R.mipmap.phs_planet_content_phonics_play, R.mipmap.phs_planet_content_speak))
            else
                showModel(intArrayOf(R.mipmap.phs_planet_content_phonics_study_gray, R.mipmap.phs_planet_content_phonics_play_gray, R.mipmap.phs_planet_content_speak_gray))
/*第三课*/
            3 -> if (isUnlocked())
                showModel(intArrayOf(R.mipmap.phs_planet_content_word_study, R.mipmap.phs_planet_content_word_play, R.mipmap.phs_planet_content_read))
            else
                showModel(intArrayOf(R.mipmap.phs_planet_content_word_study_gray, R.mipmap.phs_planet_content_word_play_gray, R.mipmap.phs_planet_content_read_gray))
/*第四课*/
            4 -> if (isUnlocked())
                showModel(intArrayOf(R.mipmap.phs_planet_content_practise, R.mipmap.phs_planet_content_sing))
            else
                showModel(intArrayOf(R.mipmap.phs_planet_content_practise_gray, R.mipmap.phs_planet_content_sing_gray))
/*第五课*/
            5 -> if (isUnlocked())
                showModel(intArrayOf(R.mipmap.phs_review_airship, R.mipmap.phs_review_rocket, R.mipmap.phs_review_space))
            else
                showModel(intArrayOf(R.mipmap.phs_review_airship_gray, R.mipmap.phs_review_rocket_gray, R.mipmap.phs_review_space_grat))
/*第六课*/
            6 -> if (isUnlocked())
                showModel(intArrayOf(R.mipmap.phs_picture_learn, R.mipmap.phs_picture_practice, R.mipmap.phs_picture_spell))
            else
                showModel(intArrayOf(R.mipmap.phs_picture_learn_gray, R.mipmap.phs_picture_practice_gray, R.mipmap.phs_picture_spell_gray))
/*第七课*/
            7 -> if (isUnlocked())
                showModel(intArrayOf(R.mipmap.phs_picture_play, R.mipmap.phs_picture_read))
            else
                showModel(intArrayOf(R.mipmap.phs_picture_play_gray, R.mipmap.phs_picture_read_gray))
        }
    }

    /**
     * Handles the first icon of module mState. mFrom is the save key built from level, row and
     * letter. The cue sound plays first, and the activity opens inside the lambda passed to
     * playAudio. Modules 1 and 2 open the same learning screen, with mode 2 and mode 1.
     */
    override fun gotoFirstModel(from: Int, word: String, mState: Int) {
        context?.let { it ->
            val mFrom: String = PlanetContentActivity.getDataSaveFrom(level, from, word)
            when (mState) {
            /*例词大小写*/
                1 -> it.playAudio(R.raw.phs_planet_model_learn) {
                    LetterCommonLearnActivity.skipTo(it, mFrom, 2, level)
                }

            /*例词小写大写*/
                2 -> it.playAudio(R.raw.phs_planet_model_learn) {
                    LetterCommonLearnActivity.skipTo(it, mFrom, 1, level)
                }

            /*单词学习*/
                3 -> it.playAudio(R.raw.phs_planet_model_learn) {
                    WordLearnActivity.skipTo(it, mFrom, level)
                }

            /*闪电练习*/
                4 -> it.playAudio(R.raw.phs_planet_model_practice) {
                    ForeignTeacherActivity.skipTo(it, mFrom, "practice")
                }

            /*小飞机*/
                5 -> it.playAudio(R.raw.phs_planet_model_airship) {
                    ReviewParkAirShipActivity.start(it, mFrom)
                }

            /*绘本学习*/
                6 -> it.playAudio(R.raw.phs_planet_model_learn) {
                    PictureParkLearnActivity.skipTo(it, level, mFrom)
                }

            /*拼拼乐*/
                7 -> it.playAudio(R.raw.phs_planet_model_play) {
                    PictureParkPlayActivity.start(it, mFrom, level)
                }
            }
        }

    }

    /**
     * Handles the second icon with the same save key and the same sound-then-launch pattern.
     * Module 4 opens the same teacher screen as in gotoFirstModel, but is given "sing" instead of
     * "practice".
     */
    override fun gotoSecondModel(from: Int, word: String, mState: Int) {
        context?.let {
            val mFrom: String = PlanetContentActivity.getDataSaveFrom(level, from, word)
            when (mState) {
            /*例词音频*/
                1 -> it.playAudio(R.raw.phs_planet_model_play) {
                    LetterSoundPlayActivity.skipTo(it, mFrom, level)
                }

            /*例词音素*/
                2 -> it.playAudio(R.raw.phs_planet_model_play) {
                    LetterPhoneticPlayActivity.start(it, mFrom, level)
                }

            /*趣味游戏单词游戏*/
                3 -> it.playAudio(R.raw.phs_planet_model_play) {
                    PlayEnterActivity.skipTo(it, mFrom, level, 1)
                }

            /*唱歌模式*/
                4 -> it.playAudio(R.raw.phs_planet_model_sing) {
                    ForeignTeacherActivity.skipTo(it, mFrom, "sing")
                }

            /*火箭升空*/
                5 -> it.playAudio(R.raw.phs_planet_model_rocket) {
                    ReviewParkRocketActivity.skipTo(it, mFrom)
                }

            /*英语老师练习*/
                6 -> it.playAudio(R.raw.phs_planet_model_practice) {
                    PictureParkPracticeActivity.skipTo(it, mFrom, level)
                }

            /*绘本阅读*/
                7 -> it.playAudio(R.raw.phs_planet_model_read) {
                    PictureParkReadEnterPageActivity.skipTo(it, mFrom, level)
                }
            }
        }
    }

    /**
     * The third icon exists only for modules 1, 2, 3, 5 and 6; any other state does nothing. The
     * writing module first asks for audio recording and storage permissions through the activity
     * as an APresenter. Its sound and launch run inside that consumer, which does not read the
     * Boolean it receives.
     */
    override fun gotoThirdModel(from: Int, word: String, mState: Int) {
        context?.let {
            val mFrom: String = PlanetContentActivity.getDataSaveFrom(level, from, word)
            when (mState) {
            /*写一写*/
                1 -> (it as APresenter<*>).obtainPermission(Consumer<Boolean> { _ ->
                    it.playAudio(R.raw.phs_planet_model_write) {
                        LetterSoundWriteActivity.start(it, mFrom, level)
                    }
                }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

            /*说一说*/
                2 -> it.playAudio(R.raw.phs_planet_model_speak) {
                    LetterPhoneticSpeakActivity.start(it, mFrom, level)
                }

            /*单词读一读*/
                3 -> it.playAudio(R.raw.phs_planet_model_read) {
                    WordReadActivity.skipTo(it, mFrom, level)
                }

            /*大战星球打字模式*/
                5 -> it.playAudio(R.raw.phs_planet_model_protect_space) {
                    ReviewParkSpaceActivity.start(it, mFrom)
                }

            /*绘本拼一拼*/
                6 -> it.playAudio(R.raw.phs_planet_model_spell) {
                    PictureParkSpellActivity.skipTo(it, mFrom, level)
                }
            }
        }
    }
}
