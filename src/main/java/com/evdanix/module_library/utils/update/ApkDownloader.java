/*
 * Downloads an APK with OkDownload on a new thread and shows the progress in a notification. When
 * the download completes, it opens the system installer, but only if the file's package name
 * matches the running app. start saves the context that every callback later uses. taskStart must
 * build the notification before progress can use notificationBuilder and notificationManager, and
 * taskEnd removes the notification before checking the result.
 */
package com.evdanix.module_library.utils.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.utils.ToastUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

public class ApkDownloader {

    /**
     * Both identifiers are static, so every instance shares the same channel and the same
     * notification slot, and a second download overwrites the first one's notification.
     */
    private static String channelId = "007";
    private static int notificationId = 77;
    private Context context;
    private NotificationManager notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;

    private int progress = 0;

    public void start(Context context, final String url, final String dir, final String name) {
        this.context = context;
        // execute blocks its calling thread until the task ends, so it runs here instead of on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startDownload(url, dir, name);
            }
        }).start();
    }

    private void startDownload(final String url, final String dir, final String name) {
        DownloadTask
                .Builder builder = new DownloadTask.Builder(url, dir, name);
        // Progress callbacks arrive at most every 30 ms. A file that is already fully present ends
        // as completed without downloading it again.
        builder.setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(true);
        DownloadTask task = builder.build();
        task.execute(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                showNotification();
                ToastUtils.showLong(context, "已开始更新应用");
                promptNotificationSettings();
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

                // The division is done in double so it does not truncate to 0 before scaling. For
                // example, 2,500,000 of 10,000,000 bytes gives 25.
                progress = (int) (currentOffset / ((double) totalLength) * 100);
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentText("下载进度:" + progress + "%");
                notification = notificationBuilder.build();
                notificationManager.notify(notificationId, notification);
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // The manager is only assigned in showNotification, so it is still null if the
                // task ends before taskStart ran.
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
                // Errors, cancellation and other non-completed causes end silently, with no
                // install attempt.
                if (cause != EndCause.COMPLETED) {
                    return;
                }
                File apkFile = new File(dir, name);
                if (isPackageOfThisApp(apkFile)) {
                    installApk(apkFile);
                }
            }
        });
    }

    private boolean isPackageOfThisApp(File file) {
        if (!file.isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        // getPackageArchiveInfo returns null for a file that is not a parsable APK, so only a
        // readable archive with this app's own package name is installed.
        return info != null && context.getPackageName().equals(info.packageName);
    }

    private void installApk(File file) {
        Intent installApk = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installApk.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, "com.evdanix.starkid.fileProvider", file);
            installApk.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installApk.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            installApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(installApk);
    }

    private void showNotification() {
        // 获取 NotificationManager 实例
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later a notification posts only through a channel. Creating the channel
        // again with the same id does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "更新应用", importance);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            // Before O the channel id is ignored, so an empty one is enough.
            notificationBuilder = new NotificationCompat.Builder(context, "");
        }
        // The title shows the version from ServiceParams. The bar starts from the current progress
        // field, which is 0 on a fresh instance.
        notificationBuilder
                .setContentText("下载进度:")//文字一
                .setContentTitle("版本更新 " + ServiceParams.getParams().getAndroidVersion())//文字二
                .setAutoCancel(true)//设置点击后取消Notification
                .setSmallIcon(R.drawable.lib_app_logo)//设置通知小ICON
                .setProgress(100, progress, false);
        notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    // 提示用户开启通知权限
    private void promptNotificationSettings() {
        // The dialog needs a context that can host a window, such as an Activity. The positive
        // button opens this package's app-details settings screen.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("请允许本应用发送通知以便查看软件更新进度")
                    .setNegativeButton("不", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", ApplicationProxy.getAppInstance().getPackageName(), null));
                            context.startActivity(localIntent);
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

}
