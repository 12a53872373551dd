/*
 * Decodes the picture behind the intent's Uri, shows it, and on confirm crops, scales and saves
 * it. onCreate has to leave source non-null before clip can run, so a failed open or decode shows
 * a toast and closes the screen. clip returns RESULT_OK with the file's Uri only after the JPEG
 * was written. A write error shows a toast and leaves the screen open, so the user can try again.
 */
package com.evdanix.module_user.login.view.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_user.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts the avatar out of the picture given as the intent data: the centred square, scaled to
 * AVATAR_SIZE, saved as a JPEG in the cache folder. The result's data is that file's Uri.
 */
public class LoginClipImageActivity extends AppCompatActivity {

    private static final int AVATAR_SIZE = 400;
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_clip_image);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_clip_confirm).setOnClickListener(v -> clip());
        Uri uri = getIntent().getData();
        // The stream is closed whether decoding works or not. A thrown exception and a null decode
        // both leave source null for the check below.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (source == null) {
            ToastUtils.showLong(this, getString(R.string.user_toast_take_photo_fail));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(source);
    }

    private void clip() {
        // The shorter side sets the square, which is cut from the middle. For 800×600, side is 600
        // and the crop starts at x 100, y 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // The result is 400×400 with filtering whatever the square's size, so small pictures are
        // enlarged.
        Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 90 out of 100.
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            ToastUtils.showLong(this, getString(R.string.user_toast_take_photo_fail));
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
