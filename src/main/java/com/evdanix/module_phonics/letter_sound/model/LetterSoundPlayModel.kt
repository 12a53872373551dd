package com.evdanix.module_phonics.letter_sound.model

import com.evdanix.module_phonics.base.PhonicsBaseModel

/**
 * The model of the letter games: the study result through PhonicsBaseModel.
 */
class LetterSoundPlayModel : PhonicsBaseModel()
