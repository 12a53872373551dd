package com.evdanix.module_phonics.picture_park.model

import com.evdanix.module_phonics.base.PhonicsBaseModel

/**
 * The picture park play: it only sends its study result (PhonicsBaseActivity).
 */
class PictureParkPlayModel : PhonicsBaseModel()
