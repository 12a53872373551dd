/*
 * Shows one lyric line at a time over a media player. loadLyrics downloads the lyric file with
 * OkDownload, loads it into a LyricParser and starts a 900 ms RxJava tick that reads the player
 * controller's current position and shows the matching line, hiding the view when there is none.
 * stopLyricsSync disposes that tick, clears the text and hides the view. Nearly every method
 * returns early while lyricsUrl is empty, so nothing shows until loadLyrics has received a
 * non-empty URL, and the view passes every touch on.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.evdanix.module_library.R;
import com.evdanix.module_library.download.DownloadListener1Adapter;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.lyric.LyricParser;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class LyricsTextView extends FeedbackTextView {

    /**
     * Empty or null disables loading, syncing and text updates in every method that checks it.
     */
    private String lyricsUrl = null;
    private LyricParser lyricsHelper;
    /**
     * Null while no tick runs; startLyricsSync only subscribes when it is null and stopLyricsSync
     * sets it back to null.
     */
    private Disposable lyricsSubscription;
    private PlayerControllerUI playerController;
    /**
     * Ticks change nothing while this is false; it is set on subscribe and cleared on stop.
     */
    private Boolean lyricsActive=false;

    public LyricsTextView(Context context) {
        super(context);
    }

    public LyricsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void loadLyrics(String lyricUrl,File lyricFile,PlayerControllerUI playerController){
        if (TextUtils.isEmpty(lyricUrl)) {
            // Runs before lyricsUrl is overwritten because stopLyricsSync checks the old URL, so
            // passing an empty URL tears down the previous lyrics.
            stopLyricsSync();
        }
        this.lyricsUrl = lyricUrl;
        if (TextUtils.isEmpty(lyricUrl)) {
            return;
        }
        this.playerController=playerController;
        Log.i("LyricsTextView", "lyric url: " + lyricUrl);
        Log.i("LyricsTextView", "lyric file: " + lyricFile);
        // lyricFile must be non-null and have a parent directory; the directory is created if
        // missing so the download has somewhere to write.
        File parentFile = lyricFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // Progress callbacks come at most every 16 ms, and a file already fully downloaded is
        // passed as completed instead of being fetched again.
        DownloadTask task = new DownloadTask.Builder(lyricUrl, lyricFile)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(true)
                .build();
        task.enqueue(new DownloadListener1Adapter() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
                // Shows the loading caption while the download runs, provided lyricsUrl is still
                // set.
                setLyricsText(getContext().getString(R.string.lib_caption_loading));
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                super.taskEnd(task, cause, realCause, model);
                if (cause == EndCause.COMPLETED) {
                    File file = task.getFile();
                    if(null==file ||!file.exists()){
                        ToastUtils.showLong(getContext(),getContext().getString(R.string.lib_caption_not_exit));
                    }
                    // One parser is made lazily and reused for later downloads; each completed
                    // download is loaded into it and starts the tick only if none is running.
                    if (lyricsHelper==null){
                        lyricsHelper=new LyricParser();
                    }
                    lyricsHelper.load(file);
                    if (lyricsSubscription==null){
                        startLyricsSync();
                    }
                } else {
                    Log.e("LyricsTextView", "taskEnd: download lyric failed");
                }
            }
        });
    }
    public void startLyricsSync(){
        if (TextUtils.isEmpty(lyricsUrl)){
            return;
        }
        if (lyricsHelper==null) {
            return;
        }
        // Only one subscription at a time. Ticks are produced on a new thread and delivered on the
        // Android main thread, where setText and visibility changes run; ticks are dropped if
        // delivery falls behind.
        if (lyricsSubscription== null ){
            lyricsActive = true;
            lyricsSubscription = Flowable.interval(900, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            if (playerController!=null){
                                // The player's position is cast to int before the line lookup.
                                applyTypeface((int) playerController.getVideoCurrentMillions());
                            }
                        }
                    });
        }
    }
    public void stopLyricsSync(){
        if (TextUtils.isEmpty(lyricsUrl)){
            return;
        }
        // Hides the view even when no tick is running.
        setVisibility(GONE);
        if( lyricsSubscription != null && !lyricsSubscription.isDisposed() ) {
            setLyricsText("");
            lyricsActive = false;
            // Disposing stops the ticks; nulling the field lets a later startLyricsSync subscribe
            // again.
            lyricsSubscription.dispose();
            lyricsSubscription = null;
        }
    }


    /**
     * Shows the parser's line for the given position; an empty line hides the view, and visibility
     * is changed only when it differs.
     */
    private void applyTypeface( int position) {
        if (TextUtils.isEmpty(lyricsUrl)){
            return;
        }
        if (lyricsHelper==null){
            LogUtil.logInfo("LyricsTextView","LyricsHelper is false");
            return;
        }
        if (!lyricsActive){
            return;
        }
        String line = lyricsHelper.getLine( position);
        if( TextUtils.isEmpty(line) ) {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                LogUtil.logInfo("LyricsTextView", "no lyric empty");
            }
        } else {
            setText(line);
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            LogUtil.logInfo("LyricsTextView", "show lyric " + line);
        }
    }

    public final void setLyricsText(String string) {
        if (TextUtils.isEmpty(lyricsUrl)) {
            return;
        }
        // An empty string hides the view; any other text makes it visible. Text is set in both
        // cases.
        if (TextUtils.isEmpty(string)) {
            setVisibility(GONE);
            setText(string);
        } else {
            setVisibility(VISIBLE);
            setText(string);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
