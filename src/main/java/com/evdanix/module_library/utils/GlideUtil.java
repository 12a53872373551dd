/*
 * Wraps Glide image loading behind static helpers that share one URL rule: a path not starting
 * with "http" is passed through ServiceParams.joinUrl before loading. The ImageView overloads
 * funnel into the six-argument loadImage, while the Bitmap helpers block on submit().get() and
 * return the decoded image or null on failure. Only some helpers apply the URL rule; the File,
 * RequestOptions and raw variants load exactly what they are given.
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ServiceParams;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class GlideUtil {

    /**
     * Null and any string beginning with "http" (https included) come back unchanged; "img/a.png"
     * instead becomes joinUrl("img/a.png"), and only that rewritten form is logged.
     */
    private static String resolveUrl(String relativeUrl) {
        String url = relativeUrl;
        if (url != null && !url.startsWith("http")) {
            url = ServiceParams.joinUrl(url);
            LogUtil.logInfo("GlideUtil", url);
        }
        return url;
    }

    /**
     * -1 means no drawable, so a placeholder id with errorRes -1 sets a placeholder but no error
     * image; strResolvable false hands a relative path to Glide unresolved.
     */
    public static void loadImage(Context context, ImageView imageType, String url, int defaultRes, int errorRes, boolean strResolvable) {
        RequestOptions options = new RequestOptions().priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop();

        if (defaultRes != -1) {
            options.placeholder(defaultRes);
        }
        if (errorRes != -1) {
            options.error(errorRes);
        }

        if (strResolvable) {
            Glide.with(context).load(resolveUrl(url)).apply(options).into(imageType);
        } else {
            Glide.with(context).load(url).apply(options).into(imageType);
        }
    }

    /**
     * Each shorter overload fills missing ids with -1 and ends in the six-argument form with URL
     * resolution on.
     */
    public static void loadImage(Context context, ImageView imageType, String url) {
        loadImage(context, imageType, url, -1, -1);
    }

    public static void loadAvatar(Context context, ImageView imageType, String url) {
        loadImage(context, imageType, url, R.drawable.lib_default_avatar, -1);
    }

    public static void loadImage(Context context, ImageView imageType, String url, int defaultRes) {
        loadImage(context, imageType, url, defaultRes, -1);
    }

    public static void loadImage(Context context, ImageView imageType, String url, int defaultRes, int errorRes) {
        loadImage(context, imageType, url, defaultRes, errorRes, true);
    }

    public static Bitmap loadBitmap(Context context, String url) {
        // Skips both memory and disk cache, so every call fetches and decodes afresh, and the URL
        // is not resolved; get() blocks the caller, so this must run off the main thread.
        RequestOptions options = new RequestOptions().priority(Priority.IMMEDIATE).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

        try {
            return Glide.with(context).asBitmap().load(url).apply(options).submit().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载图片，从缓存中读取
     * 此方法一定要放到子线程中去执行
     */
    public static Bitmap loadBitmapCached(Context context, String url) {
        // Unlike loadBitmap, this resolves relative URLs and lets decoded results be cached on
        // disk and in memory.
        RequestOptions options = new RequestOptions().priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        try {
            return Glide.with(context).asBitmap().load(resolveUrl(url)).apply(options).submit().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap loadBitmapRaw(Context context, String url) {
        // Same caching as loadBitmapCached, but the URL goes to Glide unresolved.
        RequestOptions options = new RequestOptions().priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        try {
            return Glide.with(context).asBitmap().load(url).apply(options).submit().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads image from file
     * @param context context
     * @param file file to load
     * @param imageType view to show image
     */
    public static void loadImage(Context context, File file, ImageView imageType) {

        RequestOptions options = new RequestOptions().priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false).centerCrop();

        Glide.with(context).load(file).apply(options).into(imageType);
    }

    /**
     * 加载图片
     * @param mContext 上下文
     * @param url 地址
     * @param banner 控件
     */
    public static void loadImage(Context mContext, String url, ImageView banner) {
        RequestOptions options = new RequestOptions().priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false).centerCrop();

        loadImage(mContext, url, banner, options);
    }

    public static void loadImage(Context context, String url, ImageView banner, RequestOptions options) {
        Glide.with(context).load(url).apply(options).into(banner);
    }

    public static void preloadImage(Context context, String url) {
        RequestOptions options = new RequestOptions().priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop();

        // Loads into Glide's caches with no target view, so a later loadImage for the same
        // resolved URL and matching options can be served from cache.
        Glide.with(context).load(resolveUrl(url)).apply(options).preload();

    }
}
