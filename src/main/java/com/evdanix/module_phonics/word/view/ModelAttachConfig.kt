package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.word.model.WordPlayFollowModel

/**
 * Ties the word-play model class to its root layout for this screen.
 */
class ModelAttachConfig : ModelProvider<WordPlayFollowModel> {
    override val modelClass: Class<out WordPlayFollowModel>
        get() = WordPlayFollowModel::class.java
    override val rootLayoutId: Int
        get() = R.layout.phs_activity_word_play_layout
}
