/*
 * Downloads a list of URLs in parallel into one folder, naming each file from its URL. All tasks
 * are built first and enqueued together under one shared listener. That listener passes each
 * completed task to eachSuccess, calls allSuccess once the completed count reaches the number of
 * tasks, and calls fail once for each task that ends with any other cause.
 */
package com.evdanix.module_library.utils.download

import com.evdanix.module_library.download.DownloadListener1Adapter
import com.evdanix.module_library.utils.FileNameUtils
import com.evdanix.module_library.utils.LogUtil
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import java.io.File

/**
 * 批量下载
 */
fun batchDownload(
    urls: List<String>,
    toParentFile: File,
    eachSuccess: (DownloadTask) -> Unit,
    allSuccess: () -> Unit,
    fail: () -> Unit
) {
    // made first: the tasks run in parallel and each creates a missing folder, the losers failing
    toParentFile.mkdirs()
    // One task per URL, in list order, writing to the folder plus the file name FileNameUtils
    // derives from that URL.
    val tasks = Array(urls.size) { i ->
        DownloadTask.Builder(
            urls[i],
            File(toParentFile, FileNameUtils.getFileNameFromUrl(urls[i]))
        ).build()
    }
    DownloadTask.enqueue(tasks, object : DownloadListener1Adapter() {

        // Counts completed tasks across the whole batch. With an empty list no task ends, so
        // neither allSuccess nor fail runs.
        private var successCount = 0

        override fun taskEnd(
            task: DownloadTask,
            cause: EndCause,
            e: Exception?,
            model: Listener1Assist.Listener1Model
        ) {
            super.taskEnd(task, cause, e, model)
            if (cause == EndCause.COMPLETED) {
                eachSuccess(task)
                LogUtil.logInfo("batchDownload", "${task.url} download success")
                successCount++
                if (successCount >= tasks.size) {
                    allSuccess()
                    LogUtil.logInfo("batchDownload", "allSuccess()")
                }
            } else {
                LogUtil.logWarn("batchDownload", "${task.url} download fail")
                fail()
            }
        }

    })
}
