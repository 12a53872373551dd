/*
 * Wraps OralApi calls for the talk detail screen. Each method registers a service Observable with
 * requestFactory together with a Consumer, subscribes to it, and passes the unwrapped response to
 * a callback supplied by the caller. The service class used for the calls comes from
 * createServiceClass.
 */
package com.evdanix.module_kidspeak.model;

import com.evdanix.module_kidspeak.net.Bean.OralDetailBean;
import com.evdanix.module_kidspeak.net.OralApi;
import com.evdanix.module_kidspeak.view.listener.RecordListener;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;

import io.reactivex.functions.Consumer;

public class OralPresenter extends RetrofitModel<OralApi> {

    /**
     * The raw response is cast to a Result of OralDetailBean and only its data reaches the
     * callback; no status field is checked here.
     */
    public void loadOralDetail(Integer oralId, final DataLoader<OralDetailBean> callback) {
        requestFactory.add(service.getTalkListById(oralId), new Consumer() {
            @Override
            public void accept(Object response) {
                onResult((Result<OralDetailBean>) response);
            }

            void onResult(Result<OralDetailBean> result) {
                callback.loadData(result.getData());
            }
        }).subscribe();
    }

    /**
     * 保存收藏
     *
     * @param type 类型（0：取消收藏，1：收藏）
     * @param id   说话id
     */
    public void saveCollection(final String type, String id, final RecordListener listener) {
        requestFactory.add(service.saveCollection("oralLanguage", type, id), new Consumer() {
            @Override
            public void accept(Object response) {
                onResult((Result<Object>) response);
            }

            // The listener method is chosen by the requested type, not by the response: "0" calls
            // onRecordFinish, "1" calls onLoadData, and any other type calls nothing.
            void onResult(Result<Object> result) {
                switch (type) {
                    case "0":
                        listener.onRecordFinish();
                        break;
                    case "1":
                        listener.onLoadData();
                        break;
                }
            }
        }).subscribe();
    }

    @Override
    protected Class<OralApi> createServiceClass() {
        return OralApi.class;
    }
}
