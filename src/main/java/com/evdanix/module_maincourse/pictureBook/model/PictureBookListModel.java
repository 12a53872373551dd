/*
 * Requests one page of a level's picture book list and reports the response to a callback.
 */
package com.evdanix.module_maincourse.pictureBook.model;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_maincourse.pictureBook.net.api.PictureBookApi;
import com.evdanix.module_maincourse.pictureBook.view.PictureBookListCallback;

public class PictureBookListModel extends RetrofitModel<PictureBookApi> {

    @Override
    protected Class<PictureBookApi> createServiceClass() {
        return PictureBookApi.class;
    }

    public void loadList(int levelId, int currPage, int total, boolean success, PictureBookListCallback callback) {
        // Which callback runs depends only on the success flag the caller passes, not on the
        // response. Both get the same result, and network errors reach neither.
        requestFactory.add(service.getBookList(levelId, currPage, total), result -> {
            if (success) {
                callback.onListLoaded(result);
            } else {
                callback.onListFailed(result);
            }
        }).subscribe(error -> {
            // errors are ignored
        });
    }
}
