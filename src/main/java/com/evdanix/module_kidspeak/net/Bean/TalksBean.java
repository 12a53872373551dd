package com.evdanix.module_kidspeak.net.Bean;

import com.evdanix.module_library.utils.audio2.ScoreResult;

import java.io.Serializable;

/**
 * One line of a dialogue: the reference text, its translation, its audio and the recording time in
 * seconds. sentenceResult is the child's scored recording, set on the device (passed on to
 * KsRecordActivity in the intent, hence Serializable).
 */
public class TalksBean implements Serializable {

    private String english;
    private String chinese;
    private String englishVoice;
    private int countDown;
    private ScoreResult sentenceResult;

    public String getEnglish() {
        return english;
    }

    public String getChinese() {
        return chinese;
    }

    public String getEnglishVoice() {
        return englishVoice;
    }

    public int getCountDown() {
        return countDown;
    }

    public ScoreResult getSentenceResult() {
        return sentenceResult;
    }

    public void setSentenceResult(ScoreResult sentenceResult) {
        this.sentenceResult = sentenceResult;
    }
}
