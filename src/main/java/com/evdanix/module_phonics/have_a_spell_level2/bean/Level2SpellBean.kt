package com.evdanix.module_phonics.have_a_spell_level2.bean

import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * The level-2/3 spelling (naturalSpell.json of the "spell" resource): a round per word card.
 */
class Level2SpellBean : PhonicsResourceData() {
    @JvmField @ListAdditionalLocalPath
    val round: List<Level2SpellData> = ArrayList()
}
