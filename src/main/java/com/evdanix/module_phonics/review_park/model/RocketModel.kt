package com.evdanix.module_phonics.review_park.model

import com.evdanix.module_phonics.base.PhonicsBaseModel

/**
 * The model of the review park games: the study result through PhonicsBaseModel.
 */
class RocketModel : PhonicsBaseModel()
