/*
 * Holds one message and carries it between screens as a Parcelable. writeToParcel and the private
 * Parcel constructor handle the eight fields in the same order. A field added to one must be added
 * to the other at the same place, or every later field is read shifted. isRead is the only field
 * with a setter.
 */
package com.evdanix.module_user.message.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of the message list. type is the message's kind (0 an activity, which opens the
 * purchase page at its url; 1, 2, 3 and 5 notices, shown by MessageDetailActivity); the list code
 * reads it as messageType and the url as messageUrl. isRead is 1 once read.
 */
public class MessageBean implements Parcelable {

    /**
     * The type value that marks an activity message.
     */
    public static final int MESSAGE_TYPE_ACTIVITY = 0;

    private int id;
    private int type;
    private String title;
    private String content;
    private String img;
    private String url;
    private String sendTime;
    private int isRead;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * This returns type as well, so both getters read the same field.
     */
    public int getMessageType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getMessageUrl() {
        return url;
    }

    public String getSendTime() {
        return sendTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(img);
        dest.writeString(url);
        dest.writeString(sendTime);
        dest.writeInt(isRead);
    }

    /**
     * This is the only constructor, and it is private, so outside code gets instances from a
     * Parcel through CREATOR. The reads must match writeToParcel one for one, as ints and strings
     * in the same order.
     */
    private MessageBean(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        content = in.readString();
        img = in.readString();
        url = in.readString();
        sendTime = in.readString();
        isRead = in.readInt();
    }

    /**
     * Android uses this to rebuild messages from a Parcel, for example out of an Intent's extras.
     * newArray lets a typed array of messages be unparcelled.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new MessageBean(source);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
