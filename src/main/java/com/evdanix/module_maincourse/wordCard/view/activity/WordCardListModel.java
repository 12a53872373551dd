/*
 * Model for the word card list screen: it supplies the list layout as the root view and reports
 * its own runtime class, and init does no work.
 */
package com.evdanix.module_maincourse.wordCard.view.activity;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_maincourse.R;

/**
 * 主视图
 */
public class WordCardListModel implements ModelLifecycle, ModelProvider<WordCardListModel> {

    @Override
    public void init(Context context) {
    }

    @Override
    public Class<? extends WordCardListModel> getModelClass() {
        return (Class<? extends WordCardListModel>) getClass();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.mc_wc_activity_word_card_list;
    }
}
