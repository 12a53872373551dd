/*
 * A concrete DownloadListener1 whose overrides are all empty, so it can be used as it is or
 * subclassed for the callbacks needed. Subclasses override what they use.
 */
package com.evdanix.module_library.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

public class DownloadListener1Adapter extends DownloadListener1 {
    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

    }

    /**
     * Receives the cause when a task cannot resume from its breakpoint.
     */
    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

    }

    /**
     * Gives the block count, the offset already downloaded and the total length once connected.
     */
    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset,
                          long totalLength) {

    }

    /**
     * Reports progress as the current offset against the total length.
     */
    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {

    }
}
