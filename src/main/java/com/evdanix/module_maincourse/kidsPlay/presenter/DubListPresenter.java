/*
 * Fetches the dubbing list for a course and hands it to a DubListView, with the library's loading
 * indicator shown during the request. A network error switches the view to its empty state
 * instead.
 */
package com.evdanix.module_maincourse.kidsPlay.presenter;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_maincourse.kidsPlay.api.PlayApi;
import com.evdanix.module_maincourse.kidsPlay.bean.DubListItemBean;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.DubListView;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 配音列表
 */

public class DubListPresenter extends RetrofitModel<PlayApi> {

    public void loadDubList(int courseId, final DubListView view) {
        requestFactory
                .add(service.getDubbingList(courseId), new Consumer<Result<List<DubListItemBean>>>() {
                    @Override
                    public void accept(Result<List<DubListItemBean>> result) throws Exception {
                        // The data is passed on without checking the message code, so showDubList
                        // can receive null.
                        view.showDubList(result.getData());
                    }
                })
                .setShowLoading(true)
                .subscribe(new Consumer<NetError>() {
                    @Override
                    public void accept(NetError error) throws Exception {
                        view.showEmpty();
                    }
                });
    }

    @Override
    protected Class<PlayApi> createServiceClass() {
        return PlayApi.class;
    }
}
