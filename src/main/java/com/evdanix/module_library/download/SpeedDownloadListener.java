/*
 * A concrete DownloadListener4WithSpeed whose overrides are all empty, so it can be used as it is
 * or subclassed for only the callbacks needed. Besides the speed callbacks, it also overrides the
 * connect-trial and fetch callbacks with empty bodies. Unlike AbstractSpeedDownloadListener, it is
 * not abstract and covers these extra callbacks.
 */
package com.evdanix.module_library.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

public class SpeedDownloadListener extends DownloadListener4WithSpeed {
    @Override
    public void taskStart(@NonNull DownloadTask task) {

    }

    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                          boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {

    }

    /**
     * The trial connection callbacks carry the request headers, then the response code and
     * headers.
     */
    @Override
    public void connectTrialStart(@NonNull DownloadTask task,
                                  @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode,
                                @NonNull Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex,
                             @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                           @NonNull Map<String, List<String>> responseHeaderFields) {

    }

    /**
     * The fetch callbacks give a block index and the content length for that block.
     */
    @Override
    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

    }

    @Override
    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {

    }

    /**
     * Per-block progress comes with the block's speed calculator, and task-wide progress in
     * progress comes with the task's.
     */
    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long increaseBytes,
                              @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void progress(@NonNull DownloadTask task, long increaseBytes,
                         @NonNull SpeedCalculator taskSpeed) {

    }

    /**
     * info describes the finished block and is not annotated as non-null.
     */
    @Override
    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info,
                         @NonNull SpeedCalculator blockSpeed) {

    }
}
