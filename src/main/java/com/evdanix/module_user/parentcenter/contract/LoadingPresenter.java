/*
 * Loads a page of the user's songs from ParentApi and reports them to a ListLoader, turning empty
 * results and failures into (null, 0). init also inflates a loading layout and looks up the
 * content frame, which ties this presenter to an activity context.
 */
package com.evdanix.module_user.parentcenter.contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.R;
import com.evdanix.module_library.decouple.ListLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_user.parentcenter.Bean.SongBean;
import com.evdanix.module_user.parentcenter.eyeprotect.ParentApi;

import java.util.List;

import io.reactivex.functions.Consumer;

public class LoadingPresenter extends RetrofitModel<ParentApi> {

    private View loadingView;
    private FrameLayout contentView;

    @Override
    public void init(Context context) {
        super.init(context);
        loadingView = LayoutInflater.from(context).inflate(R.layout.lib_net_load_toast,null);
        contentView = ((AppCompatActivity)context).findViewById(android.R.id.content);
    }

    @Override
    protected Class<ParentApi> createServiceClass() {
        return ParentApi.class;
    }

    public void loadSongs(int page, int size, final ListLoader<List<SongBean>> loader) {
        requestFactory.add(service.getMySongs(page, size), new Consumer<Result<List<SongBean>>>() {
            @Override
            public void accept(Result<List<SongBean>> res) {
                // An empty list is collapsed to null with total 0, so the loader never receives an
                // empty list. For example, data of size 0 with a total of 12 still yields
                // loadData(null, 0).
                if (res.getData() != null && res.getData().size() > 0)
                    loader.loadData(res.getData(), res.getTotal());
                else
                    loader.loadData(null, 0);
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) {
                    loader.loadData(null, 0);
            }
        });
    }
}
