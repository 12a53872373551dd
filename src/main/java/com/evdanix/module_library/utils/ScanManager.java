/*
 * Starts a QR scan as soon as it is built, with beep and vibration off, and receives the decoded
 * text through the ScanResultListener callback. onResult accepts only texts containing the domain
 * tag, takes the number after the first '=' and, after logging an analytics event, opens the word
 * card detail screen or the picture book result screen by which keyword the text contains. Texts
 * without the tag, or with a non-numeric id, show a short toast; a tagged text with neither
 * keyword does nothing.
 */
package com.evdanix.module_library.utils;

import android.app.Activity;
import android.util.Log;

import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.zxing.ScanResultListener;
import com.evdanix.module_library.zxing.scan.result.ScanResultHolder;

public class ScanManager implements ScanResultListener {
    private Activity activity;
    private String levelLiveKeyword;
    private String wordLiveKeyword;
    private String domainTag;
    /**
     * Passed unchanged to the word card launcher only.
     */
    private int sourceType;

    public ScanManager(Activity activity, int sourceType) {
        this.activity = activity;
        domainTag = "starkid";
        wordLiveKeyword = "getWordLiveAddress";
        levelLiveKeyword = "getLevelLiveAddress";
        this.sourceType = sourceType;

        // The constructor itself starts scanning, with this instance as the result listener.
        new ScanResultHolder(activity)
                .setPlayBeep(false)
                .setShake(false)
                .setScanResultListener(this)
                .start();
    }

    @Override
    public void onResult(String result) {
        Log.i("ScanManager ----> ",result);
        // Matching is by substring anywhere in the text, not by host or path.
        if (!result.contains(domainTag)) {
            ToastUtils.showShort(activity, "无法识别");
            return;
        }
        // The id is everything after the first '=', so "a=42" gives "42". Anything non-numeric
        // after it, such as a second parameter, gets the "无法识别" toast.
        String variableId = result.substring(result.indexOf("=") + 1);
        try {
            // The word keyword is checked first, so a text containing both keywords opens the word
            // card screen.
            if (result.contains(wordLiveKeyword)) {
                //启动词卡详情页
                UmengEventTracker.track(activity, "scan_code_into_word_card_details_page");
                ActivityIntents.WordCardDetailLauncher.launch(activity, Integer.parseInt(variableId),sourceType);
            } else if (result.contains(levelLiveKeyword)) {
                //启动绘本详情页
                UmengEventTracker.track(activity, "scan_code_into_painting_book_details_page");
                ActivityIntents.PictureBookQrResultLauncher.launch(activity, Integer.parseInt(variableId));
            }
        } catch (NumberFormatException e) {
            ToastUtils.showShort(activity, "无法识别");
        }
    }
}
