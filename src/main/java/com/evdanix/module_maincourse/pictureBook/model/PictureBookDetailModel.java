/*
 * Loads a picture book for display. It fetches the book's details, downloads its zip, unzips it
 * next to the download, reads the page list from the bundled JSON and points each page's image and
 * video at local files. Progress and results go to the view, which is the Context given to init,
 * so init must run before any other call. The download path fills detail and items, and
 * notifyReady reads them after a fixed delay, or records pendingReady while the view's page is
 * locked. loadCourseConfig is a separate request that opens a buy dialog.
 */
package com.evdanix.module_maincourse.pictureBook.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.download.SpeedDownloadListener;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.FileNameUtils;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.pictureBook.net.api.PictureBookApi;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailBean;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailItemBean;
import com.evdanix.module_maincourse.pictureBook.view.PictureBookDetailView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PictureBookDetailModel extends RetrofitModel<PictureBookApi> {

    private PictureBookDetailView view;
    private Context context;
    private final String bookJsonName = "cartoonBook.json";
    private DownloadTask downloadTask;
    /**
     * Seconds notifyReady waits before showing the book; nothing in this class changes it from 2.
     */
    private int delaySeconds = 2;
    private PictureBookDetailBean detail;
    private List<PictureBookDetailItemBean> items;
    /**
     * Set when the data became ready while the view's page was locked, so the book was not shown;
     * nothing in this class clears it.
     */
    private boolean pendingReady = false;

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        // The cast makes init throw ClassCastException unless the Context implements
        // PictureBookDetailView.
        view = (PictureBookDetailView) context;
    }


    @Override
    protected Class<PictureBookApi> createServiceClass() {
        return PictureBookApi.class;
    }

    public void loadDetail(int detailId) {
        requestFactory.add(service.getBookDetail(detailId), result -> {
            PictureBookDetailBean bean = result.getData();
            // The zip path in the response is made into a full URL by ServiceParams.joinUrl before
            // the download starts.
            String downloadUrl = ServiceParams.joinUrl(bean.getZipUrl());
            downloadBook(downloadUrl, bean);
        }).subscribe(error -> Log.e("PictureBMainDetailModel", "accept: error"));
    }

    private void downloadBook(String url, PictureBookDetailBean detailBean) {
        this.detail = detailBean;
        int detailId = detail.getLevelCartoonbooksId();
        int levelId = detail.getLevelId();
        String title = detail.getTitle();
        // Books are stored in one folder per level, under the picture book storage path.
        File targetDir = new File(StoragePaths.pictureBookDir + File.separator +"level_"+levelId);
        String[] urlParts = url.split("/");
        // The zip name joins the cleaned title, the book id and the URL's last path segment: title
        // "A/B", id 7 and a URL ending in book.zip give A_B_7_book.zip. A null title becomes the
        // text null through string concatenation.
        String tempDenFileName = safeName(title) + "_" + detailId + "_" + urlParts[urlParts.length - 1 >= 0? urlParts.length -1 : 0];
        // The unzip folder name is derived from the same string by FileNameUtils, while the zip
        // file itself keeps the raw name.
        final String denFileName = FileNameUtils.toFileName(tempDenFileName);

        downloadTask = new DownloadTask.Builder(url, targetDir)
                .setFilename(tempDenFileName)
                .setMinIntervalMillisCallbackProcess(16)
                // ignore the same task has already completed in the past.
                .setPassIfAlreadyCompleted(true)
                .build();

        downloadTask.enqueue(new SpeedDownloadListener() {
            public long totalLength;
            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Total size is recorded here because progress divides by it; it stays 0 until
                // this runs.
                totalLength = info.getTotalLength();
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                super.progress(task, currentOffset, taskSpeed);
                // Fraction done: 2,500,000 of 10,000,000 bytes gives 0.25.
                float progress = (currentOffset * 1f) / totalLength;
                view.setProgress(progress);
                LogUtil.logInfo("PictureBMainDetailModel", "progress: callback");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                switch (cause) {
                    case COMPLETED:
                        // When the view reports no audio playing, the finished zip is left as it
                        // is and nothing more happens; unpacking only goes on while audio plays.
                        if (!view.isAudioPlaying()) {
                            LogUtil.logInfo("PictureBMainDetailModel", "taskEnd: break work");
                            return;
                        } else {
                            LogUtil.logInfo("PictureBMainDetailModel", "taskEnd: resource down success");
                            view.setProgress(1f);
                            File targetFile = task.getFile();
                            // The unpack folder sits beside the zip and is named denFileName; any
                            // folder left from an earlier run is deleted first so old and new
                            // files do not mix.
                            String targetPath = targetFile.getParent() + File.separator + denFileName;
                            File targetDir = new File(targetPath);
                            if (targetDir.exists()) {
                                FileUtils.deleteRecursive(targetDir);
                            }
                            boolean unzipResult = FileUtils.unzip(targetFile, targetPath);
                            // On unzip failure the zip is deleted, so the next attempt downloads
                            // it again instead of passing it as already completed, and the view is
                            // told to stop audio.
                            if (!unzipResult) {
                                ToastUtils.showLong(ApplicationProxy.getAppInstance(), "资源文件解压失败");
                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }
                                view.onAudioStopped();
                                return;
                            }

                            //unzip success
                            File resDir = new File(targetPath);
                            File jsonFile = new File(resDir, bookJsonName);

                            // 从json中读取数据
                            String jsonContent = FileUtils.readFile(jsonFile.getAbsolutePath());
                            // An empty JSON result removes both the unpacked folder and the zip,
                            // so the book is downloaded and unpacked afresh next time.
                            if (TextUtils.isEmpty(jsonContent)) {
                                ToastUtils.showLong(ApplicationProxy.getAppInstance(), "数据解析失败");
                                if (resDir.exists()) {
                                    FileUtils.deleteRecursive(resDir);
                                }
                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }
                                view.onAudioStopped();
                                return;
                            }

                            Gson gson = new Gson();
                            JsonParser jsonParser = new JsonParser();
                            JsonElement rootElement = jsonParser.parse(jsonContent);
                            JsonObject rootObject = rootElement.getAsJsonObject();
                            // Only the cartoonBookList array of the root object is read;
                            // getAsJsonObject throws if the root is not a JSON object.
                            JsonArray listElement = rootObject.getAsJsonArray("cartoonBookList");

                            items = gson.fromJson(listElement, new TypeToken<List<PictureBookDetailItemBean>>() {
                            }.getType());

                            LogUtil.logInfo("PictureBMainDetailModel", "parse json finish");

                            // Packed media sits in the baseFile subfolder, and each page keeps
                            // only the last path segment of its URL: an image .../img/p1.png
                            // becomes <resDir>/baseFile/p1.png.
                            String basePath = resDir.getAbsolutePath() + File.separator + "baseFile";
                            for (PictureBookDetailItemBean bean : items) {
                                String entireUrl = bean.getImage();
                                try {
                                    String[] parts = entireUrl.split("/");
                                    String fileName = parts[parts.length - 1];
                                    String imagePath = basePath + File.separator + fileName;
                                    bean.setImage(imagePath);
                                } catch (Exception e) {
                                    // A null image URL makes split throw, so that page gets an
                                    // empty image path and the loop goes on to the next page.
                                    bean.setImage("");
                                }

                                String videoUrl = bean.getVideo();
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    try {
                                        String[] parts = videoUrl.split("/");
                                        String fileName = parts[parts.length - 1];
                                        String videoPath = basePath + File.separator + fileName;
                                        bean.setVideo(videoPath);
                                    } catch (Exception e) {
                                        bean.setVideo("");
                                    }
                                } else {
                                    // Pages without a video get an empty string rather than null,
                                    // so the view sees a single form for no video.
                                    bean.setVideo("");
                                }
                            }

                            // detail and items are both set before this point, and notifyReady
                            // reads them only after its delay.
                            notifyReady();
                            Log.i("PictureBMainDetailModel", " data handle end");
                        }
                        break;
                    // A cancel, such as one from cancelDownload, is only logged and leaves the
                    // view untouched.
                    case CANCELED:
                        LogUtil.logInfo("PictureBMainDetailModel", "canceled");
                        break;
                    // Every other end cause is treated as a failure: a toast is shown and the view
                    // is told to stop audio.
                    default:
                        ToastUtils.showLong(context, context.getString(R.string.mc_pb_down_pb_failed));
                        view.onAudioStopped();
                        Log.e("PictureBMainDetailModel", "taskEnd: fail");
                }
            }
        });
    }

    /**
     * Waits delaySeconds, then on the main thread either shows the book and hides loading or, when
     * the view's page is locked, only sets pendingReady.
     */
    public void notifyReady() {
        Observable.just("")
                .delay(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (!view.isPageLocked()) {
                            view.showDetail(detail, items);
                            view.hideLoading();
                        } else {
                            pendingReady = true;
                        }
                    }
                });
    }

    public void cancelDownload() {
        // Does nothing until downloadBook has created a task; a running task then ends in taskEnd
        // with CANCELED.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    public boolean isPendingReady() {
        return pendingReady;
    }

    public void loadCourseConfig() {
        requestFactory.add(service.getBuyClassConfig(), result -> handleCourseConfig(result))
                .subscribe(error -> ignoreError(error));
    }

    private void handleCourseConfig(Result result) {
        if (result.getData() != null) {
            // The response data is cast to BuyCourseConfig, and when it is null no dialog is
            // shown.
            view.showBuyDialog((BuyCourseConfig) result.getData());
        }
    }

    private static String safeName(String name) {
        // Replaces each of the characters \ / : * ? " < > | with an underscore, so a:b? becomes
        // a_b_.
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * Course config errors end here, so a failed request shows nothing.
     */
    private static void ignoreError(NetError error) {

    }
}
