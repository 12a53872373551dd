/*
 * Reads audio metadata through a MediaMetadataRetriever supplied by the caller, to judge whether a
 * recorded file is usable and how long it lasts. The caller owns the retriever and releases it;
 * each call points it at a new file with setDataSource.
 */
package com.evdanix.module_library.utils.audio;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.utils.ExceptionUtil;

import java.io.File;

public class MediaMetadataUtils {

    public static boolean isDamaged(MediaMetadataRetriever metadataRetriever, String path) {
        // Starts as damaged, so a missing file or any runtime failure from the retriever makes the
        // method return true; such failures are reported, not thrown.
        boolean damaged = true;
        try {
            File file = new File(path);
            if (!file.exists())
                return true;
            metadataRetriever.setDataSource(
                    ApplicationProxy.getAppInstance(),
                    Uri.fromFile(file));
            String audioTimeString =
                    metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String anyStringValue =
                    metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // intact only with a non-zero duration and a known mime type
            if (!"0".equals(audioTimeString) && anyStringValue != null) {
                damaged = false;
            }
        } catch (RuntimeException e) {
            ExceptionUtil.report(e);
        }
        return damaged;
    }

    /**
     * Returns the duration in milliseconds as stored in the file. A missing or unparsable value
     * gives 0, because Long.parseLong throws on null or text. Unlike isDamaged, failures from
     * setDataSource are not caught and reach the caller.
     */
    public static long getAudioDuration(MediaMetadataRetriever metadataRetriever, String path) {
        long duration;
        metadataRetriever.setDataSource(
                ApplicationProxy.getAppInstance(),
                Uri.fromFile(new File(path)));
        String audioTimeString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            duration = Long.parseLong(audioTimeString);
        } catch (Exception e) {
            duration = 0L;
            Log.e("MediaMetadataUtil", "audioTime parse error " + audioTimeString);
            ExceptionUtil.logException(e);
        }
        return duration;
    }

}
