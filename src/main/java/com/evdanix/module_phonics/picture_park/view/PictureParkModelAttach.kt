/*
 * Tells the DoAttach setup which model class to build and which layout to inflate for the practice
 * page.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.model.PictureParkPracticeModel

/**
 * The practice page's model and layout.
 */
class PictureParkModelAttach : DoAttach<PictureParkPracticeModel> {

    /**
     * The return type allows a subclass, but the model class itself is returned.
     */
    override fun getModelClass(): Class<out PictureParkPracticeModel> = PictureParkPracticeModel::class.java

    override fun getRootLayoutId(): Int = R.layout.phs_activity_picture_park_practice
}
