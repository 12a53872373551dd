/*
 * Shows a transparent waiting dialog that downloads an accompaniment track and, when asked, an
 * original-singer track with okdownload, then hands the file paths to a listener. newInstance
 * packs the URLs, target folders and a flag into a Bundle, configView reads it to build the tasks,
 * and show enqueues the accompaniment, whose completion enqueues the second download. Both
 * listeners write one shared progress field: the first download fills 0 to 50% and the second 50
 * to 100% when both run. Success is held back until at least three seconds have passed since
 * configView, and a failure opens a retry view that restarts the chain.
 */
package com.evdanix.module_library.childSongCommen;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.R;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.retrofit.net.ReRequestListener;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 在这个界面中下载跟唱音源
 */

public class WaitingSingDialogFragment extends BaseDialogView {
    /**
     * Task for the accompaniment file; built in configView and always the first one enqueued.
     */
    private DownloadTask accompanyTask;
    /**
     * Stays null unless downOriginal is true; it is only enqueued after the accompaniment
     * completes.
     */
    private DownloadTask originalSingerTask;
    /**
     * Receives the final paths; when null, onMixComplete sets progress to 1 but calls no one.
     */
    private MixCompleteListener downSuccessListener;
    /**
     * Run when the user leaves with the back button or cancels the retry view.
     */
    private Runnable dismissListener;
    /**
     * Pending timer from onMixComplete that delays the success callback; disposeDelay clears it.
     */
    private io.reactivex.disposables.Disposable delayDisposable;

    private ImageView backButton;
    private TextView progressText;
    /**
     * Set in configView; onMixComplete measures the three-second minimum wait from this moment.
     */
    private long startTime;
    /**
     * configView reads every key from this Bundle, so it has to be set before the view is
     * configured.
     */
    private Bundle arguments;

    /**
     * When true, the original-singer task is built and chained, and progress is split into two
     * halves.
     */
    private boolean downOriginal;

    /**
     * Overall fraction from 0 to 1, shared by both download listeners and shown as a percent.
     */
    private float progress;
    /**
     * Pattern "#0" shows a whole number, e.g. 0.4567 * 100 = 45.67 is shown as 46.
     */
    DecimalFormat numberFormat = new DecimalFormat("#0");
    /**
     * Context for the retry NoNetView; newInstance sets it to the same context given to the
     * constructor.
     */
    private Context appContext;
    public void setContext(Context context){
        this.appContext = context;

    }
    public WaitingSingDialogFragment(Context context){
        super(context);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.lib_audio_waiting_layout;
    }




    /**
     * Builds the download tasks from the arguments (id 0 for the accompaniment, 1 for the original
     * singer) and starts the animation; nothing downloads until show. Missing string keys fall
     * back to empty strings.
     */
    @Override
    protected void configView(View view) {
        progressText = (TextView)view.findViewById(R.id.mc_textview);
        startTime = System.currentTimeMillis();
        setAnimationAble(false);
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        {
            //创建下载任务
            String muSicUrl = arguments.getString("accompanyVoiceUrl", "");
            String musicParentDir = arguments.getString("accompanyParentDir", "");
            String originSingerUrl = arguments.getString("originalSingerUrl", "");
            String originSingerParentDir = arguments.getString("originalSingerParentDir", "");
            // getBoolean defaults to false, so a Bundle without this key downloads only the
            // accompaniment.
            downOriginal = arguments.getBoolean("downOriginalSong");
            createDownloadTask(muSicUrl, musicParentDir, 0);
            if(downOriginal){
                createDownloadTask(originSingerUrl, originSingerParentDir, 1);
            }
        }
        ViewGroup decorView = (ViewGroup)view;
        backButton =  (ImageView)decorView.findViewById(R.id.back_imageView);
        LottieAnimationView lottie = (LottieAnimationView)decorView.findViewById(R.id.lottie);

        LottieUtils.playLottie(lottie);
        // Back leaves the dialog: dismiss cancels both tasks and the timer, then the dismiss
        // listener lets the caller react.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                disposeDelay();//有可能回到上个界面,停止下载,停止倒计时回调
                if(dismissListener != null){
                    dismissListener.run();
                }
            }
        });
    }

    public void setOnDownSuccess(MixCompleteListener listener){
        downSuccessListener = listener;
    }
    public void setOnDismiss(Runnable dismissListener){
        this.dismissListener = dismissListener;
    }
    public void setListeners(MixCompleteListener listener, Runnable dismissListener){
        setOnDownSuccess(listener);
        setOnDismiss(dismissListener);
    }

    public void setArgument(Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * Stores the arguments under the exact keys configView reads; the same context serves the
     * dialog and the retry view.
     */
    public static WaitingSingDialogFragment newInstance(Context context, String muSicUrl, String musicParentDir, String originSingerUrl,
                                                        String originSingerParentDir, boolean downOriginal) {
        WaitingSingDialogFragment dialog = new WaitingSingDialogFragment(context);
        dialog.setContext(context);

        Bundle args = new Bundle();
        args.putString("accompanyVoiceUrl", muSicUrl);
        args.putString("accompanyParentDir", musicParentDir);
        args.putString("originalSingerUrl", originSingerUrl);
        args.putString("originalSingerParentDir", originSingerParentDir);
        args.putBoolean("downOriginalSong", downOriginal);
        dialog.setArgument(args);
        return dialog;
    }

    @Override
    public void show() {
        super.show();
        // Back is re-enabled because the delayed completion disables it. backButton is only
        // assigned in configView, so that must have run before show.
        backButton.setClickable(true);
        startDownloads();
    }

    @Override
    public void dismiss() {
        // Cancelling both tasks ends them with a cause other than COMPLETED or ERROR, so neither
        // the success listener nor the retry view follows.
        super.dismiss();
        if(accompanyTask != null){
            accompanyTask.cancel();
        }
        if(originalSingerTask != null){
            originalSingerTask.cancel();
        }
        disposeDelay();
    }


    /**
     * The file name is the last "/" segment of the URL with spaces turned into underscores, e.g.
     * ".../my song.mp3" becomes "my_song.mp3". An id of 0 stores the task as the accompaniment,
     * any other value as the original singer.
     */
    private void createDownloadTask(String musicUrl, String musicParentDir, int id) {

        //创建路径
        String[] urlChunks = musicUrl.split("/");
        String fileName = urlChunks[urlChunks.length - 1].replace(" ", "_");//去除空格
        File parentDir = new File(musicParentDir);
        // A failed mkdirs is only logged; the task is still built against that folder.
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            Log.i("WaitingDialogFragment", "create parent dir failed");
        }
        // Progress callbacks come at most every 16 ms, and a file already fully downloaded is
        // reported as completed instead of being fetched again.
        DownloadTask task = new DownloadTask.Builder(musicUrl, parentDir)
                .setFilename(fileName).setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(true).build();
        if(id == 0){
            accompanyTask = task;
        }else{
            originalSingerTask = task;
        }
    }

    /**
     * Enqueues the accompaniment; its taskEnd enqueues the original-singer download, so the two
     * never run at the same time. The retry view also calls this, which restarts from the
     * accompaniment.
     */
    private void startDownloads(){
        accompanyTask.enqueue(new DownloadListener4WithSpeed() {
            // Total size from infoReady, used as the denominator for progress.
            long totalLength;

            @Override
            public void taskStart(DownloadTask task) {

            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                // E.g. 300 of 1000 bytes gives 0.3, shown as 15% when both files are downloaded
                // and as 30% otherwise.
                float curProgress = currentOffset * 1.0f / totalLength;
                if(downOriginal){
                    progress = curProgress * 0.5f;
                }else {
                    progress = curProgress;
                }
                LogUtil.logInfo("WaitingDialogFragment", "progress" + progress + ":" + curProgress);
                updateProgressText();
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

            }

            @Override
            public void taskEnd(final DownloadTask task, final EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                // Only COMPLETED and ERROR are handled; any other end cause, such as a cancel,
                // does nothing here.
                if(cause == EndCause.COMPLETED){
                    final File accompanyFile = task.getFile();
                    LogUtil.logInfo("WaitingDialogFragment", "down accompany music success " + accompanyFile.getAbsolutePath());
                    // accompanyFile is final so the inner listener can report both paths together
                    // once the second file arrives.
                    if(downOriginal && originalSingerTask != null){
                        //开始下载原唱
                        originalSingerTask.enqueue(new DownloadListener4WithSpeed() {
                            private long totalLength;

                            @Override
                            public void taskStart(DownloadTask task) {

                            }

                            @Override
                            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                                totalLength = info.getTotalLength();
                            }

                            @Override
                            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {

                            }

                            @Override
                            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                                float curProgress = currentOffset * 1.0f / totalLength;
                                // Second half of the bar: e.g. 0.4 of this file gives 0.5 + 0.4 *
                                // 0.5 = 0.7, shown as 70%.
                                progress = 0.5f + curProgress * 0.5f;
                                LogUtil.logInfo("WaitingDialogFragment", "progress" + progress + ":" + curProgress);
                                updateProgressText();

                            }

                            @Override
                            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

                            }

                            @Override
                            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                                // Both paths are reported only after both downloads have
                                // completed.
                                if(cause == EndCause.COMPLETED){
                                    File originSingerFile = task.getFile();
                                    LogUtil.logInfo("WaitingDialogFragment", "down original singer music success" + originSingerFile.getAbsolutePath());
                                    onMixComplete(accompanyFile.getAbsolutePath(), originSingerFile.getAbsolutePath());
                                }else if(cause == EndCause.ERROR){
                                    LogUtil.logInfo("WaitingDialogFragment", "down original singer music fail");
                                    LogUtil.logWarn("WaitingDialogFragment", "cause:" + cause);
                                    LogUtil.logWarn("WaitingDialogFragment", "cause name:" + cause.name());
                                    // A failed second download opens the retry view, and retrying
                                    // starts again from the accompaniment.
                                    showNoNetView();
                                }
                            }

                            @Override
                            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

                            }

                            @Override
                            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

                            }
                        });
                    }else {
                        // Without the original singer, only the accompaniment path is passed and
                        // the second path is null.
                        onMixComplete(accompanyFile.getAbsolutePath(), null);
                    }
                }else if(cause == EndCause.ERROR){
                    LogUtil.logInfo("WaitingDialogFragment", "down accompany singer music fail");
                    LogUtil.logWarn("WaitingDialogFragment", "cause:" + cause);
                    LogUtil.logWarn("WaitingDialogFragment", "cause name:" + cause.name());
                    // A failed accompaniment download opens the retry view, so the original-singer
                    // task is never enqueued.
                    showNoNetView();
                }
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }
        });
    }


    /**
     * Text is the localized prefix, a space and the rounded percent, e.g. a progress of 0.5 ends
     * in " 50%".
     */
    private void updateProgressText(){
        CharSequence progressPrefix = getContext().getResources().getText(R.string.lib_waiting_sing_together);
        progressText.setText(progressPrefix + " " + numberFormat.format(progress * 100) + "%");
    }

    /**
     * Forces 100% and calls the listener at once when three seconds have passed since startTime;
     * otherwise it waits out the rest, e.g. finishing after 1200 ms sets an 1800 ms timer.
     */
    private void onMixComplete(final String accompanyPath, final String originSongPath){
        progress = 1.0f;
        if(downSuccessListener != null){
            //达到最少需要等待的时间
            if((System.currentTimeMillis() - startTime) >= 3000){
                updateProgressText();
                downSuccessListener.onComplete(accompanyPath, originSongPath);
                return;
            }
            //进度要更新文字要延时
            updateProgressText();
            // The timer result is delivered on the main thread, and the stored Disposable lets
            // dismiss and the back button cancel it.
            delayDisposable = Flowable.timer(3000L - (System.currentTimeMillis() - startTime), TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) {
                            onDelayElapsed((Long)o);
                        }

                        public void onDelayElapsed(Long o){
                            // Back is disabled once the wait ends, and the listener runs only
                            // while isShown is true.
                            backButton.setClickable(false);
                            if(isShown()){
                                Log.i("WaitingDialogFragment", "delay mixComplete");
                                downSuccessListener.onComplete(accompanyPath, originSongPath);
                            }


                        }
                    });
        }
    }

    /**
     * Opens a retry view on appContext: retry dismisses it and calls startDownloads again, while
     * cancel only runs the dismiss listener and leaves this dialog as it is.
     */
    private void showNoNetView() {
        NoNetView noNetView = new NoNetView(appContext);
        noNetView.setAnimationAble(false);
        noNetView.setListener(new ReRequestListener() {
                    @Override
                    public void onRequest(NoNetView noNetView) {
                        noNetView.dismiss();
                        startDownloads();
                    }

                    @Override
                    public void onCancelRequest(NoNetView noNetView) {
                        if (dismissListener != null) {
                            dismissListener.run();
                        }
                    }
                }).show();
    }



    /**
     * originSongPath is null when the original singer was not requested; accompanyPath always
     * comes from a completed download.
     */
    public interface MixCompleteListener{
        //兼容无原唱的情况,伴奏音源必须存在
        void onComplete(String accompanyPath, String originSongPath);
    }


    /**
     * The field is set to null after disposing, so a second call does nothing.
     */
    private void disposeDelay(){
        if(delayDisposable!=null){
            delayDisposable.dispose();
            delayDisposable = null;
        }
    }


}
