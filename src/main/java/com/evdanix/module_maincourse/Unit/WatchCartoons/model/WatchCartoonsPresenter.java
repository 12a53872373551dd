/*
 * Sends the cartoon screen's network requests and reports their results through
 * WatchCartoonsCallback. Each method gives requestFactory an observable and a success handler,
 * turns off the loading indicator and subscribes. Video-info loads report failure through
 * onLoadError, while the play-time, study-time and progress saves ignore both outcomes. init must
 * run before any save that uses commonService, because it creates that service from the same
 * factory.
 */
package com.evdanix.module_maincourse.Unit.WatchCartoons.model;

import android.content.Context;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_maincourse.Unit.WatchCartoons.callback.WatchCartoonsCallback;
import com.evdanix.module_maincourse.Unit.WatchCartoons.net.VideoInfo;
import com.evdanix.module_maincourse.Unit.WatchCartoons.net.WatchCartoonsService;

public class WatchCartoonsPresenter extends RetrofitModel<WatchCartoonsService> {

    private CommonService commonService;

    @Override
    public void init(Context context) {
        super.init(context);
        commonService = requestFactory.create(CommonService.class);
    }

    @Override
    protected Class<WatchCartoonsService> createServiceClass() {
        return WatchCartoonsService.class;
    }

    /**
     * Uses the v2 endpoint, which the activity picks for regular courses; it uses loadVideoInfo
     * for experience courses.
     */
    public void loadVideoInfoV2(int unitId, WatchCartoonsCallback callback) {
        requestFactory.add(service.getVideoInfo2(String.valueOf(unitId)),
                result -> callback.onVideoInfoLoaded((VideoInfo) result.getData()))
                .setShowLoading(false).subscribe(netError -> callback.onLoadError());
    }

    public void loadVideoInfo(int unitId, WatchCartoonsCallback callback) {
        requestFactory.add(service.getVideoInfo(String.valueOf(unitId)),
                result -> callback.onVideoInfoLoaded((VideoInfo) result.getData()))
                .setShowLoading(false).subscribe(netError -> callback.onLoadError());
    }

    /**
     * The boolean is sent as an integer: true becomes 1 and false becomes 0.
     */
    public void savePlayTime(Integer unitId, Integer objId, Integer playTime, boolean isExperience) {
        requestFactory.add(commonService.savePlayedTime("animation", unitId, objId, playTime, isExperience ? 1 : 0), result -> {
        }).setShowLoading(false).subscribe(netError -> {
        });
    }

    public void saveStudyTime(Integer unitId, Integer studyTime) {
        requestFactory.add(commonService.studyTimeRecord(studyTime, unitId, 0), result -> {
        }).setShowLoading(false).subscribe(netError -> {
        });
    }

    /**
     * collectionType 1 reports collected and 0 reports uncollected. Any other value gives no
     * callback, and so does a failed request, because subscribe gets no error handler.
     */
    public void saveEnshrineStatus2(Integer collectionType, Integer objId, WatchCartoonsCallback callback) {
        requestFactory.add(service.saveEnshrineStatus("animation", collectionType, objId), result -> {
            switch (collectionType) {
                case 1:
                    callback.onEnshrineChanged(true);
                    break;
                case 0:
                    callback.onEnshrineChanged(false);
            }
        }).setShowLoading(false).subscribe();
    }

    /**
     * Both ids arrive as strings. savePlayedTime needs them parsed, while saveUserUnitAnimation
     * sends the original strings. If either fails to parse, for example "12" and "x", the error is
     * reported and neither request is sent.
     */
    public void saveProgress(String unitId, String unitAnimationId, int studyTime, boolean isExperience) {
        int unitIdValue;
        int unitAnimationIdValue;
        try {
            unitIdValue = Integer.parseInt(unitId);
            unitAnimationIdValue = Integer.parseInt(unitAnimationId);
        } catch (NumberFormatException e) {
            ExceptionUtil.report(e);
            return;
        }
        // Both requests are chained on one factory call and started by a single subscribe.
        requestFactory.add(commonService.savePlayedTime("animation", unitIdValue, unitAnimationIdValue, studyTime, isExperience ? 1 : 0),
                result -> {
                })
                .add(service.saveUserUnitAnimation(unitId, unitAnimationId, isExperience ? 1 : 0), voidResult -> {
                })
                .setShowLoading(false)
                .subscribe();
    }

}
