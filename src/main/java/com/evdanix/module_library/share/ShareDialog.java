/*
 * Shows a share popup whose buttons send one piece of content to a WeChat chat or to moments.
 * Static factories pack the content into a Bundle under string keys, and configView reads that
 * Bundle back into fields when the view is built, so setArguments must come first. A share click
 * checks that WeChat is installed and the network is up, then runs an optional listener.
 * shareToScene then picks a WeChatShare call from the shareType number, posts a "shared" event and
 * dismisses.
 */
package com.evdanix.module_library.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.R;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.utils.RxMapBus;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.BaseDialogView;

public class ShareDialog extends BaseDialogView {
  /**
   * shareToScene reads 0 as webpage, 1 as music, 2 as image file, 3 as text and 4 as asset image;
   * the factories here produce only 0 and 2.
   */
  private int shareType = 0;
  private TextView tipTextView;
  private Bitmap shareBitmap;
  private String title;
  private String description;
  private String url;
  private String imageFilePath;
  private String assetFileName;
  private View wechatButton;
  private View wechatCircleButton;
  private View.OnClickListener shareClickListener;
  private String transaction;
  private LottieAnimationView lottieView;// 微信分享按钮动画

  private boolean shutDownVoiceOnShare;

  private View.OnClickListener closeClickListener;
  private WeChatShare wechatShare;
  /**
   * configView reads this without a null check, so it must be set before the view is configured.
   */
  private Bundle arguments;

  public void setArguments(Bundle arguments) {
    this.arguments = arguments;
  }

  public ShareDialog(Context context) {
    this(context, R.layout.lib_share_dialog);
  }

  /**
   * configView looks up the same view ids whatever the layout, so a custom layout needs
   * close_imageview, share_to_wechat and share_to_wechat_circle.
   */
  public ShareDialog(Context context, int layoutResId) {
    super(context, layoutResId);

    setAnimationAble(false);
  }

  /**
   * Returns this so it can be chained after a factory call. The listener runs just before content
   * is sent, and only once the WeChat install and network checks pass.
   */
  public ShareDialog setShareClickListener(View.OnClickListener shareClickListener) {
    this.shareClickListener = shareClickListener;
    return this;
  }

  /**
   * 分享图片
   */
  public static ShareDialog createImageDialog(Context context, String tip, String imagePath, boolean needShutDownVoice) {
    // Type 2 routes a share click to shareImage with imageFilePath; title, url and bitmap stay
    // unset and read back as null.
    ShareDialog dialog = new ShareDialog(context);
    Bundle arguments = new Bundle();
    arguments.putString("tip", tip);
    arguments.putString("imageFilePath", imagePath);
    arguments.putBoolean("needShutDownVoice", needShutDownVoice);
    arguments.putInt("type", 2);
    dialog.setArguments(arguments);
    return dialog;
  }

  /**
   * 分享图片 指定弹框背景
   */
  public static ShareDialog createImageDialogWithType(Context context, String tip, String imagePath, boolean needShutDownVoice,
                                                      int layoutResId) {

    // Builds the same Bundle as createImageDialog; only the layout passed to the constructor
    // differs.
    ShareDialog dialog = new ShareDialog(context, layoutResId);
    Bundle arguments = new Bundle();
    arguments.putString("tip", tip);
    arguments.putString("imageFilePath", imagePath);
    arguments.putBoolean("needShutDownVoice", needShutDownVoice);
    arguments.putInt("type", 2);
    dialog.setArguments(arguments);
    return dialog;
  }

  /**
   * 分享网页
   */
  public static ShareDialog createWebpageDialog(Context context, String tip, String url, String title, String desc, Bitmap bitmap) {
    // Type 0 shares a webpage. The bitmap travels as a Parcelable and becomes the thumbnail, which
    // WeChatShare compresses to PNG at share time.
    ShareDialog dialog = new ShareDialog(context);
    Bundle arguments = new Bundle();
    arguments.putString("tip", tip);
    arguments.putString("title", title);
    arguments.putString("desc", desc);
    arguments.putString("url", url);
    arguments.putParcelable("bitmap", bitmap);
    arguments.putInt("type", 0);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  protected int getLayoutResource() {
    return 0;
  }

  @Override
  public void accept(View v) {

  }

  @Override
  protected void configView(View view) {
    // Keys missing from the Bundle read back as null, 0 or false, so a dialog from
    // createImageDialog has a null url and title, shareType 2 and no assetFileName.
    String tip = arguments.getString("tip");

    title = arguments.getString("title");
    description = arguments.getString("desc");
    url = arguments.getString("url");
    shareBitmap = arguments.getParcelable("bitmap");

    shareType = arguments.getInt("type");
    imageFilePath = arguments.getString("imageFilePath");
    assetFileName = arguments.getString("assetFileName");
    transaction = arguments.getString("transaction");
    shutDownVoiceOnShare = arguments.getBoolean("needShutDownVoice");

    // The scene on this WeChatShare is set just before each send, so one instance serves both
    // buttons.
    wechatShare = new WeChatShare();

    ViewGroup group = (ViewGroup) view;
    View close = group.findViewById(R.id.close_imageview);

    tipTextView = group.findViewById(R.id.tip_textview);
    // The tip view is optional in the layout. Text is applied and the view made visible only when
    // both the view and the tip are present; otherwise the layout's own visibility stands.
    if (tipTextView != null && !TextUtils.isEmpty(tip)) {
      tipTextView.setText(tip);
      tipTextView.setVisibility(View.VISIBLE);
    }
    wechatButton = group.findViewById(R.id.share_to_wechat);
    wechatCircleButton = group.findViewById(R.id.share_to_wechat_circle);

    lottieView = group.findViewById(R.id.lottie);
    // When the layout has a Lottie view, both share buttons become visible as its animation ends.
    // The listener reads wechatButton and wechatCircleButton, which are assigned just above.
    if (lottieView != null) {
      LottieUtils.setup(lottieView);

      lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          wechatButton.setVisibility(View.VISIBLE);
          wechatCircleButton.setVisibility(View.VISIBLE);
        }
      });
    }

    // The dialog handles every one of these clicks itself. onClick tells them apart by view id,
    // and a click on the root only dismisses when the root's id is container.
    close.setOnClickListener(this);
    wechatButton.setOnClickListener(this);
    wechatCircleButton.setOnClickListener(this);
    view.setOnClickListener(this);
  }

  /**
   * Scene 0 targets a chat and 1 targets moments. For example, shareType 2 with scene 1 calls
   * shareImage(imageFilePath) for moments. The event and dismiss run for every shareType,
   * including one that matches no branch.
   */
  private void shareToScene(int scene) {
    wechatShare.setScene(scene);
    if (shareType == 3) {
      wechatShare.shareText(description);
    } else if (shareType == 2) {
      wechatShare.shareImage(imageFilePath);
    } else if (shareType == 0) {
      wechatShare.shareWebpage(url, title, description, shareBitmap);
    } else if (shareType == 1) {
      wechatShare.shareMusic(url, title, description, shareBitmap);
    } else if (shareType == 4) {
      wechatShare.shareAssetImage(getContext(), assetFileName);
    }
    // The event is posted as soon as the request has been passed to sendReq, without waiting for
    // any reply from WeChat.
    RxMapBus.getInstance().post("shared", "true");
    dismiss();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    Context context = getContext();
    if (id == R.id.share_to_wechat) {
      // isWeChatInstalled shows its own toast when WeChat is absent, so this branch just returns.
      if (!WeChatShare.isWeChatInstalled()) {
        return;
      }

      if (!NetJudge.isNetworkAvailable(context)) {
        ToastUtils.showLong(context,
                        context.getResources()
                            .getString(R.string.lib_no_net));
        return;
      }

      // The caller's listener runs before the share and the dismiss, so it sees the dialog still
      // showing.
      if (shareClickListener != null) {
        shareClickListener.onClick(v);
      }

      // 0: 微信好友
      shareToScene(0);
      // Runs after dismiss, and only for dialogs created with needShutDownVoice true.
      if (shutDownVoiceOnShare) {
        BackgroundMusicManager.dispatch(12);
      }
    } else if (id == R.id.share_to_wechat_circle) {
      if (!WeChatShare.isWeChatInstalled()) {
        return;
      }

      if (!NetJudge.isNetworkAvailable(context)) {
        ToastUtils.showLong(context,
            context.getResources()
                .getString(R.string.lib_no_net));
        return;
      }
      if (shareClickListener != null) {
        shareClickListener.onClick(v);
      }

      // 1: 微信朋友圈
      shareToScene(1);
      if (shutDownVoiceOnShare) {
        BackgroundMusicManager.dispatch(12);
      }
    } else if (id == R.id.close_imageview) {
      // Dismisses first, then runs the optional close listener.
      dismiss();

      if (closeClickListener != null) {
        closeClickListener.onClick(v);
      }
    } else if (id == R.id.container) {
      dismiss();
    }
  }
}
