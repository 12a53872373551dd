/*
 * Fetches a unit's play package zip, unpacks it and passes the parsed play.json to a PlayBaseView,
 * using OkDownload for the transfers. downloadPlayPackage uses an already saved zip directly;
 * otherwise it downloads the zip and, separately, the optional begin audio.
 * downloadPackageWithVoices downloads the voice files and the zip as one batch and reports only
 * after all of them complete. A completed, canceled or failed download ends in onPlayDetail with
 * the parsed detail or in onPlayFinished, and both methods then prune the zip directory.
 */
package com.evdanix.module_maincourse.kidsPlay.logic;

import android.content.Context;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.download.AbstractSpeedDownloadListener;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureConfigs;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.PlayBaseView;
import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;
import java.util.List;

public class ResourceDownloader {
    private static final String TAG = "e";

    private Context context;
    private PlayBaseView view;

    public ResourceDownloader(Context context, PlayBaseView view) {
        this.context = context;
        this.view = view;
    }

    public void downloadPlayPackage(String packagePath, String beginAudio) {
        File zipFile = new File(StoragePaths.getUnitZipDir());
        if (!zipFile.exists())
            zipFile.mkdirs();

        // The local name is the last path segment, so "a/b/u12.zip" gives u12.zip in the zip
        // directory; if that file exists, the package is parsed with no download.
        final String zipPath = StoragePaths.getUnitZipDir() + File.separator + packagePath.substring(packagePath.lastIndexOf("/") + 1);
        final File file = new File(zipPath);
        if (!file.exists()) {
            AbstractSpeedDownloadListener listener = new AbstractSpeedDownloadListener() {
                @Override
                public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                    if (task.getInfo() != null) {
                        // Percent of the total length: 512 KB of 2048 KB gives 25.
                        view.onProgressChanged((int) (currentOffset * 100F / task.getInfo().getTotalLength()));
                    }
                }

                @Override
                public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                    // Only the completed, canceled and error end causes reach the view; any other
                    // end cause produces no callback.
                    if (cause == EndCause.COMPLETED) {
                        PlayDetailBean detail = parseDetail(task.getFile());
                        if (detail != null) view.onPlayDetail(detail);
                        else view.onPlayFinished();
                    } else if (cause == EndCause.CANCELED || cause == EndCause.ERROR) {
                        view.onPlayFinished();
                    }
                }
            };

            // 下载ZIP包
            String downloadUrl = ServiceParams.joinUrl(packagePath);
            String zipName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            DownloadTask task = new DownloadTask.Builder(downloadUrl, zipFile)
                    .setFilename(zipName)
                    .setMinIntervalMillisCallbackProcess(100)
                    .setPassIfAlreadyCompleted(true)
                    .build();

            // 开启任务
            task.enqueue(listener);

            // 下载开场音频
            if (null != beginAudio && !beginAudio.isEmpty()) {
                String startTalkPath = StoragePaths.getUnitZipDir() + File.separator + beginAudio.substring(beginAudio.lastIndexOf("/") + 1);
                File audioFile = new File(startTalkPath);
                if (!audioFile.exists()) {

                    // 下载开始
                    String audioDownloadURL = ServiceParams.joinUrl(beginAudio);
                    String audioName = audioDownloadURL.substring(audioDownloadURL.lastIndexOf("/") + 1);
                    DownloadTask audioDownTask = new DownloadTask.Builder(audioDownloadURL, zipFile)
                            .setFilename(audioName)
                            .setMinIntervalMillisCallbackProcess(100)
                            .setPassIfAlreadyCompleted(true)
                            .build();
                    audioDownTask.addTag(1231, "");
                    // The begin audio uses an empty listener, so its success or failure never
                    // affects the package callbacks.
                    audioDownTask.enqueue(new AbstractSpeedDownloadListener() {
                    });
                    // 下载结束
                }

            }

        } else {
            // A zip kept from an earlier run is parsed directly.
            PlayDetailBean detail = parseDetail(file);
            if (detail != null) view.onPlayDetail(detail);
            else view.onPlayFinished();
        }

        // The age limit is 30 days in milliseconds, 2,592,000,000, which is beyond the int range,
        // hence the long literals. Pruning starts as soon as the tasks are enqueued, while they
        // are still running.
        FileUtils.cleanCache(zipFile.getAbsolutePath(), 30L * 24L * 3600L * 1000L, 200);
    }

    public void downloadPackageWithVoices(String packagePath, List<TreasureConfigs> configs) {
        File filePackage = new File(StoragePaths.getUnitZipDir());
        File voicePackage = new File(StoragePaths.getAudioDir());
        if (!filePackage.exists()) filePackage.mkdirs();
        if (!voicePackage.exists()) voicePackage.mkdirs();

        final String zipPath = StoragePaths.getUnitZipDir() + File.separator + packagePath.substring
                (packagePath.lastIndexOf("/") + 1);
        final File target = new File(zipPath);

        final DownloadTask[] tasks;
        // One task per voice config plus the zip in the last slot, so 3 configs give 4 tasks; an
        // empty list leaves only the zip.
        tasks = new DownloadTask[configs.size() + 1];

        AbstractSpeedDownloadListener listener = new AbstractSpeedDownloadListener() {
            // Counts unfinished tasks. It reaches 0 only when every task ends as COMPLETED,
            // because failed tasks never decrement it.
            private int remaining = tasks.length;
            private PlayDetailBean detail = null;
            private boolean finished = false;

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                if (task.getInfo() != null && task.getFile() != null) {
                    if (task.getFile().getAbsolutePath().equals(target.getAbsolutePath())) {
                        // The zip percent is lowered by the number of unfinished tasks and floored
                        // at 0: 50% with 4 tasks remaining shows 46.
                        int progress = (int) (currentOffset * 100F / task.getInfo().getTotalLength()) - remaining;
                        view.onProgressChanged(Math.max(progress, 0));
                        LogUtil.logInfo(TAG, "progress:" + progress);
                    }
                }
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator
                    taskSpeed) {
                if (cause == EndCause.COMPLETED && task.getFile() != null) {
                    // Only the zip yields a detail; the voice files only count down.
                    if (task.getFile().getAbsolutePath().equals(target.getAbsolutePath())) {
                        detail = parseDetail(task.getFile());
                    }
                    --remaining;
                    // The view is told once, after the last task ends, whatever order the tasks
                    // finish in.
                    if (remaining == 0) {
                        if (detail != null) view.onPlayDetail(detail);
                        else view.onPlayFinished();
                    }
                } else if ((cause == EndCause.CANCELED || cause == EndCause.ERROR) && !finished) {
                    // The first failure or cancel reports onPlayFinished and cancels the whole
                    // batch; the flag stops the cancellations that follow from reporting again.
                    finished = true;
                    view.onPlayFinished();
                    DownloadTask.cancel(tasks);
                }
            }
        };

        // 下载音频
        for (int i = 0; i < configs.size(); i++) {
            String soundUrl = ServiceParams.joinUrl(configs.get(i).getVoice());
            String soundName = soundUrl.substring(soundUrl.lastIndexOf("/") + 1);
            tasks[i] = new DownloadTask.Builder(soundUrl, voicePackage)
                    .setFilename(soundName)
                    .setMinIntervalMillisCallbackProcess(100)
                    .setPassIfAlreadyCompleted(true)
                    .build();
        }

        // 下载ZIP包
        String zipUrl = ServiceParams.joinUrl(packagePath);
        String zipName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
        // setPassIfAlreadyCompleted(true) lets OkDownload end a task as completed without a new
        // transfer when the file is already complete, which is how this method reuses earlier
        // downloads.
        tasks[configs.size()] = new DownloadTask.Builder(zipUrl, filePackage)
                .setFilename(zipName)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(true)
                .build();

        // 开启任务
        DownloadTask.enqueue(tasks, listener);

        // 清除缓存
        FileUtils.cleanCache(filePackage.getAbsolutePath(), 30L * 24L * 3600L * 1000L, 200);
    }

    private PlayDetailBean parseDetail(File srcFile) {
        try {
            // Unpacks into a folder named after the zip without its extension, so u12.zip goes
            // into u12. A name with no dot makes substring throw, and the catch handles that.
            String dir = StoragePaths.getUnitZipDir() + File.separator + srcFile.getName().substring(0,
                    srcFile.getName().lastIndexOf("."));
            if (srcFile.exists()) {
                if (FileUtils.unzip(srcFile, dir)) {
                    // The package must contain play.json at its top level; the parsed detail
                    // records the unpacked folder as its local path.
                    String jsonObject = FileUtils.readFile(dir + File.separator + "play.json");
                    if (jsonObject != null) {
                        PlayDetailBean detailBean = new Gson().fromJson(jsonObject, PlayDetailBean.class);
                        detailBean.setLocalPath(dir);
                        return detailBean;
                    }
                } else {
                    // Deleting a zip that fails to unzip makes the existence check in
                    // downloadPlayPackage download it again on the next call.
                    srcFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // deleteOnExit only schedules removal for when the JVM exits, so the file stays for
            // the rest of this run.
            srcFile.deleteOnExit();
        }
        // Every failure path ends here: a toast is shown and null is returned, which callers turn
        // into onPlayFinished.
        ToastUtils.showLong(context, "读取资源文件出错");
        return null;
    }
}
