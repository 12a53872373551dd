/*
 * Serializable value holder for one speech-assessment result: the audio path, the sentence, a
 * reject flag, per-word scores and an overall score.
 */
package com.evdanix.module_library.utils.audio2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

 public class ScoreResult implements Serializable {
    //录音文件路径
    private String audioFilePath;
    //语音评测对应的句子
    private String sentence;
    private boolean reject;
    /**
     * Starts as an empty HashMap from the instance initializer; setWordsScore replaces it with
     * whatever map it is given, null included.
     */
    private Map<String, Double> wordsScore;
    private float score;

    {
        wordsScore = new HashMap<String, Double>();
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sent) {
        this.sentence = sent;
    }

    public boolean isReject() {
        return reject;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    /**
     * Scales score by 20 and truncates toward zero, so 4.5 gives 90 and 4.99 gives 99.
     */
    public int getPercentageScore() {
        return (int)(this.score*20);
    }

    public Map<String, Double> getWordsScore() {
        return wordsScore;
    }

    public void setWordsScore(Map<String, Double> map) {
        this.wordsScore = map;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
