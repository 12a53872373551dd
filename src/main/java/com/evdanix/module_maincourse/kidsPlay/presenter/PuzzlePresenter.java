/*
 * Loads a unit's puzzle picture and open state into a TreasureView. Before each picture request it
 * re-sends treasure results stored offline for the current user. removeUploaded is shared with
 * TreasurePresenter and deletes a stored record once its re-send gets a response. init must run
 * first, since it casts the context to TreasureView.
 */
package com.evdanix.module_maincourse.kidsPlay.presenter;

import android.content.Context;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.kidsPlay.api.PlayApi;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzlePicBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzleState;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureLocalDataBean;
import com.evdanix.module_maincourse.kidsPlay.logic.LocalDataStore;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.TreasureView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

public class PuzzlePresenter extends RetrofitModel<PlayApi> {
    private TreasureView view;


    @Override
    protected Class<PlayApi> createServiceClass() {
        return PlayApi.class;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        view = (TreasureView) context;
    }

    public void loadPuzzlePic(int unitId, boolean isUploadOfflineCourse) {
        // The offline uploads are only added to requestFactory here; they are sent with the
        // subscribe below.
        uploadOfflineTreasure(isUploadOfflineCourse);
        requestFactory.add(service.getTreasurePuzzle(unitId),
                result -> onPuzzlePicSuccess(result))
                .subscribe((error) -> onPuzzlePicError(error));
    }

    private void onPuzzlePicSuccess(Result<PuzzlePicBean> result) {
        view.onPuzzlePic(result.getData());
    }

    private void onPuzzlePicError(NetError error) {
        // 服务端错误码 120002 时给出空拼图
        if (error.getServiceErrorCode() == 120002) {
            view.onPuzzlePic(new PuzzlePicBean());
        } else {
            // Other errors pass null, so the view can tell an empty puzzle apart from a failed
            // request.
            view.onPuzzlePic(null);
        }
    }

    public void loadPuzzleState(int unitId) {
        requestFactory.add(service.getUnitOpenTreasureState(unitId),
                result -> onPuzzleStateSuccess(result))
                .subscribe((error) -> onPuzzleStateError(error));
    }

    private void onPuzzleStateSuccess(Result<PuzzleState> result) {
        // The view gets the isPuzzle flag; any network error turns the toggle off.
        view.onToggle(result.getData().isPuzzle());
    }

    private void onPuzzleStateError(NetError error) {
        view.onToggle(false);
    }

    /**
     * Re-sends only the current user's records, always with stage 0. Each record is removed from
     * storage once its upload succeeds; other users' records are kept.
     */
    private void uploadOfflineTreasure(boolean isUploadOfflineCourse) {
        ArrayList<TreasureLocalDataBean> list = LocalDataStore.loadTreasureData();
        if (list.size() > 0) {
            int userId = UserInfoStore.getUserId();
            for (TreasureLocalDataBean bean : list) {
                if (userId == bean.getUserId()) {
                    // No error consumer is given, so a failed re-send leaves the record stored for
                    // the next attempt.
                    requestFactory.add(service
                            .saveTreasureChest(bean.getUnitId(), new Gson().toJson(bean.getUploadAudioDetails()), 0, isUploadOfflineCourse ? 1 : 0),
                            result -> {
                                onUploadDone(result);
                                // The record is removed on any response, whatever its message
                                // code.
                                removeUploaded(bean);
                            });

                }
            }
        }
    }

    private static void onUploadDone(Result<PuzzlePicBean> result) {

    }

    /**
     * Reads storage afresh rather than the list the upload loop used, so removals made by earlier
     * responses are kept. A record matches on user, unit and the Gson JSON of its audio details.
     * Only the first match is removed and saved. If nothing matches, storage is not written. If
     * the same record was stored twice, both copies are re-sent and each response removes one.
     */
    static void removeUploaded(TreasureLocalDataBean uploaded) {
        ArrayList<TreasureLocalDataBean> stored = LocalDataStore.loadTreasureData();
        Gson gson = new Gson();
        String details = gson.toJson(uploaded.getUploadAudioDetails());
        for (int i = 0; i < stored.size(); i++) {
            TreasureLocalDataBean bean = stored.get(i);
            if (Objects.equals(bean.getUserId(), uploaded.getUserId())
                    && Objects.equals(bean.getUnitId(), uploaded.getUnitId())
                    && details.equals(gson.toJson(bean.getUploadAudioDetails()))) {
                stored.remove(i);
                LocalDataStore.saveTreasureList(stored);
                return;
            }
        }
    }

}
