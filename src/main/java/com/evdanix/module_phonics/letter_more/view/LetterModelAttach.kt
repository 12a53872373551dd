/*
 * Pairs ForeignTeacherModel with the phs_activity_letter_mouth layout; ForeignTeacherActivity
 * returns an instance of this from setModel.
 */
package com.evdanix.module_phonics.letter_more.view

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.letter_more.model.ForeignTeacherModel

class LetterModelAttach : DoAttach<ForeignTeacherModel>{
    override fun getModelClass(): Class<out ForeignTeacherModel> = ForeignTeacherModel::class.java

    override fun getRootLayoutId(): Int = R.layout.phs_activity_letter_mouth
}
