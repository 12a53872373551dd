/*
 * Supplies UnitApi as its Retrofit service and the unit screen's root layout, and loads a level's
 * units. When the user is logged in, loadUnits first adds a user-info request to requestFactory,
 * and its result is posted to UserInfoBus. It then adds the units request, which is subscribed on
 * an IO thread and observed on the main thread before reaching the callback. Both are added before
 * subscribe starts them, with the loading indicator turned off.
 */
package com.evdanix.module_maincourse.Unit.UnitMain.presenter;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitMain.model.ResultCallback;
import com.evdanix.module_maincourse.Unit.UnitMain.model.UnitApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class UnitPresenter extends RetrofitModel<UnitApi> implements ModelProvider<UnitPresenter> {
    @Override
    protected Class<UnitApi> createServiceClass() {
        return UnitApi.class;
    }

    @Override
    public Class<? extends UnitPresenter> getModelClass() {
        return UnitPresenter.class;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.mc_activity_unit;
    }

    public void loadUnits(String levelId,ResultCallback resultCallback){
        if(UserInfoStore.isLoggedIn()){
            // 获取userInfo
            requestFactory
                    .add(service.getUserInfo(),UnitPresenter::saveUserInfo);
        }

        // setShowLoading(false) is applied before subscribe, so no loading indicator is shown for
        // this request.
        requestFactory
                .add(service.getUnits(levelId).compose(schedulersTransformer()),
                        resultCallback::result)
                .setShowLoading(false)
                .subscribe();
    }

    /**
     * The raw result's data is cast to UserInfo before it is broadcast.
     */
    private static void saveUserInfo(Result result){
        UserInfoBus.getInstance().post((UserInfo)result.getData());
    }

    /**
     * The work runs on the IO scheduler and results are delivered on the Android main thread.
     */
    private static ObservableSource applySchedulers(Observable upstream) {
        return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * applySchedulers is wrapped as a generic transformer so it can be passed to compose on a
     * typed chain.
     */
    private <T> ObservableTransformer<T, T> schedulersTransformer() {
        return upstream -> applySchedulers(upstream);
    }
}
