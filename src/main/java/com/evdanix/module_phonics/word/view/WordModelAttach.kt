/*
 * Tells DoAttach which root layout and which model class, WordLearnModel, this word learn screen
 * uses.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.word.model.WordLearnModel

internal class WordModelAttach : DoAttach<WordLearnModel> {
    override fun getRootLayoutId(): Int = R.layout.phs_activity_word_learn_layout

    override fun getModelClass(): Class<out WordLearnModel> = WordLearnModel::class.java
}
