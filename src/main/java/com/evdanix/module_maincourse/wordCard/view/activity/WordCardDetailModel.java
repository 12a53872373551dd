/*
 * Supplies the word card detail screen's model: it names the root layout and fetches the
 * buy-course config through the WordCardApi service that the Retrofit base class creates.
 * loadShareConfig queues the request on requestFactory and hands any non-null data to the caller's
 * DataLoader.
 */
package com.evdanix.module_maincourse.wordCard.view.activity;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.wordCard.repertory.api.WordCardApi;

/**
 * 分享图片详情的 viewModel
 */
public class WordCardDetailModel extends RetrofitModel<WordCardApi> implements ModelProvider<WordCardDetailModel> {

    @Override
    protected Class<WordCardApi> createServiceClass() {
        return WordCardApi.class;
    }

    @Override
    public Class<? extends WordCardDetailModel> getModelClass() {
        return (Class<? extends WordCardDetailModel>) getClass();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.mc_wc_activity_word_card_detail;
    }

    public void loadShareConfig(DataLoader<BuyCourseConfig> loader) {
        // The success handler forwards the result to the loader, and the subscribe callback routes
        // network errors to onLoadError.
        requestFactory.add(service.getBuyCourseConfig(), result -> onShareConfigLoaded(loader, result)).subscribe(errors -> onLoadError(errors));
    }

    private static void onShareConfigLoaded(DataLoader loader, Result<BuyCourseConfig> result) {
        // A result whose data is null is dropped, so the loader is not called at all.
        if (result.getData() != null)
            loader.loadData(result.getData());
    }

    private static void onLoadError(NetError errors) {

    }
}
