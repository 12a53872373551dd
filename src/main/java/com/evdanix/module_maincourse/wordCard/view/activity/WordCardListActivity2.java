package com.evdanix.module_maincourse.wordCard.view.activity;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_maincourse.R;

/**
 * 主视图
 */
public class WordCardListActivity2 implements ModelLifecycle, ModelProvider<WordCardListActivity2> {

    @Override
    public void init(Context context) {
    }

    @Override
    public Class<? extends WordCardListActivity2> getModelClass() {
        // This returns the runtime class, so a subclass reports its own type. The cast is
        // unchecked but always holds.
        return (Class<? extends WordCardListActivity2>) getClass();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.mc_wc_activity_word_card_list;
    }
}
