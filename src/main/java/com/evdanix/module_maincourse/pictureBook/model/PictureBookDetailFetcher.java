/*
 * Requests one picture book's live address by id and hands the response data to the callback.
 */
package com.evdanix.module_maincourse.pictureBook.model;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_maincourse.pictureBook.net.api.PictureBookApi;
import com.evdanix.module_maincourse.pictureBook.view.PictureBookDetailCallback;

public class PictureBookDetailFetcher extends RetrofitModel<PictureBookApi> {

    @Override
    protected Class<PictureBookApi> createServiceClass() {
        return PictureBookApi.class;
    }

    public void loadDetail(int detailId, PictureBookDetailCallback callback) {
        // Network errors are swallowed, so on failure the callback is never called at all.
        requestFactory.add(service.getLiveAddress(detailId), result -> callback.onDetailLoaded(result.getData()))
                .subscribe(error -> {
                    // errors are ignored
                });
    }
}
