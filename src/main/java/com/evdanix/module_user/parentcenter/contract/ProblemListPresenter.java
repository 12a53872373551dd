/*
 * Requests a page of ProblemBean items through ParentApi.getWrongs and passes the items and the
 * server total to a ListLoader.
 */
package com.evdanix.module_user.parentcenter.contract;

import com.evdanix.module_library.decouple.ListLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_user.parentcenter.Bean.ProblemBean;
import com.evdanix.module_user.parentcenter.eyeprotect.ParentApi;

import java.util.List;

import io.reactivex.functions.Consumer;

public class ProblemListPresenter extends RetrofitModel<ParentApi> {
    @Override
    protected Class<ParentApi> createServiceClass() {
        return ParentApi.class;
    }


    public void loadProblems(int page, int limit, final ListLoader<List<ProblemBean>> loader) {
        requestFactory.add(service.getWrongs(page, limit), new Consumer<Result<List<ProblemBean>>>() {
            @Override
            public void accept(Result<List<ProblemBean>> res) {
                // Success forwards data and total unfiltered, so a null list from the server
                // reaches the loader as null, along with whatever total came back.
                loader.loadData(res.getData(), res.getTotal());
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) {
                    // Any network error is reported as (null, 0), giving the loader one uniform
                    // empty result.
                    loader.loadData(null, 0);
            }
        });
    }
}
