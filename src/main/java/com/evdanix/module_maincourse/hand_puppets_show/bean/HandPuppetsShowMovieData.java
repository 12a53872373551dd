/*
 * Holds one episode as read from the server and lets it travel between screens as a Parcelable.
 * writeToParcel and the Parcel constructor handle the five fields in the same order, id, title,
 * image, isLock, isAnswer; a change to one side must be matched on the other or the fields shift.
 * setLock is the only setter, so the lock state is the one value changed in place.
 */
package com.evdanix.module_maincourse.hand_puppets_show.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a series: isLock 0 once the episode before it was answered; isAnswer 1 when its
 * quiz was answered.
 */
public class HandPuppetsShowMovieData implements Parcelable {
    private int id;
    private String title;
    private String image;
    private int isLock;
    private int isAnswer;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int isLock() {
        return isLock;
    }

    /**
     * HandPuppetsShowMovieAdapter shows the lock for any nonzero value; 0 opens the episode.
     */
    public void setLock(int isLock) {
        this.isLock = isLock;
    }

    public int isAnswer() {
        return isAnswer;
    }

    protected HandPuppetsShowMovieData(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
        isLock = in.readInt();
        isAnswer = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeInt(isLock);
        dest.writeInt(isAnswer);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<HandPuppetsShowMovieData> CREATOR = new Creator<HandPuppetsShowMovieData>() {
        @Override
        public HandPuppetsShowMovieData createFromParcel(Parcel in) {
            return new HandPuppetsShowMovieData(in);
        }

        @Override
        public HandPuppetsShowMovieData[] newArray(int size) {
            return new HandPuppetsShowMovieData[size];
        }
    };
}
