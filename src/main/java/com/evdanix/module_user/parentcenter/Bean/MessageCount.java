package com.evdanix.module_user.parentcenter.Bean;

/**
 * The number of unread messages.
 */
public class MessageCount {

    private int count;

    public int getCount() {
        return count;
    }
}
