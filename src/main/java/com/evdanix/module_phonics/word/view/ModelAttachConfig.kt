/*
 * Supplies the word play screen's model class and root layout to the attach mechanism as fixed
 * values.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.word.model.WordPlayFollowModel

class ModelAttachConfig : DoAttach<WordPlayFollowModel> {
    override fun getModelClass(): Class<out WordPlayFollowModel> = WordPlayFollowModel::class.java

    override fun getRootLayoutId(): Int = R.layout.phs_activity_word_play_layout
}
