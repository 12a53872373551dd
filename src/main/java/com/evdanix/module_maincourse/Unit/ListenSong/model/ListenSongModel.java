/*
 * Wraps the listen-song network calls for a unit: each method builds one or more ListenSongApi or
 * CommonService observables, adds them to requestFactory with a success consumer, and subscribes
 * to the chain. Results reach callers through DataLoader callbacks, while several calls only log
 * success. init must run before the played-time, study-time and progress methods, because
 * commonService stays null until then.
 */
package com.evdanix.module_maincourse.Unit.ListenSong.model;

import android.content.Context;
import android.util.Log;

import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_maincourse.Unit.ListenSong.net.api.ListenSongApi;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.ListenSongBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.SaveUnitResult;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;

import java.io.File;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ListenSongModel extends RetrofitModel<ListenSongApi> {

    /**
     * Second Retrofit service, built in init from the same requestFactory and used for played-time
     * and study-time reports.
     */
    private CommonService commonService;

    @Override
    public void init(final Context application) {
        super.init(application);
        // Until this line runs, commonService is null, and reportPlayedTime, recordStudyTime and
        // submitListenProgress would throw a NullPointerException.
        commonService = requestFactory.create(CommonService.class);
    }

    @Override
    protected Class<ListenSongApi> createServiceClass() {
        // Tells RetrofitModel which API type backs the inherited service field that the other
        // methods call.
        return ListenSongApi.class;
    }

    /**
     * isExperienceClass is sent as the isExperienceClass form field, as 1 or 0. Only the result's
     * data reaches the loader, and failures are forwarded to error.
     */
    public void loadChildrenSong(String unitId, boolean isExperienceClass, final DataLoader<ListenSongBean> loader, final Consumer<NetError> error) {
        requestFactory
                .add(service.getChildrenSong(unitId, isExperienceClass ? 1 : 0), new Consumer<Result<ListenSongBean>>() {
                    @Override
                    public void accept(Result<ListenSongBean> result) {
                        loader.loadData(result.getData());
                    }
                })
                .setShowLoading(false)
                .subscribe(new Consumer<NetError>() {
                    @Override
                    public void accept(NetError netError) throws Exception {
                        error.accept(netError);
                    }
                });
    }

    /**
     * flag is sent as optType and objId as objId, with type fixed to listenSong. The loader gets
     * the whole Result rather than its data, and no error consumer is passed to subscribe.
     */
    public void saveCollection(int flag, int objId, final DataLoader loader) {
        requestFactory.add(service.saveCollection("listenSong", flag, objId), new Consumer<Result<Object>>() {
            @Override
            public void accept(Result<Object> result) {
                loader.loadData(result);
            }
        })
                .subscribe();
    }

    public void uploadVoice(File mRecorderFile, final DataLoader<UpLoadVoiceResult> loader, final Consumer<NetError> error) {
        RequestBody imgBody = RequestBody.create(MediaType.parse("audio/*"), mRecorderFile);
        MultipartBody.Part imgPart = MultipartBody.Part.createFormData("file", mRecorderFile.getName(), imgBody);
        requestFactory.add(service.uploadVoice(imgPart, "listenSong"), new Consumer<Result<UpLoadVoiceResult>>() {
            @Override
            public void accept(Result<UpLoadVoiceResult> result) {
                loader.loadData(result.getData());
                Log.i("ListenSongIModel", "accept: 上传成功");
            }
        })
                .setShowLoading(false)
                .setShowNoNetDialog(false)
                .subscribe(error);
    }

    /**
     * Reports song playback progress through CommonService, with the experience flag sent as 1 or
     * 0. unitChildrenSongId must be a decimal integer: "42" becomes 42, while "abc" throws
     * NumberFormatException out of this method before any request is added.
     */
    public void reportPlayedTime(String unitChildrenSongId, int playedTime, int totalTime, boolean isExperienceClass) {
        int songId = Integer.parseInt(unitChildrenSongId);
        requestFactory.add(commonService.savePlayedTime("listenSong", songId, playedTime, totalTime, isExperienceClass ? 1 : 0), result -> {
            Log.i("ListenSongIModel", "accept: 视频播放进度上传成功");
        })
                .setShowLoading(false)
                .subscribe();
    }

    /**
     * unitId is parsed into songId and sent with the duration and a fixed 1. As in
     * reportPlayedTime, a non-numeric id throws before anything is queued.
     */
    public void recordStudyTime(String unitId, int duration) {
        int songId = Integer.parseInt(unitId);
        requestFactory.add(commonService.studyTimeRecord(duration, songId, 1), result -> {
            Log.i("ListenSongIModel", "accept: 记录学习时长成功");
        }).setShowLoading(false).subscribe();
    }

    /**
     * playedTime is sent under the form field playTime. loader may be null, and then the result is
     * only logged.
     */
    public void saveUnitSong(String unitId, String unitChildrenSongId, String songUrl, String playedTime, final DataLoader<SaveUnitResult> loader) {
        requestFactory.add(service.saveUnitSong(unitId, unitChildrenSongId, songUrl, playedTime), new Consumer<Result<SaveUnitResult>>() {
            @Override
            public void accept(Result<SaveUnitResult> result) {
                if (loader != null) {
                    loader.loadData(result.getData());
                }
                Log.i("ListenSongIModel", "accept: listen song finish");
            }
        }).setShowLoading(false).subscribe();

    }

    /**
     * Sends two requests in one chain: played time through CommonService, then the unit song
     * submission, whose whole Result goes to loader. Both ids are checked as integers first. For
     * unitId "12" and child "x", the second parse fails, the exception is reported, and the method
     * returns without sending either request.
     */
    public void submitListenProgress(String unitId, String unitChildrenSongId, int playedTime, boolean isExperienceClass, final DataLoader<Result> loader) {
        int unitIdInt;
        int childIdInt;
        try {
            unitIdInt = Integer.parseInt(unitId);
            childIdInt = Integer.parseInt(unitChildrenSongId);
        } catch (NumberFormatException e) {
            ExceptionUtil.report(e);
            return;
        }
        // The parsed integer ids are used here, while submitUnitSong below still takes the
        // original strings.
        requestFactory.add(commonService.savePlayedTime("listenSong", unitIdInt, childIdInt, playedTime, isExperienceClass ? 1 : 0), result -> {
            Log.i("ListenSongIModel", "accept: 学习进度上传成功");
        }).add(service.submitUnitSong(unitId, unitChildrenSongId, isExperienceClass ? 1 : 0), new Consumer<Result<Object>>() {
            @Override
            public void accept(Result<Object> result) {
                Log.i("ListenSongIModel", "accept: listen song finish");
                loader.loadData(result);
            }
        }).setShowLoading(false)
                .subscribe();

    }
}
