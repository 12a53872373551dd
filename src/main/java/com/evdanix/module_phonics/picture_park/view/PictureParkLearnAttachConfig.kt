/*
 * Supplies PictureParkLearnModel as the model class and phs_activity_picture_park_learn as the
 * root layout through the DoAttach contract.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.model.PictureParkLearnModel

class PictureParkLearnAttachConfig : DoAttach<PictureParkLearnModel> {

    override fun getModelClass(): Class<out PictureParkLearnModel> = PictureParkLearnModel::class.java

    override fun getRootLayoutId(): Int = R.layout.phs_activity_picture_park_learn
}
