/*
 * Handles a practice play session. loadPlayInit fetches the play data, shows it, optionally
 * downloads its resource packages, and then re-sends practice results stored offline for the
 * current user. uploadPractice submits answers. When the server returns a failure or the request
 * errors, the view gets a null result and the answers are stored through LocalDataStore, where a
 * later loadPlayInit picks them up. init casts the context to PracticeView and creates
 * CommonService, so it must run first and the context must implement PracticeView.
 */
package com.evdanix.module_maincourse.kidsPlay.presenter;

import android.content.Context;
import android.util.Log;

import com.evdanix.module_library.bean.UploadAudioDetail;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.kidsPlay.api.PlayApi;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayInitBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PracticeLocalDataBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PracticeResultBean;
import com.evdanix.module_maincourse.kidsPlay.logic.LocalDataStore;
import com.evdanix.module_maincourse.kidsPlay.logic.ResourceDownloader;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.PracticeView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PracticePresenter extends RetrofitModel<PlayApi> {

    private static final String TAG = "f";

    /**
     * The hosting context itself, cast in init; a context that is not a PracticeView throws there.
     */
    private PracticeView view;
    private Context context;
    private CommonService commonService;

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        view = (PracticeView) context;
        commonService = requestFactory.create(CommonService.class);
    }

    @Override
    protected Class<PlayApi> createServiceClass() {
        return PlayApi.class;
    }

    public void loadPlayInit(String courseId, boolean isUpZip, boolean isUploadOfflineCourse) {
        requestFactory.add(service.getPlayInit(courseId),
                result -> onPlayInitResult(isUpZip, result))
                .setShowLoading(false)
                .subscribe((error) -> onPlayInitError(error));
        // Runs after the play-init subscribe. uploadOfflinePractice sends its own requests only when
        // a stored record matched the current user.
        uploadOfflinePractice(isUploadOfflineCourse);
    }

    private void onPlayInitResult(boolean isUpZip, Result<PlayInitBean> result) {
        // A failure message code or missing data ends the play, the same as a network error.
        if (result.getMsgCode() == 0 && result.getData() != null) {
            view.showPlayInit(result.getData());
            // Both the current and the next package URLs are handed to the downloader.
            if (isUpZip) {
                new ResourceDownloader(context, view)
                        .downloadPlayPackage(result.getData().getZipUrl(), result.getData().getNextZipUrl());
            }
        } else {
            view.onPlayFinished();
        }
    }

    private void onPlayInitError(NetError error) {
        view.onPlayFinished();
    }

    public void uploadPractice(int unitPlayId, int wrongNum, int starNum,
                               ArrayList<UploadAudioDetail> list, boolean isUploadOfflineCourse) {
        // Gson serializes the answer list to a JSON string: an empty list becomes "[]".
        String uploadAudioDetails = new Gson().toJson(list);
        // The offline flag is sent as 1 or 0, and the no-network dialog is turned off for this
        // request.
        requestFactory.add(service.submitPracticeAnswer(unitPlayId, wrongNum, starNum, uploadAudioDetails, isUploadOfflineCourse ? 1 : 0),
                result -> onUploadPracticeResult(unitPlayId, wrongNum, starNum, list, result))
                .setShowNoNetDialog(false)
                .subscribe((error) -> onUploadPracticeError(unitPlayId, wrongNum, starNum, list, error));
    }

    private void onUploadPracticeResult(int unitPlayId, int wrongNum, int starNum,
                                        ArrayList<UploadAudioDetail> list, Result<PracticeResultBean> result) {
        if (result.getMsgCode() == 0 && result.getData() != null) {
            view.showPracticeResult(result.getData());
        } else {
            // The view still gets a callback, with null, so it can finish the screen before the
            // answers are stored.
            view.showPracticeResult(null);
            saveOfflinePractice(unitPlayId, wrongNum, starNum, list);
        }
    }


    private void onUploadPracticeError(int unitPlayId, int wrongNum, int starNum,
                                       ArrayList<UploadAudioDetail> list, NetError error) {
        view.showPracticeResult(null);
        saveOfflinePractice(unitPlayId, wrongNum, starNum, list);
    }

    private void saveOfflinePractice(int unitPlayId, int wrongNum, int starNum, ArrayList<UploadAudioDetail> list) {
        // The record is stamped with the user id at save time, so only that user's later
        // loadPlayInit re-sends it.
        LocalDataStore.savePracticeRecord(new PracticeLocalDataBean(unitPlayId, wrongNum, starNum, UserInfoStore.getUserId(), list));
    }

    public void upStudyTime(int studyTime, int unitPlayId) {
        Log.i(TAG, "upStudyTime studyTime: " + studyTime + " id: " + unitPlayId);
        // Sends the constant 2 as the last argument and shows the loading indicator; with no error
        // consumer, only successful responses are logged.
        requestFactory.add(commonService.studyTimeRecord(studyTime, unitPlayId, 2),
                result -> onStudyTimeResult(result))
                .setShowLoading(true)
                .subscribe();
    }

    private static void onStudyTimeResult(Result<Object> result) {
        if (result.getMsgCode() == 0) {
            LogUtil.logInfo(TAG, "accept: 学习时间上传成功");
        } else {
            LogUtil.logInfo(TAG, "accept: 学习时间上传失败");
        }
    }

    /**
     * Only the current user's records are removed from the stored list, before any response
     * arrives. A re-submission that fails is stored again.
     */
    private void uploadOfflinePractice(boolean isUpload) {
        ArrayList<PracticeLocalDataBean> list = LocalDataStore.loadPracticeData();
        int userId = UserInfoStore.getUserId();
        ArrayList<PracticeLocalDataBean> remaining = new ArrayList<>();
        // Collects the other users' records, which stay in storage untouched.
        for (PracticeLocalDataBean bean : list) {
            if (userId != bean.getUserId()) {
                remaining.add(bean);
            }
        }
        // Storage is rewritten only if the current user owned a record. Example: with 5 stored and
        // 2 of them this user's, the 3 others are saved back.
        if (list.size() > remaining.size()) {
            LocalDataStore.savePracticeList(remaining);
        }
        // Iterates the original list, which still holds the current user's records that were just
        // removed from storage.
        for (PracticeLocalDataBean bean : list) {
            if (userId == bean.getUserId()) {
                // Every re-send uses the same offline flag given to loadPlayInit.
                requestFactory.add(service.submitPracticeAnswer(bean.getUnitPlayId(), bean.getWrongCount(),
                        bean.getStarCount(), new Gson().toJson(bean.getUploadAudioDetails()), isUpload ? 1 : 0),
                        result -> {
                            // A failure message code or a network error puts the record back into
                            // storage.
                            if (result.getMsgCode() != 0) {
                                LocalDataStore.savePracticeRecord(bean);
                            }
                            onOfflineUploadDone(result);
                        })
                        .subscribe((error) -> LocalDataStore.savePracticeRecord(bean));
            }
        }
    }

    private static void onOfflineUploadDone(Result<PracticeResultBean> result) {

    }

}
