package com.evdanix.module_phonics.entrance.manager

import androidx.viewpager.widget.ViewPager
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean

/**
 * What the planet content screen asks of a level: its planets and balls (WORDS, rows of plates),
 * title, background, the pages of a ball and their games. mContentData is where the child is in
 * the ball shown.
 */
interface PlanetContentUIController {

    val WORDS: Array<Array<String>>

    val level: Int

    val titleLottie: String

    var mContentData: PlanetContentBean?

    fun initBackground(row: Int, column: Int): Int

    fun initPageView(viewPager: ViewPager, row: Int, column: Int)

    /**
     * Calls freezeAndScaleModel with how far into page mState the child is (-1 none of it).
     */
    fun setFreezeAndScaleState(freezeAndScaleModel: (Int) -> Unit, mState: Int)

    /**
     * Calls showModel with the icons of page mState's games.
     */
    fun showModel(mState: Int, showModel: (IntArray) -> Unit)

    fun gotoFirstModel(from: Int, word: String, mState: Int)

    fun gotoSecondModel(from: Int, word: String, mState: Int)

    fun gotoThirdModel(from: Int, word: String, mState: Int)

    fun getWords(): Array<Array<String>> = WORDS

    fun getPlanetContent(): PlanetContentBean? = mContentData

    /**
     * Whether the ball shown is open to the child.
     */
    fun isUnlocked(): Boolean = mContentData?.isUnlock() == 1
}
