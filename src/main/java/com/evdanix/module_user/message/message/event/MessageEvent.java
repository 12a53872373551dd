package com.evdanix.module_user.message.message.event;

/**
 * Posted on RxBus when a message was read elsewhere; position holds the message id, whose row the
 * message list redraws.
 */
public class MessageEvent {
    private final int position;

    public MessageEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
