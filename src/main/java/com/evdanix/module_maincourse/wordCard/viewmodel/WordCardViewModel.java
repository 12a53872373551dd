package com.evdanix.module_maincourse.wordCard.viewmodel;

import android.content.Context;

import androidx.lifecycle.n;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_maincourse.wordCard.repertory.api.WordCardApi;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;

import io.a.d.g;

import java.util.List;

public class WordCardViewModel extends BaseWordCardViewModel {
    /**
     * Every call to loadWordCardList returns this same field, so a holder kept from one page also
     * receives later pages' results.
     */
    private n<Result<List<WordCardListBean>>> cardListLiveData = new n<>();
    private n<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>> levelListLiveData = new n<>();
    private WordCardApi wordCardApi;

    public WordCardViewModel(Context context) {
        super(context);
        wordCardApi = repository.createApi(WordCardApi.class);
    }

    public n<Result<List<WordCardListBean>>> loadWordCardList(int levelId, int page, int size, boolean isLoading) {
        LogUtil.logInfo(logTag, "request_page:" + page);
        repository.addRequest(wordCardApi.getWordCardList(levelId, page, size), new g<Result<List<WordCardListBean>>>() {
            @Override
            public void accept(Result<List<WordCardListBean>> listResult) throws Exception {
                cardListLiveData.a(listResult);
            }
        }).setShowLoading(isLoading)
                .subscribe(new g<NetError>() {
                    @Override
                    public void accept(NetError netError) throws Exception {
                        // On a NetError null is passed instead of a Result, so readers of
                        // cardListLiveData must handle null.
                        cardListLiveData.a(null);
                    }
                });
        return cardListLiveData;
    }

    public n<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>> loadLevelConfigs(int levelId) {
        repository.addRequest(wordCardApi.getLevelConfigs(levelId), new g<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>>() {
            @Override
            public void accept(Result<List<WordCardListBean.LevelWordCardConfigDtosBean>> result) throws Exception {
                levelListLiveData.a(result);
            }
        }).subscribe(new g<NetError>() {
            @Override
            public void accept(NetError netError) throws Exception {
                // As with the card list, a failure yields null rather than a Result.
                levelListLiveData.a(null);
            }
        });
        return levelListLiveData;
    }
}
