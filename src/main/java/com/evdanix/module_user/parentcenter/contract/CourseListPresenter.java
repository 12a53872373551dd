/*
 * Loads one page of courses for a label from ParentApi and passes the items, plus the server's
 * total, to a ListLoader.
 */
package com.evdanix.module_user.parentcenter.contract;

import com.evdanix.module_library.decouple.ListLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_user.parentcenter.Bean.CourseBean;
import com.evdanix.module_user.parentcenter.eyeprotect.ParentApi;

import java.util.List;

import io.reactivex.functions.Consumer;

public class CourseListPresenter extends RetrofitModel<ParentApi> {
    @Override
    protected Class<ParentApi> createServiceClass() {
        return ParentApi.class;
    }


    public void loadCourses(int page, int limit, String labelId, final ListLoader<List<CourseBean>> loader) {
        requestFactory.add(service.getCollection(page, limit, labelId), new Consumer<Result<List<CourseBean>>>() {
            @Override
            public void accept(Result<List<CourseBean>> res) {
                // Data and total go through unchanged, so a null or empty list from the server
                // reaches the loader as it is.
                loader.loadData(res.getData(), res.getTotal());
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) {
                // A failed request is reported as no items with total 0, the same shape the loader
                // gets for an empty page.
                loader.loadData(null, 0);
            }
        });
    }
}
