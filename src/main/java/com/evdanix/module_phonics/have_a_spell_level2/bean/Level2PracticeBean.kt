package com.evdanix.module_phonics.have_a_spell_level2.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * The level-2/3 practice (naturalSpell.json of the "practice" resource): two rounds, each a word
 * family to pick among two wrong ones, its sounds and the picture the airship carries.
 */
class Level2PracticeBean : PhonicsResourceData() {
    @JvmField @AdditionalLocalPath var round1CorrectChildUrl: String = ""
    @JvmField @AdditionalLocalPath var round2CorrectChildUrl: String = ""
    @JvmField @AdditionalLocalPath var round1CorrectUrl: String = ""
    @JvmField @AdditionalLocalPath var round2CorrectUrl: String = ""
    @JvmField @AdditionalLocalPath var round1FlyPic: String = ""
    @JvmField @AdditionalLocalPath var round2FlyPic: String = ""
    var round1CorrectWordFamily: String = ""
    var round2CorrectWordFamily: String = ""
    var round1WrongWordFamily1: String = ""
    var round1WrongWordFamily2: String = ""
    var round2WrongWordFamily1: String = ""
    var round2WrongWordFamily2: String = ""
}
