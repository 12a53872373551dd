package com.evdanix.module_phonics.word.model

import com.evdanix.module_phonics.base.PhonicsBaseModel

/**
 * The model of a word game: the study result through PhonicsBaseModel.
 */
class WordPlayCollectModel : PhonicsBaseModel()
