/*
 * A DownloadListener4WithSpeed whose overrides are all empty, so a subclass overrides only the
 * lifecycle and speed callbacks it needs. Because the class is abstract, it cannot be used
 * directly.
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

/**
 * 带下载速度的下载监听的空实现，子类按需覆写下载生命周期及速度回调
 */
public abstract class AbstractSpeedDownloadListener extends DownloadListener4WithSpeed {
    @Override
    public void taskStart(@NonNull DownloadTask task) {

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
     * Called at the end of a task with its end cause, an exception that may be null, and the speed
     * measured for the whole task.
     */
    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {

    }

    /**
     * fromBreakpoint tells whether the task resumes from saved breakpoint info.
     */
    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                          boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {

    }

    /**
     * Reports the bytes added to one block along with that block's own speed calculator.
     */
    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long increaseBytes,
                              @NonNull SpeedCalculator blockSpeed) {

    }

    /**
     * Reports the bytes added across the task along with the task-wide speed calculator.
     */
    @Override
    public void progress(@NonNull DownloadTask task, long increaseBytes,
                         @NonNull SpeedCalculator taskSpeed) {

    }

    @Override
    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info,
                         @NonNull SpeedCalculator blockSpeed) {

    }
}
