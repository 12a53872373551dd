package com.evdanix.module_phonics.picture_park.model

import com.evdanix.module_phonics.base.PhonicsBaseModel

/**
 * The picture park learn: it only sends its study result (PhonicsBaseActivity).
 */
class PictureParkLearnModel : PhonicsBaseModel()
