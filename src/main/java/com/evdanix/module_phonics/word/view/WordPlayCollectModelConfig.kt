/*
 * Attachment config for the word play-collect screen, which names WordPlayCollectModel as its
 * model class and phs_activity_word_play_collect_layout as its root layout.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.word.model.WordPlayCollectModel

class WordPlayCollectModelConfig : DoAttach<WordPlayCollectModel> {
    override fun getModelClass(): Class<out WordPlayCollectModel> = WordPlayCollectModel::class.java

    override fun getRootLayoutId(): Int = R.layout.phs_activity_word_play_collect_layout
}
