package com.evdanix.module_library.utils;

import com.evdanix.module_library.config.ApiCredentials;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class FileNameUtils {

    /**
     * The text with every character a file name cannot hold (path separators, : * ? " < > | and
     * white space) replaced by '_': "How are you?" gives "How_are_you_".
     */
    public static String toFileName(String text) {
        return text.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * MD5 (hex) of the parameters in key order as "k1=v1&k2=v2", followed by "&key=" and the
     * signing secret.
     */
    public static String buildSignature(TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(ApiCredentials.signingSecret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last path segment of URL, e.g. "http://h/files/a/b.mp3?x=1" gives "b.mp3". */
    public static String getFileNameFromUrl(String url) {
        return android.net.Uri.parse(url).getLastPathSegment();
    }

    /** The name a dub's line recordings start with, TITLE_ (the caller adds the line number; the recorder puts it in playDubRecordVoiceDir). */
    public static String getRecordPathPrefix(String title) {
        return toFileName(title) + "_";
    }
}
