/*
 * Runs a treasure chest session for a TreasureView. loadTreasure re-sends the current user's
 * stored treasure uploads, then fetches the chest, shows it and downloads its package with voices.
 * uploadTreasure submits a stage's answers; on a network error it stores them offline, and
 * loadTreasure or PuzzlePresenter.loadPuzzlePic re-sends them later. Other methods report study
 * time and fetch share details through CommonService. init casts the context to TreasureView and
 * creates that service, so it must come before all other calls.
 */
package com.evdanix.module_maincourse.kidsPlay.presenter;

import android.content.Context;
import android.util.Log;

import com.evdanix.module_library.bean.ShareDetailBean;
import com.evdanix.module_library.bean.UploadAudioDetail;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.kidsPlay.api.PlayApi;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzlePicBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureLocalDataBean;
import com.evdanix.module_maincourse.kidsPlay.logic.LocalDataStore;
import com.evdanix.module_maincourse.kidsPlay.logic.ResourceDownloader;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureView;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class TreasurePresenter extends RetrofitModel<PlayApi> {
    private static String TAG = "g";
    private TreasureView view;
    private CommonService commonService;
    /**
     * Kept for the ResourceDownloader created when a chest loads.
     */
    private Context context;

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        view = (TreasureView) context;
        commonService = requestFactory.create(CommonService.class);
    }

    @Override
    protected Class<PlayApi> createServiceClass() {
        return PlayApi.class;
    }

    public void loadTreasure(String treasureId, boolean isUploadOfflineCourse) {
        // Stored uploads are queued before the chest request, so its subscribe sends them too.
        // PuzzlePresenter re-sends the same stored list; a record leaves it once its upload succeeds.
        uploadOfflineTreasure(isUploadOfflineCourse);
        // treasureId is already a String, so String.valueOf passes it on unchanged, except that
        // null becomes "null".
        requestFactory.add(service.getTreasureChest(String.valueOf(treasureId)),
                result -> onTreasureResult(result))
                .setShowLoading(false)
                .subscribe((error) -> onTreasureError(error));
    }

    private void onTreasureResult(Result<TreasureBean> result) {
        // On success the package URL and the voice configs from the same response are handed to
        // the downloader.
        if (result.getMsgCode() == 0 && result.getData() != null) {
            view.onTreasure(result.getData());
            new ResourceDownloader(context, view)
                    .downloadPackageWithVoices(result.getData().getZipUrl(), result.getData().getTreasureConfigs());
        } else {
            // A failure message code, missing data or a network error all end the play.
            view.onPlayFinished();
        }
    }

    private void onTreasureError(NetError error) {
        view.onPlayFinished();
    }

    /**
     * Only the current user's records are re-sent, always with stage 0. Each record is removed from
     * storage once its upload succeeds; other users' records are kept.
     */
    private void uploadOfflineTreasure(boolean isUploadOfflineCourse) {
        ArrayList<TreasureLocalDataBean> list = LocalDataStore.loadTreasureData();
        if (list.size() > 0) {
            int userId = UserInfoStore.getUserId();
            for (TreasureLocalDataBean bean : list) {
                if (userId == bean.getUserId()) {
                    // No error consumer is given, so a failed re-send leaves the record in
                    // storage.
                    requestFactory.add(service
                            .saveTreasureChest(bean.getUnitId(), new Gson().toJson(bean.getUploadAudioDetails()), 0, isUploadOfflineCourse ? 1 : 0),
                            result -> {
                                onOfflineTreasureDone(result);
                                // Removal happens on any response, whatever its message code,
                                // using the matching rule in PuzzlePresenter.
                                PuzzlePresenter.removeUploaded(bean);
                            });

                }
            }
        }
    }

    private static void onOfflineTreasureDone(Result<PuzzlePicBean> result) {

    }

    public void upStudyTime(int studyTime, int unitPlayId) {
        Log.i(TAG, "upStudyTime studyTime: " + studyTime + " id: " + unitPlayId);
        // Sends the constant 4 as the last argument; only successful responses reach the logging
        // consumer.
        requestFactory.add(commonService.studyTimeRecord(studyTime, unitPlayId, 4),
                new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) {
                        if (result.getMsgCode() == 0) {
                            LogUtil.logInfo(TAG, "accept: 学习时间上传成功");
                        } else {
                            LogUtil.logInfo(TAG, "accept: 学习时间上传失败");
                        }
                    }
                })
                .setShowLoading(true)
                .subscribe();
    }

    public void uploadTreasure(int treasureId, int unitPlayId, ArrayList<UploadAudioDetail> list, int currentStage, boolean isUploadOfflineCourse) {
        // The request uses unitPlayId and currentStage; the offline flag is sent as 1 or 0.
        requestFactory.add(service.saveTreasureChest(unitPlayId, new Gson().toJson(list), currentStage, isUploadOfflineCourse ? 1 : 0),
                result -> onUploadTreasureResult(result))
                .subscribe((error) -> onUploadTreasureError(unitPlayId, list, error));
    }

    private void onUploadTreasureResult(Result<PuzzlePicBean> result) {
        // The data is passed on without checking the message code, so the view can receive null.
        view.onPuzzleSelected(result.getData());
    }

    private void onUploadTreasureError(int unitPlayId, ArrayList<UploadAudioDetail> list, NetError error) {
        view.onPuzzleSelected(null);
        // The stored record keeps unit, user and details but not currentStage, and re-sends pass
        // stage 0.
        LocalDataStore.saveTreasureRecord(new TreasureLocalDataBean(unitPlayId, UserInfoStore.getUserId(), list));
    }

    public void loadShare() {
        // Requests share details with a fixed argument, showing the loading indicator; on a
        // network error the view receives null.
        requestFactory.add(commonService.getAppShare("23"),
                result -> onShareResult(result))
                .setShowLoading(true)
                .subscribe((error) -> onShareError(error));
    }

    private void onShareResult(Result<ShareDetailBean> result) {
        view.onShare(result.getData());
    }

    private void onShareError(NetError error) {
        view.onShare(null);
    }

}
