package com.evdanix.module_phonics.have_a_spell_level2.model

import com.evdanix.module_phonics.base.PhonicsBaseModel

/**
 * The model of the level-2 spelling: the study result through PhonicsBaseModel.
 */
class SpellModel : PhonicsBaseModel()
