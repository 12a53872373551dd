/*
 * Carries the fields of one push message and lets Android pass it between components as a
 * Parcelable. Values are set through setters and flattened by writeToParcel. CREATOR rebuilds them
 * through the private Parcel constructor. Both must handle the same seven fields in the same
 * order, or every field after a mismatch is misread.
 */
package com.evdanix.module_library.jpush.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushBean implements  Parcelable {
    public static String PUSH_BEAN="PUSH_BEAN";

    public final static String MESSAGE_TYPE_ACTIVITY ="0";//活动通知
    public final static String MESSAGE_TYPE_MESSAGE ="1";//消息
    public final static String MESSAGE_TYPE_END_PRODUCT ="2";
    public final static String MESSAGE_TYPE_NOTICE_PAY="3";//发送支付通知
    public final static String MESSAGE_TYPE_NOTICE_STUDY="4";//发送学习提醒
    public final static String MESSAGE_TYPE_PARTNER_PASS="5";//伙伴通过通知
    public final static String MESSAGE_TYPE_UNKNOWN="-1";

    private String messageId;
    private  String messageTitle;
    private String messageContent;
    private String messageType;
    private  String type;
    private String url;
    /**
     * Orientation flag that isHorizontal tests against 0.
     */
    private  int isPortrait;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(int isPortrait) {
        this.isPortrait = isPortrait;
    }

    /**
     * This is the only constructor, so instances come only from a Parcel via CREATOR. Reads follow
     * writeToParcel's order: six strings, then the int.
     */
    private PushBean(Parcel in) {
        messageId=in.readString();
        messageTitle=in.readString();
        messageContent=in.readString();
        messageType=in.readString();
        type=in.readString();
        url=in.readString();
        isPortrait=in.readInt();
    }
    /**
     * Parcelable requires this to rebuild a PushBean, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<PushBean> CREATOR = new Parcelable.Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel in) {
            return new PushBean(in);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(messageId);
        parcel.writeString(messageTitle);
        parcel.writeString(messageContent);
        parcel.writeString(messageType);
        parcel.writeString(type);
        parcel.writeString(url);
        parcel.writeInt(isPortrait);
    }

    /**
     * True only when isPortrait is 0; for example, 1 or -1 gives false.
     */
    public boolean isHorizontal() {
        return this.isPortrait == 0;
    }
}
