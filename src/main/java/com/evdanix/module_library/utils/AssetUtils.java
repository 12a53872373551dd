/*
 * Reads assets bundled with the app in three forms: a decoded bitmap, a raw file descriptor, or an
 * XML pull parser set on the asset's stream. Each method reaches the asset through the context's
 * AssetManager, prints the stack trace on failure and returns null instead of throwing.
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <p>功能描述：asset 文件读取
 */
public class AssetUtils {

    public static Bitmap loadBitmapFromAsset(Context context, String assetName) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getResources().getAssets();
        InputStream is;
        try {
            is = assetManager.open(assetName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            ///更变透明度
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // On API 25 and below, decoding asks for RGB_565, which drops the alpha channel
                // and uses two bytes per pixel instead of four; newer versions keep the default
                // config.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static AssetFileDescriptor openAssetFd(Context context, String assetName) {
        try {
            // openFd works only for assets stored uncompressed in the package; a compressed asset
            // throws IOException here, which gives null.
            return context.getAssets().openFd(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static XmlPullParser createXmlParserFromAsset(Context context, String assetName) {
        try {
            InputStream is = context.getResources().getAssets().open(assetName);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // The stream is handed to the parser and not closed, so it stays open while the caller
            // reads; bytes are decoded as UTF-8.
            parser.setInput(is, "UTF-8");
            return parser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
