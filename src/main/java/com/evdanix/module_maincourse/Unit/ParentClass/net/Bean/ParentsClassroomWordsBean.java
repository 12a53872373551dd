/*
 * Holds one vocabulary entry of a parent class: the word, its phonetic text, an image and
 * pronunciation reference, a countdown kept as text, parallel Chinese and English sentence lists,
 * and a list of meanings. The adapters read the word, the phonetic text, the first meaning's chiyi
 * and the sentence lists. The class and its nested meaning type both implement Serializable, so a
 * whole entry can travel as an Intent extra.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.net.Bean;

import java.io.Serializable;
import java.util.List;

public class ParentsClassroomWordsBean implements Serializable {

    private String word;
    private String phoneticAlphabet;
    private String img;
    private String pronunciationFile;
    private String countdown;
    /**
     * ParentClassSentenceAdapter pairs this list with englishSentenceList by index.
     */
    private List<String> chineseSentenceList;
    private List<String> englishSentenceList;
    /**
     * The word adapter reads only the first entry, so this list must not be empty when a row is
     * drawn.
     */
    private List<WordMeaningListBean> wordMeaningList;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPhoneticAlphabet() {
        return phoneticAlphabet;
    }

    public void setPhoneticAlphabet(String phoneticAlphabet) {
        this.phoneticAlphabet = phoneticAlphabet;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPronunciationFile() {
        return pronunciationFile;
    }

    public void setPronunciationFile(String pronunciationFile) {
        this.pronunciationFile = pronunciationFile;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public List<String> getChineseSentenceList() {
        return chineseSentenceList;
    }

    public void setChineseSentenceList(List<String> chineseSentenceList) {
        this.chineseSentenceList = chineseSentenceList;
    }

    public List<String> getEnglishSentenceList() {
        return englishSentenceList;
    }

    public void setEnglishSentenceList(List<String> englishSentenceList) {
        this.englishSentenceList = englishSentenceList;
    }

    public List<WordMeaningListBean> getWordMeaningList() {
        return wordMeaningList;
    }

    public void setWordMeaningList(List<WordMeaningListBean> wordMeaningList) {
        this.wordMeaningList = wordMeaningList;
    }

    /**
     * Also Serializable, because it sits inside the outer bean's list; a non-serializable element
     * would make the whole bean fail to serialize.
     */
    public static class WordMeaningListBean implements Serializable {

        private String chixing;
        private String chiyi;

        public String getChixing() {
            return chixing;
        }

        public void setChixing(String chixing) {
            this.chixing = chixing;
        }

        public String getChiyi() {
            return chiyi;
        }

        public void setChiyi(String chiyi) {
            this.chiyi = chiyi;
        }
    }
}
