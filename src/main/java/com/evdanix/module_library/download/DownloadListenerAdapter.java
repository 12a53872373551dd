/*
 * A DownloadListener whose callbacks are all empty, so a subclass overrides only the steps of the
 * download lifecycle it cares about. Most callbacks carry the task, and the per-connection ones
 * also carry a block index. Because the class is abstract, it is used only through a subclass.
 */
package com.evdanix.module_library.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

/**
 * 下载监听的空实现，子类按需覆写下载生命周期回调
 */
public abstract class DownloadListenerAdapter implements DownloadListener {
    @Override
    public void taskStart(@NonNull DownloadTask task) {

    }

    /**
     * Trial callbacks carry the request headers and then the response code and headers.
     */
    @Override
    public void connectTrialStart(@NonNull DownloadTask task,
                                  @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode,
                                @NonNull Map<String, List<String>> responseHeaderFields) {

    }

    /**
     * Receives the cause when the download must start over instead of resuming.
     */
    @Override
    public void downloadFromBeginning(@NonNull DownloadTask task,
                                      @NonNull BreakpointInfo info,
                                      @NonNull ResumeFailedCause cause) {

    }

    /**
     * Receives the saved breakpoint info when the download resumes.
     */
    @Override
    public void downloadFromBreakpoint(@NonNull DownloadTask task,
                                       @NonNull BreakpointInfo info) {

    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex,
                             @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                           @NonNull Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void fetchStart(@NonNull DownloadTask task, int blockIndex,
                           long contentLength) {

    }

    /**
     * increaseBytes is the amount just read for the given block.
     */
    @Override
    public void fetchProgress(@NonNull DownloadTask task, int blockIndex,
                              long increaseBytes) {

    }

    @Override
    public void fetchEnd(@NonNull DownloadTask task, int blockIndex,
                         long contentLength) {

    }

    /**
     * Called with an end cause and an exception that may be null.
     */
    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause) {

    }
}
