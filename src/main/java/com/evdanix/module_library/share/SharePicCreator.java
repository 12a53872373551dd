/*
 * Builds share pictures by downloading a QR code and a background image for a type, stamping the
 * QR code at a fixed spot and writing the result as PNG to a fixed path for that type.
 * needsShareImageUpdate decides from preference flags and file existence whether a rebuild is
 * needed. The constructor runs the whole job on an io thread and reports success to a
 * SharePicCallback on the main thread. The qrCodeBitmap field carries the scaled QR code from the
 * first step of the chain to the drawing step.
 */
package com.evdanix.module_library.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.storage.PreferenceStore;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.GlideUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

public class SharePicCreator {

  /**
   * Static initializers run in textual order, so this is set before the final paths below are
   * built from it; reassigning it later would not move those paths.
   */
  private static String imageDirectory = StoragePaths.sharePhotoDir + "/";
  private static final String appSharePicPath = resolveSharePath("app_share_pic.png");
  private static final String ksSharePicPath = resolveSharePath("ks_share_pic.png");
  private static final String singSongSharePicPath = resolveSharePath("sing_song_share_pic.png");
  private static final String wordCardSharePicPath = resolveSharePath("word_card_share_pic.png");
  private static final String wordCardDoubleSharePicPath = resolveSharePath("word_card_double_share_pic.png");

  private Bitmap qrCodeBitmap;

  /**
   * type: 0 好友分享, 1 儿童说, 2 唱歌
   */
  public static boolean needsShareImageUpdate(int type) {
    // updatedShareQrcode stays false until some picture has been saved once, and while it is false
    // every type reports that a rebuild is needed.
    PreferenceStore storeConfigStore = PreferenceStoreCache.get("sp_config_data");
    boolean stored = storeConfigStore.getBoolean("updatedShareQrcode", false);
    if (!stored) {
      return true;
    }

    // A missing file forces a rebuild; otherwise the result is the inverse of the type's UPDATED
    // flag. For example, type 0 with the file present and UPDATED_APP_SHARE_BG_IMG_URL true
    // returns false, so the stored picture is reused. For a type outside 0 to 2, shareImage stays
    // null and the result is true.
    boolean updateImage = false;
    File shareImage = null;

    if (type == 0) {
      shareImage = new File(appSharePicPath);
      updateImage = PreferenceStoreCache.get("sp_config_data").getBoolean("UPDATED_APP_SHARE_BG_IMG_URL",
          false);
    } else if (type == 1) {
      shareImage = new File(ksSharePicPath);
      updateImage = PreferenceStoreCache.get("sp_config_data").getBoolean("UPDATED_KIDS_SPEAK_SHARE_BG_IMG_URL",
          false);
    } else if (type == 2) {
      shareImage = new File(singSongSharePicPath);
      updateImage = PreferenceStoreCache.get("sp_config_data").getBoolean("UPDATED_SING_SONG_SHARE_BG_IMG",
          false);
    }

    if (shareImage != null && !shareImage.exists()) {
      return true;
    }

    return !updateImage;
  }

  private static String resolveSharePath(String fileNameWithExtension) {
    return imageDirectory + fileNameWithExtension;
  }

  public static String getAppSharePicPath() {
    return appSharePicPath;
  }

  public static String getKsSharePicPath() {
    return ksSharePicPath;
  }

  public static String getSingSongSharePicPath() {
    return singSongSharePicPath;
  }

  /**
   * context is cast to LifecycleOwner unconditionally, so it must be an instance of i. Otherwise the cast
   * throws.
   */
  SharePicCreator(final Context context, final int type, final SharePicCallback callback) {
    // doFinally clears this busy state after success, error or disposal.
    if (context instanceof APresenter) {
      ((APresenter) context).processing(true);
    }
    // The seed value is ignored and only starts the chain. Each map returns Object, so a later
    // step can receive either a Bitmap or a Boolean. AutoDispose disposes the subscription at the
    // host's ON_DESTROY, so neither consumer runs after that.
    Observable.just(Integer.valueOf(1))
        .map(new Function<Object, Object>() {
          @Override
          public Object apply(Object o) {
            String qrCodeUrl = PreferenceStoreCache.get("sp_config_data").getString("QRCodeURL", "");
            Bitmap qrCode = downloadBitmap(qrCodeUrl);
            // A failed QR download fails the chain: the error toast shows and callback gets false.
            Objects.requireNonNull(qrCode, "qrCode is null");
            // Scaled to 135 by 135 and kept in the field for drawQrCodeOnBackground, which runs
            // two steps later.
            qrCodeBitmap = scaleToQrSize(qrCode);
            return true;
          }
        })
        .map(new Function<Object, Object>() {
          @Override
          public Object apply(Object o) {
            PreferenceStore basicConfigStore = PreferenceStoreCache.get("sp_config_data");
            Bitmap bitmap = null;
            // Type 0 is the friend picture, 2 sing-song and 1 kids-speak; a missing URL key reads
            // as the empty string.
            if (type == 0) {
              bitmap = loadBitmap(basicConfigStore.getString("appShareBgImgUrl", ""));
            } else if (type == 2) {
              bitmap = loadBitmap(basicConfigStore.getString("singSongShareBgImgUrl", ""));
            } else if (type == 1) {
              bitmap = loadBitmap(basicConfigStore.getString("kidsSpeakShareBgImgUrl", ""));
            }
            // RxJava 2 forbids a null result from map, so Boolean.FALSE stands for a failed load
            // or an unknown type.
            return bitmap != null ? bitmap : Boolean.FALSE;
          }
        })
        .map(new Function<Object, Object>() {
          @Override
          public Object apply(Object o) {
            // Anything that isn't a Bitmap, such as the FALSE from the previous step, becomes
            // false here and is passed on.
            Bitmap bitmap = o instanceof Bitmap ? (Bitmap) o : null;
            if (bitmap != null) {
              return drawQrCodeOnBackground(bitmap, type);
            }
            return false;
          }
        })
        .map(new Function<Object, Object>() {
          @Override
          public Object apply(Object o) {
            Bitmap bitmap = o instanceof Bitmap ? (Bitmap) o : null;
            if (bitmap != null) {
              saveShareImage(type, bitmap);
              return true;
            }
            return false;
          }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .doFinally(new io.reactivex.functions.Action() {
          @Override
          public void run() {
            if (context instanceof APresenter) {
              ((APresenter) context).processing(false);
            }
          }
        })
        .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) context, Lifecycle.Event.ON_DESTROY)))
        .subscribe(new Consumer() {
          @Override
          public void accept(Object o) {
            // By now the value is always a Boolean, because the final map returns only true or
            // false.
            Boolean success = (Boolean) o;
            if (!success) {
              Toast.makeText(context, "分享图片创建失败", Toast.LENGTH_SHORT).show();
            }
            callback.onSharePicPrepared(success);
          }
        }, new Consumer() {
          // Any exception thrown in a map step, such as the null QR code, lands here and is
          // reported the same way as a false result.
          @Override
          public void accept(Object o) {
            Toast.makeText(context, "分享图片创建失败", Toast.LENGTH_SHORT).show();
            callback.onSharePicPrepared(false);
          }
        });
  }

  private void saveShareImage(int type, final Bitmap bitmap) {
    String imagePath = null;
    String prefKey = null;
    if (type == 1) {
      imagePath = getKsSharePicPath();
      prefKey = "UPDATED_KIDS_SPEAK_SHARE_BG_IMG_URL";
    } else if (type == 2) {
      imagePath = getSingSongSharePicPath();
      prefKey = "UPDATED_SING_SONG_SHARE_BG_IMG";
    } else if (type == 0) {
      imagePath = getAppSharePicPath();
      prefKey = "UPDATED_APP_SHARE_BG_IMG_URL";
    }
    // The flags are written only after the PNG is saved, so a failed write leaves
    // needsShareImageUpdate returning true next time.
    if (saveBitmapToFile(imagePath, bitmap)) {
      PreferenceStoreCache.get("sp_config_data").put("updatedShareQrcode", (Object) Boolean.TRUE).apply();
      PreferenceStoreCache.get("sp_config_data").put(prefKey, (Object) Boolean.TRUE).apply();
    }
  }

  private boolean saveBitmapToFile(String path, Bitmap bitmap) {
    // Creates the parent directories and an empty file first; the FileOutputStream below then
    // overwrites it.
    ensureFileExists(path);
    //保存图片到手机中
    try (FileOutputStream fos = new FileOutputStream(path)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.flush();
      fos.close();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public void ensureFileExists(String path) {
    File file = new File(path);
    try {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }

      if (!file.exists()) {
        file.createNewFile();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Draws on a mutable ARGB_8888 copy so the background itself is left unchanged. The offsets are
   * pixels of the background: for types 0 and 1 the 135-pixel QR code's top-left corner lands at
   * (308, 1058), and for type 2 at (585, 1169). Any other type returns null, which the next step
   * turns into false.
   */
  private Bitmap drawQrCodeOnBackground(Bitmap background, int type) {

    Bitmap temp;
    Canvas canvas;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    if (type == 0 || type == 1) {
      // 类型 0 和 1 的二维码位置一致
      paint.setFilterBitmap(true);
      paint.setDither(true);

      temp = background.copy(Bitmap.Config.ARGB_8888, true);
      canvas = new Canvas(temp);
      canvas.save();
      canvas.drawBitmap(qrCodeBitmap, 308, 1058, paint);
      canvas.restore();
      return temp;
    } else if (type == 2) {
      paint.setFilterBitmap(true);
      paint.setDither(true);

      temp = background.copy(Bitmap.Config.ARGB_8888, true);
      canvas = new Canvas(temp);
      canvas.save();
      canvas.drawBitmap(qrCodeBitmap, 585, 1169, paint);
      canvas.restore();
      return temp;
    } else {
      return null;
    }
  }

  /**
   * Each axis is scaled on its own to 135 pixels. For example, a 270 by 300 source gets sx 0.5 and
   * sy 0.45, giving 135 by 135 with filtering on.
   */
  private Bitmap scaleToQrSize(Bitmap sourceBitmap) {
    int w = sourceBitmap.getWidth();
    int h = sourceBitmap.getHeight();
    Matrix m = new Matrix();
    float sx = (float) (135.0 / w);
    float sy = (float) (135.0 / h);
    m.postScale(sx, sy);
    return Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, m, true);
  }

  public Bitmap loadBitmap(String url) {
    // Passes the stored URL through ServiceParams.joinUrl before handing it to GlideUtil with the
    // application context.
    return GlideUtil.loadBitmap(ApplicationProxy.getAppInstance(), ServiceParams.joinUrl(url));
  }

  /**
   * submit().get() blocks until Glide finishes, so this must not run on the main thread; the
   * constructor calls it on the io scheduler. Any failure is printed and turned into null.
   */
  public Bitmap downloadBitmap(String url) {
    final RequestOptions requestOptions = new RequestOptions()
        .priority(Priority.IMMEDIATE)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    try {
      Bitmap qrBitMap = Glide.with(ApplicationProxy.getAppInstance())
          .asBitmap()
          .load(url)
          .apply(requestOptions)
          .submit()
          .get();
      return qrBitMap;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public interface SharePicCallback {
    void onSharePicPrepared(boolean prepared);
  }
}
