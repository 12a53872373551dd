/*
 * Builds WeChat SDK send requests for text, webpage, music and image content and passes them to
 * the IWXAPI held by ApplicationProxy. The scene field, set beforehand through setScene, chooses
 * the destination of every request. Each request gets a transaction id made of a type tag and the
 * current time.
 */
package com.evdanix.module_library.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WeChatShare {

  /**
   * Defaults to 0; ShareDialog sets 0 for a chat or 1 for moments before each send.
   */
  private int scene = 0;

  public static boolean isWeChatInstalled() {
    boolean installedWeChat = ApplicationProxy.getInstance().getIWXAPI().isWXAppInstalled();
    // Shows a toast as a side effect when WeChat is absent, so callers need no message of their
    // own.
    if (!installedWeChat) {
      ToastUtils.showLong(ApplicationProxy.getAppInstance(),
          ApplicationProxy.getAppInstance().getResources().getString(R.string.lib_notice_no_weChat_app));
    }
    return installedWeChat;
  }

  public WeChatShare setScene(int scene) {
    this.scene = scene;
    return this;
  }

  public void shareText(String text) {
    //初始化WXTextObject对象
    WXTextObject textObject = new WXTextObject();
    textObject.text = text;

    //用WXTextObject对象初始化一个WXMediaMessage对象
    WXMediaMessage wxMediaMessage = new WXMediaMessage();
    wxMediaMessage.mediaObject = textObject;
    // The same text is also used as the message description.
    wxMediaMessage.description = text;

    //构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
    req.message = wxMediaMessage;
    req.scene = scene;
    //调用api接口发送数据到微信
    ApplicationProxy.getInstance().getIWXAPI().sendReq(req);
  }

  public void shareWebpage(String url, String title, String desc, Bitmap thumbnail) {
    //初始化一个WXWebpageObject对象
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;

    //用WXWebpageObject对象初始化一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = desc;

    // The caller keeps ownership of the thumbnail, so it is compressed without recycling; it must
    // be non-null.
    msg.thumbData = BitmapCompressor.compressToPng(thumbnail, false);

    //构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("webpage");
    req.message = msg;
    req.scene = scene;
    //调用api接口发送数据到微信
    ApplicationProxy.getInstance().getIWXAPI().sendReq(req);
  }

  public void shareAssetImage(Context context, String assetsFileName) {

    try {

      // The asset is copied once into the share photo directory. Later calls find the file already
      // there and share it without copying.
      String imageFilePath = StoragePaths.sharePhotoDir + "/" + assetsFileName;

      File imageFile = new File(imageFilePath);

      File dir = imageFile.getParentFile();
      if (!dir.exists()){
        dir.mkdirs();
      }
      if (!imageFile.exists()) {

        try (InputStream inputStream = context.getAssets()
            .open(assetsFileName);
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
          byte[] buffer = new byte[2048];
          int len;
          // Copies in 2048-byte chunks until read returns -1 at the end of the asset.
          while ((len = inputStream.read(buffer)) > -1) {
            fileOutputStream.write(buffer, 0, len);
          }
        } catch (Exception copyError) {
          // A partly copied file is removed so the next call starts over instead of sharing a
          // truncated image. The rethrown error reaches the outer catch, which only logs it.
          imageFile.delete();
          throw copyError;
        }
      }

      shareImage(imageFilePath);
    } catch (Exception e) {
      Log.e("WeChatShareUtil", "shareAssetsImage: " + e.getMessage());
    }
  }

  public void shareImage(String imagePath) {
    shareImageFile(imagePath, buildTransaction("img"));
  }

  public void shareImageFile(String path,String transaction) {
    // Each failed check shows a toast and returns without sending anything.
    if (path == null) {
      Toast.makeText(ApplicationProxy.getAppInstance(), "图片不存在", Toast.LENGTH_LONG).show();
      return;
    }

    File file = new File(path);
    if (!file.exists()) {
      Toast.makeText(ApplicationProxy.getAppInstance(), "图片不存在", Toast.LENGTH_LONG).show();
      return;
    }

    if (!file.isFile()) {
      Toast.makeText(ApplicationProxy.getAppInstance(), "请传入文件", Toast.LENGTH_LONG).show();
      return;
    }


    WXImageObject imageObject = new WXImageObject();
    WXMediaMessage wxMediaMessage = new WXMediaMessage();
    wxMediaMessage.mediaObject = imageObject;

    // The SDK is given the file path rather than the image bytes.
    imageObject.setImagePath(path);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = transaction;
    req.message = wxMediaMessage;
    req.scene = scene;
    ApplicationProxy.getInstance().getIWXAPI().sendReq(req);
  }

  public void shareMusic(String musicUrl, String title, String desc, Bitmap thumbnail) {
    WXMusicObject music = new WXMusicObject();
    // The URL is set only as the low-bandwidth music URL.
    music.musicLowBandUrl = musicUrl;

    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = music;
    msg.title = title;
    msg.description = desc;
    msg.thumbData = BitmapCompressor.compressToPng(thumbnail, false);

    //构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("music");
    req.message = msg;
    req.scene = scene;
    //调用api接口发送数据到微信
    ApplicationProxy.getInstance().getIWXAPI().sendReq(req);
  }

  private String buildTransaction(final String type) {
    // Gives the tag followed by the current millisecond count, such as "img" then the digits; a
    // null tag gives the digits alone. Two calls with the same tag in the same millisecond get the
    // same id.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
}
