/*
 * Fetches unit data through the Retrofit service and hands each decoded payload back. Each load
 * method builds an Observable from the service and registers it with requestFactory along with a
 * success handler, then subscribes. Unit and check-in results reach a UnitSelectCallback through
 * static helpers that unwrap Result. The unit list goes to the caller's Consumer as the whole
 * Result.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.model;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;
import com.evdanix.module_maincourse.Unit.UnitSelect.callback.UnitSelectCallback;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.PunchInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.UnitInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.UnitModeSelectService;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class UnitSelectModel extends RetrofitModel<UnitModeSelectService> {
    /**
     * 获取服务类class
     */
    @Override
    protected Class<UnitModeSelectService> createServiceClass() {
        // The RetrofitModel base class uses this class to build the service field that the load
        // methods call.
        return UnitModeSelectService.class;
    }

    /**
     * 获取单元信息
     *
     * @param unitId
     * @param isExperienceClass
     * @param callback
     */
    public void loadUnitInfo(String unitId, boolean isExperienceClass, UnitSelectCallback callback) {
        // A true flag sends isExperienceClass=1. A false flag passes null, and Retrofit then
        // leaves that form field out of the request. Failures are routed to handleError, which
        // ignores them.
        requestFactory.add(service.getUnitInfo(unitId, isExperienceClass ? 1 : null), result -> UnitSelectModel.deliverUnitInfo(callback, result))
                .subscribe(UnitSelectModel::handleError);
    }

    /**
     * 投递单元信息
     *
     * @param callback
     * @param result
     */
    private static void deliverUnitInfo(UnitSelectCallback callback, Result<UnitInfo> result) {
        // Only the data part of the Result is forwarded. Any other fields of the Result are
        // dropped here.
        callback.onUnitInfo(result.getData());
    }

    /**
     * 加载卡详情
     *
     * @param unitId
     * @param baseCallback
     */
    public void loadPunchInfo(String unitId, UnitSelectCallback baseCallback) {
        Observable<Result<PunchInfo>> observable = service.getPunchInfo(unitId);
        // This subscribe is given no error handler, unlike the one in loadUnitInfo.
        requestFactory.add(observable, result -> UnitSelectModel.deliverPunchInfo(baseCallback, result)).subscribe();
    }

    /**
     * 投递卡详情
     *
     * @param callback
     * @param result
     */
    private static void deliverPunchInfo(UnitSelectCallback callback, Result<PunchInfo> result) {
        // This mirrors deliverUnitInfo but calls onPunchInfo.
        callback.onPunchInfo(result.getData());
    }

    /**
     * 处理异常
     *
     * @param error
     */

    private static void handleError(NetError error) {
    }

    /**
     * 单元列表
     *
     * @param levelId
     * @param consumer
     */
    public void loadUnitByLevel(String levelId, Consumer<Result<LevelUnitBean>> consumer) {
        Observable<Result<LevelUnitBean>> observable = service.getUnitByLevel(levelId);
        // The caller's consumer gets the raw Result and must unwrap getData itself.
        requestFactory.add(observable, consumer
        ).subscribe();
    }

}
