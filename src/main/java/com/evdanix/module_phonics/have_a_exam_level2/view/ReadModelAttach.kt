/*
 * Fills the model provider contract for the read-word screen by returning CardInfoModel as the
 * model class and the level-2 read layout as the root layout.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.have_a_exam_level2.card.CardInfoModel

/**
 * 读单词系统 Model 装配类
 */
class ReadModelAttach : ModelProvider<CardInfoModel> {
    override fun getModelClass(): Class<out CardInfoModel> {
        return CardInfoModel::class.java
    }

    override fun getRootLayoutId(): Int {
        return R.layout.phs_level2_read
    }
}
