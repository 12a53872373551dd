package com.evdanix.starkid.net.Bean;

/**
 * The number of unread messages.
 */
public class MessageCount {

    private int count;

    public int getCount() {
        return count;
    }
}
