/*
 * Encodes a Bitmap as lossless PNG bytes in memory and can recycle the source bitmap once it has
 * been encoded.
 */
package com.evdanix.module_library.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

  public static byte[] compressToPng(Bitmap bitmap, boolean recycle) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    // Recycling happens only after compress has written into the stream, so the bytes are already
    // captured; when recycle is true the caller must not touch the bitmap again.
    if (recycle) {
      bitmap.recycle();
    }

    byte[] bytes = outputStream.toByteArray();

    try {
      outputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return bytes;
  }
}
