/*
 * Supplies the DoAttach contract with the read recorder page's root layout ID and with
 * PictureParkReadModel as the model class.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.model.PictureParkReadModel

internal class ReadModelAttacher : DoAttach<PictureParkReadModel> {

    override fun getRootLayoutId(): Int {
        return R.layout.phs_activity_picture_park_read_recorder_page
    }

    override fun getModelClass(): Class<out PictureParkReadModel> {
        return PictureParkReadModel::class.java
    }
}
