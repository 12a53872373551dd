/*
 * Binds PracticeModel to the phs_levle2_pratice layout by returning that model class and root
 * layout id through the DoAttach contract.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.have_a_spell_level2.model.PracticeModel

class PracticeModelAttach: DoAttach<PracticeModel> {
    override fun getModelClass(): Class<out PracticeModel> = PracticeModel::class.java
    override fun getRootLayoutId() = R.layout.phs_levle2_pratice
}
