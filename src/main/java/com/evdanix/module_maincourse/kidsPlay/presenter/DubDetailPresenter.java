/*
 * Drives a dubbing detail screen. loadDubDetail fetches the detail, then downloadVideo builds the
 * video URL with XorCipher and downloads the file with OkDownload, passing progress fractions to
 * the view. The screen is opened no sooner than 7 seconds after the download started. If the view
 * is recording at that moment, pendingOpen is set instead, and isPendingOpen lets the view call
 * openDubView itself later. Other methods fetch upload credentials, save a recording result,
 * cancel the download and report study time through the CommonService that init creates.
 */
package com.evdanix.module_maincourse.kidsPlay.presenter;

import android.content.Context;
import android.util.Log;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.bean.COSCredentialBean;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.download.SpeedDownloadListener;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.FileNameUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.XorCipher;
import com.evdanix.module_maincourse.kidsPlay.api.PlayApi;
import com.evdanix.module_maincourse.kidsPlay.bean.DubDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.SaveRecordSuccBean;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.DubRecordView;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 配音详情
 */

public class DubDetailPresenter extends RetrofitModel<PlayApi> {

    /**
     * Set by a successful loadDubDetail and read by downloadVideo and openDubView.
     */
    private DubDetailBean dubDetail;
    /**
     * Holds the most recently enqueued download; it stays null until the first detail load
     * succeeds.
     */
    private DownloadTask downloadTask;
    /**
     * Seconds at the moment the download is enqueued; taskEnd uses it for the 7-second minimum
     * delay.
     */
    private long startTime;
    /**
     * Set only when a download completes, together with dubView, and read by openDubView.
     */
    private String videoPath;
    private DubRecordView dubView;
    /**
     * Set when the delayed open found the view recording, and cleared by openDubView.
     */
    private boolean pendingOpen = false;
    private CommonService commonService;

    @Override
    public void init(Context context) {
        super.init(context);
        // reportStudyTime uses this service, so init must run before it.
        commonService =  requestFactory.create(CommonService.class);
    }

    /**
     * Loads the detail without the library's loading indicator; the download starts only from the
     * success consumer. On a network error the view's showLoading is called.
     */
    public void loadDubDetail(int dubId, DubRecordView view) {
        requestFactory
                .add(service.getDubbingDetail(dubId), new Consumer<Result<DubDetailBean>>() {
                    @Override
                    public void accept(Result<DubDetailBean> result) throws Exception {
                        dubDetail = result.getData();
                        downloadVideo(view);
                    }
                })
                .setShowLoading(false)
                .subscribe(new Consumer<NetError>() {
                    @Override
                    public void accept(NetError result) throws Exception {
                        view.showLoading();
                    }
                });
    }

    /**
     * On success the view receives the credential data; on a network error the view's
     * startRecording is called instead.
     */
    public void loadDubCredential(int dubId, DubRecordView view) {
        requestFactory
                .add(service.getCosCredentials(dubId), new Consumer<Result<COSCredentialBean>>() {
                    @Override
                    public void accept(Result<COSCredentialBean> result) throws Exception {
                        view.onCredentialReceived(result.getData());
                    }
                })
                .subscribe(new Consumer<NetError>() {
                    @Override
                    public void accept(NetError result) throws Exception {
                        view.startRecording();
                    }
                });
    }

    /**
     * Does nothing if no download has started; a cancelled task reaches the CANCELED branch, which
     * only logs.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * The boolean is sent as 1 or 0; on a network error the view's stopRecording is called.
     */
    public void saveStudyRecord(int dubId, String audioUrl, final DubRecordView view, boolean correct) {
        requestFactory
                .add(service.saveDubbingRecord(dubId, audioUrl, correct ? 1 : 0),
                        new Consumer<Result<SaveRecordSuccBean>>() {
                            @Override
                            public void accept(Result<SaveRecordSuccBean> result) {
                                view.onRecordSaved(result.getData());
                            }
                        })
                .subscribe(new Consumer<NetError>() {
                    @Override
                    public void accept(NetError netError) {
                        view.stopRecording();
                    }
                });
    }

    private void downloadVideo(final DubRecordView view) {
        // XorCipher.xorCrypt turns the detail's stored value into the URL that is downloaded and
        // logged.
        String noOrignalVideoUrl = XorCipher.xorCrypt(dubDetail.getNoOriginalVideoCc());
        LogUtil.logInfo("DubDetailModel", "noOrignalVideoUrl is " + noOrignalVideoUrl);
        // The file name comes from the URL, so the same video always maps to the same file.
        // setPassIfAlreadyCompleted lets an existing complete file end as COMPLETED without
        // downloading it again. Progress callbacks arrive at most every 500 ms.
        downloadTask = new DownloadTask.Builder(noOrignalVideoUrl, new File(StoragePaths.playDubVideoDir))
                .setFilename(FileNameUtils.toFileName(noOrignalVideoUrl) + ".mp4")
                .setMinIntervalMillisCallbackProcess(500)
                .setPassIfAlreadyCompleted(true)
                .build();
        startTime = TimeUtils.currentTimeSeconds();
        downloadTask.enqueue(new SpeedDownloadListener() {
            // Filled by infoReady before progress callbacks divide by it.
            public long totalLength;

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                super.progress(task, currentOffset, taskSpeed);
                // Multiplying by 1f makes this float division: 5,000,000 of 20,000,000 bytes gives
                // 0.25.
                float percent = currentOffset * 1f / totalLength;
                view.updateVolume(percent);
                LogUtil.logInfo("DubDetailModel", "progress: callback");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                switch (cause) {
                    case COMPLETED:
                        // Forces the full value, since the last throttled progress callback may be
                        // below 1.
                        view.updateVolume(1.0f);
                        // 设置下载的视频文件路径
                        videoPath = task.getFile().getAbsolutePath();
                        // Stored so that openDubView can be called later from outside this
                        // listener.
                        dubView = view;
                        // 距开始下载至少 7 秒后再打开配音页面
                        long elapse = TimeUtils.currentTimeSeconds() - startTime;
                        // Example: a download that finished after 3 seconds waits 4 more; one that
                        // took 10 gives -3, which is clamped to 0.
                        long delay = (7 - elapse);
                        if (delay < 0) {
                            delay = 0;
                        }
                        // The delay runs off the main thread, and observeOn brings the view calls
                        // back to the main thread.
                        Flowable.just("").delay(delay, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // If the view is recording, it is not interrupted; the open is
                                // recorded as pending instead.
                                if (!view.isRecording()) {
                                    openDubView();
                                } else {
                                    DubDetailPresenter.this.pendingOpen = true;
                                }
                            }
                        });
                        Log.i("DubDetailModel", " data handle end");
                        break;
                    case CANCELED:
                        LogUtil.logInfo("DubDetailModel", "canceled");
                        break;
                    // Any other end cause shows a failure toast and hides the view's loading
                    // state.
                    default:
                        ToastUtils.showLong(ApplicationProxy.getAppInstance(), "下载视频失败");
                        view.hideLoading();
                        Log.e("DubDetailModel", "taskEnd: fail");
                        break;
                }
            }
        });
    }

    /**
     * Uses dubView and videoPath stored at completion, so it must not run before a download has
     * completed.
     */
    public void openDubView() {
        dubView.showDubDetail(dubDetail, videoPath);
        pendingOpen = false;
    }

    /**
     * Sends the constant 3 as the last argument; PracticePresenter and TreasurePresenter send 2
     * and 4. No error consumer is given, and success only logs.
     */
    public void reportStudyTime(int studyTime, int dubId, final DubRecordView view) {
        Log.i("DubDetailModel", "play time is : " + studyTime);
        requestFactory
                .add(commonService.studyTimeRecord(studyTime, dubId, 3), new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) {
                        LogUtil.logInfo("DubDetailModel", "accept: 学习时间上传成功");
                    }
                })
                .setShowLoading(false)
                .subscribe();
    }

    public boolean isPendingOpen() {
        return pendingOpen;
    }

    @Override
    protected Class<PlayApi> createServiceClass() {
        return PlayApi.class;
    }
}
