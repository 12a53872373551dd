package com.evdanix.module_library.bean;

import java.io.Serializable;

/**
 * One scored recording in a practice or treasure result: the sentence, its score (0-5) and the
 * name its file gets under the upload prefix of its COS credentials.
 */
public class UploadAudioDetail implements Serializable {
    private String sentence;
    private float score;
    private String fileName;

    public UploadAudioDetail(String sentence, float score, String fileName) {
        this.sentence = sentence;
        this.score = score;
        this.fileName = fileName;
    }

    public String getSentence() {
        return sentence;
    }

    public float getScore() {
        return score;
    }

    public String getFileName() {
        return fileName;
    }
}
