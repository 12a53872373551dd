/*
 * Requests word-card data through the repository and publishes the outcome on LiveData. Each load
 * method queues an API call whose success consumer sets the Result on its LiveData and whose
 * NetError consumer sets null, then returns that same LiveData. The LiveData lives in a field, so
 * repeated calls, such as successive pages, feed one observable stream, and a null value marks a
 * failed request.
 */
package com.evdanix.module_maincourse.wordCard.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_maincourse.wordCard.repertory.api.WordCardApi;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;

import io.reactivex.functions.Consumer;

import java.util.List;

public class WordCardViewModel extends BaseWordCardViewModel {
    private MutableLiveData<Result<List<WordCardListBean>>> cardListLiveData = new MutableLiveData<>();
    private MutableLiveData<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>> levelListLiveData = new MutableLiveData<>();
    private WordCardApi wordCardApi;

    public WordCardViewModel(Context context) {
        super(context);
        // The API instance is created once and reused by every request.
        wordCardApi = repository.createApi(WordCardApi.class);
    }

    /**
     * Page and size go to the server as pageNo and pageSize; isLoading is passed to setShowLoading
     * on the queued request before it is subscribed.
     */
    public MutableLiveData<Result<List<WordCardListBean>>> loadWordCardList(int levelId, int page, int size, boolean isLoading) {
        LogUtil.logInfo(logTag, "request_page:" + page);
        repository.addRequest(wordCardApi.getWordCardList(levelId, page, size), new Consumer<Result<List<WordCardListBean>>>() {
            @Override
            public void accept(Result<List<WordCardListBean>> listResult) throws Exception {
                cardListLiveData.setValue(listResult);
            }
        }).setShowLoading(isLoading)
                .subscribe(new Consumer<NetError>() {
                    @Override
                    public void accept(NetError netError) throws Exception {
                        cardListLiveData.setValue(null);
                    }
                });
        return cardListLiveData;
    }

    /**
     * Same pattern for the level's per-word entry list: Result on success, null on NetError,
     * always into levelListLiveData.
     */
    public MutableLiveData<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>> loadLevelConfigs(int levelId) {
        repository.addRequest(wordCardApi.getLevelConfigs(levelId), new Consumer<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>>() {
            @Override
            public void accept(Result<List<WordCardListBean.LevelWordCardConfigDtosBean>> result) throws Exception {
                levelListLiveData.setValue(result);
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) throws Exception {
                levelListLiveData.setValue(null);
            }
        });
        return levelListLiveData;
    }
}
