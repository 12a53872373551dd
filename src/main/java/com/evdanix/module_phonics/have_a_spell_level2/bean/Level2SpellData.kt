package com.evdanix.module_phonics.have_a_spell_level2.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * One word of the spelling: its left part (onset) and right part (word family), each with the
 * comma-separated wrong choices offered beside it, their sounds and the card's pictures.
 */
class Level2SpellData {
    private val leftCorrectWord: String = ""
    private val leftWrongWord: String = ""
    private val rightCorrectWordFamily: String = ""
    private val rightWrongWordFamily: String = ""
    @JvmField @AdditionalLocalPath var leftCorrectWordUrl: String = ""
    @JvmField @AdditionalLocalPath var rightCorrectWordFamilyUrl: String = ""
    @JvmField @AdditionalLocalPath var correctWordUrl: String = ""
    @JvmField @AdditionalLocalPath var teachUrl: String = ""
    @JvmField @AdditionalLocalPath var colorPic: String = ""
    @JvmField @AdditionalLocalPath var grayPic: String = ""

    fun getLeftCorrectWord() = leftCorrectWord
    fun getLeftWrongWord() = leftWrongWord
    fun getRightCorrectWordFamily() = rightCorrectWordFamily
    fun getRightWrongWordFamily() = rightWrongWordFamily
}
