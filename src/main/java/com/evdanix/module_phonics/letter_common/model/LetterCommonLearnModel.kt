package com.evdanix.module_phonics.letter_common.model

import com.evdanix.module_phonics.base.PhonicsBaseModel

/**
 * The model of the letter learn page: the study result through PhonicsBaseModel.
 */
class LetterCommonLearnModel : PhonicsBaseModel()
