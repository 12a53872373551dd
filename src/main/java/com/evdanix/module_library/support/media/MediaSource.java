/*
 * Wraps one playable item, either a raw resource id or a path or URL, and applies it as the data
 * source of a MediaPlayer.
 */
package com.evdanix.module_library.support.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.evdanix.module_library.application.ApplicationProxy;

import java.io.IOException;

class MediaSource {
    private int rawId = 0;
    private String path = null;

    MediaSource(int rawId) {
        this.rawId = rawId;
    }

    MediaSource(String path) {
        this.path = path;
    }

    public void applyTo(MediaPlayer player) throws IOException {
        // A raw id of 0 means no resource, and a set id takes precedence. If neither is set, the
        // player is left untouched.
        if (rawId != 0) {
            AssetFileDescriptor fileDescriptor = ApplicationProxy.getAppInstance().getResources().openRawResourceFd(rawId);
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            // Closing right after setDataSource is allowed, since the player no longer needs the
            // caller's descriptor once that call returns.
            fileDescriptor.close();
        } else if (path != null) {
            player.setDataSource(path);
        }
    }


}
