/*
 * Makes sure the composed share picture for a type is on disk, rebuilding it through
 * SharePicCreator when needed. It then either reports the outcome or builds a ShareDialog that
 * points at that file. Dialog callbacks receive null when preparation fails.
 */
package com.evdanix.module_library.share;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.R;

public class ShareDialogLauncher {

  public static void prepareSharePic(final AppCompatActivity activity, SharePicCreator.SharePicCallback callback) {
    prepareSharePicTask(activity, 1, callback);
  }

  /**
   * Requests type 1, the same as prepareSharePic.
   */
  public static void prepareKidsSharePic(final AppCompatActivity activity, SharePicCreator.SharePicCallback callback) {
    prepareSharePicTask(activity, 1, callback);
  }


  public static void prepareSharePicDialog(final AppCompatActivity activity, final ShareDialogCallback callback, int layoutId) {

    // Type 2 is the sing-song picture, and the dialog uses the caller's layoutId.
    prepareSharePicTask(activity, 2, suc -> showShareDialog(activity, layoutId, callback, suc));

  }

  private static void showShareDialog(AppCompatActivity activity, int resId, ShareDialogCallback callback, boolean prepared) {
    ShareDialog shareDialog = null;
    if (prepared) {
      // The tip string and file path are fixed here, and voice shutdown is off.
      shareDialog = ShareDialog.createImageDialogWithType(activity, activity.getString(R.string.lib_shared_look),
          SharePicCreator.getSingSongSharePicPath(), false, resId);
    }
    callback.onSharePicPrepared(shareDialog);
  }

  /**
   * 好友分享
   */
  public static void prepareFriendShareDialog(final AppCompatActivity activity, final ShareDialogCallback callback) {

    prepareSharePicTask(activity, 0, prepared -> {
      ShareDialog shareDialog = null;
      if (prepared) {
        shareDialog = ShareDialog.createImageDialog(activity, activity.getString(R.string.lib_shared_friend),
            SharePicCreator.getAppSharePicPath(), false);
      }
      callback.onSharePicPrepared(shareDialog);
    });
  }

  // 分享图已是最新时直接回调，否则重新生成
  private static void prepareSharePicTask(final AppCompatActivity activity, int type,
                                          SharePicCreator.SharePicCallback callback) {
    // When no rebuild is needed, the callback runs synchronously on the caller's thread. Otherwise
    // it runs later on the main thread, once the SharePicCreator chain finishes.
    if (!SharePicCreator.needsShareImageUpdate(type)) {
      callback.onSharePicPrepared(true);
    } else {
      new SharePicCreator(activity, type, callback);
    }
  }

  public interface ShareDialogCallback {
    void onSharePicPrepared(ShareDialog dialog);
  }
}
